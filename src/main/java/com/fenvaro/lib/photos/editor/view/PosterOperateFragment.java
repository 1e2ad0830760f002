/*
 * Shows a horizontal list of slider operations and forwards taps to the host's SliderControl.
 * onCreate builds the list once from two parallel resource arrays, dropping the second operation
 * when layoutSize is 1. onItemClick maps a tapped row back to its index in the full eight-entry
 * set before dispatching. Reading the max or the current value shows a toast when the value is at
 * or above 3.0, or at or below 0.5, and stores it in lastValue.
 */
package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import editor.adapter.ToolListAdapter;

import app.editor.EditorCallback;
import app.editor.SliderControl;

import common.util.CategoryItem;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class PosterOperateFragment extends Fragment implements ToolListAdapter.OnItemClickListener {

    private final String logTag = "PosterOperateFragment";

    private RecyclerView operateRecycler;
    private ToolListAdapter operateAdapter;

    private List<CategoryItem> operateItems = new ArrayList<>();
    /**
     * Each entry becomes an item's label id. It is paired by index with operateLabels, whose
     * entries become icon ids; both arrays must keep the order of the OP_INDEX constants.
     */
    private int[] operateIcons = new int[]{
            StringResIds.operateEnable,
            StringResIds.operateDisable,
            StringResIds.operateConfirm,
            StringResIds.operateShow,
            StringResIds.operateReset,
            StringResIds.operateHide,
            StringResIds.operateMax,
            StringResIds.operateValue
    };
    private int[] operateLabels = new int[]{
            DrawableIds.operateEnableIcon,
            DrawableIds.operateDisableIcon,
            DrawableIds.operateConfirmIcon,
            DrawableIds.operateShowIcon,
            DrawableIds.operateResetIcon,
            DrawableIds.operateHideIcon,
            DrawableIds.operateMaxIcon,
            DrawableIds.operateValueIcon
    };

    private EditorCallback hostCallback;
    /**
     * Holds the last value read through operation 6 or 7.
     */
    private float lastValue = 0.0f;

    /**
     * These are positions in the full eight-entry arrays, not in the list shown, which can be one
     * shorter.
     */
    private final int OP_INDEX_0 = 0;
    private final int OP_INDEX_1 = 1;
    private final int OP_INDEX_2 = 2;
    private final int OP_INDEX_3 = 3;
    private final int OP_INDEX_4 = 4;
    private final int OP_INDEX_5 = 5;
    private final int OP_INDEX_6 = 6;
    private final int OP_INDEX_7 = 7;

    private int layoutSize = 0;
    private boolean clickBlocked = false;

    /**
     * Appends to operateItems without clearing it, so it relies on running once per instance, from
     * onCreate.
     */
    private void buildItems() {
        for (int i = 0; i < operateIcons.length; i++) {
            CategoryItem item = new CategoryItem();
            item.setLabelId(operateIcons[i]);
            item.setIconId(operateLabels[i]);
            // Only the max and value operations are selectable items.
            if (i == OP_INDEX_6 || i == OP_INDEX_7) {
                item.setSelectable(true);
            } else {
                item.setSelectable(false);
            }
            // 宫格为1时不添加第二项操作
            if (layoutSize == 1 && i == OP_INDEX_1) continue;
            operateItems.add(item);
        }
    }

    /**
     * Checks the upper bound first. For example, 3.0 shows the too-large tip, 0.5 shows the
     * too-small tip, and 1.2 shows nothing.
     */
    private void warnIfOutOfRange(float value) {
        boolean check = value >= 3.0f;
        if (check) {
            Toast.makeText(getActivity(), StringResIds.valueTooLargeTip, Toast.LENGTH_SHORT).show();
        } else {
            check = value <= 0.5f;
            if (check) {
                Toast.makeText(getActivity(), StringResIds.valueTooSmallTip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            hostCallback = (EditorCallback) activity;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as 0, which keeps all eight items.
            layoutSize = arguments.getInt("layoutSize");
        }
        buildItems();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.posterOperate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        operateRecycler = view.findViewById(ViewIds.operateRecycler);
        operateAdapter = new ToolListAdapter(getActivity(), operateItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        operateRecycler.setLayoutManager(layoutManager);
        operateRecycler.setAdapter(operateAdapter);
        operateAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // While blocked, taps are dropped before any mapping or dispatch.
        if (clickBlocked) return;
        // 宫格为1时列表缺少第二项，需换算回原始下标
        if (layoutSize == 1 && position >= OP_INDEX_1) {
            // For example, with layoutSize 1, tapping row 1 becomes index 2 (confirm), while row 0
            // stays 0 (enable).
            position = position + 1;
        }
        if (hostCallback != null) {
            // The slider control is fetched from the host on every tap, so a null host control
            // simply ignores the tap.
            SliderControl sliderControl = hostCallback.getEraserHost();
            if (sliderControl != null) {
                if (position == OP_INDEX_0) {
                    sliderControl.enable();
                } else if (position == OP_INDEX_1) {
                    sliderControl.disable();
                } else if (position == OP_INDEX_2) {
                    sliderControl.confirm();
                } else if (position == OP_INDEX_3) {
                    sliderControl.show();
                } else if (position == OP_INDEX_4) {
                    sliderControl.reset();
                } else if (position == OP_INDEX_5) {
                    sliderControl.hide();
                } else if (position == OP_INDEX_6) {
                    float maxValue = sliderControl.getMax();
                    warnIfOutOfRange(maxValue);
                    lastValue = maxValue;
                } else if (position == OP_INDEX_7) {
                    float minValue = sliderControl.getValue();
                    warnIfOutOfRange(minValue);
                    lastValue = minValue;
                }
            }
        }
    }

    /**
     * Lets the owner turn tap handling off and on. It does not change how the list looks.
     */
    public void setClickBlocked(boolean clickBlocked) {
        this.clickBlocked = clickBlocked;
    }
}
