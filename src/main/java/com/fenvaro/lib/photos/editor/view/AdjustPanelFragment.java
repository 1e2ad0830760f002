/*
 * In onCreate it takes the ToolHost from an activity that implements EditorCallback, through
 * getCurvesHost. onViewCreated builds a horizontal list with a Glide-backed thumbnail adapter and
 * fills it with the host's tools, selecting the position passed as "layoutSelectPosition". A tap
 * marks the item selected and passes it with its position to the host's setTool. Without an
 * EditorCallback activity, or when the host has no tools, the strip stays empty.
 */
package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.R;

import app.editor.EditorCallback;
import app.editor.ToolHost;
import editor.adapter.ThumbnailAdapter2;
import model.ItemSet;

/**
 * The free mode's layout page: the host's free layouts (ToolHost) as a thumbnail strip. A tap
 * hands the layout and its position to the host, which places the images by it.
 */
public class AdjustPanelFragment extends Fragment implements ThumbnailAdapter2.OnItemClickListener {
    /**
     * Null when the activity is not an EditorCallback; each use checks for that.
     */
    private ToolHost toolHost;
    private ThumbnailAdapter2 adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorCallback) {
            toolHost = ((EditorCallback) getActivity()).getCurvesHost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef_adjust_panel, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.ef_free_layout_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        adapter = new ThumbnailAdapter2(requireContext(),
                Glide.with(this).asDrawable().apply(RequestOptions.noTransformation()));
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        // Missing arguments or a missing key select position 0.
        int selected = getArguments() != null ? getArguments().getInt("layoutSelectPosition") : 0;
        if (toolHost != null && toolHost.getTools() != null) {
            adapter.setItems(toolHost.getTools(), selected);
        }
    }

    @Override
    public void onItemClick(ItemSet item, int position) {
        // The strip shows the tap first, so the selection moves even when there is no host to
        // apply the layout.
        adapter.setSelectedPosition(position);
        if (toolHost != null) {
            toolHost.setTool(item, position);
        }
    }
}
