package com.fenvaro.lib.photos.editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.AnimationResources;
import app.resources.ColorResIds;
import app.resources.EditorConfig;
import app.resources.ImageResIds;
import app.resources.StyleRes;
import app.resources.ViewIds;

import background.BackgroundRequest;
import background.ImageRequest;
import background.ImageSource;
import background.ImageSourceHost;

import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.LayerHost;
import callback.MenuController;
import callback.PreviewSizeListener;
import app.editor.ProgressListener;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.view.BlankFragment;
import com.fenvaro.lib.photos.editor.view.BottomPanelFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryMosaicFragment;
import com.fenvaro.lib.photos.editor.view.CategorySkinFragment;
import com.fenvaro.lib.photos.editor.view.EditPanelFragment;
import com.fenvaro.lib.photos.editor.view.EditToolFragment;
import com.fenvaro.lib.photos.editor.view.OptionsFragment;
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment;
import com.fenvaro.lib.photos.editor.view.SettingsFragment;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.view.ToolsFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import collage.CollageItem;

import element.Element;
import app.cutout.sticker.TextElement;

import editor.history.EditHistory;
import editor.history.EditItem;
import history.HistoryStore;
import editor.history.LayerStack;

import items.ItemSet;

import java.util.ArrayList;
import java.util.List;

import app.layer.BackgroundLayer;
import app.layer.FreeBackgroundLayer;
import app.layer.ImageLayer2;
import layer.OverlayLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingBackgroundLayer;
import app.layer.StickerLayer;

import loader.DataLoader;

import common.util.AspectRatio;
import common.util.ConfigModel;
import common.util.EditResult;
import model.ImageSize;
import common.util.Layer;
import common.util.LayerManager;
import model.ProcessMode;

import app.poster.PosterItem;

import request.Request;
import request.RequestListener;

import editor.ColorItem;
import style.TextStyle;

import tools.ToolFragment;

