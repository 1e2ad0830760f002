package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.brush.BrushController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.ProgressEvent;
import com.fenvaro.lib.photos.editor.view.AdjustFragment;
import com.fenvaro.lib.photos.editor.view.BottomPanel;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.FreeOperateFragment;
import com.fenvaro.lib.photos.editor.view.PanelFragment;
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment2;
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment;
import com.fenvaro.lib.photos.editor.view.SliderFragment;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import app.editor.AdjustHost;
import host.AdjustTool;
import host.BeautyHost;
import app.editor.BrushHost;
import app.editor.ColorHost;
import app.editor.CropHost;
import app.editor.EditorCallback;
import app.editor.EditorControl;
import app.editor.EffectCallback;
import app.editor.EffectHost;
import app.editor.FilterControl;
import app.editor.FilterHost;
import app.editor.ImageAdjustHost;
import app.editor.ItemProvider;
import app.editor.LayerHost;
import app.editor.LoadingListener;
import app.editor.MaskHost;
import app.editor.OpacityControl;
import app.editor.OverlayCallback;
import app.editor.PhotoHost;
import app.editor.ProgressListener;
import app.editor.ReplaceListener;
import app.editor.RotateControl;
import app.editor.SelectionListener;
import app.editor.SimpleCallback;
import app.editor.SlideControl;
import app.editor.SliderControl;
import app.editor.StickerHost;
import app.editor.StickerList;
import app.editor.TextHost;
import app.editor.Toggle;
import app.editor.ToolHost;
import app.editor.ToolPanel;
import app.editor.ToolbarListener;
import app.editor.UriListener;
import app.editor.ZoomControl;

import app.layer.BackgroundLayer;
import app.layer.EditState;
import app.layer.FreeBackgroundLayer;
import app.layer.FreeSplicingLayer;
import app.layer.PosterLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;
import app.layer.TextLayer;
import layer.TextLayerTool;

import app.cutout.sticker.FreeItem;

import config.EditorConfig;

import media.AdHost;
import media.ImageSource;
import media.SeekBarHost;

import ads.AdHelper;
import ads.AdManager;
import ads.PickerProvider;

import blend.BlendProcessor;

import common.util.BitmapConsumer;
import common.util.EditResult;
import common.util.LayerManager;

import resource.StickerResult;
import resource.StickerSource;

import app.filter.SketchFilterItem;
import editor.history.EditHistory;
import editor.history.EditItem;

import poster.StickerItem;

import java.util.ArrayList;
import java.util.List;

import request.Request;
import request.RequestListener;

