/*
 * Drives the skin-smoothing panel of the photo editor, in an automatic mode (0) that applies a
 * SKIN_SMOOTH filter at the seek bar's intensity and a hand mode (1) where the host's
 * FilterControl paints with a brush and offers undo and redo. onCreate takes the host activity as
 * EditorCallback and restores the last SMOOTH or SMOOTH_HAND step from its EditHistory;
 * onViewCreated binds views, then runs readArguments and setupViews. Previews go through
 * refreshSkinPreview, which merges the current parameters into skinItems and asks the host's
 * ItemProvider to render them. Confirm records a HistoryStep in commitSkinEffect and rebuilds the
 * image from resultItems; cancel resets the controller. Both set edited, which stops onDestroyView
 * from restoring the templates a second time.
 */
package com.fenvaro.lib.photos.editor.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.EditorCallback;
import app.editor.FilterControl;
import app.editor.ItemProvider;
import app.editor.SelectionListener;
import app.filter.FilterItem;
import app.filter.SketchFilterItem;
import app.imageprocess.ImageProcess;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.ImageResIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.fenvaro.lib.photos.editor.widget.PointSeekBar;

import common.util.EditResult;

import device.navigation.BitmapLoader;

import editor.ProcessFlags;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import editor.history.SmoothItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategorySkinFragment extends Fragment implements View.OnClickListener, PointSeekBar.OnPointChangeListener, SelectionListener {
    private static final String TAG = "CategorySkinFragment";
    /**
     * Set by the cancel and confirm clicks; while false, onDestroyView restores the template list
     * itself when the view goes away.
     */
    private boolean edited = false;
    private EditorCallback editorHost;
    private FilterControl skinController;
    private ConstraintLayout rootLayout;
    private AppCompatTextView titleText;
    private AppCompatTextView labelText;
    private AppCompatSeekBar intensitySeekBar;
    private AppCompatTextView valueText;
    private AppCompatImageView smoothModeIcon;
    private AppCompatImageView handModeIcon;
    private LinearLayout modeContainer;
    private PointSeekBar pointSeekBar;
    private AppCompatImageButton undoButton;
    private AppCompatImageButton redoButton;
    private AppCompatImageButton cancelButton;
    private AppCompatImageButton confirmButton;
    private SkinHandler skinHandler;

    /**
     * Replaced in setupViews by a dimension resource and later by onPointChanged; each new value
     * is passed to skinController.setBrushSize.
     */
    private float radius = 25f;
    /**
     * Filter strength from 0 to 1, kept as seek bar progress / 100, so progress 80 gives 0.8.
     */
    private float intensity = 0.8f;
    /**
     * Last state reported by the controller through undo, redo or onSelectionChanged;
     * updateUndoButtons maps it to the enabled state of the two buttons.
     */
    private int undoState;
    /**
     * These defaults stay in use unless arguments supply a size; commitSkinEffect copies both
     * values into the SmoothItem it records.
     */
    private int imageWidth = 720;
    private int imageHeight = 1080;
    private EditorCallback.ViewMode theme = EditorCallback.ViewMode.DEFAULT;
    /**
     * onCreate changes these four colors only for the WHITE theme, and they are applied only when
     * the theme is not DEFAULT.
     */
    private int selectedColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private int thumbColor = Color.BLACK;
    private int trackColor = Color.BLACK;
    /**
     * 0 records steps as SMOOTH with auto set, 1 records them as SMOOTH_HAND and turns on the
     * controller's adjusting state.
     */
    private int smoothMode = 0;
    /**
     * Filter list used for previews and recorded steps; it is seeded from the current history
     * step's process list and edited in place by mergeSkinItem.
     */
    private List<SketchFilterItem> skinItems = new ArrayList<>();
    /**
     * Current smoothing parameters; onCreate replaces this with a copy of the stored GPU
     * parameter, which can leave it null when that parameter is null.
     */
    private SketchFilterItem skinItem = new SketchFilterItem();
    /**
     * SmoothItem of the restored history step; commitSkinEffect compares the current intensity and
     * mode against it to decide whether anything changed.
     */
    private SmoothItem skinParams = new SmoothItem();
    /**
     * Steps added by each commitSkinEffect; confirm passes the whole list to
     * ItemProvider.buildItems.
     */
    private List<HistoryStep> resultItems = new ArrayList<>();

    public CategorySkinFragment() {
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so a bundle without these keys sets both sizes to
     * 0, while a null bundle keeps the defaults.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            imageWidth = bundle.getInt("key_image_width");
            imageHeight = bundle.getInt("key_image_height");
        }
    }

    /**
     * The DEFAULT theme keeps the layout's own styling; any other theme recolors the panel,
     * tinting the smooth icon as selected and the hand icon as disabled.
     */
    private void applyTheme() {
        if (theme == EditorCallback.ViewMode.DEFAULT) {
            return;
        }
        rootLayout.setBackgroundColor(backgroundColor);
        tintSeekBar(intensitySeekBar);
        labelText.setTextColor(selectedColor);
        valueText.setTextColor(selectedColor);
        cancelButton.setColorFilter(selectedColor);
        confirmButton.setColorFilter(selectedColor);
        titleText.setTextColor(selectedColor);
        pointSeekBar.setSelectColor(selectedColor);
        modeContainer.setBackgroundResource(ImageResIds.white_theme_mode_bg);
        tintImageView(smoothModeIcon, true);
        tintImageView(handModeIcon, false);
    }

    /**
     * Needs the views bound in onViewCreated and the state restored in onCreate, because it reads
     * skinItem and smoothMode and finishes by applying the restored mode.
     */
    private void setupViews() {
        skinHandler = new SkinHandler(this);
        pointSeekBar.setSelectPosition(2);
        // The radius from the resource replaces the field's default before it is passed to the
        // controller.
        radius = getActivity().getResources().getDimensionPixelSize(DimenRes.skin_brush_radius);
        if (null != skinController) {
            skinController.setBrushSize(radius);
        }
        applyTheme();
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText("" + progress);
                intensity = progress / 100.0f;
                // Only automatic mode previews on every progress change; hand mode waits for the
                // touch to end and then passes the parameters to the controller.
                if (smoothMode == 0) {
                    skinItem.setFilterId(ImageProcess.FilterType.SKIN_SMOOTH);
                    skinItem.setIntensity(intensity);
                    refreshSkinPreview(skinItems, skinItem);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Automatic mode has already previewed in onProgressChanged, so releasing the
                // thumb needs no further work.
                if (smoothMode == 0) {
                    return;
                }
                if (null == skinController) {
                    return;
                }
                skinItem.setIntensity(intensity);
                skinItem.setFilterId(ImageProcess.FilterType.SKIN_SMOOTH);
                skinController.selectFilter(skinItem);
            }
        });
        // SeekBar.setProgress calls onProgressChanged when the value changes, so a restored
        // intensity also refreshes the preview in automatic mode.
        if (skinItem != null) {
            intensitySeekBar.setProgress((int) (skinItem.getIntensity() * 100));
        } else {
            intensity = 0.8f;
            skinItem = new SketchFilterItem();
            skinItem.setFilterId(ImageProcess.FilterType.SKIN_SMOOTH);
            skinItem.setIntensity(intensity);
            refreshSkinPreview(skinItems, skinItem);
        }
        pointSeekBar.setVisibility(View.INVISIBLE);
        redoButton.setVisibility(View.GONE);
        undoButton.setVisibility(View.GONE);
        smoothModeIcon.setSelected(true);
        handModeIcon.setSelected(false);
        // Shows the mode restored from history; the lines above only set the automatic-mode state.
        updateModeViews(smoothMode);
    }

    /**
     * Previews a single filter. The filter is first copied into a new item and merged into
     * filterList, so later changes to the caller's item leave the list entry unchanged. The merge
     * happens before the provider check, so the list is updated even when no preview can be
     * rendered, and only the copied item, not the whole list, is sent to filterItems.
     */
    private void refreshSkinPreview(List<SketchFilterItem> filterList, SketchFilterItem filter) {
        if (null == editorHost) {
            return;
        }
        if (null == filter) {
            return;
        }
        SketchFilterItem skinParam = new SketchFilterItem();
        skinParam.setFilterId(filter.getFilterId());
        skinParam.setIntensity(filter.getIntensity());
        mergeSkinItem(filterList, skinParam);
        ItemProvider transformHost = editorHost.getItemProvider();
        if (null == transformHost) {
            return;
        }
        List<EditResult> imageItems = transformHost.filterItems(Collections.singletonList(skinParam), new ProcessFlags(false, false, false));
        editorHost.showFilters(imageItems);
    }

    /**
     * Adds a history step when the intensity or the mode differs from the saved SmoothItem, and
     * always in hand mode.
     * The host null check runs before the change test, so without a host nothing is recorded.
     */
    private void commitSkinEffect() {
        // For example, an intensity of 0.6 against a saved strength of 0.8 in automatic mode
        // counts as a change, but 0.8 against 0.8 does not.
        boolean changed = false;
        if (intensity != skinParams.getSmoothStrength()) {
            changed = true;
        }
        if (smoothMode != skinParams.getSmoothMode()) {
            changed = true;
        }
        if (smoothMode == 1) {
            changed = true;
        }
        if (null == editorHost) {
            return;
        }
        if (!changed) {
            return;
        }
        if (null == skinController) {
            return;
        }
        HistoryStep result = new HistoryStep();
        // Automatic mode records the full filter list. Hand mode records an empty process list and
        // keeps the pre-edit list as the last process list.
        if (smoothMode == 0) {
            result.setId(EditHistory.EditTool.SMOOTH);
            result.setProcessList(skinItems);
        } else {
            result.setId(EditHistory.EditTool.SMOOTH_HAND);
            result.setProcessList(new ArrayList<>());//涂抹美肤，不用叠加之前的结果
            result.setLastProcessList(skinItems);//保存叠加前的列表
        }
        result.setGpuParameter(skinItem);
        SmoothItem smoothParams = new SmoothItem();
        smoothParams.setSmoothMode(smoothMode);
        smoothParams.setSmoothStrength(intensity);
        // The auto flag, the tool id and the process lists all follow the same smoothMode test, so
        // a step never mixes the two modes.
        smoothParams.setAuto(smoothMode == 0 ? true : false);
        smoothParams.setWidth(imageWidth);
        smoothParams.setHeight(imageHeight);
        if (smoothMode == 0) {
            smoothParams.setId(EditHistory.EditTool.SMOOTH);
        } else {
            smoothParams.setId(EditHistory.EditTool.SMOOTH_HAND);
        }
        // Reads the controller's items at commit time; confirm calls skinController.apply before
        // this method runs.
        smoothParams.setPathList(skinController.getItems());
        // The gradient width is 10 dp converted to pixels for the current display.
        smoothParams.setGradientWidth(BitmapLoader.dpToPx(getActivity(), 10.0f));
        result.setSmoothItem(smoothParams);
        // Steps accumulate for the fragment's lifetime, and setEditMode hands the newest one to
        // the host.
        resultItems.add(result);
        editorHost.setEditMode(result);
    }

    /**
     * Called after confirm, and by SkinHandler for message 1. Shows the provider's templates as
     * stickers, then passes this fragment to showFragment.
     */
    private void refreshSkinList() {
        if (null == editorHost) {
            return;
        }
        ItemProvider transformHost = editorHost.getItemProvider();
        if (null != transformHost) {
            List<EditItem> imageItems = transformHost.getTemplates();
            editorHost.showStickers(imageItems);
        }
        editorHost.showFragment(CategorySkinFragment.this);
    }

    /**
     * Only modes 0 and 1 change the views; any other value leaves them as they are.
     */
    private void updateModeViews(int mode) {
        switch (mode) {
            case 0:
                pointSeekBar.setVisibility(View.INVISIBLE);
                redoButton.setVisibility(View.GONE);
                undoButton.setVisibility(View.GONE);
                smoothModeIcon.setSelected(true);
                handModeIcon.setSelected(false);
                tintImageView(smoothModeIcon, true);
                tintImageView(handModeIcon, false);
                break;
            case 1:
                pointSeekBar.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                undoButton.setVisibility(View.VISIBLE);
                smoothModeIcon.setSelected(false);
                handModeIcon.setSelected(true);
                tintImageView(smoothModeIcon, false);
                tintImageView(handModeIcon, true);
                break;
        }
    }

    /**
     * Posts to the main looper and holds the fragment weakly, so a queued message does not keep a
     * destroyed fragment alive; once the fragment has been collected the message is dropped.
     */
    private static class SkinHandler extends Handler {
        private final WeakReference<CategorySkinFragment> activityRef;

        public SkinHandler(CategorySkinFragment activity) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CategorySkinFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    activity.refreshSkinList();
                    break;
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
        if (null != editorHost) {
            skinController = editorHost.getPanelHost();
            theme = editorHost.getViewMode();
            EditHistory editHistory = editorHost.getEditHistory();
            if (null != editHistory) {
                // The last step made by either smoothing tool supplies the parameters, but the
                // filter list is read from the current step.
                HistoryStep smoothStep = editHistory.findLastStepByTools(EditHistory.EditTool.SMOOTH, EditHistory.EditTool.SMOOTH_HAND);
                if (null != smoothStep) {
                    HistoryStep currentStep = editHistory.getCurrentStep();
                    skinItems.addAll(currentStep.getProcessList());
                    SketchFilterItem stored = smoothStep.getGpuParameter();
                    // Copied so that edits in this panel do not change the item held by the stored
                    // history step.
                    skinItem = stored == null ? null : stored.copy();
                    skinParams = smoothStep.getSmoothItem();
                    smoothMode = skinParams.getSmoothMode();
                }
            }
        }
        // Themes other than DEFAULT and WHITE keep the black and white defaults.
        if (theme == EditorCallback.ViewMode.WHITE) {
            selectedColor = getResources().getColor(ColorRes.white_theme_select);
            backgroundColor = getResources().getColor(ColorRes.white_theme_background);
            thumbColor = getResources().getColor(ColorRes.white_theme_thumb);
            trackColor = getResources().getColor(ColorRes.white_theme_track);
        }
    }

    @Override
    public void onPointChanged(int radius) {
        this.radius = radius * 2.5f;
        if (null != skinController) {
            skinController.setBrushSize(this.radius);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != skinHandler) {
            skinHandler.removeCallbacksAndMessages(null);
            skinHandler = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != skinController) {
            skinController.setAdjusting(false);
        }
        if (!edited) {
            if (null != editorHost) {
                ItemProvider transformHost = editorHost.getItemProvider();
                if (null != transformHost) {
                    List<EditItem> editItems = transformHost.getTemplates();
                    editorHost.showTemplates(editItems, true);
                }
                editorHost.showFragment(CategorySkinFragment.this);
            }
        }
    }

    @Override
    public void onSelectionChanged(int state) {
        undoState = state;
        updateUndoButtons();
    }

    /**
     * State 1 enables only redo, 2 only undo, 3 neither, and any other value both; tinting follows
     * the enabled state.
     */
    private void updateUndoButtons() {
        switch (undoState) {
            case 1:
                redoButton.setEnabled(true);
                undoButton.setEnabled(false);
                tintButton(redoButton, true);
                tintButton(undoButton, false);
                break;
            case 2:
                redoButton.setEnabled(false);
                undoButton.setEnabled(true);
                tintButton(redoButton, false);
                tintButton(undoButton, true);
                break;
            case 3:
                undoButton.setEnabled(false);
                redoButton.setEnabled(false);
                tintButton(undoButton, false);
                tintButton(redoButton, false);
                break;
            default:
                undoButton.setEnabled(true);
                redoButton.setEnabled(true);
                tintButton(undoButton, true);
                tintButton(redoButton, true);
                break;
        }
    }

    /**
     * In the DEFAULT theme the tint is left unchanged. Otherwise enabled buttons take the selected
     * color and disabled ones the icon_disabled color.
     */
    private void tintButton(AppCompatImageButton button, boolean enabled) {
        if (theme != EditorCallback.ViewMode.DEFAULT) {
            if (enabled) {
                button.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                button.setColorFilter(getResources().getColor(ColorRes.icon_disabled), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != skinController) {
            if (smoothMode == 1) {
                skinController.setAdjusting(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = view.findViewById(ViewIds.skin_root);
        titleText = view.findViewById(ViewIds.skin_title);
        labelText = view.findViewById(ViewIds.skin_label);
        intensitySeekBar = view.findViewById(ViewIds.skin_intensity_seekbar);
        valueText = view.findViewById(ViewIds.skin_intensity_value);
        modeContainer = view.findViewById(ViewIds.skin_mode_container);
        smoothModeIcon = view.findViewById(ViewIds.skin_smooth_mode);
        smoothModeIcon.setOnClickListener(this);
        handModeIcon = view.findViewById(ViewIds.skin_hand_mode);
        handModeIcon.setOnClickListener(this);

        pointSeekBar = view.findViewById(ViewIds.skin_point_seekbar);
        pointSeekBar.setPointSeekBar(this);
        undoButton = view.findViewById(ViewIds.skin_undo);
        undoButton.setOnClickListener(this);
        redoButton = view.findViewById(ViewIds.skin_redo);
        redoButton.setOnClickListener(this);
        cancelButton = view.findViewById(ViewIds.skin_cancel);
        confirmButton = view.findViewById(ViewIds.skin_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        readArguments();
        setupViews();
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        if (i == ViewIds.skin_cancel) {
            // Marks the panel as handled so onDestroyView does not show the templates again.
            edited = true;
            if (null != editorHost) {
                if (null != skinController) {
                    skinController.reset();
                }
                ItemProvider transformHost = editorHost.getItemProvider();
                if (null != transformHost) {
                    List<EditItem> imageItems = transformHost.getTemplates();
                    editorHost.showTemplates(imageItems, true);
                }
                editorHost.showFragment(CategorySkinFragment.this);
            }
        } else if (i == ViewIds.skin_confirm) {
            edited = true;
            // The controller applies its pending work before commitSkinEffect reads its items and
            // records the step.
            if (null != skinController) {
                skinController.apply();
            }
            commitSkinEffect();
            // Unlike the other branches, this one uses editorHost without a null check.
            ItemProvider transformHost = editorHost.getItemProvider();
            if (null != transformHost) {
                // Rebuilds the image from every step recorded during this fragment's life, not
                // only the newest.
                List<EditResult> imageItems = transformHost.buildItems(resultItems, true, false);
                editorHost.showFilters(imageItems);
            }
            if (null != skinController) {
                skinController.setAutoSmooth(smoothMode == 0 ? true : false);
            }
            refreshSkinList();
        } else if (i == ViewIds.skin_smooth_mode) {
            // Returning to automatic mode previews the stored intensity and stops the brush.
            smoothMode = 0;
            updateModeViews(smoothMode);
            refreshSkinPreview(skinItems, skinItem);
            if (null != skinController) {
                skinController.setAdjusting(false);
            }
        } else if (i == ViewIds.skin_hand_mode) {
            smoothMode = 1;
            updateModeViews(smoothMode);
            if (null != skinController) {
                skinController.setAdjusting(true);
                // The current intensity goes to the controller at slot 5 before the preview is
                // cleared.
                skinItem.setIntensity(intensity);
                skinItem.setFilterId(ImageProcess.FilterType.SKIN_SMOOTH);
                skinController.setFilterAt(skinItem, 5);
                //隐藏掉蒙版的底图，要把磨皮的强度调整为0，变成原图
                SketchFilterItem filterResult = new SketchFilterItem();
                filterResult.setIntensity(0.0f);
                filterResult.setFilterId(ImageProcess.FilterType.SKIN_SMOOTH);
                refreshSkinPreview(skinItems, filterResult);
            }
        } else if (i == ViewIds.skin_undo) {
            if (null != skinController) {
                // The controller's return value decides which of the two buttons stay enabled.
                undoState = skinController.undo();
            }
            updateUndoButtons();
        } else if (i == ViewIds.skin_redo) {
            if (null != skinController) {
                undoState = skinController.redo();
            }
            updateUndoButtons();
        }
    }

    /**
     * Same tint rule as tintButton, applied to the mode icons.
     */
    private void tintImageView(AppCompatImageView imageView, boolean enabled) {
        if (theme != EditorCallback.ViewMode.DEFAULT) {
            if (enabled) {
                imageView.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                imageView.setColorFilter(getResources().getColor(ColorRes.icon_disabled), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Replaces the first entry of the same filter type, or appends when none exists. For example,
     * [A, SKIN 0.5] merged with SKIN 0.8 gives [A, SKIN 0.8], and [A] gives [A, SKIN 0.8]. The
     * list is changed in place.
     */
    private void mergeSkinItem(List<SketchFilterItem> filterList, SketchFilterItem skinParam) {
        final ImageProcess.FilterType filterType = skinParam.getFilterId();
        if (BitmapLoader.hasFilterType(filterType, filterList)) {
            for (int j = 0; j < filterList.size(); j++) {
                if (filterList.get(j).getFilterId() == filterType) {
                    filterList.set(j, skinParam);
                    break;
                }
            }
        } else {
            filterList.add(skinParam);
        }
    }

    /**
     * Tints the thumb and track separately, skipping either drawable when it is null.
     */
    private void tintSeekBar(SeekBar seekBar) {
        Drawable thumbDrawable = seekBar.getThumb();
        if (null != thumbDrawable) {
            thumbDrawable.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (null != progressDrawable) {
            progressDrawable.setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.category_skin_fragment, container, false);
    }
}