/**
 * The photo editor screen. It wires views and fragments, keeps the layer list in a RecyclerView
 * that can be reordered by drag, and routes editor callbacks to the layers, the processing service
 * and the current fragment.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ImageSource.Callback,
        ImageSourceHost, View.OnClickListener, View.OnLayoutChangeListener, BrushHost, LayerHost, ProgressListener,
        StickerLayer.Callback, OnSeekChangeListener, Toolbar.OnMenuItemClickListener {
    private Element editorOptions;
    private OptionsFragment optionsFragment;
    private FrameLayout adContainer;
    private LottieAnimationView loadingAnimation;
    private FrameLayout overlayFrame;
    FrameLayout bottomPanel;
    private PosterCoverFragment cropView;
    FrameLayout bottomBarFrame;
    private ToolsFragment toolsFragment;
    private FrameLayout bottomContainer;
    private SplicingCategoryFragment textureView;
    private FrameLayout overlayContainer;
    private SettingsFragment settingsFragment;
    private FrameLayout adjustContainer;
    TextElement editingElement;
    private ArrayList<Uri> imageUris;
    private ConstraintLayout rootLayout;
    private FrameLayout fragmentContainer;
    private Toolbar toolbar;
    private String sourceName;
    private BackgroundLayer backgroundEditor;
    private FrameLayout overlayFragmentContainer;
    private AppCompatImageView toolbarIcon;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private FrameLayout topContainer;
    private DataLoader<CollageItem> collageLoader;
    private FrameLayout bottomContainer2;
    private DataLoader<ItemSet> itemSetLoader;
    EditorGestureFrameLayout gestureLayout;
    private DataLoader<PosterItem> posterLoader;
    private EditorConfig editorConfig;
    private LayerManager layerManager;
    private ToolAdapter editorDelegate;
    private FreeBackgroundLayer adjustLayer;
    private String selectPath;
    private ImageButton undoButton;
    ImageButton undoButton2;
    ImageButton redoButton;
    private AppCompatImageView previewImage;
    private OverlayLayer overlayLayer;
    private EditorCurvesView curvesView;
    private SplicingBackgroundLayer doodleTool;
    private CropControllerView cropController;
    private ImageView previewImage2;
    private ImageView afterImageView;
    private SingleImageLayer imageLayer;
    private ImageView compareImage;
    private ProcessingService processingService;
    private PreviewSizeListener saveController;
    private AppCompatTextView titleText;
    private IndicatorSeekBar intensitySeekBar;
    private BottomPanelFragment bottomPanel2;
    private MenuController menuController;
    private AppCompatTextView valueText;
    private Handler uiHandler;
    private LinearLayout bottomBar2;
    private EditText inputEditText;
    EditorScrollView scrollView;
    private AppCompatImageView colorIcon;
    private ConstraintLayout mainLayout;
    private LinearLayout bottomBar3;
    private CategoryFragment adapterFragment;
    private ConstraintLayout textPanel;
    private EditHistory bottomSheet;
    private TextEditorFragment brushView;
    private InputMethodManager inputMethodManager;
    /**
     * The fragment most recently shown or made current; null until the first one.
     */
    private Fragment activeFragment = null;
    EditorCallback.Category currentCategory = EditorCallback.Category.None;
    private String editModeName = "single";
    private EditorCallback.ViewMode colorTheme = EditorCallback.ViewMode.DEFAULT;
    private String editorKey = "photoEditor";
    private boolean isInitialized = false;
    private boolean immersiveStatusBar = false;
    private boolean isSaving = false;
    private boolean hasPendingWork = false;
    private boolean isTextMode = false;
    private boolean isCropMode = false;
    private int layoutPosition = 0;
    boolean isRestoring = false;
    private int previousMode = 0;
    private boolean hasPendingEdit = false;
    private boolean isPosterMode = false;
    private boolean isActive = false;
    private boolean isExporting = false;
    private boolean isSaved = false;
    boolean hasPendingAction2 = false;
    private boolean hasCutout = false;
    private int columnCount = 3;
    /**
     * True until the first layout or splicing fragment is shown.
     */
    private boolean canShowOverlay = true;
    private boolean canChangeMode = true;
    /**
     * Preview size handed to the processing service in showFilters.
     */
    private int displaySize = 1080;
    private boolean isShared = false;
    private boolean isReady = true;
    private boolean isDomestic = false;
    private boolean historyChanged = false;
    private boolean isDestroyed = false;

    private void showLayoutFragment() {
        if (fragmentManager != null) {
            CategoryFragment fragment = adapterFragment;
            if (fragment != null) {
                fragment.selectTab(0);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                setToolbarVisible(true);
                // A fresh fragment is made on every call and becomes both activeFragment and
                // cropView.
                activeFragment = cropView = new PosterCoverFragment();
                // 0 is a fully transparent color, so the container's own background is cleared.
                fragmentContainer.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutPosition);
                ArrayList<Uri> list = imageUris;
                if (list != null) {
                    bundle.putInt("posterImageSize", list.size());
                }
                bundle.putString("key_select_path", selectPath);
                bundle.putBoolean("layoutInitLoad", canShowOverlay);
                bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                bundle.putBoolean("key_is_domestic", isDomestic);
                // layoutInitLoad is true only for the first layout or splicing fragment shown. The
                // flag is copied into the bundle above and then cleared for every later show.
                canShowOverlay = false;
                cropView.N3(bundle);
                transaction.t(AnimationResources.enterAnim, AnimationResources.exitAnim);
                transaction.r(ViewIds.root, cropView);
                transaction.j();
            }
        }
    }

    private void initViews() {
        rootLayout = (ConstraintLayout) findViewById(ViewIds.editor_root);
        fragmentContainer = (FrameLayout) findViewById(ViewIds.root);
        overlayFragmentContainer = (FrameLayout) findViewById(ViewIds.overlay_fragment_container);
        toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        (toolbarIcon = (AppCompatImageView) findViewById(ViewIds.toolbar_icon)).setOnClickListener(this);
        toolbar.setOnClickListener(this);
        toolbar.O(this, StyleRes.toolbarTitleStyle);
        toolbar.y(ColorResIds.colorRes);
        if (toolbar.getMenu() != null) {
            MenuItem edit = toolbar.getMenu().findItem(ViewIds.editButton);
            if (edit != null) {
                // The edit item is shown only in "single" mode, which is the default of
                // editModeName.
                if (TextUtils.equals(editModeName, "single")) {
                    edit.setIcon(ImageResIds.imageResH);
                    edit.setVisible(true);
                } else {
                    edit.setVisible(false);
                }
            }
            MenuItem reEdit = toolbar.getMenu().findItem(ViewIds.reEditMenu);
            // reEdit is hidden when canChangeMode is false; otherwise its visibility is left
            // unchanged.
            if (reEdit != null && !canChangeMode) {
                reEdit.setVisible(false);
            }
            // The toolbar icon is hidden only when isReady is set and the toolbar has a menu,
            // because this check sits inside the menu test.
            if (isReady) {
                toolbarIcon.setVisibility(8);
            }
        }
        gestureLayout = (EditorGestureFrameLayout) findViewById(ViewIds.view_editor_page);
        topContainer = (FrameLayout) findViewById(ViewIds.top_replace);
        bottomContainer2 = (FrameLayout) findViewById(ViewIds.options_wrapper);
        editorView = (EditorView) findViewById(ViewIds.editor_view);
        curvesView = (EditorCurvesView) findViewById(ViewIds.bottom_replace);
        cropController = (CropControllerView) findViewById(ViewIds.selection_overlays);
        previewImage2 = (ImageView) findViewById(ViewIds.icon_arrow_iv);
        undoButton = (ImageButton) findViewById(ViewIds.exit_button);
        (undoButton2 = (ImageButton) findViewById(ViewIds.undo_button)).setEnabled(false);
        (redoButton = (ImageButton) findViewById(ViewIds.redo_button)).setEnabled(false);
        previewImage = (AppCompatImageView) findViewById(ViewIds.prompt_text_tv);
        bottomPanel = (FrameLayout) findViewById(ViewIds.tv_template_name);
        bottomBarFrame = (FrameLayout) findViewById(ViewIds.more_rv);
        bottomContainer = (FrameLayout) findViewById(ViewIds.aspect_wrapper);
        overlayContainer = (FrameLayout) findViewById(ViewIds.scale_blur_bottom_bar);
        (intensitySeekBar = (IndicatorSeekBar) findViewById(ViewIds.crop_bar)).setOnSeekChangeListener(this);
        valueText = (AppCompatTextView) findViewById(ViewIds.tv_seek);
        bottomBar2 = (LinearLayout) findViewById(ViewIds.layout_aspect_setting);
        loadingAnimation = (LottieAnimationView) findViewById(ViewIds.lv_export_progress);
        adjustContainer = (FrameLayout) findViewById(ViewIds.titleTextView3);
        afterImageView = (ImageView) findViewById(ViewIds.previewImageView);
        compareImage = (ImageView) findViewById(ViewIds.compare_button);
        titleText = (AppCompatTextView) findViewById(ViewIds.title_text_view);
        afterImageView.setOnClickListener(this);
        compareImage.setOnClickListener(this);
        topContainer.addOnLayoutChangeListener(this);
        scrollView = (EditorScrollView) findViewById(ViewIds.arrow_container);
        // imageUris must already be set when initViews runs. With more than one image, the preview
        // image is removed from layout.
        if (imageUris.size() > 1) {
            previewImage.setVisibility(8);
        }
        undoButton.setOnClickListener(this);
        undoButton2.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        curvesView.setController(this);
        editorConfig.attachView(editorView);
        editorView.setEditor(editorConfig);
        editorView.setLayerOverEditor(cropController);
        recyclerView = (RecyclerView) findViewById(ViewIds.view_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.F2(1);
        layoutManager.G2(true);
        recyclerView.setLayoutManager(layoutManager);
        // layerManager must be set before initViews, because both the adapter and the drag
        // callbacks use it.
        ToolAdapter adapter = editorDelegate = new ToolAdapter(this, layerManager);
        recyclerView.setAdapter(adapter);
        (fragmentManager = getSupportFragmentManager()).registerFragmentLifecycleCallbacks(shouldShowToolbar, true);
        (textPanel = (ConstraintLayout) findViewById(ViewIds.editor_view_container)).setOnClickListener(this);
        bottomBar3 = (LinearLayout) findViewById(ViewIds.option_panel);
        inputEditText = (EditText) findViewById(ViewIds.editor_close_btn);
        (colorIcon = (AppCompatImageView) findViewById(ViewIds.ic_crop)).setOnClickListener(this);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getApplication().getSystemService("input_method");
        adContainer = (FrameLayout) findViewById(ViewIds.bannerAdContainer);
        overlayFrame = (FrameLayout) findViewById(ViewIds.progressOverlay);
        progressBar = (ProgressBar) findViewById(ViewIds.loading_progress);
        mainLayout = (ConstraintLayout) findViewById(ViewIds.image_editor_constraint_layout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoEditorActivity.this.exitWithAd();
            }
        });
        // Drag to reorder the layer list
        new androidx.recyclerview.widget.ItemTouchHelper(new androidx.recyclerview.widget.ItemTouchHelper.Callback() {
            @Override
            public void B(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder instanceof ToolAdapter.ToolViewHolder) {
                    ((ToolAdapter.ToolViewHolder) viewHolder).toggleButtonVisibility(actionState);
                }
            }

            @Override
            public boolean y(RecyclerView view, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPos = source.s();
                int toPos = target.s();
                // The drag is accepted only when layerManager reports that the layer moved.
                return PhotoEditorActivity.this.layerManager.moveLayer(fromPos, toPos);
            }

            @Override
            public void A(RecyclerView.ViewHolder viewHolder, int state) {
                if (state == 0) {
                    PhotoEditorActivity.this.layerManager.onMoveFinished();
                }
            }

            @Override
            public int getMovementFlags(RecyclerView view, RecyclerView.ViewHolder viewHolder) {
                return androidx.recyclerview.widget.ItemTouchHelper.Callback.t(3, 48);
            }

            @Override
            public void u(Canvas canvas, RecyclerView view, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                    int actionState, boolean isCurrentlyActive) {
                if (actionState != 1) {
                    super.u(canvas, view, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }
        }).attachToRecyclerView(recyclerView);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoEditorActivity.this.exitWithAd();
            }
        });
    }

    private void showBlankFragment() {
        showFragmentAnimated(activeFragment = new BlankFragment());
    }

    // The soft keyboard is taken as shown when the visible frame ends above two thirds of the window height
    private boolean isKeyboardShown() {
        int height = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Example: a 2400 pixel tall window gives 2400 * 2 / 3 = 1600, so a visible bottom of 1500
        // counts as shown and 1700 does not. Multiplying before dividing keeps the integer
        // division from dropping the fraction early.
        return height * 2 / 3 > rect.bottom;
    }

    private void showSecondaryEditFragment() {
        hasPendingEdit = true;
        previewImage.setVisibility(0);
        CategorySkinFragment fragment = new CategorySkinFragment();
        activeFragment = fragment;
        // When imageLayer is null the fragment gets no bundle. When only its bitmap is null it
        // gets an empty one, so the width and height keys are absent in both cases.
        if (imageLayer != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = imageLayer.getBitmap();
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            fragment.N3(bundle);
        }
        applyPreviewSize(fragment);
        showFragmentAnimated(fragment);
    }

    private void clearProcessingData() {
        // 8 is View.GONE, so undo, redo and the preview are removed from layout, not just made
        // invisible.
        redoButton.setVisibility(8);
        undoButton2.setVisibility(8);
        previewImage.setVisibility(8);
        EditHistory history = this.bottomSheet;
        if (history != null) {
            history.reset();
        }
        ProcessingService service = this.processingService;
        if (service != null) {
            HistoryStore store = service.getHistoryStore();
            // Each uri's stack items are emptied before clearHistory runs. imageUris must be
            // non-null whenever processingService is set, or this loop throws.
            for (Uri uri : imageUris) {
                LayerStack layerStack = store.get(uri);
                if (layerStack != null && layerStack.getItems() != null) {
                    layerStack.getItems().clear();
                }
            }
            this.processingService.clearHistory();
        }
    }

    private void showSplicingFragment() {
        if (fragmentManager != null) {
            CategoryFragment fragment = adapterFragment;
            if (fragment != null) {
                fragment.selectTab(0);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                setToolbarVisible(true);
                activeFragment = textureView = new SplicingCategoryFragment();
                fragmentContainer.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", layoutPosition);
                ArrayList<Uri> list = imageUris;
                if (list != null) {
                    bundle.putInt("splicingImageSize", list.size());
                }
                bundle.putBoolean("layoutInitLoad", canShowOverlay);
                bundle.putString("initSelectPath", selectPath);
                // columnCount, 3 by default, is passed under the key "deviceLevel".
                bundle.putInt("deviceLevel", columnCount);
                bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                // This is the same one-shot flag as in showLayoutFragment. Because the flag is
                // shared, whichever of the two fragments is shown first gets true.
                canShowOverlay = false;
                textureView.N3(bundle);
                transaction.t(AnimationResources.enterAnim, AnimationResources.exitAnim);
                transaction.r(ViewIds.root, textureView);
                transaction.j();
            }
        }
        // Cleared even when no fragment was shown, so initSelectPath is delivered at most once.
        // showLayoutFragment does not clear selectPath and can send it again.
        selectPath = null;
    }

    @Override
    public void onEditRequested() {
        Layer current = layerManager.getCurrentLayer();
        if (current != null && current instanceof ImageLayer2) {
            TextElement element = ((ImageLayer2) current).getTextElement();
            if (element != null) {
                element.onStateChanged(16);
                // The text is read before dismiss. The cast requires getText to return an
                // Editable, or it throws ClassCastException.
                Editable editable = (Editable) element.getText();
                element.dismiss();
                addTextLayer(editable, element.toStyle());
            }
        }
    }

    @Override
    public void onElementEdit(TextElement element) {
        // Set before showEditOptions runs.
        hasPendingAction2 = true;
        showEditOptions(element);
    }

    @Override
    public void setLoading(boolean state) {
        EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(state);
        }
        // When loading starts on a transformed view, the transform is reset and gestures are
        // disabled. Nothing in this method enables them again.
        if (state && gestureLayout.isTransformed()) {
            gestureLayout.resetTransform();
            gestureLayout.setCanOperate(false);
        }
        // Hiding the preview while loading is remembered in hasPendingWork. A later call that
        // skips this branch shows the preview again, and the flag stays set afterwards.
        if (state && previewImage.getVisibility() == 0) {
            previewImage.setVisibility(8);
            hasPendingWork = true;
        } else if (hasPendingWork) {
            previewImage.setVisibility(0);
        }
    }

    @Override
    public void showFilters(List<EditResult> list) {
        // A null or empty list is ignored and the preview is left as it is.
        if (list != null && list.size() > 0) {
            // The preview size, displaySize, is set before any submit.
            processingService.setPreviewSize(displaySize);
            // Several results go into one Preview-mode ConfigModel whose listener ignores the
            // outcome. A single result is submitted on its own.
            if (list.size() > 1) {
                ConfigModel config = new ConfigModel<>(ProcessMode.Preview);
                config.setRequestListener(new RequestListener() {
                    @Override
                    public void onResult(Request request, int code) {}
                });
                config.setItems(list);
                processingService.submit(config);
            } else {
                processingService.submit(list.get(0));
            }
            ImageView preview = previewImage;
            if (preview != null) {
                preview.setVisibility(0);
            }
        }
    }

    @Override
    public void applyEffect(int color, int scaleMode, ColorItem colorItem) {
        BackgroundLayer layer = backgroundEditor;
        if (layer != null) {
            layer.setShowColor(true);
            backgroundEditor.setPending(true);
            backgroundEditor.setColor(color);
            backgroundEditor.setScaleMode(scaleMode);
            backgroundEditor.setListener(colorItem);
        } else {
            // Without a background layer, the color, scale mode and colorItem of this call are
            // dropped and only initBackgroundLayer runs.
            initBackgroundLayer();
        }
    }

    @Override
    public void onLayerSelectionChanged(TextElement element) {
        if (element != null) {
            // A text element opens the editor only when it is selected twice in a row.
            // editorOptions still holds the previous selection here and is overwritten at the end.
            // isActive and isRestoring block reopening while the editor is up or state is being
            // restored.
            if (element == editorOptions && !isActive && !isRestoring) {
                SplicingCategoryFragment splicingFragment = textureView;
                if (splicingFragment != null) {
                    splicingFragment.hideLayoutPanel(200, true);
                }
                editingElement = element;
                hasPendingAction2 = true;
                closeFragment(true);
                setMenuController(brushView = new TextEditorFragment());
                // Marks the editor as open. While this is set, reselecting the same element takes
                // the else branch and only restyles the existing brushView.
                isActive = true;
                showFragmentAnimated(activeFragment = brushView);
                brushView.setTextStyle(element.toStyle());
                syncLayerLayout();
            } else {
                // The else branch closes with false and reuses brushView instead of creating a new
                // editor.
                closeFragment(false);
                TextEditorFragment textFragment = brushView;
                if (textFragment != null) {
                    activeFragment = textFragment;
                    textFragment.setTextStyle(element.toStyle());
                }
            }
        }
        // This runs on every call, null included. A null selection forgets the previous element,
        // so the next tap counts as a first selection again.
        editorOptions = element;
    }

    @Override
    public void onCanvasSize(int color, int mode) {
        // Does nothing before editorConfig exists. Unlike applyEffect, this path clears the
        // pending flag and sets no listener.
        if (editorConfig != null) {
            BackgroundLayer layer = backgroundEditor;
            if (layer != null) {
                layer.setShowColor(true);
                backgroundEditor.setPending(false);
                backgroundEditor.setColor(color);
                backgroundEditor.setScaleMode(mode);
            } else {
                initBackgroundLayer();
            }
        }
    }

    @Override
    public void onRatioChanged(int mode, AspectRatio ratio) {
        // The mode is recorded even when editorView is null. The scale and ratio index reach
        // backgroundEditor only when both the view and the layer exist.
        this.previousMode = mode;
        EditorView view = editorView;
        if (view != null) {
            AspectRatio current = view.getRatio();
            // A view without a ratio is treated as one to one.
            AspectRatio target = current == null ? AspectRatio.OneToOne : current;
            Pair size = ImageSize.Preset.P1920.convert(target);
            if (backgroundEditor != null) {
                // Takes the larger of the two preset-to-editor ratios. Example: a 1920 by 1080
                // preset on a 960 by 720 editor gives max(2.0, 1.5) = 2.0.
                float scale = Math.max(((Integer) size.first).intValue() * 1.0F / editorView.getEditorWidth(),
                        ((Integer) size.second).intValue() * 1.0F / editorView.getEditorHeight());
                backgroundEditor.setScale(scale);
                backgroundEditor.setRatioIndex(mode);
            }
        }
    }

    @Override
    public EditHistory getTextTool() {
        ProcessingService service = this.processingService;
        if (service != null) {
            // Null until the processing service exists.
            return service.getEditHistory();
        }
        return null;
    }

    @Override
    public void onBackgroundRequested(ImageRequest request) {
        EditorConfig config = editorConfig;
        if (config != null) {
            BackgroundLayer layer = backgroundEditor;
            BackgroundRequest backgroundRequest;
            if (layer != null) {
                layer.setShowColor(false);
                backgroundRequest = backgroundEditor.createRequest(request);
            } else {
                (backgroundEditor = new BackgroundLayer(this, config)).setShowColor(false);
                backgroundRequest = backgroundEditor.createRequest(request);
                // Edit mode 1 is set only when the layer manager accepts the new layer. The
                // request below is executed either way, and a null request is skipped.
                if (layerManager.addLayer(backgroundEditor)) {
                    layerManager.setEditMode(1);
                }
            }
            if (backgroundRequest != null) {
                executeRequest(backgroundRequest);
            }
        }
    }

    public void startSingleImageTool() {
        EditorConfig config = editorConfig;
        // adjustLayer doubles as a guard: while it is non-null, later calls do nothing, so the
        // layer is added at most once.
        if (config != null && layerManager != null && adjustLayer == null) {
            (adjustLayer = new FreeBackgroundLayer(this, config)).setShowColor(true);
            adjustLayer.setSolidColor(-1);
            ArrayList<Uri> list = imageUris;
            if (list != null && list.get(0) != null) {
                // Only the first uri is used as the layer path.
                adjustLayer.setPath(imageUris.get(0).toString());
            }
            if (layerManager.addLayer(adjustLayer)) {
                layerManager.setEditMode(1);
            }
        }
    }

    public void startMultiImageTool() {
        EditorConfig config = editorConfig;
        // doodleTool guards the same way. The layer gets the number of images rather than their
        // paths.
        if (config != null && layerManager != null && doodleTool == null) {
            (doodleTool = new SplicingBackgroundLayer(this, config)).setShowColor(true);
            doodleTool.setColor(-1);
            ArrayList<Uri> list = imageUris;
            if (list != null) {
                doodleTool.setImageSize(list.size());
            }
            if (layerManager.addLayer(doodleTool)) {
                layerManager.setEditMode(1);
            }
        }
    }

    @Override
    public void setBusy(boolean state) {
        // While busy, the top container stops clipping, so its children may draw past its padding
        // and bounds.
        topContainer.setClipToPadding(!state);
        topContainer.setClipChildren(!state);
    }

    @Override
    public void onSelectionChanged(int index) {
        PreviewSizeListener controller = this.saveController;
        if (controller != null) {
            controller.onSelectionChanged(index);
        }
    }

    @Override
    public void onItemChanged(EditItem item, boolean changed) {
        // The flag is stored before posting, so it is already set when message 8 arrives 10 ms
        // later. Each call posts its own message.
        historyChanged = changed;
        Handler handler = this.uiHandler;
        if (handler != null) {
            handler.sendEmptyMessageDelayed(8, 10L);
        }
    }

    public void updateEditorForFragment(Fragment fragment, boolean showGrid) {
        if (fragment instanceof EditToolFragment || fragment instanceof EditPanelFragment
                || fragment instanceof TextEditorFragment || fragment instanceof ToolFragment
                || fragment instanceof CategoryMosaicFragment) {
            // Other fragment types leave the grid as it is.
            editorView.showGrid(showGrid);
        }
    }

    @Override
    public void onEditDone() {
        // Editing on an ImageLayer2 is ended before the menu controller is told. The controller is
        // called whatever the current layer is.
        if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
            ((ImageLayer2) layerManager.getCurrentLayer()).setEditing(false);
        }
        MenuController controller = this.menuController;
        if (controller != null) {
            controller.onEditDone();
        }
    }

    @Override
    public void onTextValueChanged(float value) {
        TextEditorFragment textFragment = brushView;
        if (textFragment != null) {
            // The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
            textFragment.setTextValue((int) value);
        }
    }
}
