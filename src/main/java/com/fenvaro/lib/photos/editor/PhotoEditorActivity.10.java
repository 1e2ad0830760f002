package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import blend.BlendProcessor;
import app.editor.BrushHost;
import app.editor.EditorCallback;
import callback.EditorHost;
import app.editor.LayerHost;
import app.editor.ProgressListener;
import common.util.Layer;
import common.util.LayerManager;
import app.shape.TabItem2;
import device.navigation.IdMap;
import free.ItemSet;
import free.ItemSetEntry;
import editor.history.EditHistory;
import editor.history.HistoryStep;
import app.layer.EditState;
import app.layer.FreeBackgroundLayer;
import app.layer.FreeSplicingLayer;
import app.layer.ImageLayer2;
import app.layer.OverlayLayer;
import app.layer.PosterLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingBackgroundLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;
import app.layer.TextLayer;
import panel.OptionPanel;
import panel.PanelCallback;
import app.poster.PosterLayout;
import app.resources.EditorConfig;
import app.resources.ViewIds;
import editor.splicing.SplicingLayout;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TransformView;
import style.StyleFragment;
import viewmodel.TemplateViewModel;

import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorBarListener;
import com.fenvaro.lib.photos.editor.view.BorderFragment;
import com.fenvaro.lib.photos.editor.view.BottomBarView;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.ColorPickerView;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.view.ToolPanelFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * This activity hosts the photo editor. It loads templates for the current EditMode, builds the
 * matching layer, and swaps tool fragments in and out below the editor view.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        OptionPanel.OptionListener, PanelCallback, View.OnClickListener, View.OnLayoutChangeListener,
        BrushHost, LayerHost, ProgressListener, StickerLayer.StickerListener, IndicatorBarListener,
        Toolbar.OnMenuItemClickListener {
    private PosterRatioFragment adjustTool;
    private BorderFragment borderFragment;
    private StickerCallback currentEditCommand;
    private CategoryOperateFragment adjustFragment;
    private int screenHeight;
    private FrameLayout editorContainer;
    private FrameLayout overlayContainer;
    private LayoutsFragment bottomBar;
    FrameLayout bottomPanel;
    private FrameLayout fragmentContainer;
    private ArrayList<Uri> imageUris;
    private Fragment currentFragment;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private AppCompatImageView headerImage;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private ProgressBar progressBar;
    private IdMap<TabItem2> collageResults;
    private FrameLayout rootLayout;
    private IdMap<ItemSet> freeItemSets;
    EditorGestureFrameLayout gestureLayout;
    private IdMap<PosterLayout> posterList;
    private EditorConfig editorConfig;
    private IdMap<SplicingLayout> historyList;
    private float aspectRatio;
    private SplicingLayout currentHistoryState;
    private LayerManager layerManager;
    private FreeSplicingLayer freeEditor;
    private FreeBackgroundLayer doodleController;
    private String selectPath;
    private TransformView activeLayer;
    ImageButton undoButton2;
    ImageButton redoButton;
    private PosterLayer posterEditor;
    private AppCompatImageView previewImage;
    private String initialImagePath;
    private SplicingLayer splicingEditor;
    private EditorCurvesView curvesView;
    private SplicingBackgroundLayer doodleTool;
    private BlendProcessor blendProcessor;
    private CropControllerView cropController;
    private ImageView coverImage;
    private EditState adjustController;
    private SingleImageLayer cropTool;
    private ImageView maskImage;
    private AppCompatTextView titleText;
    private ColorPickerView colorPickerView;
    private EditorHost editorHost;
    private AppCompatTextView subtitleText;
    private Handler handler;
    private LinearLayout bottomBar2;
    EditorScrollView scrollView;
    private CategoryFragment adapterFragment;
    private EditHistory bottomSheet;
    private ToolPanelFragment toolPanelFragment;
    private BottomBarView bottomBarView;
    private Fragment activeFragment = null;
    EditMode editMode = EditMode.None;
    private String currentStyle = "default";
    private boolean immersiveStatusBar = false;
    private boolean hasChanges = false;
    private int layoutPosition = 0;
    private int toolbarHeight = 0;
    private boolean adjustMode = false;
    private int defaultColor = -16777216;
    private int highlightColor = -1;
    /**
     * A value of 0 or less makes single-image mode use a fixed 3000x3000 size cap.
     */
    private int columnCount = 3;
    /**
     * This flag is cleared the first time the selected path is used as the free background.
     */
    private boolean canShowOverlay = true;
    /**
     * This value is passed to the history as the preview size in single-image mode.
     */
    private int displaySize = 1080;
    private boolean isReady = true;
    private boolean isDomestic = false;
    private boolean firstRun = true;

    /**
     * Poster, splicing, collage and free templates arrive asynchronously from TemplateViewModel.
     * Their observers run only on non-empty results. A single image is set up at once. Nothing
     * happens when imageUris is null or empty.
     */
    private void initEditorForImages() {
        if (imageUris != null) {
            launchSingleSelect();

            if (editMode == EditMode.Poster) {
                ViewModelProvider provider = new ViewModelProvider(this);
                TemplateViewModel templateViewModel = provider.get(TemplateViewModel.class);
                templateViewModel.loadPosters(imageUris.size(), isDomestic).observe(this, new Observer<IdMap<PosterLayout>>() {
                    @Override
                    public void onChanged(IdMap<PosterLayout> posterIdMap) {
                        if (posterIdMap != null && posterIdMap.size() > 0) {
                            posterList = posterIdMap;
                            PosterLayout currentPoster = posterIdMap.get(0);
                            int width = currentPoster.getWidth();
                            int height = currentPoster.getHeight();
                            // The view aspect ratio comes from the first template. A 1080x1920
                            // template gives 0.5625.
                            float ratio = width * 1.0f / height;
                            if (editorView != null) {
                                editorView.setRadio(ratio);
                            }
                            // The poster layer is created and added only once. Later emissions
                            // update only the ratio, the sticker layer and the path.
                            if (posterEditor == null) {
                                posterEditor = new PosterLayer(PhotoEditorActivity.this, editorConfig);
                                // The current history step's process list is applied only when
                                // isReady is true and a history exists. Otherwise the new layer
                                // starts without it.
                                if (bottomSheet != null && isReady) {
                                    HistoryStep currentStep = bottomSheet.getCurrentStep();
                                    posterEditor.setSourceItems(currentStep.getProcessList());
                                }
                                posterEditor.setLayout(currentPoster);
                                posterEditor.restoreImages(imageUris);
                                posterEditor.setListener(gridCallback);
                                layerManager.addLayer(posterEditor);
                            }

                            int size = imageUris.size();
                            // The default template asset is built from the image count. For 3
                            // images this is posterCollage3/highRes/poster_3_1.webp.
                            final String uri = "file:///android_asset/editor_posters/posterCollage" + size + "/highRes/poster_" + size + "_1.webp";
                            addStickerLayer(uri, width, height, currentPoster);
                            // A path that is already set is kept. Only an empty one takes this
                            // default.
                            if (TextUtils.isEmpty(selectPath)) {
                                selectPath = uri;
                            }
                            // When not ready, the layout picker is shown instead of starting the
                            // bar animation.
                            if (!isReady) {
                                showLayoutFragment();
                            } else {
                                if (handler != null) {
                                    // Message 9 starts the bar show animation
                                    handler.sendEmptyMessage(9);
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });

            } else if (editMode == EditMode.Splicing) {
                ViewModelProvider provider = new ViewModelProvider(this);
                TemplateViewModel templateViewModel = provider.get(TemplateViewModel.class);
                templateViewModel.loadSplicings(imageUris.size()).observe(this, new Observer<IdMap<SplicingLayout>>() {
                    @Override
                    public void onChanged(IdMap<SplicingLayout> splicingIdMap) {
                        if (splicingIdMap != null && splicingIdMap.size() > 0) {
                            historyList = splicingIdMap;
                            SplicingLayout currentState = splicingIdMap.get(0);
                            currentHistoryState = currentState;
                            int width = currentState.getWidth();
                            int height = currentState.getHeight();
                            float ratio = width * 1.0f / height;
                            if (editorView != null) {
                                editorView.setRadio(ratio);
                            }
                            // The splicing layer is created and added only once, the same way as
                            // the poster layer.
                            if (splicingEditor == null) {
                                splicingEditor = new SplicingLayer(PhotoEditorActivity.this, editorConfig);
                                if (bottomSheet != null && isReady) {
                                    HistoryStep currentStep = bottomSheet.getCurrentStep();
                                    splicingEditor.setFilters(currentStep.getProcessList());
                                }
                                splicingEditor.setShape(currentState, false);
                                splicingEditor.setImageUris(imageUris);
                                splicingEditor.setListener(touchListener);
                                layerManager.addLayer(splicingEditor);
                            }

                            int size = imageUris.size();
                            final String uri = "file:///android_asset/editor_splicings/splicingCollage" + size + "/highRes/splicing_" + size + "_1.webp";
                            addMosaicLayer(uri, width, height, currentState);
                            // The background tool takes the lock state and background colour of
                            // the first splicing, when the tool exists.
                            if (doodleTool != null) {
                                doodleTool.setUseTemplates(currentState.isLocked());
                                doodleTool.setColorString(currentState.getBackgroundColor());
                            }
                            if (!isReady) {
                                showSplicingFragment();
                            } else {
                                // Only the first run starts the bar animation. Later runs
                                // re-select the current splicing in the layouts fragment instead.
                                if (firstRun) {
                                    if (handler != null) {
                                        handler.sendEmptyMessage(9);
                                    }
                                } else {
                                    if (bottomBar != null) {
                                        bottomBar.reselectSplicing();
                                    }
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                if (imageUris.size() == 1) {

                    Uri uri = imageUris.get(0);
                    detectImageFormat();
                    if (bottomSheet != null) {
                        bottomSheet.setPreviewSize(displaySize);
                        bottomSheet.setSourceUri(uri);
                    }

                    cropTool = new SingleImageLayer(PhotoEditorActivity.this, editorConfig);
                    // A columnCount of 0 or less caps the decoded image at 3000x3000. Otherwise
                    // the cap follows the editor view's maximum size.
                    if (columnCount <= 0) {
                        cropTool.setMaxSize(3000, 3000);
                    } else {
                        cropTool.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
                    }
                    cropTool.setUri(uri);
                    cropTool.setHost(PhotoEditorActivity.this);
                    layerManager.addLayer(cropTool);

                    if (cropController != null) {
                        cropController.setOnCropParamsChangeListener(cropTool);
                    }
                    cropTool.setCurvesView(curvesView);

                    if (cropController != null) {
                        cropController.setOnCropParamsChangeListener(cropTool);
                    }

                    if (initialImagePath != null) {
                        openEditorFragment(initialImagePath);
                    }

                } else if (imageUris.size() > 1) {
                    // Multi-image modes other than Collage and Free load nothing in this branch.
                    if (editMode == EditMode.Collage) {
                        ViewModelProvider provider = new ViewModelProvider(this);
                        TemplateViewModel templateViewModel = provider.get(TemplateViewModel.class);
                        templateViewModel.loadCollages(imageUris.size()).observe(this, new Observer<IdMap<TabItem2>>() {
                            @Override
                            public void onChanged(IdMap<TabItem2> tabItemIdMap) {
                                if (tabItemIdMap != null && tabItemIdMap.size() > 0) {
                                    collageResults = tabItemIdMap;
                                    TabItem2 tabItem = tabItemIdMap.get(0);
                                    adjustController = new EditState(PhotoEditorActivity.this, editorConfig);
                                    if (bottomSheet != null && isReady) {
                                        HistoryStep currentStep = bottomSheet.getCurrentStep();
                                        adjustController.setFilters(currentStep.getProcessList());
                                    }
                                    adjustController.setTabItem(tabItem);
                                    adjustController.setImageUris(imageUris);
                                    adjustController.setListener(photoCallback);
                                    layerManager.addLayer(adjustController);
                                    progressBar.setVisibility(View.GONE);
                                    if (handler != null && isReady) {
                                        handler.sendEmptyMessage(9);
                                    }
                                }
                            }
                        });

                    } else if (editMode == EditMode.Free) {
                        ViewModelProvider provider = new ViewModelProvider(this);
                        TemplateViewModel templateViewModel = provider.get(TemplateViewModel.class);
                        templateViewModel.loadFrees(imageUris.size()).observe(this, new Observer<IdMap<ItemSet>>() {
                            @Override
                            public void onChanged(IdMap<ItemSet> freeIdMap) {
                                if (freeIdMap != null && freeIdMap.size() > 0) {
                                    ItemSet currentItemSet = freeIdMap.get(0);
                                    freeItemSets = freeIdMap;
                                    // Unlike the other layers, the free layer is built with the
                                    // application context.
                                    freeEditor = new FreeSplicingLayer(getApplicationContext(), editorConfig);
                                    if (bottomSheet != null && isReady) {
                                        HistoryStep currentStep = bottomSheet.getCurrentStep();
                                        freeEditor.setFilters(currentStep.getProcessList());
                                    }
                                    freeEditor.setLayerListener(cutoutListener);
                                    freeEditor.setImages(imageUris);
                                    freeEditor.setItemSet(currentItemSet);
                                    layerManager.addLayer(freeEditor);

                                    // The selected background is used only once, then the default one
                                    final String backgroundPaths;
                                    if (canShowOverlay && !TextUtils.isEmpty(selectPath)) {
                                        canShowOverlay = false;
                                        backgroundPaths = selectPath;
                                    } else {
                                        backgroundPaths = "file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png";
                                    }

                                    ItemSetEntry backgroundEntry = null;
                                    // An existing background layer is reused and reconfigured.
                                    // Only the first load creates one and adds it to the layer
                                    // manager.
                                    if (doodleController != null) {
                                        doodleController.setShowColor(false);
                                        doodleController.setCustomImage(false);
                                        doodleController.setUri(backgroundPaths);
                                        doodleController.setImageAlpha(1);
                                        backgroundEntry = doodleController.createPathItem(backgroundPaths);
                                    } else {
                                        doodleController = new FreeBackgroundLayer(PhotoEditorActivity.this, editorConfig);
                                        doodleController.setShowColor(false);
                                        doodleController.setCustomImage(false);
                                        doodleController.setUri(backgroundPaths);
                                        doodleController.setImageAlpha(1);
                                        backgroundEntry = doodleController.createPathItem(backgroundPaths);
                                        // Layer 1 is selected only when the manager reports that
                                        // the add succeeded.
                                        if (layerManager.addLayer(doodleController)) {
                                            layerManager.selectLayer(1);
                                        }
                                    }

                                    // The path item is set as the filter target only when the
                                    // background layer produced one.
                                    if (backgroundEntry != null) {
                                        setFilterTarget(backgroundEntry);
                                    }

                                    if (handler != null && isReady) {
                                        handler.sendEmptyMessage(9);
                                    }

                                }
                                // This sits outside the size check, so the progress bar is hidden
                                // even when no free templates arrive.
                                progressBar.setVisibility(View.GONE);
                            }
                        });

                    }
                }
            }
        }
    }


    /**
     * Only text, image and sticker layers are toggled. Each is notified so it redraws with the new
     * visibility. INVISIBLE keeps their layout space.
     */
    private void updateLayerVisibility(boolean hide) {
        ListIterator<Layer> iterator = layerManager.listIterator();
        while (iterator.hasNext()) {
            Layer next = iterator.next();
            if (next instanceof TextLayer || next instanceof ImageLayer2 || next instanceof StickerLayer) {
                next.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
                next.notifyChanged();
            }
        }
    }

    private void showFragment2(Fragment fragment) {
        // Scaling stays off while a fragment covers the editor. In single mode, gestures are also
        // turned off and reset so a half-finished gesture cannot continue under the fragment.
        editorView.setCanScale(false);
        if (editMode == EditMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.resetGesture();
        }
        currentFragment = fragment;
        // The container is made visible at alpha 0 so it can be measured without flashing. It only
        // becomes opaque once it has been moved down by its own height.
        fragmentContainer.setAlpha(0.0f);
        fragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = fragmentManager.o();
        fragmentTransaction.b(ViewIds.fragmentContainerId, fragment);
        fragmentTransaction.j();

        animateToolbar(false);
        // Slide the bottom panel out, then slide the fragment container in
        ValueAnimator animator = ValueAnimator.ofFloat(0, bottomPanel.getHeight() * 1f);
        // The duration in milliseconds equals the panel height in pixels. A 300 px panel slides
        // out over 300 ms, so the slide speed is the same for any height.
        animator.setDuration(bottomPanel.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curTranslationY = (float) animation.getAnimatedValue();
                bottomPanel.setTranslationY(curTranslationY);
                // The float evaluator ends exactly on the end value, so this equality holds only
                // on the last frame and the second slide starts once. With a height of 0 it fires
                // at once, because the duration is also 0.
                if (curTranslationY == bottomPanel.getHeight() * 1f) {
                    fragmentContainer.setAlpha(1.0f);
                    // The container is placed just below its final spot before it becomes opaque.
                    // It then slides up from there to 0 over 400 ms.
                    fragmentContainer.setTranslationY(fragmentContainer.getHeight());
                    ValueAnimator animator1 = ValueAnimator.ofFloat(fragmentContainer.getHeight() * 1f, 0);
                    animator1.setDuration(400);
                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float curTranslationY = (float) animator.getAnimatedValue();
                            fragmentContainer.setTranslationY(curTranslationY);
                        }
                    });
                    animator1.start();
                }
            }
        });
        animator.start();
        // Undo, redo and the compare image are hidden while a tool fragment is open.
        redoButton.setVisibility(View.GONE);
        undoButton2.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }


    private void setMaskVisibility(boolean show) {
        ListIterator<Layer> iterator = layerManager.listIterator();
        while (iterator.hasNext()) {
            Layer next = iterator.next();
            if (next instanceof TextLayer || next instanceof ImageLayer2 || next instanceof StickerLayer) {
                // The cast assumes that text, image and sticker layers all extend OverlayLayer.
                // Any other layer type that passes the check above would throw here.
                OverlayLayer layer = (OverlayLayer) next;
                StickerCallback sticker = layer.getSelected();
                if (sticker != null) {
                    // activeLayer is cleared whenever any overlay still has a selection, not only
                    // the layer that was active.
                    activeLayer = null;
                    sticker.onStateChanged(show ? 8 : 16);
                }
            }
        }
    }

    private void openEditorFragment(String path) {
        StyleFragment fragment = StyleFragment.newInstance(path, immersiveStatusBar, true);
        fragment.applyStyle(currentStyle, defaultColor, highlightColor);
        activeFragment = fragment;
        // This call is made before the loop below, which hands the blendProcessor field to every
        // text layer.
        setBlendProcessor(fragment);
        showFragment2(fragment);
        int size = layerManager.size();
        for (int i = 0; i < size; i++) {
            Layer layer = layerManager.getLayer(i);
            if (layer instanceof TextLayer) {
                TextLayer textLayer = (TextLayer) layer;
                textLayer.setBlendProcessor(blendProcessor);
            }
        }

        // In splicing mode the fragment opens without the editor update that the other modes get.
        if (editMode != EditMode.Splicing) {
            updateEditorForFragment(fragment, true);
        }
    }

    private void closeFragment(boolean isClose) {
        // The adjust fragment is handed back and its controller released whether or not isClose is
        // set.
        if (adjustFragment != null) {
            showFragment(adjustFragment);
            if (adjustController != null) {
                adjustController.release();
            }
            adjustFragment = null;
        }
        if (isClose) {
            // The fragment references are cleared together, so a later open never sees a stale
            // tool fragment.
            if (activeFragment != null) {
                removeFragment2(activeFragment);
                activeFragment = null;
                toolPanelFragment = null;
                adjustTool = null;
                bottomBarView = null;
                borderFragment = null;
                if (adapterFragment != null) {
                    adapterFragment.resetSelection();
                }
            }
        } else {
            // When isClose is false, the active fragment is removed only when an edit command is
            // pending.
            if (currentEditCommand != null) {
                if (activeFragment != null) {
                    // Text and style fragments stay open while a sticker is selected
                    if (!(activeFragment instanceof TextEditorFragment)
                            && !(activeFragment instanceof StyleFragment)) {
                        removeFragment2(activeFragment);
                        activeFragment = null;
                        toolPanelFragment = null;
                        adjustTool = null;
                        bottomBarView = null;
                        borderFragment = null;
                        if (adapterFragment != null) {
                            adapterFragment.resetSelection();
                        }
                    }
                }
            }
        }
    }

    private void updateSwitchVisibility() {
        if (bottomSheet != null) {
            // The compare image is offered only when there is more than one step. With one step
            // there is nothing earlier to compare against.
            if (bottomSheet.getStepCount() > 1) {
                adjustMode = true;
                previewImage.setVisibility(View.VISIBLE);
            } else {
                adjustMode = false;
                previewImage.setVisibility(View.GONE);
            }
        }
    }

    private void animateToolbar(boolean isShow) {
        if (!isShow) {
            // The height is cached on the first hide because the height animation below shrinks
            // the layout to 0. A later getHeight() would then return 0. If show runs before any
            // hide, both animations run from 0 to 0 and nothing moves.
            if (toolbarHeight == 0) toolbarHeight = toolbar.getHeight();
        }
        // With a cached height of 168, hiding moves translationY from 0 to -168 while the height
        // shrinks from 168 to 0, both over 400 ms. Showing reverses both.
        ValueAnimator animator = ValueAnimator.ofFloat(isShow ? toolbarHeight * -1f : 0f, isShow ? 0f : toolbarHeight * -1f);
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curTranslationY = (float) animation.getAnimatedValue();
                toolbar.setTranslationY(curTranslationY);
            }
        });

        // The layout height is animated together with the translation, so the views below the
        // toolbar reflow into the freed space.
        ValueAnimator animator2 = ValueAnimator.ofInt(isShow ? 0 : toolbarHeight, isShow ? toolbarHeight : 0);
        animator2.setDuration(400);
        animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int height = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
                layoutParams.height = height;
                toolbar.setLayoutParams(layoutParams);
            }
        });
        animator.start();
        animator2.start();

    }

    /**
     * Nothing is written when preferences is null. apply() queues the write instead of blocking
     * the caller.
     */
    private void saveBooleanPreference(String key, boolean booleanValue) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean(key, booleanValue);
                editor.apply();
            }
        }
    }

}
