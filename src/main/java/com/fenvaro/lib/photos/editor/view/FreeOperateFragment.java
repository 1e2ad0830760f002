/*
 * Shows a horizontal strip of mask tools and forwards taps to the editor's MaskHost. createItems
 * builds one CategoryItem per array slot in onCreate. onViewCreated binds them to a
 * ToolListAdapter, and onItemClick maps the tapped position to a host call. The two id arrays, the
 * index constants and the dispatch in onItemClick must keep the same order, because position alone
 * selects the action.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.adapter.ToolListAdapter;
import app.editor.EditorCallback;
import app.editor.MaskHost;
import common.util.CategoryItem;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class FreeOperateFragment extends Fragment implements ToolListAdapter.OnItemClickListener {

    private final String tag = "FreeOperateFragment";
    private EditorCallback editor;
    private RecyclerView list;
    private ToolListAdapter adapter;
    private List<CategoryItem> items = new ArrayList<>();
    /**
     * Holds string ids and feeds setLabelId, while labelIds holds drawable ids and feeds
     * setIconId. Both arrays are read with the same index, so they must have equal length.
     */
    private int[] iconIds = {StringResIds.fillMask, StringResIds.invertMask,
            StringResIds.showMask, StringResIds.clearMask, StringResIds.hideMask,
            StringResIds.maskFeather, StringResIds.maskAlpha};
    private int[] labelIds = {DrawableIds.fillMask, DrawableIds.invertMask,
            DrawableIds.showMask, DrawableIds.clearMask, DrawableIds.hideMask, DrawableIds.maskFeather, DrawableIds.maskAlpha};
    /**
     * Receives the current feather or alpha value read from the host when one of the last two
     * tools is tapped.
     */
    private float sliderValue = 1;

    private final int firstIndex = 0;
    private final int secondIndex = 1;
    private final int thirdIndex = 2;
    private final int fourthIndex = 3;
    private final int fifthIndex = 4;
    private final int sixthIndex = 5;
    private final int seventhIndex = 6;

    public FreeOperateFragment() {
    }

    /**
     * Only the last two entries, feather and alpha, are marked selectable; the other five are
     * one-shot actions.
     */
    private void createItems() {
        for (int i = 0; i < iconIds.length; i++) {
            CategoryItem item = new CategoryItem();
            item.setLabelId(iconIds[i]);
            item.setIconId(labelIds[i]);
            if (i == sixthIndex || i == seventhIndex) {
                item.setSelectable(true);
            } else {
                item.setSelectable(false);
            }
            items.add(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editor = ((EditorCallback) activity);
        }
        createItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentFreeOperate, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(ViewIds.freeOperateRecyclerView);
        adapter = new ToolListAdapter(getActivity(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View v, int position) {
        // Taps are ignored when the activity is not an EditorCallback or it has no mask host.
        // Positions beyond the seventh fall through every branch.
        if (editor != null) {
            MaskHost host = editor.getWatermarkHost();
            if (host != null) {
                if (position == firstIndex) {
                    host.fillMask();
                } else if (position == secondIndex) {
                    host.invertMask();
                } else if (position == thirdIndex) {
                    host.showMask();
                } else if (position == fourthIndex) {
                    host.clearMask();
                } else if (position == fifthIndex) {
                    host.hideMask();
                } else if (position == sixthIndex) {
                    sliderValue = host.getMaskFeather();
                } else if (position == seventhIndex) {
                    sliderValue = host.getMaskAlpha();
                }
            }
        }
    }
}
