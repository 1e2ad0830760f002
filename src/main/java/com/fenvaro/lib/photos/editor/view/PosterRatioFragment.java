/*
 * Lists nine aspect ratios in a horizontal strip and reports a tapped one to the host. The inner
 * RatioAdapter shows each ratio's normal or selected icon. On a tap it sends the index and ratio
 * both to the poster host from EditorCallback and to the activity when that activity is a
 * LayerHost. The starting highlight comes from the radioSelectPosition argument and is not
 * reported to either host. Background styling follows the view mode read in onCreate.
 */
package com.fenvaro.lib.photos.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.EditorCallback;
import app.editor.LayerHost;

import common.util.AspectRatio;

import app.resources.ColorRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class PosterRatioFragment extends Fragment {

    private RecyclerView ratioRecycler;
    private RatioAdapter ratioAdapter;
    private RelativeLayout ratioContainer;

    /**
     * The adapter indexes this array directly, so a reported index is a position here.
     */
    private final AspectRatio[] ratioOptions = new AspectRatio[]{
            AspectRatio.OneToOne,
            AspectRatio.TwoToThree,
            AspectRatio.ThreeToTwo,
            AspectRatio.ThreeToFour,
            AspectRatio.FourToThree,
            AspectRatio.FourToFive,
            AspectRatio.FiveToFour,
            AspectRatio.NineToSixteen,
            AspectRatio.SixteenToNine
    };

    private int itemWidth;
    private EditorCallback hostCallback;
    private LayerHost ratioListener;
    private EditorCallback.ViewMode backgroundStyle = EditorCallback.ViewMode.DEFAULT;
    private int defaultColor = Color.BLACK;
    private int accentColor = Color.WHITE;

    /**
     * Only non-default view modes recolor the container. It needs ratioContainer, so it runs at
     * the end of onViewCreated.
     */
    private void applyBackground() {
        if (backgroundStyle != EditorCallback.ViewMode.DEFAULT) {
            ratioContainer.setBackgroundColor(accentColor);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, a screen 1080 pixels wide gives 216.
        itemWidth = metrics.widthPixels / 5;

        FragmentActivity activity = getActivity();
        if (activity instanceof EditorCallback) {
            hostCallback = (EditorCallback) activity;
        }
        if (activity instanceof LayerHost) {
            ratioListener = (LayerHost) activity;
        }
        if (hostCallback != null) {
            backgroundStyle = hostCallback.getViewMode();
        }

        // Only WHITE replaces the colors; other non-default modes keep a white accent.
        if (backgroundStyle == EditorCallback.ViewMode.WHITE) {
            defaultColor = getResources().getColor(ColorRes.colorWhiteDefault);
            accentColor = getResources().getColor(ColorRes.colorWhiteAccent);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.posterRatio, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ratioRecycler = view.findViewById(ViewIds.ratioRecycler);
        ratioContainer = view.findViewById(ViewIds.ratioContainer);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        ratioRecycler.setLayoutManager(layoutManager);
        ratioAdapter = new RatioAdapter(getContext(), ratioOptions);
        ratioRecycler.setAdapter(ratioAdapter);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key highlights index 0. With no arguments at all, selectedIndex stays -1
            // and no row is highlighted.
            int targetPosition = arguments.getInt("radioSelectPosition", 0);
            ratioAdapter.setSelectedIndex(targetPosition);
        }
        applyBackground();
    }

    public class RatioAdapter extends RecyclerView.Adapter<RatioViewHolder> {
        /**
         * -1 means no row is selected.
         */
        private int selectedIndex = -1;
        /**
         * Set while binding the selected row, so it names the last row drawn as selected.
         * selectRatio uses it to redraw that row.
         */
        private int lastSelectedIndex = -1;
        private final LayoutInflater inflater;
        private AspectRatio[] ratios;

        public RatioAdapter(Context context, AspectRatio[] ratios) {
            inflater = LayoutInflater.from(context);
            this.ratios = ratios;
        }

        @NonNull
        @Override
        public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(LayoutIds.ratioItem, parent, false);
            return new RatioViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RatioViewHolder holder, int position) {
            AspectRatio ratio = ratios[position];
            if (selectedIndex == position) {
                lastSelectedIndex = selectedIndex;
                holder.iconView.setImageResource(ratio.resSelectIconId);
            } else {
                holder.iconView.setImageResource(ratio.resIconId);
            }
        }

        @Override
        public int getItemCount() {
            return ratios != null ? ratios.length : 0;
        }

        /**
         * Reports the ratio to both hosts first, then moves the highlight. For example, with 2
         * selected, tapping 5 redraws rows 5 and 2. Rebinding row 5 then sets lastSelectedIndex to
         * 5.
         */
        void selectRatio(int index) {
            AspectRatio ratio = ratios[index];
            if (hostCallback != null) {
                LayerHost host = hostCallback.getPosterHost();
                if (host != null) {
                    host.setLayerItem(index, ratio);
                }
            }
            if (ratioListener != null) {
                ratioListener.setLayerItem(index, ratio);
            }
            selectedIndex = index;
            notifyItemChanged(selectedIndex);
            notifyItemChanged(lastSelectedIndex);
        }

        /**
         * Only moves the highlight and redraws the new row. It neither notifies the hosts nor
         * redraws the previously selected row.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Click listener for one ratio icon. It forwards the holder's adapter position to selectRatio.
     */
    class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;

        public RatioViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(ViewIds.iconView);
            iconView.setOnClickListener(this);
            // backgroundStyle is read when the holder is created, after onCreate has set it.
            if (backgroundStyle != EditorCallback.ViewMode.DEFAULT) {
                iconView.setBackgroundResource(ImageResIds.ratioItemBackgroundStyled);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A -1 from getAdapterPosition() is ignored.
            if (position == -1) return;
            if (ratioAdapter != null) {
                ratioAdapter.selectRatio(position);
            }
        }
    }
}
