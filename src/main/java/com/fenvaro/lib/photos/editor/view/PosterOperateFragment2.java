/*
 * Shows a horizontal list of tool items and maps each tap to a ZoomControl action from the host
 * activity. onCreate reads the layoutSize and isUseTemplates arguments before building the item
 * list, because the list depends on them. Without templates only the first four items appear, and
 * a layoutSize of 1 shifts the tapped positions so that one action is skipped. Reading the max or
 * current value shows a toast when the scale is at either bound, and setLocked stops all taps.
 */
package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.ZoomControl;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;

import common.util.CategoryItem;

import editor.adapter.ToolListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PosterOperateFragment2 extends Fragment implements ToolListAdapter.OnItemClickListener {
    private final String logTag = "PosterOperateFragment";
    private EditorCallback editorHost;
    private RecyclerView recyclerView;
    private ToolListAdapter posterAdapter;
    private List<CategoryItem> posterItems = new ArrayList<>();
    /**
     * Parallel to itemIconIds; entry i of each array describes the same item, and both arrays hold
     * eight entries.
     */
    private int[] itemLabelIds = {
            StringResIds.poster_enable,
            StringResIds.poster_disable,
            StringResIds.poster_confirm,
            StringResIds.poster_show,
            StringResIds.poster_reset,
            StringResIds.poster_hide,
            StringResIds.poster_max,
            StringResIds.poster_value
    };
    private int[] itemIconIds = {
            DrawableIds.ic_poster_enable,
            DrawableIds.ic_poster_disable,
            DrawableIds.ic_poster_confirm,
            DrawableIds.ic_poster_show,
            DrawableIds.ic_poster_reset,
            DrawableIds.ic_poster_hide,
            DrawableIds.ic_poster_max,
            DrawableIds.ic_poster_value
    };
    private float scale = 0f;
    private final int itemIndex0 = 0;
    private final int itemIndex1 = 1;
    private final int itemIndex2 = 2;
    private final int itemIndex3 = 3;
    private final int itemIndex4 = 4;
    private final int itemIndex5 = 5;
    private final int itemIndex6 = 6;
    private final int itemIndex7 = 7;
    private int layoutSize = 0;
    /**
     * When false, initData adds only entries 0 to 3, so the two premium entries, 6 and 7, never
     * appear.
     */
    private boolean isUseTemplates = false;
    /**
     * While true, onItemClick ignores every tap.
     */
    private boolean locked = false;

    public PosterOperateFragment2() {
    }


    /**
     * Builds the items in array order and marks entries 6 and 7 as premium. It runs only from
     * onCreate, so the list is not filled twice.
     */
    private void initData() {
        for (int i = 0; i < itemLabelIds.length; i++) {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setLabelId(itemLabelIds[i]);
            categoryItem.setIconId(itemIconIds[i]);
            if (i == 6 || i == 7) {
                categoryItem.setPremium(true);
            } else {
                categoryItem.setPremium(false);
            }
            if (!isUseTemplates) {
                if (i <= 3) {
                    posterItems.add(categoryItem);
                }
            } else {
                posterItems.add(categoryItem);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            editorHost = (EditorCallback) activity;
        }
        Bundle bundle = this.getArguments();
        if (null != bundle) {
            // getInt and getBoolean return 0 and false for missing keys, which gives the full
            // position mapping and the four-item list.
            layoutSize = bundle.getInt("layoutSize");
            isUseTemplates = bundle.getBoolean("isUseTemplates");
        }
        initData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(ViewIds.poster_operate_list);
        posterAdapter = new ToolListAdapter(getActivity(), posterItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(posterAdapter);
        posterAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (locked)
            return;
        if (layoutSize == 1) {
            if (position >= 1) {
                position = position + 1;
            }
        }
        if (editorHost == null) {
            return;
        }
        ZoomControl borderTool = editorHost.getBorderTool();
        if (borderTool == null) {
            return;
        }
        if (position == 0) {
            borderTool.enable();
        } else if (position == 1) {
            borderTool.disable();
        } else if (position == 2) {
            borderTool.confirm();
        } else if (position == 3) {
            borderTool.show();
        } else if (position == 4) {
            borderTool.reset();
        } else if (position == 5) {
            borderTool.hide();
        } else if (position == 6) {
            // Both value reads store the result in scale and show a toast only when it is at a
            // bound.
            scale = borderTool.getMax();
            showScaleToast(scale);
        } else if (position == 7) {
            scale = borderTool.getValue();
            showScaleToast(scale);
        }
    }

    /**
     * A scale of 3.0 or more shows the max tip and 0.5 or less shows the min tip; for example, 1.2
     * shows nothing.
     */
    private void showScaleToast(float scale) {
        if (scale >= 3.0f) {
            Toast.makeText(getActivity(), StringResIds.poster_scale_max_tip, Toast.LENGTH_SHORT).show();
        } else if (scale <= 0.5f) {
            Toast.makeText(getActivity(), StringResIds.poster_scale_min_tip, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.poster_operate_fragment, container, false);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
