package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.lib.photos.editor.R;

import java.util.List;

import app.editor.AdjustTool;
import app.editor.EditorCallback;
import app.editor.LoadingListener;
import editor.BackgroundItem;
import picker.PickerLauncher;
import picker.PickerProvider;
import viewmodel.BackgroundViewModel;

/**
 * The collage mode's background page: a solid colour from the editor's background colours (kept by
 * the screen's BackgroundViewModel), or an image the user picks in the gallery. The host paints
 * the background layer; this page shows the choice and a loading mark while a picked image is
 * processed.
 */
public class BackgroundFragment extends Fragment implements LoadingListener {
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
        // The host passes the index of the current colour as "colorPosition".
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
        new ViewModelProvider(requireActivity()).get(BackgroundViewModel.class).getRepository()
                .getItems().observe(getViewLifecycleOwner(), this::showColors);
        view.findViewById(R.id.ef_background_pick_image).setOnClickListener(v -> pickImage());
        view.findViewById(R.id.ef_background_confirm).setOnClickListener(v -> close());
    }

    /** One swatch per colour already resolved (an unresolved one has colour 0). */
    private void showColors(List<BackgroundItem> items) {
        colorRow.removeAllViews();
        if (items != null) {
            for (BackgroundItem item : items) {
                if (item.getStrokeColor() == 0) {
                    continue;
                }
                View swatch = new View(requireContext());
                swatch.setBackgroundColor(item.getStrokeColor());
                swatch.setTag(item.getIndex());
                swatch.setOnClickListener(v -> selectColor(item.getStrokeColor(), item.getIndex()));
                colorRow.addView(swatch, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        showSelection();
    }

    private void selectColor(int color, int index) {
        selectedColor = index;
        showSelection();
        if (host != null) {
            host.onCanvasSize(color, index);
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
            View swatch = colorRow.getChildAt(i);
            swatch.setSelected(Integer.valueOf(selectedColor).equals(swatch.getTag()));
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (loading != null) {
            loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }
}
