/*
 * Shows a horizontal strip of eight tool items and forwards taps on them to the SlideControl that
 * the host activity supplies. onCreate keeps the activity as host only if it implements
 * EditorCallback, then builds the item list from the two parallel resource arrays. onViewCreated
 * hands that same list to a ToolListAdapter and registers this fragment as its click listener.
 * Taps 0 to 5 call SlideControl actions, taps 6 and 7 read a value and may show a Toast, and
 * setClickBlocked can suppress every tap.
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
import app.editor.SlideControl;
import common.util.CategoryItem;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringResIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class CategoryOperateFragment extends Fragment implements ToolListAdapter.OnItemClickListener {
    private RecyclerView recyclerView;
    private ToolListAdapter adapter;
    private EditorCallback host;
    private final String TAG = "CategoryOperateFragment";
    private List<CategoryItem> items = new ArrayList<>();
    private int[] iconIds;
    private int[] labelIds;

    {
        // Holds the text resources, applied through setLabelId. Entry i pairs with labelIds[i],
        // which holds the drawables.
        iconIds = new int[]{
                StringResIds.enableLabel,
                StringResIds.disableLabel,
                StringResIds.confirmLabel,
                StringResIds.showLabel,
                StringResIds.resetLabel,
                StringResIds.hideLabel,
                StringResIds.maxLabel,
                StringResIds.valueLabel
        };

        labelIds = new int[]{
                DrawableIds.enableIcon,
                DrawableIds.disableIcon,
                DrawableIds.confirmIcon,
                DrawableIds.showIcon,
                DrawableIds.resetIcon,
                DrawableIds.hideIcon,
                DrawableIds.maxIcon,
                DrawableIds.valueIcon
        };
    }

    /**
     * Builds one CategoryItem per index, pairing the text id and the drawable at the same index,
     * so both arrays must keep the same order and labelIds must be at least as long as iconIds.
     * Only indexes 6 and 7 are marked selectable, matching the two value-reading taps in
     * onItemClick.
     */
    private void loadItems() {
        for (int i = 0; i < iconIds.length; i++) {
            CategoryItem item = new CategoryItem();
            item.setLabelId(iconIds[i]);
            item.setIconId(labelIds[i]);
            if (i == POSITION_6 || i == POSITION_7) {
                item.setSelectable(true);
            } else {
                item.setSelectable(false);
            }
            items.add(item);
        }
    }

    /**
     * Latest reading from getMax or getValue, written only by taps 6 and 7 and passed straight to
     * showValueHint.
     */
    private float lastValue = 0;
    /**
     * Adapter positions in the same order as the resource arrays: 0 to 5 map to SlideControl
     * actions, 6 and 7 to value reads.
     */
    private final int POSITION_0 = 0;
    private final int POSITION_1 = 1;
    private final int POSITION_2 = 2;
    private final int POSITION_3 = 3;
    private final int POSITION_4 = 4;
    private final int POSITION_5 = 5;
    private final int POSITION_6 = 6;
    private final int POSITION_7 = 7;

    /**
     * Both bounds are inclusive: 3.0 shows the too-high hint and 0.5 the too-low hint, while a
     * value such as 2.0 or 0.6 shows nothing.
     */
    private void showValueHint(float value) {
        if (value >= 3) {
            Toast.makeText(getActivity(), StringResIds.valueTooHighHint,Toast.LENGTH_SHORT).show();
        } else if (value <= 0.5) {
            Toast.makeText(getActivity(), StringResIds.valueTooLowHint,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity hostActivity = getActivity();
        // If the activity does not implement EditorCallback, host stays null and every tap is
        // ignored.
        if (hostActivity instanceof EditorCallback) {
            host = (EditorCallback) hostActivity;
        }
        // onCreate runs before onViewCreated in the fragment lifecycle, so the adapter created
        // there receives a filled list.
        loadItems();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(ViewIds.categoryOperateList);
        adapter = new ToolListAdapter(getActivity(), items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(View v, int position) {
        // While blocked, taps are dropped before any SlideControl lookup.
        if (clickBlocked) return;
        if (host != null) {
           // Fetched on each tap, so a null SlideControl only skips that tap; positions above 7
           // match no branch and do nothing.
           SlideControl splitHost = host.getSplitHost();
            if (splitHost != null) {
                if (position == POSITION_0) {
                    splitHost.enable();
                } else if (position == POSITION_1) {
                    splitHost.disable();
                } else if (position == POSITION_2) {
                    splitHost.confirm();
                } else if (position == POSITION_3) {
                    splitHost.show();
                } else if (position == POSITION_4) {
                    splitHost.reset();
                } else if (position == POSITION_5) {
                    splitHost.hide();
                } else if (position == POSITION_6) {
                    // Positions 6 and 7 change nothing on the SlideControl; they only read a value
                    // and let showValueHint decide whether to warn.
                    lastValue = splitHost.getMax();
                    showValueHint(lastValue);

                } else if (position == POSITION_7) {
                    lastValue = splitHost.getValue();
                    showValueHint(lastValue);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(LayoutIds.fragmentCategoryOperate, container, false);
    }

    private boolean clickBlocked = false;

    /**
     * While set to true, onItemClick returns at once for every position; the strip stays visible.
     */
    public void setClickBlocked(boolean value) {
        this.clickBlocked = value;
    }
}
