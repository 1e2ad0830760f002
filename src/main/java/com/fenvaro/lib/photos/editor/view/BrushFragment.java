package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.R;

import app.editor.EditorCallback;
import app.editor.ImageAdjustHost;

/**
 * The brush page over the sticker layer: width and opacity of the strokes a finger draws. The
 * host's ImageAdjustHost sets the brush on the layer's selected drawing (making one when there is
 * none) and turns drawing on; done puts the layer back to plain selection.
 */
public class BrushFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
    private static final int MIN_WIDTH = 4;

    private ImageAdjustHost brushHost;
    private SeekBar sizeBar;
    private SeekBar opacityBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorCallback) {
            brushHost = ((EditorCallback) getActivity()).getHslHost();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef_brush, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sizeBar = view.findViewById(R.id.ef_brush_size);
        opacityBar = view.findViewById(R.id.ef_brush_opacity);
        sizeBar.setProgress(20);
        opacityBar.setProgress(100);
        sizeBar.setOnSeekBarChangeListener(this);
        opacityBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.ef_brush_done).setOnClickListener(v -> finish());
        applyBrush();
    }

    /** Plain strokes: no stamp drawables, the width and opacity of the two bars. */
    private void applyBrush() {
        if (brushHost != null) {
            brushHost.setCompareDrawables(0, Math.max(MIN_WIDTH, sizeBar.getProgress()), 0,
                    opacityBar.getProgress(), null);
            // The drawing is left untouchable by setCompareDrawables; resetAdjust lets it take
            // strokes again and setEnabled turns drawing on.
            brushHost.resetAdjust();
            brushHost.setEnabled(true);
        }
    }

    /** ImageAdjustHost.undo ends drawing: the layer's drawings are committed and deselected. */
    private void finish() {
        if (brushHost != null) {
            brushHost.undo();
        }
        if (getActivity() instanceof EditorCallback) {
            ((EditorCallback) getActivity()).showFragment(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            applyBrush();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
