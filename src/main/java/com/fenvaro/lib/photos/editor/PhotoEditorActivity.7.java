package com.fenvaro.lib.photos.editor;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.crop.CropItem;
import app.crop.MirrorMode;
import app.cutout.sticker.CutoutSource;
import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.EditorControl;
import app.editor.FilterControl;
import app.editor.LayerHost;
import app.editor.ProgressListener;
import app.editor.SlideControl;
import app.editor.StickerList;
import app.editor.ToolListener;
import app.editor.ToolbarListener;
import app.filter.SketchFilterItem;
import app.image.ImageHost;
import app.image.ImageSelectorHost;
import app.image.ImageSource;
import app.layer.AdjustLayer;
import app.layer.BackgroundLayer;
import app.layer.EditState;
import app.layer.StickerLayer;
import app.picker.PickerClient;
import app.picker.PickerLauncher;
import app.picker.PickerProvider;
import app.resources.ColorRes;
import app.resources.EditorConfig;
import app.shape.TabItem2;
import common.util.LayerManager;
import device.navigation.IdMap;
import editor.MediaSource;
import editor.history.EditHistory;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.view.AdjustPanelFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that owns the canvas views, the layer manager and the tool panels. Its anonymous
 * listener fields forward panel events to cropTool, cutoutSource or editorView. When a target is
 * null, each of these listeners does nothing or returns a neutral value such as 0 or 1.0.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ImageSelectorHost.ImageSelectListener, ImageHost, View.OnClickListener, View.OnLayoutChangeListener, BrushHost, LayerHost, ProgressListener, StickerLayer.StickerListener, IndicatorListener, Toolbar.OnMenuItemClickListener {
    private String callerSource;
    private String callerTag;
    /**
     * Used by zoomListener as the running degree value; it is only read when the source reports a
     * degree of 0.
     */
    private float aspectRatio;
    private CategoryFragment adapterFragment;
    private LayoutsFragment bottomBar;
    private PosterCoverFragment cropView;
    private CategoryOperateFragment colorPickerView;
    private TextEditorFragment brushView;
    private AdjustPanelFragment adjustPanel;
    private EditorCallback.Category colorTheme = EditorCallback.Category.DEFAULT;
    private Fragment activeFragment = null;
    private boolean hasChanges2 = false;
    private CutoutFragment activeFragment2;
    private boolean followSystem = false;
    private long lastTouchTime = -1L;
    private boolean isAnimating = false;
    private boolean hasChanges = false;
    private int pendingCount = 0;
    private boolean adjustMode = false;
    private boolean hasPendingEdit = false;
    private boolean isAdShown = false;
    private boolean isReady2 = false;
    private boolean adjustAllowed = true;
    private boolean isGridVisible = false;
    private boolean fragmentPending = false;
    private ConstraintLayout mainLayout;
    private LinearLayout bottomBar2;
    private LinearLayout bottomBar3;
    private ConstraintLayout textPanel;
    private CutoutSource cutoutSource;
    EditorView editorView;
    private AppCompatImageView previewImage;
    private Toolbar toolbar;
    private CropControllerView cropController;
    FrameLayout bottomBarFrame;
    EditorScrollView scrollView;
    private BackgroundLayer backgroundEditor;
    private ImageView compareImage;
    private EditorCurvesView curvesView;
    EditorGestureFrameLayout gestureLayout;
    private IndicatorSeekBar intensitySeekBar;
    private ProgressBar progressBar;
    private AppCompatTextView valueText;
    private String outputPath;
    private EditorConfig editorConfig;
    private LayerManager layerManager;
    private IdMap<TabItem2> collageResults;
    private LottieAnimationView loadingAnimation;
    private ToolAdapter editorDelegate;
    private EditState adjustController;
    private AdjustLayer cropTool;
    private InputMethodManager inputMethodManager;
    ImageButton undoButton2;
    ImageButton redoButton;

    private SlideControl zoomListener = new SlideControl() {
        @Override
        public void reset() {
            if (cutoutSource != null) {
                // getDegree() / 5 equals 0 only when the degree is 0. In that case the step starts
                // from the stored aspectRatio rather than from the source, so a source reset to 0
                // continues from the last value written here.
                if (cutoutSource.getDegree() / 5.0f == 0.0f) {
                    aspectRatio = aspectRatio + 5.0f;
                    cutoutSource.setDegree(aspectRatio);
                    cutoutSource.apply();

                } else {
                    // For a non-zero degree the source wins. For example, a degree of 10 becomes
                    // 15 and is written back to both aspectRatio and the source.
                    aspectRatio = cutoutSource.getDegree();
                    aspectRatio = aspectRatio + 5.0f;
                    cutoutSource.setDegree(aspectRatio);
                    cutoutSource.apply();
                }

            }
        }

        @Override
        public void confirm() {
            if (cutoutSource != null) {
                // Toggles the horizontal flip while keeping the vertical one, reading the mode
                // from cutoutSource and writing it to adjustController: NONE and HORIZONTAL swap,
                // and VERTICAL and BOTH swap.
                if (cutoutSource.getMirrorMode() == MirrorMode.VERTICAL) {
                    adjustController.setMirrorMode(MirrorMode.BOTH);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.HORIZONTAL) {
                    adjustController.setMirrorMode(MirrorMode.NONE);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.BOTH) {
                    adjustController.setMirrorMode(MirrorMode.VERTICAL);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.NONE) {
                    adjustController.setMirrorMode(MirrorMode.HORIZONTAL);
                }
            }
        }

        @Override
        public void show() {
            if (cutoutSource != null) {
                // Toggles the vertical flip while keeping the horizontal one: NONE and VERTICAL
                // swap, and HORIZONTAL and BOTH swap.
                if (cutoutSource.getMirrorMode() == MirrorMode.HORIZONTAL) {
                    adjustController.setMirrorMode(MirrorMode.BOTH);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.VERTICAL) {
                    adjustController.setMirrorMode(MirrorMode.NONE);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.BOTH) {
                    adjustController.setMirrorMode(MirrorMode.HORIZONTAL);
                } else if (cutoutSource.getMirrorMode() == MirrorMode.NONE) {
                    adjustController.setMirrorMode(MirrorMode.VERTICAL);
                }

            }
        }

        @Override
        public void hide() {
            if (cutoutSource != null) {
                // Mirror image of reset(): a degree of 0 steps down from the stored aspectRatio,
                // and any other degree steps down from the source. For example, 10 becomes 5.
                if (cutoutSource.getDegree() / 5.0f == 0.0f) {
                    aspectRatio = aspectRatio - 5.0f;
                    cutoutSource.setDegree(aspectRatio);
                    cutoutSource.apply();

                } else {
                    aspectRatio = cutoutSource.getDegree();
                    aspectRatio = aspectRatio - 5.0f;
                    cutoutSource.setDegree(aspectRatio);
                    cutoutSource.apply();
                }
            }
        }

        @Override
        public float getValue() {
            if (cutoutSource != null) {
                return cutoutSource.getValue();
            }
            return 0;
        }

        @Override
        public void enable() {
            // The flag is set even when no picker client or launcher is available, in which case
            // nothing is launched.
            isAdShown = true;
            PickerClient client = PickerProvider.get();
            if (client != null) {
                PickerLauncher launcher = client.launcher();
                if (launcher != null) {
                    launcher.launch(PhotoEditorActivity.this, null, 4,1);
                }
            }
        }

        @Override
        public float getMax() {
            if (cutoutSource != null) {
                return cutoutSource.getMaxValue();
            }
            return 0;
        }

        @Override
        public void disable() {
            if (cutoutSource != null) {
                int i = getResources().getColor(ColorRes.cutoutBackground);
                cutoutSource.setBackgroundColor(i);
                if (adjustController != null) {
                    adjustController.setEnabledState(true);
                }
            }
        }


    };
    /**
     * Handles cancel and apply from the background tool. Cancel saves the layer state, while apply
     * restores it into the editor image.
     */
    private ToolListener toolListener = new ToolListener() {
        @Override
        public void onCancel() {
            if (backgroundEditor != null) {
                backgroundEditor.saveState();
            }
            // The preview is hidden only while isReady2 is false.
            if (!isReady2) {
                previewImage.setVisibility(View.GONE);
                isReady2 = false;
            }
            adapterFragment.resetSelection();
        }

        @Override
        public void onApply() {
            if (editorView != null) {
                ImageSource command = null;
                if (backgroundEditor != null) {
                    command = backgroundEditor.restoreState();
                } else {
                    // The background layer is created lazily on the first apply. The layer is
                    // selected only if the manager accepted it, so a rejected add leaves the
                    // current selection unchanged.
                    backgroundEditor = new BackgroundLayer(PhotoEditorActivity.this, editorConfig);
                    command = backgroundEditor.restoreState();
                    backgroundEditor.setState(4);
                    if (layerManager.addLayer(backgroundEditor)) {
                        layerManager.setSelected(1);
                    }

                }
                // restoreState() may yield nothing, and in that case the editor image is left as
                // it is.
                if (command != null) {
                    applyImageSource(command);
                }
            }
            if (!isReady2) {
                previewImage.setVisibility(View.GONE);
                isReady2 = false;
            }
        }
    };

    private FilterControl whiteBalanceListener = new FilterControl() {
        @Override
        public void setAdjusting(boolean z) {
            if (editorView != null) {
                editorView.setWBalanceMode(z);
            }
            // While white balance is adjusting, pending gestures are reset and canvas gestures are
            // turned off so touches go to the picker. adjustAllowed follows the same on/off state.
            if (z) {
                gestureLayout.resetGesture();
                gestureLayout.setCanOperate(false);
                adjustAllowed = false;

            } else {
                gestureLayout.setCanOperate(true);
                adjustAllowed = true;
            }

        }

        @Override
        public void reset() {
            adjustAllowed = true;
            updateLayerVisibility(false);
            if (cropTool != null) {
                cropTool.setActive(true);
                cropTool.clearResults();
            }
        }

        // Returns null when there is no cropTool, whereas colorListener.getItems() returns an
        // empty list. Callers of this listener must handle null.
        @Override
        public List<CropItem> getItems() {
            if (cropTool != null) {
                return cropTool.getStrokeList2();
            }
            return null;
        }

        @Override
        public void setIntensity(float f) {
            if (cropTool != null) {
                cropTool.setIntensity(f);
            }
        }

        @Override
        public void apply() {
            if (cropTool != null) {
                cropTool.setShowGuide(true);
            }
        }

        @Override
        public void selectFilter(SketchFilterItem brushStickerItem) {
            if (cropTool != null) {
                cropTool.setFilter(brushStickerItem);
            }
        }

        @Override
        public void setFilterAt(SketchFilterItem brushStickerItem, int index) {
            if (cropTool != null) {
                cropTool.insertSticker(brushStickerItem, index);
                gestureLayout.resetGesture();
                gestureLayout.setCanOperate(false);
            }
        }

        @Override
        public int getSelectedIndex() {
            if (cropTool != null) {
                return cropTool.getSelectedIndex();
            }
            return 0;
        }

        @Override
        public int getCount() {
            if (cropTool != null) {
                return cropTool.getCount();
            }
            return 0;
        }

        @Override
        public void setEnabledState(boolean enabled) {
            adjustAllowed = true;
            updateLayerVisibility(false);
        }

    };
    /**
     * Colour tool callbacks. Methods that return a value fall back to 1.0, 0 or an empty list when
     * no cropTool exists.
     */
    private EditorControl colorListener = new EditorControl() {
        @Override
        public float getStrength() {
            if (cropTool != null) {
                return cropTool.getStrength();
            }
            return 1.0f;
        }

        // Despite its name, this call resets the balance on cropTool as a side effect and always
        // returns 1.0.
        @Override
        public float getMinValue() {
            if (cropTool != null) {
                cropTool.resetBalance();
            }
            return 1.0f;
        }

        @Override
        public void reset() {
            if (cropTool != null) {
                cropTool.setPreviewing(false);
            }
        }

        @Override
        public void apply() {
            adjustAllowed = true;
            updateLayerVisibility(false);
            if (editorView != null) {
                editorView.setWBalanceMode(false);
            }
            if (cropTool != null) {
                // This restores the default strength of 10 before the tool is reactivated and its
                // results are cleared.
                cropTool.setStrength(1f * 10.0f);
                cropTool.setActive(true);
                cropTool.clearResults();
            }
        }

        @Override
        public void setLayer(MediaSource text, boolean b) {
            if (cropTool != null) {
                cropTool.setParameter(6, text, b);
            }
        }

        @Override
        public int getSelectedIndex() {
            if (cropTool != null) {
                return cropTool.getSelectedIndex();
            }
            return 0;
        }

        @Override
        public List<CropItem> getItems() {
            if (cropTool != null) {
                return cropTool.getStrokeList2();
            }
            return new ArrayList<>();
        }

        @Override
        public void setEnabledState(boolean locked) {
            if (cropTool != null) {
                cropTool.setAutoApply(locked);
            }
        }

        @Override
        public int getCount() {
            if (cropTool != null) {
                return cropTool.getCount();
            }
            return 0;
        }

        @Override
        public void commit() {
            if (editorView != null) {
                editorView.setWBalanceMode(false);
            }
        }

        @Override
        public void setVisibleState(boolean visible) {
            if (editorView != null) {
                editorView.setWBalanceMode(visible);
            }
            if (cropTool != null) {
                cropTool.setMode(6);
            }
            gestureLayout.resetGesture();
            gestureLayout.setCanOperate(false);
            adjustAllowed = false;
            previewImage.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);

        }

        @Override
        public void setValue(float value, boolean prominent) {
            if (cropTool != null) {
                cropTool.setIntensity(value);
                // A non-prominent value is applied with suppression on, so the intensity still
                // changes.
                cropTool.setSuppressed(!prominent);
            }
        }

        @Override
        public void refresh() {
            adjustAllowed = true;
            if (cropTool != null) {
                cropTool.setStrength(1f * 10.0f);
            }
            updateLayerVisibility(false);
            undoButton2.setEnabled(true);
            // Redo is disabled only while a pending count exists; with none, its enabled state is
            // left as it was.
            if (pendingCount != 0) {
                redoButton.setEnabled(false);
            }
            adjustMode = true;
            previewImage.setVisibility(View.VISIBLE);
            fragmentPending = true;
            adjustAllowed = true;
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void setLocked(boolean z) {
            if (cropTool != null) {
                cropTool.setShowGuide(true);
            }
        }

        @Override
        public void setScale(float staticIntro) {
            if (cropTool != null) {
                cropTool.setStrength(staticIntro);
            }
        }

        @Override
        public float getOffset() {
            if (cropTool != null) {
                return cropTool.getBalanceX();
            }
            return 1.0f;
        }

        @Override
        public void dismiss() {
            if (cropTool != null) {
                cropTool.setPreviewing(true);
            }
        }
    };
    /**
     * Sticker tool callbacks. While stickers are enabled, adjustAllowed is false, and clearing or
     * deleting a sticker turns it back on.
     */
    private StickerList hslListener = new StickerList() {
        @Override
        public void setStickerEnabled(boolean z) {
            if (editorView != null) {
                editorView.setWBalanceMode(z);
            }
            if (z) {
                adjustAllowed = false;

            } else {
                adjustAllowed = true;
            }
        }

        @Override
        public void setStickerItem(int containerId, EditHistory.EditTool tool, boolean z) {
            if (cropTool != null) {
                cropTool.setStickerItem(containerId, z, tool);
            }
        }

        @Override
        public void clearStickerSelection() {
            if (cropTool != null) {
                cropTool.setShowGuide(true);
            }
        }

        @Override
        public void deleteSticker() {
            adjustAllowed = true;
            updateLayerVisibility(false);
            if (cropTool != null) {
                cropTool.setActive(true);
                cropTool.clearResults();
            }

        }

        // The flag is ignored; the index always comes from cropTool.
        @Override
        public int getStickerIndex(boolean z) {
            if (cropTool != null) {
                return cropTool.getStickerIndex();
            }
            return 0;
        }

        @Override
        public int getStickerCount() {

            if (cropTool != null) {
                return cropTool.getCount();
            }
            return 0;
        }

        @Override
        public void addSticker(SketchFilterItem sticker) {
            if (cropTool != null) {
                cropTool.setStrokeParams(sticker);
            }
        }

        @Override
        public void insertSticker(SketchFilterItem brushStickerItem, int parameter) {
            if (cropTool != null) {
                cropTool.insertSticker(brushStickerItem, parameter);
                gestureLayout.resetGesture();
                gestureLayout.setCanOperate(false);
            }
        }

        @Override
        public int getSelectedIndex() {
            if (cropTool != null) {
                return cropTool.getSelectedIndex();
            }

            return 0;
        }

        @Override
        public List<CropItem> getStickerItems() {
            if (cropTool != null) {
                return cropTool.getStrokeList2();
            }
            return null;
        }

        @Override
        public void setStickerVisible(boolean z) {
            adjustAllowed = true;
            updateLayerVisibility(false);
        }

        @Override
        public void flipSticker() {
            if (cropTool != null) {
                cropTool.flipSticker();
            }
        }

        @Override
        public void scaleSticker(float f){
            if(cropTool!=null){
                cropTool.setIntensity(f);
            }
        }

        @Override
        public void removeSticker(SketchFilterItem brushStickerItem){
            if (cropTool!=null){
                cropTool.setFilter(brushStickerItem);
            }
        }

    };
    private ToolbarListener seekBarListener = new ToolbarListener() {
        // Progress is pushed only for a visible toolbar on a live activity.
        @Override
        public void onToolbarVisible(boolean visible, int seq) {
            if (visible && !isDestroyed()) {
                intensitySeekBar.setProgress(seq);
            }
        }

        @Override
        public void onToolbarEnabled(boolean enabled) {
            // Skipped once the activity is finishing or destroyed, so views are not touched after
            // teardown starts.
            if (isDestroyed() || isFinishing()) return;
            if (previewImage.getVisibility() == View.GONE && enabled) {
                previewImage.setVisibility(View.VISIBLE);
            }
            intensitySeekBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
            valueText.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled) {
                bottomBar2.setVisibility(View.VISIBLE);
            }
            // The panel colour is used only when enabled with a non-default theme; otherwise the
            // background is set to 0, which is fully transparent.
            if (enabled && colorTheme != EditorCallback.Category.DEFAULT) {
                bottomBar2.setBackgroundColor(getResources().getColor(ColorRes.panelBackground));
            } else {
                bottomBar2.setBackgroundColor(0);
            }
        }

        @Override
        public void onToolbarState(boolean enabled, boolean gravity) {
            isGridVisible = gravity;
            bottomBar2.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onToolbarChange(boolean z, boolean z2, boolean visible) {
            // The grid flag is recorded before the lifecycle check, so it is still stored when the
            // activity is finishing.
            isGridVisible = visible;
            if (isDestroyed() || isFinishing()) return;
            intensitySeekBar.setEnabled(z);
            if (bottomBar2.getVisibility() == View.GONE) {
                bottomBar2.setVisibility(View.VISIBLE);
            }
            // The toast appears only when the seek bar is being disabled and the second flag is
            // set.
            if (!z && z2) {
                Toast.makeText(getApplication(), "no selected", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
