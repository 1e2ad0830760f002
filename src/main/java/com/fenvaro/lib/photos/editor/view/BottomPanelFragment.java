/*
 * Builds the panel in code as a scrolling row of buttons: each ratio button records cropRatio and
 * sends the preset, the mirror button toggles the flip and reset clears both. The crop host is
 * looked up from the activity on every use, never stored. When the view appears, the rectangle
 * given by setCropRect is applied to the host; when the view goes, the crop area is cleared. The
 * image size and crop flag come from the arguments and are only read back through the getters.
 */
package com.fenvaro.lib.photos.editor.view;

import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.editor.CropHost;
import app.editor.EditorCallback;
import app.resources.StringResIds;
import common.util.AspectRatio;

/**
 * The crop panel: the crop ratios, a mirror switch and a reset. It shows the crop frame on the
 * crop it is given and hands each choice to the editor's crop host.
 */
public class BottomPanelFragment extends Fragment {
    /**
     * The buttons appear in this order; a ratio whose width is not positive is recorded as
     * cropRatio 0.
     */
    static final AspectRatio[] RATIOS = {AspectRatio.Free, AspectRatio.OneToOne, AspectRatio.ThreeToFour,
            AspectRatio.FourToThree, AspectRatio.NineToSixteen, AspectRatio.SixteenToNine};

    /**
     * setCropRect copies into this rectangle and ignores null, and it is applied only in
     * onViewCreated, so it must be set before the view is created to take effect.
     */
    private final RectF cropRect = new RectF();
    /**
     * 0 means no fixed ratio; the ratio buttons, reset and setCropRatio change it.
     */
    private float cropRatio;
    private boolean mirrored;
    private int imageWidth;
    private int imageHeight;
    private boolean hasCrop;

    public void setCropRect(RectF rect) {
        if (rect != null) cropRect.set(rect);
    }

    public void setCropRatio(float ratio) {
        this.cropRatio = ratio;
    }

    public float getCropRatio() {
        return cropRatio;
    }

    /**
     * Looked up on each call so it follows the current activity; null when detached or when the
     * activity is not an EditorCallback.
     */
    private CropHost host() {
        return getActivity() instanceof EditorCallback ? ((EditorCallback) getActivity()).getCropHost() : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys leave width and height 0 and hasCrop false.
            imageWidth = args.getInt("key_image_width");
            imageHeight = args.getInt("key_image_height");
            hasCrop = args.getBoolean("key_has_crop");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        for (AspectRatio ratio : RATIOS) {
            Button button = new Button(inflater.getContext());
            button.setText(ratio.resTitleId);
            button.setOnClickListener(v -> {
                cropRatio = ratio.width > 0 ? ratio.ratio() : 0f;
                if (host() != null) host().setCropPreset(ratio);
            });
            row.addView(button);
        }
        Button mirror = new Button(inflater.getContext());
        mirror.setText(StringResIds.cropMirror);
        mirror.setOnClickListener(v -> {
            mirrored = !mirrored;
            if (host() != null) host().setCropFlip(mirrored);
        });
        row.addView(mirror);
        Button reset = new Button(inflater.getContext());
        reset.setText(StringResIds.cropReset);
        reset.setOnClickListener(v -> {
            mirrored = false;
            cropRatio = 0f;
            if (host() != null) host().resetCrop();
        });
        row.addView(reset);
        HorizontalScrollView root = new HorizontalScrollView(inflater.getContext());
        root.addView(row);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CropHost host = host();
        // An empty rectangle, the default or one with zero width or height, sets no crop area; the
        // host gets a copy, so it cannot change cropRect.
        if (host != null && !cropRect.isEmpty()) {
            host.setCropArea(new RectF(cropRect), true);
        }
    }

    @Override
    public void onDestroyView() {
        CropHost host = host();
        if (host != null) {
            // Clears the host's crop area before the view is torn down, so the frame does not
            // outlive the panel.
            host.setCropArea(null, false);
        }
        super.onDestroyView();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public boolean hasCrop() {
        return hasCrop;
    }
}
