package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.R;

import app.editor.EditorCallback;
import app.editor.SelectionListener;
import app.editor.StickerList;
import editor.history.EditHistory;

/**
 * The focus (lens blur) page of the single-image editor. Opening starts the blur on the image
 * through the host's blur tool; the bar sets its strength; apply records it as a BLUR step, cancel
 * drops it.
 */
public class FocusFragment extends Fragment implements SelectionListener, SeekBar.OnSeekBarChangeListener {
    /** The image layer's edit modes: 2 edits the lens blur, 0 records the tool's step. */
    private static final int MODE_BLUR = 2;
    private static final int MODE_RECORD = 0;

    private EditorCallback host;
    private StickerList blurTool;
    private SeekBar seekBar;
    private View applyButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorCallback) {
            host = (EditorCallback) getActivity();
            blurTool = host.getBlurTool();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef_focus, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        seekBar = view.findViewById(R.id.ef_focus_seekbar);
        applyButton = view.findViewById(R.id.ef_focus_apply);
        Bundle args = getArguments();
        seekBar.setProgress(args != null ? args.getInt("focusProgress", 50) : 50);
        seekBar.setOnSeekBarChangeListener(this);
        applyButton.setOnClickListener(v -> close(true));
        view.findViewById(R.id.ef_focus_cancel).setOnClickListener(v -> close(false));
        if (blurTool != null) {
            blurTool.setStickerItem(MODE_BLUR, EditHistory.EditTool.BLUR, false);
        }
    }

    private void close(boolean apply) {
        if (blurTool != null) {
            if (apply) {
                blurTool.setStickerItem(MODE_RECORD, EditHistory.EditTool.BLUR, true);
            } else {
                blurTool.deleteSticker();
            }
        }
        if (host != null) {
            host.showFragment(this);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && blurTool != null) {
            blurTool.scaleSticker(progress / 100f);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    /**
     * The host reports the image's undo state here, with the codes the other image panels use:
     * 3 means there is nothing to undo or redo, so nothing to apply yet.
     */
    @Override
    public void onSelectionChanged(int state) {
        if (applyButton != null) {
            applyButton.setEnabled(state != 3);
        }
    }
}
