/*
 * Builds the panel's views in code and keeps its own copy of the brush state (size, colour,
 * eraser, active). User input writes that copy and forwards it to the activity when the activity
 * is a BrushHost. Calls from the canvas through BrushController only write the copy and redraw it
 * through showState. showState raises updating while it pushes values into the bar and checkbox,
 * so their listeners don't send those values back to the host. Setters called before onCreateView
 * only store values, and the views pick them up once built.
 */
package com.fenvaro.lib.photos.editor.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.brush.BrushController;

import app.editor.BrushHost;
import app.resources.StringResIds;

/**
 * The brush panel: a size slider, a row of colours, an eraser switch (when the editor allows one)
 * and a clear button. Each choice goes to the editor as its BrushHost; the brush on the canvas
 * reports its own state back through BrushController, which the panel shows.
 */
public class BrushSettingsFragment extends Fragment implements BrushController {
    /**
     * Argument flag for the eraser switch; when it is absent the switch is shown.
     */
    private static final String KEY_CONTAIN_ERASER = "key-contain-eraser";
    /**
     * Swatches are added in this order, and showState looks up COLORS by child index, so the row
     * must hold exactly these swatches in this order.
     */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE};
    private static final int MAX_SIZE = 100;

    private SeekBar sizeBar;
    private CheckBox eraser;
    private LinearLayout colorRow;
    private int size = 20;
    private int color = Color.WHITE;
    private boolean erasing;
    private boolean active = true;
    /**
     * True only while showState writes into the bar and checkbox, so their change listeners skip
     * the host.
     */
    private boolean updating;

    public static BrushSettingsFragment newInstance(boolean containEraser) {
        BrushSettingsFragment fragment = new BrushSettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_CONTAIN_ERASER, containEraser);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looked up on every call, so it is null while detached or when the activity is not a
     * BrushHost; each forward checks it.
     */
    private BrushHost host() {
        return getActivity() instanceof BrushHost ? (BrushHost) getActivity() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        sizeBar = new SeekBar(inflater.getContext());
        // Progress runs 0 to 100, and a size of 0 is passed on to the host as it is.
        sizeBar.setMax(MAX_SIZE);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The size is stored even while updating, when progress is only being set to the
                // value already held.
                size = progress;
                if (!updating && host() != null) host().setBrushSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(sizeBar);

        colorRow = new LinearLayout(inflater.getContext());
        for (int c : COLORS) {
            View swatch = new View(inflater.getContext());
            swatch.setBackgroundColor(c);
            // Picking a colour also ends erasing. showState runs first and unchecks the box with
            // updating raised, so the host gets a single setEraserMode(false) followed by the
            // colour.
            swatch.setOnClickListener(v -> {
                color = c;
                erasing = false;
                showState();
                if (host() != null) {
                    host().setEraserMode(false);
                    host().setBrushColor(c);
                }
            });
            // Zero width with weight 1 gives the swatches equal widths across the row, each 96 px
            // tall.
            colorRow.addView(swatch, new LinearLayout.LayoutParams(0, 96, 1f));
        }
        root.addView(colorRow);

        eraser = new CheckBox(inflater.getContext());
        eraser.setText(StringResIds.brushEraser);
        eraser.setOnCheckedChangeListener((button, checked) -> {
            erasing = checked;
            if (!updating && host() != null) host().setEraserMode(checked);
        });
        Bundle args = getArguments();
        // Hidden only when the argument is explicitly false, as from newInstance(false); missing
        // arguments or a missing key show it.
        eraser.setVisibility(args == null || args.getBoolean(KEY_CONTAIN_ERASER, true) ? View.VISIBLE : View.GONE);
        root.addView(eraser);

        Button clear = new Button(inflater.getContext());
        clear.setText(StringResIds.brushClear);
        clear.setOnClickListener(v -> {
            if (host() != null) host().clearBrush();
        });
        root.addView(clear);

        // Runs after every view exists, because showState touches the bar, the box and the row.
        showState();
        return root;
    }

    @Override
    public void setBrushSize(int size) {
        this.size = size;
        showState();
    }

    @Override
    public void setBrushActive(boolean active) {
        this.active = active;
        showState();
    }

    @Override
    public void setBrushColor(int color) {
        this.color = color;
        showState();
    }

    @Override
    public void setBrushEraser(boolean eraser) {
        this.erasing = eraser;
        showState();
    }

    /** The strokes were cleared: the brush draws again rather than erasing. */
    @Override
    public void clearBrush() {
        erasing = false;
        showState();
    }

    public int getBrushSize() {
        return size;
    }

    public int getBrushColor() {
        return color;
    }

    public boolean isEraser() {
        return erasing;
    }

    private void showState() {
        // Before onCreateView the views are null, so only the fields change; the values show once
        // the views are built.
        if (sizeBar == null) return;
        updating = true;
        sizeBar.setProgress(size);
        eraser.setChecked(erasing);
        // updating is cleared before setEnabled, which does not fire the progress or checked
        // listeners.
        updating = false;
        sizeBar.setEnabled(active);
        eraser.setEnabled(active);
        for (int i = 0; i < colorRow.getChildCount(); i++) {
            // A swatch is selected only when not erasing and its colour equals the current one;
            // for example, RED selects child 2. A colour outside COLORS selects none.
            colorRow.getChildAt(i).setSelected(!erasing && COLORS[i] == color);
            colorRow.getChildAt(i).setEnabled(active);
        }
    }
}
