/*
 * The PhotoHost is fetched once in onCreate and serves both as the source of the strip's items and
 * as the receiver of taps. The adapter only exists after onViewCreated, so taps reach onItemClick
 * only once the strip is built.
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
import app.editor.PhotoHost;
import app.shape.TabItem2;
import editor.adapter.TabAdapter;

/**
 * The collage mode's layout page: the loaded collage layouts of the host's PhotoHost in a strip.
 * A tap hands the layout and its position to the host, which lays the images out in it.
 */
public class CollageLayoutFragment extends Fragment implements TabAdapter.OnTabSelectListener {
    private PhotoHost photoHost;
    private TabAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorCallback) {
            // Stays null when the activity is not an EditorCallback; the strip is then empty.
            photoHost = ((EditorCallback) getActivity()).getSkyHost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef_collage_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.ef_collage_layout_list);
        list.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        adapter = new TabAdapter(requireContext(),
                Glide.with(this).asDrawable().apply(RequestOptions.noTransformation()));
        adapter.setListener(this);
        list.setAdapter(adapter);
        // Without arguments, or without the key, Bundle.getInt gives 0, so the first layout is
        // marked.
        int selected = getArguments() != null ? getArguments().getInt("layoutSelectPosition") : 0;
        // A null list leaves the adapter empty rather than failing.
        if (photoHost != null && photoHost.getPhotos() != null) {
            adapter.setItems(photoHost.getPhotos(), selected);
        }
    }

    @Override
    public void onItemClick(TabItem2 item, int position) {
        // The highlight moves before the host is told, and it moves even when there is no host.
        adapter.setSelected(position);
        if (photoHost != null) {
            photoHost.setPhoto(item, position);
        }
    }
}
