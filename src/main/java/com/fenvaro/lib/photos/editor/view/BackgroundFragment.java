package com.fenvaro.lib.photos.editor.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.R;

import app.editor.AdjustTool;
import app.editor.EditorCallback;
import app.editor.LoadingListener;
import picker.PickerLauncher;
import picker.PickerProvider;

/**
 * The collage mode's background page: a solid colour from the palette, or an image the user picks
 * in the gallery. The host paints the background layer; this page shows the choice and a loading
 * mark while a picked image is processed.
 */
public class BackgroundFragment extends Fragment implements LoadingListener {
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.GRAY, Color.RED, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};
    /** The request code under which the host's onActivityResult loads the picked background. */
    static final int REQUEST_PICK_IMAGE = 5;

    private EditorCallback host;
    private LinearLayout colorRow;
    private View loading;
    private int selectedColor = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorCallback) {
            host = (EditorCallback) getActivity();
        }
        Bundle args = getArguments();
        // The host passes the palette position of the current colour as "colorPosition".
        if (args != null && args.getBoolean("isShowColor")) {
            selectedColor = args.getInt("colorPosition", -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ef_background, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        colorRow = view.findViewById(R.id.ef_background_colors);
        loading = view.findViewById(R.id.ef_background_loading);
        for (int i = 0; i < COLORS.length; i++) {
            final int position = i;
            View swatch = new View(requireContext());
            swatch.setBackgroundColor(COLORS[i]);
            swatch.setOnClickListener(v -> selectColor(position));
            colorRow.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        showSelection();
        view.findViewById(R.id.ef_background_pick_image).setOnClickListener(v -> pickImage());
        view.findViewById(R.id.ef_background_confirm).setOnClickListener(v -> close());
    }

    private void selectColor(int position) {
        selectedColor = position;
        showSelection();
        if (host != null) {
            host.onCanvasSize(COLORS[position], position);
        }
    }

    /** The gallery's result goes to the activity, which loads it as the background. */
    private void pickImage() {
        PickerLauncher launcher = PickerProvider.get().getLauncher();
        if (launcher != null) {
            launcher.launch(getActivity(), null, REQUEST_PICK_IMAGE, 1);
        }
    }

    /**
     * The host's AdjustTool.onCancel keeps the background as it now stands (it becomes the saved
     * state) and clears the tool strip's selection; the page then closes.
     */
    private void close() {
        if (host == null) {
            return;
        }
        AdjustTool tool = host.getAdjustTool();
        if (tool != null) {
            tool.onCancel();
        }
        host.showFragment(this);
    }

    private void showSelection() {
        if (colorRow == null) {
            return;
        }
        for (int i = 0; i < colorRow.getChildCount(); i++) {
            colorRow.getChildAt(i).setSelected(i == selectedColor);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (loading != null) {
            loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }
}
