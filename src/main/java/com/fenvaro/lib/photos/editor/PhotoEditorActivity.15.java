package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import app.editor.ProgressListener;
import com.fenvaro.lib.photos.editor.view.BottomBarFragment;
import com.fenvaro.lib.photos.editor.view.BottomPanelFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.FreeBackgroundFragment;
import com.fenvaro.lib.photos.editor.view.FreeOperateFragment;
import com.fenvaro.lib.photos.editor.view.LayerFragment;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import adapter.AdapterFragment;

import background.BackgroundCallback;
import background.BackgroundItem;
import background.BackgroundLoader;
import background.ImageSource;

import app.editor.EditorCallback;
import callback.EditorHost;
import app.editor.ItemProvider;
import app.editor.LayerHost;
import app.editor.LoadingListener;
import app.editor.OpacityControl;
import app.editor.RotateControl;
import callback.StickerHost;

import device.navigation.IdMap;

import app.resources.EditorConfig;
import app.resources.EditorSession;
import core.StringIds;

import app.filter.SketchFilterItem;

import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import editor.history.LayerStack;

import app.cutout.sticker.FreeItem;
import item.ImageItem;
import app.cutout.sticker.PosterItem;
import item.SplicingItem;
import app.cutout.sticker.TextElement;

import app.layer.BackgroundLayer;
import layer.BaseLayer;
import app.layer.EditState;
import app.layer.FreeBackgroundLayer;
import app.layer.FreeSplicingLayer;
import app.layer.PosterLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;

import common.util.LayerManager;

import material.ImageMaterial;

import photo.TakePhotoViewModel;

import editor.ProcessFlags;

import processor.ImageProcessor;

import request.Request;

import result.ResultHelper;

import app.shape.TabItem2;

import viewmodel.BackgroundRepository;
import viewmodel.BackgroundViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the editor view and its bottom panels, receives callbacks from the layers, loaders and
 * processing service, and handles picker and settings results by request code.
 */