// This part of the editor activity handles the activity lifecycle, touch routing between the
// editor's layers and tool panels, and the callbacks that tools use to report back.
public class PhotoEditorActivity extends AppCompatActivity implements
        EditorCallback,
        SeekBarHost.Listener, AdHost,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        BrushHost,
        LayerHost,
        ProgressListener, StickerLayer.Listener, IndicatorListener, Toolbar.OnMenuItemClickListener {

    private BottomPanel bottomPanelView;
    private boolean canRedo;
    private CategoryOperateFragment adjustFragment;
    private PosterCoverFragment posterCoverFragment;
    private SplicingCategoryFragment splicingCategoryFragment;
    private SliderFragment sliderFragment;
    private FreeOperateFragment colorPickerView;
    private AdjustFragment adjustSettingsFragment;
    private AdHelper adHelper;
    private PosterOperateFragment layoutFragment;
    private RotateControl adjustmentControl;
    private PosterRatioFragment posterRatioFragment;
    private PosterOperateFragment2 layoutFragment2;
    private ArrayList<Uri> imageUris;
    private SharedPreferences preferences;
    private String callerTag;
    private String callerSource;
    private BackgroundLayer backgroundEditor;
    private AppCompatImageView toolbarIcon;
    private String outputPath;
    private String savePath;
    private FragmentManager fragmentManager;
    private String downloadTipContent;
    EditorView editorView;
    private String jumpAppTipTitle;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    EditorGestureFrameLayout gestureLayout;
    private EditorConfig editorConfig;
    private ShapeView shapeView;
    private LayerManager layerManager;
    private FreeBackgroundLayer freeEditor;
    private FreeSplicingLayer doodleController;
    private String selectPath;
    private FreeItem cropSourceHolder;
    ImageButton undoButton2;
    private TextLayerTool textLayerTool;
    ImageButton redoButton;
    private PosterLayer posterEditor;
    private AppCompatImageView previewImage;
    private SplicingLayer splicingEditor;
    private EditorCurvesView curvesView;
    private BlendProcessor blendProcessor;
    private CropControllerView cropController;
    private ImageView compareImage;
    private EditState adjustController;
    private SingleImageLayer cropTool;
    private BrushController brushController;
    private ImageView blurImageView;
    private ProcessingService processingService;
    private SelectionListener saveController;
    private AppCompatTextView titleText;
    private UriListener previewController;
    private LoadingListener exportHelper;
    private IndicatorSeekBar intensitySeekBar;
    private TextEditorFragment textEditorFragment;
    private OpacityControl editCallback;
    private AppCompatTextView valueText;
    private Handler uiHandler;
    private EditText inputEditText;
    EditorScrollView scrollView;
    private AppCompatImageView colorIcon;
    private ConstraintLayout mainLayout;
    private LinearLayout bottomBar3;
    private String imageFormatValue;
    private ConstraintLayout textPanel;
    private EditHistory bottomSheet;
    private PanelFragment panelFragment;
    private InputMethodManager inputMethodManager;
    private boolean isCropMode = false;
    EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    private String editModeName = "single";
    private EditorCallback.ViewMode colorTheme = EditorCallback.ViewMode.DEFAULT;
    private String currentStyle = "default";
    private String editorKey = "photoEditor";
    private int requestCode = -1;
    private boolean pendingEdits = false;
    private boolean followSystem = false;
    private long lastTouchTime = -1L;
    private boolean hasAlpha = false;
    private boolean isAnimating = false;
    private float lastZoomLevel = 0.0F;
    private boolean hasChanges = false;
    private boolean consumedTouch = false;
    private int pendingCount = 0;
    private boolean adjustMode = false;
    private boolean hasPendingEdit = false;
    private boolean actionLocked = false;
    private boolean hasPending = false;
    private boolean hasExitAd = false;
    private boolean canChangeMode = true;
    private boolean showSetting = true;
    private boolean autoSave = true;
    private boolean animateTransitions = true;
    private boolean isButtonVisible = true;
    private boolean isNoAds = false;
    private boolean isReady = true;
    private boolean isDomestic = false;
    private boolean isPendingQuit = false;
    private boolean fragmentPending = false;
    private boolean isAdEnabled = false;
    private boolean isFinishAfterSave = false;
    private boolean needsRefresh = false;

    @Override
    protected void onPause() {
        super.onPause();
        // The hasAlpha block runs only when crop editing is active. The flag is cleared only when
        // cropTool exists, but the layers are hidden in both cases.
        if (hasAlpha) {
            if (cropTool != null) {
                hasAlpha = false;
                cropTool.stopEditing();
            }
            updateLayerVisibility(false);
        }
        // Hides the soft keyboard so it does not stay open over the paused window. Both the
        // manager and the text field must already be set up.
        if (inputMethodManager != null && inputEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!hasPending) {
            // The value is compared with 180_000 below. Keep-screen-on and the delayed message are
            // only set up when it is under three minutes and a handler exists.
            elapsedTime = readScreenOffTimeout();
            if (elapsedTime < 180_000 && uiHandler != null) {
                lastTouchTime = System.currentTimeMillis();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Removing message 3 before posting it again leaves only one pending, so repeated
                // resumes never queue duplicates.
                uiHandler.removeMessages(3);
                uiHandler.sendEmptyMessageDelayed(3, 1000L);
            }
        }
        // While bottomBar3 is shown, the drop in visible window height is treated as the keyboard
        // height and used as the bar's bottom margin.
        if (bottomBar3.getVisibility() == View.VISIBLE) {
            Rect r = new Rect();
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.getWindowVisibleDisplayFrame(r);
            int displayHeight = r.height();
            // A height of 0 means nothing has been measured yet. The first pass only records the
            // height. Both this return and the unchanged-height return exit onResume, so the
            // applyTheme call at the end is not reached on those passes.
            if (lastWindowHeight == 0) {
                lastWindowHeight = displayHeight;
                return;
            } else {
                if (lastWindowHeight == displayHeight) {
                    return;
                }
                // Example: recorded height 1920 and visible height 1200 give a margin of 720. If
                // the window grows back, the negative difference is clamped to 0, so the margin
                // resets to 0 instead of going negative.
                int diff = lastWindowHeight - displayHeight;
                if (diff < 0) {
                    diff = 0;
                }
                int keyboardHeight = diff;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomBar3.getLayoutParams();
                // The new height is stored before the margin is applied, so the next resume
                // measures against the current layout.
                lastWindowHeight = displayHeight;
                layoutParams.bottomMargin = keyboardHeight;
                bottomBar3.setLayoutParams(layoutParams);
            }
        }
        applyTheme(currentStyle, false);
    }

    /**
     * elapsedTime holds the value read in onResume. lastWindowHeight stays 0 until the first
     * measurement.
     */
    private int elapsedTime = 0;
    private int lastWindowHeight;


    @Override
    protected void onStart() {
        super.onStart();
        // Pending edits are settled when the activity becomes visible again: crop editing stops,
        // history is reapplied to the current mode's provider, and both flags are cleared so this
        // runs once.
        if (hasPendingEdit) {
            if (cropTool != null) {
                hasAlpha = false;
                cropTool.stopEditing();
            }
            if (adjustController != null) {
                adjustController.applyHistory(this, bottomSheet, getItemProvider());
            }
            updateLayerVisibility(false);
            hasPendingEdit = false;
            isCropMode = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the activity sets hasExitAd, whatever mode is active.
        hasExitAd = true;
        // In single mode, gesture operation is re-evaluated only when the crop tool is idle: not
        // busy, not processing and not animating. Gestures are reset and disabled while a special
        // layer exists.
        if (editorConfig != null && editMode == EditorCallback.CropMode.Single && cropTool != null && !cropTool.isBusy() && !cropTool.isProcessing() && !cropTool.isAnimating()) {
            if (hasSpecialLayer()) {
                gestureLayout.reset();
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }
        // During a drag in splicing mode, the scroll view stops scrolling while the finger is on
        // an item, so the item moves instead of the page.
        if (splicingEditor != null && isAnimating) {
            if (splicingEditor.isTouchOnItem()) {
                scrollView.setCanScroll(false);
            } else {
                scrollView.setCanScroll(true);
            }
        }
        // Drag routing applies only while a shape is being dragged outside crop mode. Each mode
        // blocks clicks on its panel fragment until ACTION_UP unblocks them.
        if (shapeView != null && isAnimating && !isCropMode) {
            if (editMode == EditorCallback.CropMode.Collage) {
                if (adjustFragment != null) {
                    adjustFragment.setClickBlocked(true);
                }
                if (adjustController != null && editorView != null) {
                    consumedTouch = adjustController.handleTouch(event, lastZoomLevel);
                }
            } else if (editMode == EditorCallback.CropMode.Poster) {
                if (posterEditor != null && editorView != null) {
                    if (layoutFragment != null) {
                        layoutFragment.setClickBlocked(true);
                    }
                    consumedTouch = posterEditor.hitTestLayers(event, lastZoomLevel);
                }
            } else if (editMode == EditorCallback.CropMode.Splicing) {
                if (splicingEditor != null && editorView != null) {
                    if (layoutFragment2 != null) {
                        layoutFragment2.setLocked(true);
                    }
                    // Adding scrollY converts the touch from view coordinates to content
                    // coordinates. Example: touch y 300 with scrollY 1200 selects at 1500.
                    float y = scrollView.getScrollY() + event.getY();
                    consumedTouch = splicingEditor.selectAt(event.getX(), y);
                    autoScrollOnDrag(event);
                }
            }
            // consumedTouch tells the shape view whether a layer took the event. It keeps its
            // value until the reset on ACTION_UP.
            shapeView.handleTouch(event, consumedTouch);
        }
        // On ACTION_UP a drag is finished: panels are unblocked, the mode's editor commits or
        // swaps, and the drag state is cleared. Without a drag, the touch is treated as an outside
        // tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isAnimating && !isCropMode) {
                if (editMode == EditorCallback.CropMode.Collage) {
                    if (adjustFragment != null) {
                        adjustFragment.setClickBlocked(false);
                    }
                    if (adjustController != null && processingService != null) {
                        adjustController.release();
                        adjustController.setResult(processingService.getResult());
                    }
                } else if (editMode == EditorCallback.CropMode.Poster) {
                    if (layoutFragment != null) {
                        layoutFragment.setClickBlocked(false);
                    }
                    if (posterEditor != null) {
                        posterEditor.refreshSelection();
                        posterEditor.swapLayers(this);
                    }
                } else if (editMode == EditorCallback.CropMode.Splicing) {
                    if (layoutFragment2 != null) {
                        layoutFragment2.setLocked(false);
                    }
                    if (splicingEditor != null) {
                        splicingEditor.deselectAll();
                        splicingEditor.swapItems(this);
                    }
                }
                // Clearing isAnimating and shapeView ends the drag. The next touch is only routed
                // if a new drag starts.
                isAnimating = false;
                shapeView = null;
            } else {
                handleOutsideTouch(event);
                updateBottomButtons();
            }
            // Each pending fragment is shown at most once. It needs a selection that no touch
            // consumed, and the field is nulled right after showing it.
            if (adjustFragment != null && adjustController != null && !isAnimating && !isCropMode && !consumedTouch && adjustController.hasSelection() && !adjustController.isBusy()) {
                adjustController.commit();
                showFragment(adjustFragment);
                adjustFragment = null;
            }
            if (layoutFragment != null && posterEditor != null && !isAnimating && !isCropMode && !consumedTouch && posterEditor.hasSelectedLayer() && !posterEditor.hasMovingLayer()) {
                posterEditor.unlockLayers();
                showFragment(layoutFragment);
                layoutFragment = null;
            }
            if (layoutFragment2 != null && splicingEditor != null && !isAnimating && !isCropMode && !consumedTouch && splicingEditor.hasPendingItem() && !splicingEditor.hasVisibleItem()) {
                splicingEditor.resetItems();
                scrollView.setCanScroll(true);
                showFragment(layoutFragment2);
                layoutFragment2 = null;
            }
            // Reset here so the value from one gesture never leaks into the next.
            consumedTouch = false;
            if (colorPickerView != null && cropSourceHolder != null && freeEditor != null && freeEditor.hasProcessingItem()) {
                freeEditor.setVisibility(View.GONE);
            }
        }
        // The event is always passed on to the superclass, even when a layer consumed it.
        return super.onTouchEvent(event);
    }

    @Override
    public void setProgress(int progress) {
        // Applies a blur background at the given radius. The image comes from the background's own
        // path, or from the first picked image when that path is empty.
        if (backgroundEditor != null) {
            String path = backgroundEditor.getUriString();
            backgroundEditor.setShowColor(false);
            backgroundEditor.setBlurRadius(progress);
            backgroundEditor.setCustomImage(true);
            ImageSource source = null;
            if (TextUtils.isEmpty(path)) {
                // This fallback needs imageUris to hold at least one entry. An empty list throws
                // here.
                Uri imageUri = imageUris.get(0);
                source = backgroundEditor.loadFromUri(imageUri);
            } else {
                source = backgroundEditor.loadFromPath(path);
            }
            // A null source leaves the filter target unchanged.
            if (source != null) {
                setFilterTarget(source);
            }
        }
    }

    @Override
    public void onIndicatorChanged(ProgressEvent progressEvent) {
        if (adjustmentControl != null) {
            adjustmentControl.setRotation(progressEvent.progress);
        }
    }

    @Override
    public void showAd() {
        if (adHelper != null) {
            adHelper.show(this, null, 5, 1);
        }
    }

    /**
     * Wraps the picked sticker in a new text layer, registers it and makes it the filter target.
     */
    @Override
    public void onStickerSelected(StickerItem imageBean, int position) {
        StickerSource imageBeanResource = new StickerSource(imageBean);
        TextLayer layer = new TextLayer(this, editorConfig);
        // In splicing mode the layer is fixed in place, one third of the editor width in from the
        // left and that far below the current scroll. Example: width 1080 and scrollY 500 give
        // position (360, 860).
        if (editMode == EditorCallback.CropMode.Splicing) {
            float spacingLength = editorView.getEditorWidth() / 3;
            float top = scrollView.getScrollY() + spacingLength;
            layer.setMovable(false);
            layer.setPosition(spacingLength, top);
        }
        StickerResult photoResource = layer.createItem(imageBeanResource, adjustController != null, position);

        // The layer is added to the manager before its blend processor and listeners are attached.
        layerManager.addLayer(layer);
        layer.setBlendProcessor(blendProcessor);
        layer.setEventListener(layerEventListener);
        layer.setCutoutListener(cutoutListener);
        adjustMode = true;
        if (photoResource != null) {
            setFilterTarget(photoResource);
        }
        previewImage.setVisibility(View.GONE);
        // An active gesture is reset and disabled so the new layer receives the following touches.
        if (gestureLayout.isActive()) {
            gestureLayout.reset();
            gestureLayout.setCanOperate(false);
        }
    }

    @Override
    public void onHistoryChanged(List<EditItem> editItems) {
        // A null or empty history list changes nothing.
        if (editItems != null && editItems.size() > 0) {
            if (curvesView != null && curvesView.getVisibility() == View.VISIBLE) {
                curvesView.setVisibility(View.GONE);
            }
            undoButton2.setEnabled(true);
            // Redo is disabled only while pendingCount is non-zero. Otherwise its state is left as
            // it was.
            if (pendingCount != 0) {
                redoButton.setEnabled(false);
            }
            if (isButtonVisible) {
                adjustMode = true;
                previewImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the object backing the current mode. Modes not listed here, such as None, get null,
     * so callers must handle that.
     */
    @Override
    public ItemProvider getItemProvider() {
        if (editMode == EditorCallback.CropMode.Single) {
            return cropTool;
        } else if (editMode == EditorCallback.CropMode.Collage) {
            return adjustController;
        } else if (editMode == EditorCallback.CropMode.Free) {
            return freeEditor;
        } else if (editMode == EditorCallback.CropMode.Poster) {
            return posterEditor;
        } else if (editMode == EditorCallback.CropMode.Splicing) {
            return splicingEditor;
        }
        return null;
    }

    private void setStateHolder(LoadingListener exportHelper) {
        this.exportHelper = exportHelper;
    }

    private void setBrushController(BrushController brushController) {
        this.brushController = brushController;
    }

    private void setToolPanel(SelectionListener saveController) {
        this.saveController = saveController;
    }

    private void setResultHandler(UriListener previewController) {
        this.previewController = previewController;
    }

    private void setBlendProcessor(BlendProcessor blendProcessor) {
        this.blendProcessor = blendProcessor;
    }

    private void setMenuController(OpacityControl editCallback) {
        this.editCallback = editCallback;
    }

    @Override
    public void setEraserMode(boolean erase) {

    }

    /**
     * processingService must be set before this is called. It is dereferenced without a check.
     */
    @Override
    public void showItemLists(List<EditResult> resultList, List<SketchFilterItem> allSketchFilterItem) {
        processingService.loadItems(resultList, allSketchFilterItem);
    }

    @Override
    public void onSeekStarted(IndicatorSeekBar seekParams) {

    }

    @Override
    public AdjustTool getAdjustTool() {
        return toolListener;
    }

    /**
     * refreshFragments and refreshPanels do the same thing, both using the current needsRefresh
     * flag.
     */
    @Override
    public void refreshFragments() {
        animateMultipleFragment(needsRefresh);
    }

    @Override
    public void hideProgress() {
        fragmentPending = true;
    }

    @Override
    public ZoomControl getBorderTool() {
        return toolbarListener;
    }

    @Override
    public ToolHost getCurvesHost() {
        return stickerListener;
    }

    @Override
    public ToolPanel getColorHost() {
        return panelCallback;
    }

    @Override
    public Toggle getFrameHost() {
        return sheetListener;
    }

    @Override
    public BackgroundLayer getTextureTool() {
        return backgroundEditor;
    }

    @Override
    public EffectHost getStickerHost() {
        return textListener;
    }

    @Override
    public void refreshPanels() {
        animateMultipleFragment(needsRefresh);
    }

    @Override
    public CropHost getCropHost() {
        return cropController;
    }

    @Override
    public void unlockActions() {
        actionLocked = false;
    }

    @Override
    public StickerHost getMosaicHost() {
        return filterCallback;
    }

    @Override
    public EditorCallback.ViewMode getBrushHost() {
        return colorTheme;
    }

    @Override
    public EditorControl getShapeHost() {
        return colorListener;
    }

    @Override
    public StickerList getBlurTool() {
        return hslListener;
    }

    @Override
    public SlideControl getSplitHost() {
        return zoomListener;
    }

    @Override
    public BeautyHost getBeautyHost() {
        return listener;
    }

    @Override
    public EditorCallback.CropMode getCollageMode() {
        return editMode;
    }

    @Override
    public LayerHost getPosterHost() {
        return editorView;
    }

    @Override
    public SliderControl getEraserHost() {
        return rotateListener;
    }

    @Override
    public ToolbarListener getLayerHost() {
        return seekBarListener;
    }

    @Override
    public ImageAdjustHost getHslHost() {
        return drawableListener;
    }

    @Override
    public PhotoHost getSkyHost() {
        return filterListener;
    }

    @Override
    public EditorCurvesView getCurvesView() {
        return curvesView;
    }

    @Override
    public FilterHost getLutHost() {
        return stickerCallback;
    }

    @Override
    public TextHost getOverlayHost() {
        return textListener2;
    }

    @Override
    public OverlayCallback getDoodleHost() {
        return filterCallback2;
    }

    @Override
    public FilterControl getPanelHost() {
        return whiteBalanceListener;
    }

    /**
     * getRetouchHost returns the same cropTool that getItemProvider returns in single mode.
     */
    @Override
    public ReplaceListener getRetouchHost() {
        return cropTool;
    }

    @Override
    public EffectCallback getAdjustHost() {
        return adjustCallback;
    }

    @Override
    public SimpleCallback getExportHost() {
        return editListener;
    }

    /**
     * getMaskHost, getZoomTool and getItemProvider in collage mode all hand out the same
     * adjustController.
     */
    @Override
    public AdjustHost getMaskHost() {
        return adjustController;
    }

    @Override
    public MaskHost getWatermarkHost() {
        return gestureListener;
    }

    @Override
    public ColorHost getFilterHost() {
        return editorStateListener;
    }

    @Override
    public EditState getZoomTool() {
        return adjustController;
    }

    @Override
    public void setSaving(boolean saving) {
        // progressBar must already exist. Saving shows it, and anything else hides it with GONE.
        progressBar.setVisibility(saving ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isEdited() {
        return isReady;
    }

    /**
     * Receives save results. With autoSave set, the uri is forwarded to the preview. With autoSave
     * clear, one save is handled specially and autoSave is turned back on.
     */
    private class ImageSaveListener implements RequestListener, BitmapConsumer<Uri> {

        @Override
        public void accept(Uri uri) {
            if (autoSave) {
                // Callbacks can arrive after the activity is destroyed, so forwarding is skipped
                // then.
                if (previewController != null && !PhotoEditorActivity.this.isDestroyed()) {
                    previewController.onUriChanged(uri);
                }
            } else {
                // autoSave is restored first, so only this one save is treated as a manual save.
                autoSave = true;
                // When finishing after a save, this activity closes and a new editor opens on the
                // saved image with request code 17, carrying over this editor's settings.
                if (isFinishAfterSave) {
                    PhotoEditorActivity.this.finish();
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.add(uri);
                    new PhotoEditor.EditorBuilder(PhotoEditorActivity.this)
                            .setImageUris(uris)
                            .setEditorStyle(PhotoEditor.getDefaultTheme())
                            .setRequestCode(17)
                            .setShowStyle(canRedo)
                            .setFunctionType(editorKey)
                            .setIntentUri(callerTag)
                            .setIntentFrom(callerSource)
                            .setDownloadTipContent(downloadTipContent)
                            .setDownloadTipTitle(outputPath)
                            .setJumpAppTipTitle(jumpAppTipTitle)
                            .setJumpAppIcon(requestCode)
                            .setTransparentBackground(animateTransitions)
                            .setDomestic(isDomestic)
                            .setUseCutoutLib(isAdEnabled)
                            .setFollowSystem(followSystem)
                            .setGoBeauty(isNoAds)
                            .setShowSetting(showSetting)
                            .setEditorType(editModeName)
                            .setImageFormat(imageFormatValue)
                            .setSelectPath(selectPath)
                            .setSavePath(savePath)
                            .build()
                            .start();
                } else {
                    // isPendingQuit is cleared before the ad is shown, so the post-save ad appears
                    // at most once per quit. It needs a manager, a helper and a non-null uri.
                    if (isPendingQuit) {
                        isPendingQuit = false;
                        AdManager adManager = PickerProvider.getInstance();
                        if (adManager != null) {
                            AdHelper adHelper = adManager.getAdHelper();
                            if (adHelper != null && uri != null) {
                                adHelper.showAfterSave(PhotoEditorActivity.this, uri);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onRequestItemChanged(Request mRequest, int index) {
            // The same destroyed check as in accept, so index updates stop once the activity is
            // gone.
            if (previewController != null && !PhotoEditorActivity.this.isDestroyed()) {
                previewController.onIndexChanged(index);
            }
        }

        @Override
        public void onRequestFailed() {
            // The application context is used so the toast does not depend on this activity, which
            // may already be finishing.
            Toast.makeText(getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }
    }

}
