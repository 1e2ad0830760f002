package com.fenvaro.lib.photos.editor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.AnimationResources;
import app.resources.ColorRes;
import app.resources.DimenRes;
import resources.EditorConfig;
import app.resources.EditorSession;
import app.resources.StringResIds;
import app.resources.ViewIds;

import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.LayerHost;
import app.editor.ProgressListener;
import app.editor.RotateControl;

import app.layer.EditState;
import layer.ImageLayer;
import app.layer.PosterLayer;
import app.layer.SingleImageLayer;
import app.layer.StickerLayer;

import editor.splicing.SplicingLayout;
import model.SplicingStyle;
import app.cutout.sticker.StickerCallback;

import select.PhotoPicker;
import select.PhotoSelector;

import sticker.StickerContent;

import device.DeviceUtils;

import common.util.Layer;
import common.util.LayerManager;

import device.navigation.BitmapLoader;

import editor.history.EditHistory;
import editor.history.HistoryStep;

import picker.AdHelper;
import picker.PickerProvider;
import picker.PickerSession;

import tools.ToolState;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.view.BrushFragment;
import com.fenvaro.lib.photos.editor.view.BrushSettingsFragment;
import com.fenvaro.lib.photos.editor.view.BottomPanelFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryMosaicFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.CutoutBackgroundFragment;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import com.fenvaro.lib.photos.editor.view.FilterPanelFragment;
import com.fenvaro.lib.photos.editor.view.FocusFragment;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.PanelFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment;
import com.fenvaro.lib.photos.editor.view.PreviewImageFragment;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, PhotoSelector.Listener, PhotoPicker, View.OnClickListener, View.OnLayoutChangeListener, BrushHost, LayerHost, ProgressListener, StickerLayer.Listener, IndicatorListener, Toolbar.OnMenuItemClickListener {

    private CropControllerView cropController;
    private AppCompatImageView previewImage;
    private CutoutFragment activeFragment2;
    private String imageFormatValue;
    ImageButton redoButton, undoButton2;
    private PosterLayer posterEditor;
    private SingleImageLayer cropTool;
    private PanelFragment bottomPanel2;
    FrameLayout bottomBarFrame;
    private FrameLayout backgroundLayer;
    EditorScrollView scrollView;
    BrushSettingsFragment brushSettingsFragment;
    private BottomPanelFragment bottomPanelView;
    private Fragment activeFragment = null;
    private Fragment currentFragment;
    private CategoryFragment adapterFragment;
    private LayoutsFragment bottomBar;
    private FragmentManager fragmentManager;
    private FrameLayout adContainer;
    private EditHistory bottomSheet;
    private PosterOperateFragment layoutFragment;
    private EditState adjustController;
    private ArrayList<Uri> imageUris;
    private String savePath;
    private String callerTag;
    private String callerSource;
    private String outputPath;
    private String downloadTipContent;
    private String jumpAppTipTitle;
    private int requestCode = -1;
    private String intentAction;
    private RotateControl adjustmentControl;
    private StickerCallback currentEditCommand;
    private String editorKey = "photoEditor";
    CropMode editMode = CropMode.None;
    private String editModeName = "single";
    private SplicingCategoryFragment textureView;
    private boolean adLoaded = false;
    private boolean followSystem = false;
    private boolean immersiveStatusBar = false;
    private LottieAnimationView loadingAnimation;
    private ConstraintLayout rootLayout;
    private int toolbarHeight;
    private boolean isLandscape = false;
    private int collageIndex = 0;
    private boolean hasChanges = false;
    private int layoutPosition = 0;
    private int defaultColorIndex = 0;
    private boolean isVisible = true;
    private LayerManager layerManager;
    private int maxDimension;
    private EditorCallback.ViewMode colorTheme = ViewMode.DEFAULT;
    private boolean adjustMode = false;
    private boolean isActive = false;
    private boolean adjustAllowed = true;
    private int displaySize = 1080;
    private TextEditorFragment brushView;
    private int highlightColor = -1;
    private boolean isEnabled = true;
    private String selectPath;
    private boolean isWarned = false;
    private Handler uiHandler;
    private boolean hasPending = false;
    private SharedPreferences preferences;
    private boolean isCompareMode = false;

    private int screenWidth;
    private int screenHeight;

    private int columnCount = 3;
    private CategoryOperateFragment adjustFragment;
    private String currentStyle = "default";
    private boolean canChangeMode = true;
    private int cropMode = 0;
    private int blendMode = 0;
    private boolean animateTransitions = true;
    private boolean canShowOverlay = true;

    private boolean isNoAds = false;
    private boolean isReady = true;
    private boolean isDomestic = false;
    private int categoryFunctionType = -1;
    private boolean isAdEnabled = false;

    private boolean containEraser;
    private boolean canRedo;
    private String initialImagePath;
    private AdHelper adHelper;
    private ToolState toolState;
    private SplicingStyle splicingStyle;

    EditorView editorView;
    private boolean needsRefresh = false;
    private EditorConfig editorConfig;
    private SplicingLayout currentHistoryState;
    private int statusBarHeight;

    // 初始化配置, 读取启动参数
    private void readIntentExtras() {
        // editorConfig is created first and its layer manager is cached. Both are made even when
        // there is no intent.
        editorConfig = new EditorSession(this, this);
        layerManager = editorConfig.getLayerManager();

        Intent intent = getIntent();
        if (intent != null) {
            // When no URI list is passed, the intent data URI is used instead. With neither, the
            // list stays empty, never null.
            imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            savePath = intent.getStringExtra("key-save-path");

            // getStringExtra returns null for a missing key and overwrites the field default, so
            // the default is restored below.
            editorKey = intent.getStringExtra("key_function_type");
            callerTag = intent.getStringExtra("key_intent_uri");
            callerSource = intent.getStringExtra("key_intent_from");
            outputPath = intent.getStringExtra("key_download_tip_title");
            downloadTipContent = intent.getStringExtra("key_down_load_tip_content");
            jumpAppTipTitle = intent.getStringExtra("key_jump_app_tip_title");
            requestCode = intent.getIntExtra("key_jump_app_icon", -1);
            intentAction = intent.getStringExtra("key_intent_action");
            isEnabled = intent.getBooleanExtra("key_load_ads", true);
            isWarned = intent.getBooleanExtra("key_keep_exif", false);
            isCompareMode = intent.getBooleanExtra("key_private_directory", false);
            layoutPosition = intent.getIntExtra("key_select_position", 0);
            selectPath = intent.getStringExtra("key_select_path");
            canChangeMode = intent.getBooleanExtra("key_show_setting", true);
            animateTransitions = intent.getBooleanExtra("isTransparentBackground", true);
            followSystem = intent.getBooleanExtra("key_follow_system", false);
            immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
            imageFormatValue = intent.getStringExtra("key_image_format");
            // These extras default to the field's current value, so the initializer stays in force
            // when the key is absent.
            isNoAds = intent.getBooleanExtra("key_go_beauty", isNoAds);
            isDomestic = intent.getBooleanExtra("key_is_domestic", isDomestic);
            categoryFunctionType = intent.getIntExtra("keyCategoryFunctionType", -1);
            isAdEnabled = intent.getBooleanExtra("key_use_cutout_lib_cutout",isAdEnabled);

            canShowOverlay = true;
            adLoaded = intent.getBooleanExtra("key_remove_promotion", false);
            isReady = intent.getBooleanExtra("key_is_new_multiple",false);

            // An empty tip text falls back to the string resource.
            if (TextUtils.isEmpty(downloadTipContent)) {
                downloadTipContent = getResources().getString(StringResIds.defaultDownloadTipContent);
            }

            if (imageUris == null) {
                imageUris = new ArrayList<>();
                Uri uri = intent.getData();
                if (uri != null) {
                    imageUris.add(uri);
                }
            }

            if (TextUtils.isEmpty(editorKey)) {
                editorKey = "photoEditor";
            }
            if (TextUtils.isEmpty(callerTag)) {
                callerTag = EditorConstants.DEFAULT_INTENT_URI;
            }

            containEraser = intent.getBooleanExtra("key-contain-eraser", false);
            canRedo = intent.getBooleanExtra("key_is_show_style", false);

            // The style is never null or empty when applyTheme runs.
            currentStyle = intent.getStringExtra("key_editor_style");
            if (TextUtils.isEmpty(currentStyle)) {
                currentStyle = "default";
            }

            applyTheme(currentStyle, true);

            editModeName = intent.getStringExtra("key_editor_type");
            // This path is what case 5 in dispatchFragmentType opens.
            initialImagePath = intent.getStringExtra("key_sticker_group_name");
        }
    }

    // 添加新的贴纸图层并显示画笔设置
    private void showMainEditFragment() {
        // A ConcurrentModificationException ends this method silently. Steps after the throw are
        // skipped, so a layer may already be in the manager without the brush panel being shown.
        try {
            // Splicing scroll is turned off here and stays off until something re-enables it.
            if (editMode == CropMode.Splicing) {
                scrollView.setCanScroll(false);
            }
            StickerLayer layer = new StickerLayer(this, editorConfig);
            layer.setListener(this);
            layer.setInteractive(false);
            layer.setSelectable(true);
            layer.setLayoutListener(cutoutListener);
            // Stickers are editable only while an adjust controller exists.
            layer.setEditable(adjustController != null);

            // Each new sticker takes the current defaultColorIndex, then the index is advanced:
            // the first sticker gets 0, the next 1, and so on.
            StickerContent content = new StickerContent(layer, defaultColorIndex);
            content.setShowBorder(true);
            content.setSplicingCallback(splicingCallback);
            if (cropTool != null) {
                content.setCropSource(cropTool.getCropBitmap(), cropTool.isFilterSet());
            }
            layer.setContent(content);
            layer.setZIndex(0);
            layerManager.addLayer(layer);
            // Selects the last layer held by the manager.
            int count = layerManager.size();
            layerManager.setActiveIndex(count - 1);
            defaultColorIndex += 1;

            brushSettingsFragment = BrushSettingsFragment.newInstance(containEraser);
            setBrushController(brushSettingsFragment);
            showFragmentAnimated(activeFragment = brushSettingsFragment);
            if (previewImage.getVisibility() == View.VISIBLE) {
                previewImage.setVisibility(View.GONE);
            }
        } catch (ConcurrentModificationException occurThread) {
        }
    }

    // 计算显示区域的边长
    private void measureScreen() {
        // displaySize is the shorter screen side, enlarged in splicing mode by column count. For
        // example, 1080x2340 gives 1080; with 2 columns it becomes 1620, and with 1 column
        // (int)(1080 * 1.2f) = 1296. Other column counts keep 1080.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        displaySize = Math.min(screenWidth, screenHeight);
        if (editMode == CropMode.Splicing) {
            if (columnCount == 2) {
                displaySize = (int) (displaySize * 1.5f);
            } else if (columnCount == 1) {
                displaySize = (int) (displaySize * 1.2f);
            }
        }
    }

    // 显示裁切Fragment
    private void showCropFragment() {
        if (bottomPanelView == null) {
            bottomPanelView = new BottomPanelFragment();
        }

        if (cropController != null) {
            // A last crop rect no wider than 1 is treated as no earlier crop, so the current crop
            // rect is used instead.
            if (cropController.getLastCropRect().width() <= 1.0F) {
                bottomPanelView.setCropRect(cropController.getCropRectF());
            } else {
                bottomPanelView.setCropRect(cropController.getLastCropRect());
            }
            cropController.setSaveImageSize(maxDimension);
        }

        float cropRatio = cropController.getCropRatio();
        bottomPanelView.setCropRatio(cropRatio);

        if (cropTool != null) {
            Bundle bundle = new Bundle();
            int width = cropTool.getBitmapWidth();
            int height = cropTool.getBitmapHeight();
            bundle.putInt("key_image_width", width);
            bundle.putInt("key_image_height", height);
            // Tells the panel whether the edit history already holds a CROP step.
            bundle.putBoolean("key_has_crop", bottomSheet.containsTool(EditHistory.EditTool.CROP));
            bottomPanelView.setArguments(bundle);
        }

        showFragmentAnimated(activeFragment = bottomPanelView);
        if (previewImage.getVisibility() == View.VISIBLE) {
            isLandscape = true;
            previewImage.setVisibility(View.GONE);
        }
        updateLayerVisibility(true);
    }

    // 读取系统息屏超时时间
    private int readScreenOffTimeout() {
        // hasPending is true only while the setting is read. The method returns 0 when the timeout
        // cannot be read.
        hasPending = true;
        int value = 0;
        try {
            value = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Exception e) {
        }
        hasPending = false;
        return value;
    }

    private void showBrushFragment() {// case 10:
        activeFragment = new BrushFragment();
        showFragmentAnimated(activeFragment);
    }

    // 统计图片图层数量
    private int countLayerItems() {
        int result = 0;
        for (Layer layer : layerManager.getLayers()) {
            // Only ImageLayer instances are counted; other layer kinds are skipped.
            if (layer instanceof ImageLayer) {
                result++;
            }
        }
        return result;
    }

    private void showCutoutFragment() {
        CutoutFragment fragment = new CutoutFragment();
        activeFragment2 = fragment;
        if (cropTool != null) {
            Bitmap bitmap = cropTool.getCropBitmap();
            boolean containsFilter = cropTool.isFilterSet();
            fragment.setSourceBitmap(bitmap, containsFilter);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 3);
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "CutoutFragment");
        fragment.setListener(new CutoutFragment.CutoutListener() {
            @Override
            public void onCutoutExported(Bitmap bitmap, String file, CutoutParameter cutoutParam) {
                showCutoutBackground(file, cutoutParam);
            }

            @Override
            public void onCutoutSaved(Bitmap bitmap, String file, CutoutParameter cutoutParam) {
                showCutoutBackground(file, cutoutParam);
            }

            @Override
            public void onCutoutClosed() {

            }
        });
    }

    private boolean checkStoragePermission() {
        // Below API 33 the legacy storage permissions apply; from 33 on, only READ_MEDIA_IMAGES is
        // checked. In both branches, false means a request with code 1 was just started, and its
        // result arrives asynchronously.
        if (Build.VERSION.SDK_INT < 33) {
            int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE); // 检查写外部存储的权限
            int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE); // 检查读外部存储的权限
            // 两个权限都没有通过时，申请权限
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED && hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
            return true;
        } else {
            int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                return false;
            }
            return true;
        }

    }

    /**
     * cropTool is dereferenced without a check, so it must be non-null when this is called.
     */
    private void showCutoutBackground(String file, CutoutParameter cutoutParam) {
        CutoutBackgroundFragment fragment = new CutoutBackgroundFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", file);
        bundle.putInt("key_image_width", cropTool.getBitmapWidth());
        bundle.putInt("key_image_height", cropTool.getBitmapHeight());
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "EditorCutoutBackgroundFragment");
        fragment.setCutoutListener(new CutoutBackgroundFragment.CutoutListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(Uri uri, float bgAlpha, int position, int containsFilter) {
                loadCutoutImage(uri, position, containsFilter);
            }
        });
    }

    /**
     * True when any layer reports type 8. False when editorConfig is null or no layer matches.
     */
    private boolean hasSpecialLayer() {
        boolean result = false;
        if (editorConfig != null) {
            for (Layer layer : editorConfig.getLayerManager()) {
                if (layer.getType() == 8) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private void showPreviewFragment() {
        // Layer touch is disabled even when no result bitmap exists and no fragment is shown.
        if (editorConfig != null) {
            editorConfig.setLayerTouchEnabled(false);
        }

        if (cropTool != null) {
            Bitmap bitmap = cropTool.getResultBitmap();
            if (bitmap != null) {
                PreviewImageFragment fragment = new PreviewImageFragment();
                if (cropTool != null) {
                    fragment.setBitmap(bitmap);
                }
                activeFragment = fragment;
                showFragmentAnimated(activeFragment);
            }
        }

    }

    /**
     * editorView's top and bottom are shifted by the ad container height before comparing with raw
     * screen Y. Example: top 0, bottom 1200, ad 150, screen 2340, bottom bar 300 gives topY 150
     * and bottomY 1350. A touch counts as outside when Y is below 150, or between 1350 and 2040.
     */
    private void handleOutsideTouch(MotionEvent touchEvent) {
        if (adContainer != null && editorView != null) {
            float rawY = touchEvent.getRawY();
            int height = adContainer.getHeight();
            int bottomY = editorView.getBottom() + height;
            int topY = editorView.getTop() + height;
            int screenHeight = getWindow().getDecorView().getHeight();
            if ((rawY > bottomY && rawY < screenHeight - bottomBarFrame.getHeight()) || rawY < topY) {
                // Poster mode returns here, so the adjust and text panels below are left as they
                // are.
                if (editMode == CropMode.Poster) {// 海报编辑状态
                    if (layoutFragment != null) {
                        removeFragment(layoutFragment);
                        layoutFragment = null;
                    }
                    if (posterEditor != null) {
                        posterEditor.resetSelection();
                    }
                    return;
                }

                if (adjustFragment != null) {
                    removeFragment(adjustFragment);
                    adjustFragment = null;
                }

                if (adjustController != null) {
                    adjustController.clearState();
                }

                setMaskVisibility(false);
                // The text panel is only closed while isActive is set. Closing it in splicing mode
                // turns scrolling back on.
                if (brushView != null && isActive) {
                    removeFragment(brushView);
                    brushView = null;
                    isActive = false;
                    currentEditCommand = null;
                    if (editMode == CropMode.Splicing) {
                        scrollView.setCanScroll(true);
                    }
                }

            }
        }
    }

    private void showFocusFragment() {
        // Both flags are set before the panel is shown so the focus panel opens with adjusting
        // blocked.
        adjustAllowed = false;
        adjustMode = true;
        FocusFragment focusFragment = new FocusFragment();
        activeFragment = focusFragment;
        setToolPanel(focusFragment);

        if (cropTool != null) {
            Bundle bundle = new Bundle();
            int progress = cropTool.getFocusProgress();
            bundle.putInt("focusProgress", progress);
            Bitmap bitmap = cropTool.getResultBitmap();
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }
            // Arguments are set before showFragmentAnimated, because a fragment's arguments cannot
            // be changed once it is added and its state is saved.
            focusFragment.setArguments(bundle);
        }
        showFragmentAnimated(activeFragment);
    }

    /**
     * While any fragment is shown, undo and redo are hidden. Passing null restores them through
     * updateNavigationButtons.
     */
    private void updateButtonsVisibility(Fragment frag) {
        if (frag != null) {
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);
        } else {
            updateNavigationButtons();
        }
    }

    private void showPosterFragment() {
        FilterPanelFragment fragment = new FilterPanelFragment();
        adjustmentControl = fragment;
        activeFragment = fragment;
        // currentFragment is only updated in poster mode.
        if (editMode == CropMode.Poster) {
            currentFragment = fragment;
        }
        showFragmentAnimated(fragment);
    }

    private void hidePreviewImage() {
        if (adjustController != null && previewImage != null) {
            if (previewImage.getVisibility() == View.VISIBLE) {
                isLandscape = true;
                previewImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike updateButtonsVisibility, this also hides the preview image.
     */
    private void updateToolbarVisibility(boolean show) {
        if (show) {
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        } else {
            updateNavigationButtons();
        }
    }

    // 设置状态栏和导航栏颜色
    private void setupSystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the bar colours set below to take
        // effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (colorTheme == ViewMode.DEFAULT) {
            window.setNavigationBarColor(ContextCompat.getColor(this, ColorRes.defaultBarColor));
            window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.defaultBarColor));
        } else {
            // This call replaces the whole flag set, so LAYOUT_STABLE from above is not kept in
            // this branch. The light flags draw dark bar icons over highlightColor.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            window.setNavigationBarColor(highlightColor);
            window.setStatusBarColor(highlightColor);
        }
    }

    // 显示多图布局Fragment
    private void showMultipleFragment() {
        // adapterFragment must already exist; initializeEditor creates it.
        backgroundLayer.setVisibility(View.VISIBLE);
        updateSwitchVisibility();
        adapterFragment.updateSelection(0, true);
        needsRefresh = true;

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        bottomBar = new LayoutsFragment();
        activeFragment = bottomBar;
        backgroundLayer.setBackgroundColor(Color.TRANSPARENT);

        Bundle bundle = new Bundle();
        // The layouts panel receives the number of picked images; it is 0 when no URI was
        // supplied.
        bundle.putInt("imageSize", imageUris.size());
        bundle.putBoolean("isNewMultiple",isReady);// 新多图编辑
        bundle.putString("key_select_path", selectPath);
        bundle.putInt("layoutSelectPosition", layoutPosition);
        bundle.putBoolean("key_is_domestic", isDomestic);
        bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        bottomBar.setArguments(bundle);
        transaction.setCustomAnimations(AnimationResources.ENTER_ANIM, AnimationResources.EXIT_ANIM);
        transaction.replace(ViewIds.LAYOUTS_CONTAINER, bottomBar);
        // commit is asynchronous, so bottomBar is not attached when this method returns.
        transaction.commit();
    }


    private void launchSingleSelect() {
        // Runs in single mode, or in new-multiple mode while visible. The ORIGIN step starts with
        // an empty process list, and its preview size is limited to displaySize.
        if (editMode == CropMode.Single || (isReady && isVisible)) {
            HistoryStep step = new HistoryStep();
            step.setTool(EditHistory.EditTool.ORIGIN);
            step.setProcessList(new ArrayList<>());
            step.setUris(imageUris);
            step.setWidth(cropMode);
            step.setHeight(blendMode);
            step.setPreviewMaxSize(displaySize);
            applyHistoryStep(step);
        }
    }


    private void showViewFragment() {
        CategoryMosaicFragment fragment = new CategoryMosaicFragment();
        activeFragment = fragment;
        updateLayerVisibility(true);

        if (cropTool != null) {
            Bundle bundle = new Bundle();
            Bitmap bitmap = cropTool.getResultBitmap();
            if (bitmap != null) {
                bundle.putInt("key_image_width", bitmap.getWidth());
                bundle.putInt("key_image_height", bitmap.getHeight());
            }

            float width = cropTool.getViewWidth();
            float height = cropTool.getViewHeight();
            bundle.putFloat("key_view_width", width);
            bundle.putFloat("key_view_height", height);
            // Arguments are set before showFragmentAnimated, so they are in place before the
            // fragment is added.
            fragment.setArguments(bundle);
            fragment.setCropRect(cropTool.getCropRect());
        }
        showFragmentAnimated(fragment);
        setToolPanel(fragment);
    }

    /**
     * Binds ProcessingService with BIND_AUTO_CREATE, so the service is created if it is not
     * running and stays bound until the activity unbinds serviceConnection. This method reads
     * editModeName, so readIntentExtras must run before it.
     */
    private void initializeEditor() {
        Intent serviceIntent = new Intent(getApplicationContext(), ProcessingService.class);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        adapterFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_go_beauty", isNoAds);
        // In "single" mode isReady is forced to false, which overrides the key_is_new_multiple
        // extra. Later checks of isReady, in animateMultipleFragment and launchSingleSelect, then
        // see false. A null editModeName takes the else branch, because "single".equals(null) is
        // false.
        if ("single".equals(editModeName)){
            isReady = false;
            bundle.putBoolean("key_new_multiple", false);
        }else {
            bundle.putBoolean("key_new_multiple", isReady);
        }
        adapterFragment.setArguments(bundle);
        transaction.replace(ViewIds.CATEGORY_CONTAINER, adapterFragment);
        transaction.commit();

        toolbarHeight = getResources().getDimensionPixelSize(DimenRes.topBarHeight);
        collageIndex = getResources().getDimensionPixelSize(DimenRes.bottomBarHeight);

        uiHandler = new ActivityHandler(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // measureScreen reads columnCount for its splicing scale, so its result depends on whether
        // this has already run.
        columnCount = DeviceUtils.getColumnCount(this);

        PickerSession session = PickerProvider.getSession();
        if (session != null) {
            adHelper = session.getAdHelper();
        }

        statusBarHeight = BitmapLoader.getStatusBarHeight(this);

        setupListeners();

        applyColorTheme();

        if (immersiveStatusBar) {
            setViewTopMargin(loadingAnimation, statusBarHeight);
            setViewTopMargin(rootLayout, statusBarHeight);
        }

        // Called last so the theme, the listeners and the margins are in place before the editor
        // type is set up.
        initEditorType(editModeName, true);
    }

    private void animateMultipleFragment(boolean slideIn) {
        // Runs only when the layouts panel exists in new-multiple mode.
        if (bottomBar != null && isReady) {
            if (slideIn) {
                bottomBar.onSwitchMode(500, true);
            } else {
                bottomBar.onSwitchMode(200, false);
            }
        }
    }

    /**
     * Types not listed here are ignored.
     */
    private void dispatchFragmentType(int fragmentType) {
        switch (fragmentType) {
            case 5:
                openEditorFragment(initialImagePath);
                break;
            case 6:
                showCropFragment();
                break;
            case 10:
                showBrushFragment();
                break;
            case 11:
                showPosterFragment();
                break;
            case 12:
                showEditFragment();
                break;
            case 16:
                showSecondaryEditFragment();
                break;

            case 7:
                showMainEditFragment();
                break;
            case 17:
                showBlankFragment();
                break;
            case 18:
                showPreviewFragment();
                break;
            case 24:
                showViewFragment();
                break;

            case 15:
                showFocusFragment();
                break;

            case 9:
                showDefaultFragment();
                break;
        }
    }
}