public class PhotoEditorActivity extends AppCompatActivity
        implements EditorCallback, BackgroundLoader.Listener,
        BackgroundCallback, View.OnClickListener,
        View.OnLayoutChangeListener,
        EditorHost, LayerHost,
        StickerHost,
        BaseLayer.Callback, ProgressListener,
        Toolbar.OnMenuItemClickListener {
    private BottomBarFragment bottomBarView;
    private BottomPanelFragment bottomPanelView;
    private CategoryOperateFragment adjustFragment;
    private FreeBackgroundFragment adjustFragment2;
    private LottieAnimationView loadingAnimation;
    private LayoutsFragment bottomBar;
    private FreeOperateFragment colorPickerView;
    FrameLayout bottomPanel;
    FrameLayout bottomBarFrame;
    private ResultHelper adHelper;
    private FrameLayout bottomContainer2;
    private RotateControl adjustmentControl;
    private ArrayList<Uri> imageUris;
    private Fragment currentFragment;
    private SharedPreferences preferences;
    private BackgroundLayer backgroundEditor;
    private String savePath;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private FrameLayout contentContainer;
    private ImageItem cutoutSource;
    private FrameLayout bottomContainer;
    private PosterItem backgroundSource;
    EditorGestureFrameLayout gestureLayout;
    private SplicingItem currentItem;
    private EditorConfig editorConfig;
    private EditorSession editorSettings;
    private ImageProcessor imageProcessor;
    private LayerManager layerManager;
    private FreeSplicingLayer freeEditor;
    private FreeBackgroundLayer doodleController;
    private ImageButton undoButton;
    private FreeItem cropSourceHolder;
    ImageButton undoButton2;
    ImageButton redoButton;
    private PosterLayer posterEditor;
    private AppCompatImageView previewImage;
    private SplicingLayer splicingEditor;
    private EditorCurvesView curvesView;
    private StickerLayer stickerLayer;
    private AdapterFragment adapterFragment;
    private CropControllerView cropController;
    private EditState adjustController;
    private ImageView afterImageView;
    private ProcessingService processingService;
    private LoadingListener exportHelper;
    private OpacityControl editCallback;
    private Handler uiHandler;
    private ConstraintLayout mainLayout;
    private CategoryFragment categoryFragment;
    private EditHistory bottomSheet;
    private PosterRatioFragment adjustTool;
    private Fragment activeFragment = null;
    CropMode editMode = CropMode.None;
    private long lastTouchTime = -1;
    private boolean isHistoryEnabled = false;
    private boolean isSelectionActive = false;
    private boolean isLandscape = false;
    private int saveImageSize = 1920;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean hasChanges = false;
    private int pendingCount = 0;
    private boolean isVisible = true;
    private boolean isSaving = false;
    private boolean adjustMode = false;
    private boolean isAdShown = false;
    private boolean isReady2 = false;
    boolean isEditingText = false;
    private int displaySize = 1080;
    private boolean canChangeMode = true;
    private boolean needsRefresh = false;
    private boolean hasModified = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While mode changes are locked, every touch is consumed here and never reaches any view.
        if (!canChangeMode) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                long currentTime = System.currentTimeMillis();
                lastTouchTime = currentTime;
                // This runs only on the first ACTION_UP after the flag is set, because the flag is
                // cleared below.
                if (isHistoryEnabled && uiHandler != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Removing first leaves at most one message 3 pending, due 1000 ms after the
                    // latest qualifying release.
                    uiHandler.removeMessages(3);
                    uiHandler.sendEmptyMessageDelayed(3, 1000);
                    isHistoryEnabled = false;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void showTemplates(List<EditItem> cutoutDetails, boolean modePreview) {
        // Does nothing unless there is at least one item and the processing service is present.
        if (cutoutDetails != null && cutoutDetails.size() > 0 && processingService != null) {
            if (curvesView != null && curvesView.getVisibility() == View.VISIBLE) {
                curvesView.setVisibility(View.GONE);
            }
            if (bottomSheet != null && modePreview) {
                HistoryStep step = bottomSheet.getCurrentStep();
                if (step != null) {
                    List<SketchFilterItem> filters = step.getProcessList();
                    ItemProvider source = getTransformHost();
                    if (source != null) {
                        showFilters(source.filterItems(filters, new ProcessFlags(false, true, false)));
                    }
                }
            }
            // adjustMode is only ever set to true in this class, so once history holds more than
            // one step the preview stays visible on later calls.
            if (bottomSheet.getStepCount() > 1) {
                this.adjustMode = true;
            }
            previewImage.setVisibility(this.adjustMode ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onProgressChanged(IndicatorSeekBar indicatorSeekBar) {
        if (adjustmentControl != null) {
            adjustmentControl.setFlip(indicatorSeekBar.getProgress());
        }
    }

    @Override
    public void showFragment(final Fragment fragment) {
        editorView.setCanScale(true);
        // In Single mode gestures are allowed only when no special layer is present; every other
        // mode disables them and resets the layout.
        if (editMode == CropMode.Single) {
            if (hasSpecialLayer()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        } else {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        }
        // Opening the bottom panel in landscape clears the flag and shows the preview again.
        if (fragment instanceof BottomPanelFragment && isLandscape) {
            isLandscape = false;
            previewImage.setVisibility(View.VISIBLE);
        }
        // Stays false until the second animation reaches 0.
        isSelectionActive = false;
        currentFragment = null;
        animateToolbar(true);
        // Two-stage transition: the bottom bar slides down by its own height, and only when it
        // reaches that height is the fragment transaction run and the panel slid up from its
        // height to 0. Both durations equal the panel height in milliseconds, so a 600 px panel
        // animates for 600 ms each way.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f * bottomBarFrame.getHeight());
        animator.setDuration(bottomPanel.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                bottomBarFrame.setTranslationY(y);
                // With a zero-height bar the start value already equals the end value, so this
                // branch runs on the first frame.
                if (y == 1f * bottomBarFrame.getHeight()) {
                    FragmentTransaction transaction = fragmentManager.o();
                    transaction.q(fragment);
                    transaction.j();
                    ValueAnimator animator1 = ValueAnimator.ofFloat(1f * bottomPanel.getHeight(), 0);
                    animator1.setDuration(bottomPanel.getHeight());
                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float y2 = (float) animator.getAnimatedValue();
                            bottomPanel.setTranslationY(y2);
                            if (y2 == 0) {
                                // Selection is enabled only once the panel is fully in place; it
                                // was cleared before the animation started.
                                isSelectionActive = true;
                            }
                        }
                    });
                    animator1.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (bottomBar != null) {
                                // hasModified is cleared before switching so the mode switch runs
                                // once per modification.
                                if (needsRefresh && hasModified) {
                                    hasModified = false;
                                    bottomBar.onSwitchMode(200, true);
                                }
                            }

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animator1.start();

                }
            }
        });
        animator.start();
        // Runs right away, not after the animation ends.
        updateNavigationButtons();
        // Both panel types hide the layers; only the layer panel also enables touches on layers.
        if (fragment instanceof BottomPanelFragment || fragment instanceof LayerFragment) {
            updateLayerVisibility(false);
            if (fragment instanceof LayerFragment) {
                if (editorConfig != null) {
                    editorConfig.setLayerTouchEnabled(true);
                }
            }

        }
    }

    @Override
    public void onFragmentClosed(Fragment fragment) {
        editorView.setCanScale(true);
        // Outside Single mode the gesture layout is left as it is here, whereas showFragment
        // disables and resets it.
        if (editMode == CropMode.Single) {
            if (hasSpecialLayer()) {
                gestureLayout.setCanOperate(false);
            } else {
                gestureLayout.setCanOperate(true);
            }
        }
        if (adjustMode) {
            previewImage.setVisibility(View.VISIBLE);
        }
        currentFragment = null;
        activeFragment = null;
        adapterFragment = null;
        animateToolbar(true);
        isSelectionActive = false;
        // Unlike showFragment, this slide uses a fixed 400 ms, while the panel's return still
        // takes its height in milliseconds.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1f * bottomContainer2.getHeight());
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float y = (float) animation.getAnimatedValue();
                bottomContainer2.setTranslationY(y);
                // With a zero-height container this branch runs on the first frame.
                if (y == 1f * bottomContainer2.getHeight()) {
                    FragmentTransaction transaction = fragmentManager.o();
                    transaction.q(fragment);
                    transaction.j();
                    ValueAnimator animator1 = ValueAnimator.ofFloat(1f * bottomPanel.getHeight(), 0);
                    animator1.setDuration(bottomPanel.getHeight());
                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float y2 = (float) animator.getAnimatedValue();
                            bottomPanel.setTranslationY(y2);
                            if (y2 == 0) {
                                isSelectionActive = true;
                            }
                        }
                    });
                    animator1.start();
                }
            }
        });
        animator.start();
        updateNavigationButtons();
    }

    @Override
    public void applyHistoryStep
            (HistoryStep newState) {
        if (bottomSheet != null && newState != null) {
            List<Uri> uris = new ArrayList<>();
            // The step gets its own copy of the list, so later replacements in imageUris do not
            // change the list recorded in a step.
            uris.addAll(imageUris);
            newState.setUris(uris);
            bottomSheet.addStep(newState);
            // A newly added step starts a new branch, so redo is disabled and undo becomes
            // available.
            redoButton.setEnabled
                    (false);
            undoButton2
                    .setEnabled(true);
        }
    }

    @Override
    public void onBackgroundItemsChanged(List<BackgroundItem> items) {
        // The loaded flag is written before the items are handed to the repository.
        SharedPreferences.Editor editor =
                preferences.edit();
        if (editor != null) {
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }
        // ViewModelProvider keyed on this activity returns the same view model for its whole
        // lifetime, so the items land in one shared repository.
        BackgroundRepository repository = new ViewModelProvider(this)
                .get(BackgroundViewModel.class).getRepository();
        repository.setItems(items);
        // One load call per item, using its name.
        for (BackgroundItem state :
                items) {
            repository.load(state.getName());
        }

    }

    @Override
    public void onImageSaved(Uri uri) {
        // Runs even when no uri came back.
        clearProcessedPages();
        if (uri != null) {
            if (adHelper != null) {
                adHelper.onSaved(this, uri, true);
            }
            Intent intent = new Intent();
            intent.putExtra("key_go_home", true);
            intent.putExtra("key_go_home_type", "saveBack");
            intent.setData(uri);
            // -1 is RESULT_OK. With a null uri no result is set, and the activity finishes either
            // way.
            this.setResult(-1, intent);
        }
        this.finish();
    }


    @Override
    public void updateSize(int width, int height) {
        if (backgroundEditor != null) {
            backgroundEditor.setImageIndex(width);

            backgroundEditor.setPathIndex(height);
        }

    }

    @Override
    public LayerStack loadBitmap(Uri uri) {
        // Returns null when no processing service is present.
        ProcessingService processingService = this.processingService;
        if (processingService != null) {
            return processingService.getCache().get(uri);
        }
        return null;
    }

    @Override
    public void setFilterTarget(Request request) {
        if (processingService != null) {
            // Output is limited to displaySize, 1080 unless changed, before the request is
            // processed.
            processingService.setMaxSize(displaySize);
            processingService.process(request);
        }
        // isVisible and isSaving are cleared on every call, so the preview can only be shown from
        // the second call on, and only when not saving and isReady2 is set.
        if (!isVisible) {
            if (previewImage != null && !isSaving && isReady2) {
                previewImage.setVisibility(View.VISIBLE);
            }
        }
        isVisible = false;
        isSaving = false;
    }

    @Override
    public void setBrushColor(int color) {
        if (editCallback != null) {
            editCallback.setOpacity(color);
        }
    }

    @Override
    public void updateBrushStroke(TextElement textData) {
        isEditingText = true;
        showEditOptions(textData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Single image selected
            if (requestCode == 1) {
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && !list.isEmpty()) {
                    Uri uri = list.get(0);
                    imageUris = new ArrayList<>();
                    imageUris.add(uri);
                    uiHandler.obtainMessage(1).sendToTarget();
                }
            }
            // multi image selected
            else if (requestCode == 2) {
                // imageUris is assigned before the size check, so a result with zero or one uri
                // still replaces the list.
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");
                // Fewer than two uris ends handling here.
                if (imageUris == null || imageUris.size() <= 1) {
                    return;
                }
                TakePhotoViewModel takePhotoDataViewModel = new ViewModelProvider(this).get(TakePhotoViewModel.class);
                takePhotoDataViewModel.getPhotos(imageUris.size())
                        .h(this, new Observer<IdMap<TabItem2>>() {
                            @Override
                            public void onChanged(IdMap<TabItem2> takePhotos) {
                                // Only the first entry of the returned map is turned into a layer.
                                if (takePhotos != null && takePhotos.size() > 0) {
                                    TabItem2 takePhoto = takePhotos.valueAt(0);
                                    EditState layer = new EditState(PhotoEditorActivity.this, editorConfig);
                                    layer.setPhoto(takePhoto);
                                    layerManager.addLayer(layer);
                                }
                            }
                        });
            } else if (requestCode == 3) {
                // Nothing to handle for this request.
            } else if (requestCode == 4) {
                // Cleared before the result is checked, so it is reset even when the list is
                // empty.
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (adjustController != null && cutoutSource != null && processingService != null) {
                        // A uri already in the list is rejected with a toast. Otherwise every
                        // entry whose path matches the source path is replaced, not just the
                        // first, and the match compares paths only, ignoring scheme and authority.
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri uri1 = imageUris.get(i);
                                if (cutoutSource.getUri().getPath().equals(uri1.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            adjustController.replaceImage(uri, processingService.getCache(), pendingCount);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(StringIds.imageAlreadyAdded), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (requestCode == 10) {
                // Same replacement rules as request 4, applied to the poster layer.
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (posterEditor != null && backgroundSource != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri uri1 = imageUris.get(i);
                                if (backgroundSource.getUri().getPath().equals(uri1.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            posterEditor.replaceImage(uri, this, pendingCount);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(StringIds.imageAlreadyAdded), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }

                }
            } else if (requestCode == 11) {
                // Same replacement rules as request 4, applied to the splicing layer.
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (splicingEditor != null && currentItem != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri uri1 = imageUris.get(i);
                                if (currentItem.getUri().getPath().equals(uri1.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            splicingEditor.replaceImage(uri, this, pendingCount);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(StringIds.imageAlreadyAdded), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 5) {
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        ImageSource source = null;
                        // An existing background layer keeps its current blur radius, while a new
                        // one starts at 0.
                        if (backgroundEditor != null) {
                            backgroundEditor.setShowColor(false);
                            int blurRadius = backgroundEditor.getBlurRadius();
                            backgroundEditor.setBlurRadius(blurRadius);
                            source = backgroundEditor.loadFromUri(uri);
                        } else {
                            backgroundEditor = new BackgroundLayer(PhotoEditorActivity.this, editorConfig);
                            backgroundEditor.setShowColor(false);
                            backgroundEditor.setBlurRadius(0);
                            source = backgroundEditor.loadFromUri(uri);
                            // The refresh runs only when the layer was actually added.
                            if (layerManager.addLayer(backgroundEditor)) {
                                layerManager.refresh(1);
                            }
                        }
                        // The loading indicator is switched on before processing starts.
                        if (exportHelper != null) {
                            exportHelper.onLoadingChanged(true);
                        }
                        if (source != null) {
                            setFilterTarget(source);
                        }
                    }
                    if (preferences != null) {
                        SharedPreferences.Editor editor =
                                preferences.edit();
                        if (editor != null) {
                            // Choosing an image background clears the color-background preference,
                            // even if the editor view was absent.
                            editor.putBoolean("is_background_color", false);
                            editor.apply();
                        }
                    }

                }
            } else if (requestCode == 6) {
                boolean isChange = data.getBooleanExtra("isChange", false);
                // Settings are applied only when the result reports a change. Missing extras fall
                // back to quality 100 and size 1920, and a missing path or format becomes null.
                if (isChange) {
                    savePath = data.getStringExtra("save_path");
                    outputFormat = data.getStringExtra("save_image_format");
                    outputQuality = data.getIntExtra("save_image_quality", 100);
                    saveImageSize = data.getIntExtra("save_image_size", 1920);
                }
            } else if (requestCode == 7) {
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        ImageMaterial material = null;
                        // The same setup runs for an existing or a new free-background layer, and
                        // only a new layer is added and refreshed.
                        if (doodleController != null) {
                            doodleController.setShowColor(false);
                            doodleController.setCustomImage(true);
                            doodleController.setPath(uri.toString());
                            material = doodleController.createImageItem(uri);
                        } else {
                            doodleController = new FreeBackgroundLayer(PhotoEditorActivity.this, editorConfig);
                            doodleController.setShowColor(false);
                            doodleController.setCustomImage(true);
                            doodleController.setPath(uri.toString());
                            material = doodleController.createImageItem(uri);
                            if (layerManager.addLayer(doodleController)) {
                                layerManager.refresh(1);
                            }
                        }
                        if (exportHelper != null) {
                            exportHelper.onLoadingChanged(true);
                        }
                        if (adjustFragment2 != null) {
                            // -1 clears the selection in the background panel, since a custom
                            // image is now in use.
                            adjustFragment2.setSelectedPosition(-1);
                        }
                        if (material != null) {
                            setFilterTarget(material);
                        }
                    }
                }
            } else if (requestCode == 8) {
                if (freeEditor != null) {
                    List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                    if (list != null && list.size() > 0) {
                        Uri uri = list.get(0);
                        // Unlike requests 4, 10 and 11, only the first matching entry is replaced.
                        // A duplicate uri and a missing crop source both fall through to the
                        // toast.
                        if (!imageUris.contains(uri) && cropSourceHolder != null) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri uri1 = imageUris.get(i);
                                if (cropSourceHolder.getUri().getPath().equals(uri1.getPath())) {
                                    imageUris.set(i, uri);
                                    break;
                                }
                            }
                            freeEditor.replaceImage(uri, this);
                            // Returning here skips the toast below.
                            return;
                        }
                        Toast.makeText(getApplication(), getResources().getString(StringIds.imageAlreadyAdded), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 12) {
                Uri uri = data.getData();
                if (uri != null) {
                    // Missing size extras default to 720 by 1280.
                    int width = data.getIntExtra("cutoutWidth", 720);
                    int height = data.getIntExtra("cutoutHeight", 1280);
                    loadCutoutImage(uri, width, height);
                }
            }
        } else if (resultCode == RESULT_CANCELED && data == null && (requestCode == 7
                || requestCode == 5)) {
            // Only a cancel with no data for request 5 or 7 switches the loading indicator off.
            if (exportHelper != null) {
                exportHelper.onLoadingChanged(false);
            }
        }
    }

}
