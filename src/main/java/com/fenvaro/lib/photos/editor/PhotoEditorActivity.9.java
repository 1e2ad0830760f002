package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.AnimationResources;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.StringResIds;
import app.resources.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.OnIndicatorChangeListener;
import com.fenvaro.lib.photos.editor.view.BrushFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.CategoryTuneFragment;
import com.fenvaro.lib.photos.editor.view.EditorMenuFragment;
import com.fenvaro.lib.photos.editor.view.LayoutHandlerFragment;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.MosaicView;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.LayerHost;
import app.editor.ProgressListener;
import editor.SplicingToolListener;
import java.util.ArrayList;

import layer.CollageLayer;
import app.layer.FreeSplicingLayer;
import layer.ImageLayer;
import app.layer.PosterLayer;
import app.layer.SplicingBackgroundLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;

import loader.LoaderListener;
import loader.ResourceLoader;

import sticker.SplicingElement;
import app.cutout.sticker.TextElement;

import editor.splicing.SplicingLayout;

import common.util.Layer;
import common.util.LayerManager;

import model.ImageSize;

import picker.PickerHost;
import picker.PickerListener;
import picker.PickerProvider;

import app.crop.MirrorMode;

import device.navigation.BitmapLoader;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ResourceLoader.Callback, LoaderListener,
        View.OnClickListener, View.OnLayoutChangeListener, BrushHost, LayerHost, ProgressListener,
        StickerLayer.OnStickerListener, OnIndicatorChangeListener, Toolbar.OnMenuItemClickListener {
    private LayoutHandlerFragment layoutHandler;
    private CategoryOperateFragment adjustFragment;
    private MosaicView mosaicView;
    private LottieAnimationView loadingAnimation;
    private LayoutsFragment bottomBar;
    FrameLayout bottomPanel;
    FrameLayout fragmentContainer;
    private SplicingCategoryFragment textureView;
    private FrameLayout overlayContainer;
    TextElement editorOptions;
    private ArrayList<Uri> imageUris;
    private Fragment currentFragment;
    private String sourceTag;
    private Toolbar toolbar;
    private String callerSource;
    private AppCompatImageView toolbarIcon;
    private String intentAction;
    private FragmentManager fragmentManager;
    private String downloadTipContent;
    private String requestedFormat;
    EditorView editorView;
    private String jumpAppTipTitle;
    EditorGestureFrameLayout gestureLayout;
    private SplicingElement currentItem;
    private float aspectRatio;
    private SplicingLayout currentHistoryState;
    private ShapeView shapeView;
    private LayerManager layerManager;
    private FreeSplicingLayer freeEditor;
    private ImageButton closeButton;
    ImageButton undoButton2;
    ImageButton undoButton;
    private PosterLayer posterEditor;
    private AppCompatImageView previewImage;
    private SplicingLayer splicingEditor;
    private SplicingBackgroundLayer doodleTool;
    private int screenWidth;
    private CollageLayer adjustController;
    private int screenHeight;
    private AppCompatTextView titleText;
    private String imagePath;
    private int statusBarHeight;
    private EditText inputEditText;
    EditorScrollView scrollView;
    private AppCompatImageView colorIcon;
    private EditorMenuFragment editorMenuFragment;
    private TextEditorFragment brushView;
    private InputMethodManager inputMethodManager;
    private Fragment activeFragment = null;
    EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    private String editModeName = "single";
    private EditorCallback.ViewMode colorTheme = EditorCallback.ViewMode.DEFAULT;
    private String editorKey = "photoEditor";
    private int requestCode = -1;
    private boolean hasChanges2 = false;
    private boolean isFromHostApp = false;
    private boolean isSelectionActive = false;
    private String outputFormat = "JPEG";
    private int selectedTab = 0;
    private boolean hasChanges = false;
    private int layoutIndex = 0;
    private boolean adjustMode = false;
    private boolean isActive = false;
    private boolean isAdShown = false;
    private boolean isCompareMode = false;
    private boolean hasExitAd = false;
    private int cropMode = 0;
    private int blendMode = 0;
    private boolean isFirstLoad = true;
    private boolean animateTransitions = true;
    private boolean isReady = true;
    private boolean backgroundLoaded = false;
    private boolean needsRefresh = false;
    private boolean isEditingPanel = false;

    class ImageSizeTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The default applies only when no size is stored: 1080 for Splicing, 1920 for every
            // other mode.
            if (editMode == EditorCallback.CropMode.Splicing) {
                saveImageSize = preferences.getInt("save_image_size", 1080);
            } else {
                saveImageSize = preferences.getInt("save_image_size", 1920);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            // While hasBackground is true the loading animation stays up, since the background
            // load is still pending.
            if (!hasBackground) {
                loadingAnimation.setVisibility(View.GONE);
            }
            // This runs on the main thread after the size is read, so the layout work that touches
            // views happens there.
            updateLayoutForEditorType();
        }
    }

    private SplicingToolListener toolbarListener = new SplicingToolListener() {
        @Override
        public void zoomIn() {
            if (currentItem != null) {
                // getScale() / 5 is zero essentially only when the scale is zero. Then aspectRatio
                // keeps its last value and the step builds on that instead of the item's scale.
                float scale = (currentItem.getScale() / 5);
                if (scale != 0) {
                    aspectRatio = currentItem.getScale();
                }
                // Worked example: a scale of 20 is applied as 25 here, and as 15 in zoomOut. The
                // result goes straight to setScaleValue.
                aspectRatio += 5.0f;
                currentItem.setScaleValue(aspectRatio);
                currentItem.apply();
            }
        }

        // Toggles the horizontal component of the mirror mode.
        @Override
        public void flipHorizontal() {
            // This needs a selected item, because currentItem is not null-checked here. The mode
            // is read from the item but written through splicingEditor, so repeated taps alternate
            // only if the item reports what splicingEditor set.
            if (currentItem.getMirrorMode() == MirrorMode.VERTICAL) {
                splicingEditor.setMirrorMode(MirrorMode.BOTH);
            } else if (currentItem.getMirrorMode() == MirrorMode.HORIZONTAL) {
                splicingEditor.setMirrorMode(MirrorMode.NONE);
            } else if (currentItem.getMirrorMode() == MirrorMode.BOTH) {
                splicingEditor.setMirrorMode(MirrorMode.VERTICAL);
            } else if (currentItem.getMirrorMode() == MirrorMode.NONE) {
                splicingEditor.setMirrorMode(MirrorMode.HORIZONTAL);
            }
        }

        // Toggles the vertical component of the mirror mode.
        @Override
        public void flipVertical() {
            // This has the same precondition as flipHorizontal. The mapping is NONE to VERTICAL,
            // HORIZONTAL to BOTH, and back again. Any other mode value is left unchanged.
            if (currentItem.getMirrorMode() == MirrorMode.HORIZONTAL) {
                splicingEditor.setMirrorMode(MirrorMode.BOTH);
            } else if (currentItem.getMirrorMode() == MirrorMode.VERTICAL) {
                splicingEditor.setMirrorMode(MirrorMode.NONE);
            } else if (currentItem.getMirrorMode() == MirrorMode.BOTH) {
                splicingEditor.setMirrorMode(MirrorMode.HORIZONTAL);
            } else if (currentItem.getMirrorMode() == MirrorMode.NONE) {
                splicingEditor.setMirrorMode(MirrorMode.VERTICAL);
            }
        }

        @Override
        public void zoomOut() {
            if (currentItem != null) {
                float scale = (currentItem.getScale() / 5);
                if (scale != 0) {
                    aspectRatio = currentItem.getScale();
                }

                aspectRatio -= 5.0f;
                currentItem.setScaleValue(aspectRatio);
                currentItem.apply();
            }
        }

        @Override
        public float getCurrentValue() {
            if (currentItem != null) {
                return currentItem.getCurrentValue();
            }
            // With no selection, both value getters report 0.
            return 0;
        }

        @Override
        public void replaceImage() {
            // The flag is set before the picker is looked up, so it stays true even when no picker
            // host or listener exists and nothing opens.
            isAdShown = true;
            PickerHost mediaPickerListener = PickerProvider.get();
            if (mediaPickerListener != null) {
                PickerListener pickerListener = mediaPickerListener.getPickerListener();
                if (pickerListener != null) {
                    pickerListener.start(PhotoEditorActivity.this, null, 11, 1);
                }
            }
        }

        @Override
        public float getMaxValue() {
            if (currentItem != null) {
                return currentItem.getMaxValue();
            }
            return 0;
        }

        @Override
        public void resetColor() {
            if (currentItem != null) {
                int newColor = PhotoEditorActivity.this.getResources().getColor(ColorRes.editorDefaultColor);
                currentItem.setColor(newColor);
                if (splicingEditor != null) {
                    // After the colour is reset to the editor default, swapping is allowed again.
                    splicingEditor.setSwappable(true);
                }
            }
        }
    };

    private ImageLoadCallback imageLoadCallback = new ImageLoadCallback();

    private void applyImageItem(SplicingLayout layoutName, String path, int index, boolean animate) {
        // Any layout applied through here counts as an unsaved change.
        hasChanges = true;

        if (animate) {
            scrollView.setScrollY(0);
        }
        layoutIndex = index;
        currentHistoryState = layoutName;
        int w = layoutName.getWidth();
        int h = layoutName.getHeight();
        if (editorView != null && layoutName.isLocked()) {
            // A locked layout forces the editor ratio to width / height. The 1.0f avoids integer
            // division: 1080 x 1920 gives 0.5625, not 0. A height of 0 would give Infinity.
            editorView.setRadio(w * 1.0f / h);
        }
        splicingEditor.setShape(layoutName, true);
        if (doodleTool != null) {
            String path1 = layoutName.getBackgroundImage();
            doodleTool.setUseTemplates(layoutName.isLocked());
            // These values are read after setShape, so they come from the layout applied just
            // above.
            doodleTool.setPaddingTop(splicingEditor.getScaledLastOffset());
            doodleTool.setBottomHeight(splicingEditor.getScaledLastHeight());
            // A non-empty background image switches the doodle layer to image mode. Otherwise the
            // layout's colour string is shown.
            if (!TextUtils.isEmpty(path1)) {
                doodleTool.setShowColor(false);
                doodleTool.setBackgroundPath(layoutName.getLayoutPath());

            } else {
                doodleTool.setShowColor(true);
                doodleTool.setColorString(layoutName.getBackgroundColor());
            }
        }
        addMosaicLayer(path, w, h, layoutName);
    }

    private void showEditFragment() {
        BrushFragment brushFragment = new BrushFragment();
        activeFragment = brushFragment;
        showFragmentAnimated(brushFragment);
    }

    private void detectImageFormat() {
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With this option only the header is read, so no pixels are allocated. outMimeType
            // stays null if decoding fails, and that falls through to jpeg.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            String mimeType = options.outMimeType;

            // Only PNG sources keep animateTransitions true. Every other case, including an
            // unknown type or an empty path, is written as jpeg or webp with it false.
            if ("image/png".equals(mimeType)) {
                animateTransitions = true;
                outputFormat = "png";
            } else if ("image/webp".equals(mimeType)) {
                outputFormat = "webp";
                animateTransitions = false;
            } else if ("image/jpeg".equals(mimeType)) {
                outputFormat = "jpeg";
                animateTransitions = false;
            } else {
                outputFormat = "jpeg";
                animateTransitions = false;
            }
        } else {
            outputFormat = "jpeg";
            animateTransitions = false;
        }
    }

    private void updateLayoutForEditorType() {
        // Resources load only until the background is marked loaded, so later calls skip the
        // loader.
        if (!backgroundLoaded) {
            ResourceLoader layoutTask = new ResourceLoader(PhotoEditorActivity.this,
                    PhotoEditorActivity.this);
            layoutTask.load();
        }
        int dimen = getResources().getDimensionPixelOffset(DimenRes.editorBarHeight);
        int screenHeightArr = BitmapLoader.getScreenHeight(this);
        // The editor area is the screen minus the status bar and three bar heights. Example: 2340
        // - 80 - 3 * 150 = 1810 px.
        editorView.setScreenHeight(screenHeightArr - statusBarHeight - 3 * dimen);
        if (editMode == EditorCallback.CropMode.Collage) {

            initEditorTool();
            toolbar.setTitle(StringResIds.collageTitle);
            gestureLayout.setCanOperate(false);
            scrollView.setCanScroll(false);
            matchParentSize(gestureLayout);
            matchParentSize(scrollView);

        } else if (editMode == EditorCallback.CropMode.Free) {
            startSingleImageTool();

            toolbar.setTitle(StringResIds.freeTitle);
            scrollView.setCanScroll(false);
            gestureLayout.setCanOperate(false);
            matchParentSize(gestureLayout);
            matchParentSize(scrollView);
        } else if (editMode == EditorCallback.CropMode.Single) {
            initEditorTool();

            toolbar.setTitle(StringResIds.singleTitle);
            toolbar.setClickable(false);
            toolbarIcon.setVisibility(View.GONE);
            matchParentSize(gestureLayout);
            matchParentSize(scrollView);
            gestureLayout.setCanOperate(true);
            scrollView.setCanScroll(false);
        } else if (editMode == EditorCallback.CropMode.Poster) {
            hasExitAd = true;
            gestureLayout.setCanOperate(false);
            toolbar.setTitle(StringResIds.posterTitle);

            if (imageUris != null && imageUris.size() == 1) {
                toolbarIcon.setVisibility(View.GONE);
                toolbar.setClickable(false);

            }
            scrollView.setCanScroll(false);
            matchParentSize(scrollView);
            matchParentSize(gestureLayout);
        } else if (editMode == EditorCallback.CropMode.Splicing) {
            // Splicing is the only mode that lets the scroll view scroll. It centres the editor
            // instead of sizing the gesture layout to its parent.
            hasExitAd = true;
            scrollView.setCanScroll(true);
            gestureLayout.setCanOperate(false);
            startMultiImageTool();
            toolbar.setTitle(StringResIds.splicingTitle);

            matchParentSize(scrollView);
            centerEditorView();
        }
        // This runs after the mode branches, so when isReady is set the titles chosen above are
        // blanked.
        if (isReady) {
            toolbar.setTitle("");
            loadingAnimation.setVisibility(View.GONE);
        }
    }

    private void readImageSize(Context context, Uri imageUri) {

        try {
            ExifInterface exifInterface;
            // imagePath is assigned inside the condition, so it is updated on every call whichever
            // branch runs; detectImageFormat reads it. The stream constructor is used only above
            // API 24.
            if (TextUtils.isEmpty(imagePath = BitmapLoader.getRealPath(context, imageUri)) && Build.VERSION.SDK_INT > 24)
                exifInterface = new ExifInterface(getContentResolver().openInputStream(imageUri));
            else
                exifInterface = new ExifInterface(imagePath);
            // A missing tag makes Integer.valueOf(null) throw. That failure, like any I/O failure,
            // lands in the catch and leaves both fields as they were.
            cropMode = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
            blendMode = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback chain is EXIF, then the decoder's size, then a square of the shorter screen
        // side. Example: a 1080 x 2340 screen gives 1080 x 1080.
        if (cropMode == 0 || blendMode == 0) {
            ImageSize imageSize = BitmapLoader.getImageSize(this, imageUri);
            if (imageSize != null) {
                cropMode = imageSize.getWidth();
                blendMode = imageSize.getHeight();
            }
            if (cropMode == 0 || blendMode == 0) {
                cropMode = Math.min(screenWidth, screenHeight);
                blendMode = Math.min(screenWidth, screenHeight);
            }
        }
    }

    private void showEditOptions(TextElement textElement) {
        if (needsRefresh) {
            animateMultipleFragment(false);
        }
        if (textureView != null) {
            textureView.hidePanel(200, true);
        }
        // The text panel opens only when none is already active and a selection exists. Setting
        // isActive blocks a second open until something clears it.
        if (!isActive && isSelectionActive) {
            editorOptions = textElement;
            closeFragment(true);
            brushView = new TextEditorFragment();
            setMenuController(brushView);
            isActive = true;
            activeFragment = brushView;
            showFragmentAnimated(activeFragment);
            brushView.restoreStyle(textElement.toStyle());
            syncLayerLayout();
        }
    }

    private void updateBottomButtons() {
        boolean hasActiveItem = false;

        if (editMode == EditorCallback.CropMode.Poster) {
            if (posterEditor != null) {
                hasActiveItem = posterEditor.hasSelectedLayer();
            }
        }

        // Only the check for the current mode can match, so at most one of these sets
        // hasActiveItem.
        if (editMode == EditorCallback.CropMode.Collage && adjustController != null) {
            hasActiveItem = adjustController.hasPendingChanges();
        }

        if (editMode == EditorCallback.CropMode.Free && freeEditor != null) {
            hasActiveItem = freeEditor.hasProcessingItem();
        }

        if (editMode == EditorCallback.CropMode.Splicing && splicingEditor != null) {
            hasActiveItem = splicingEditor.hasPendingItem();
        }

        if (isReady && bottomBar != null) {
            // This acts only on the transition where an editing panel was open and no item is
            // active. Clearing the flag makes it run once.
            if (isEditingPanel && !hasActiveItem) {
                isEditingPanel = false;
                if (bottomBar.getPanelState() == LayoutsFragment.StepHolder.STEPS.getMainState()) {
                    this.undoButton.setVisibility(View.GONE);
                    this.undoButton2.setVisibility(View.GONE);
                    updateSwitchVisibility();

                } else if (bottomBar.getPanelState() == LayoutsFragment.StepHolder.STEPS.getSubState()) {
                    needsRefresh = true;
                    this.undoButton.setVisibility(View.GONE);
                    this.undoButton2.setVisibility(View.GONE);
                    if (adjustMode) {
                        this.previewImage.setVisibility(View.VISIBLE);
                    } else {
                        this.previewImage.setVisibility(View.GONE);
                    }

                } else {
                    needsRefresh = true;
                    updateNavigationVisibility();

                }
                // needsRefresh is set in the sub and other states but never cleared here, so the
                // main state passes whatever value it last had.
                animateMultipleFragment(needsRefresh);

            }
        }
    }

    private void showFragmentAnimated(Fragment fragment) {
        editorView.setCanScale(false);
        // In Single mode, image gestures are turned off and reset while a panel is shown.
        if (editMode == EditorCallback.CropMode.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.reset();
        }
        // currentFragment is recorded even when the guard below skips the transaction.
        currentFragment = fragment;
        if (!fragment.l2() && !fragment.s2()) {
            // The container stays transparent until the bottom panel has fully slid away, so the
            // new fragment never shows over it.
            this.fragmentContainer.setAlpha(0.0f);
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.b(ViewIds.fragmentContainer, fragment);
            transaction.l();
            animateToolbar(false);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, this.bottomPanel.getHeight() * 1.0f);
            // The duration is 0.8 ms per pixel of panel height. Example: a 300 px panel takes 240
            // ms, then the container slides in over 400 ms.
            animator.setDuration((int) (this.bottomPanel.getHeight() * 0.8f));
            animator.addUpdateListener(animation -> {
                float value = (Float) animation.getAnimatedValue();
                bottomPanel.setTranslationY(value);
                // The exact comparison relies on the animator ending on its end value. If the
                // panel height changes mid-animation, the second slide never starts and the
                // container stays transparent.
                if (value == bottomPanel.getHeight() * 1.0f) {
                    fragmentContainer.setAlpha(1.0f);
                    fragmentContainer.setTranslationY(fragmentContainer.getHeight());
                    ValueAnimator slideIn = ValueAnimator.ofFloat(fragmentContainer.getHeight() * 1.0f, 0.0f);
                    slideIn.setDuration(400L);
                    slideIn.addUpdateListener(update ->
                            fragmentContainer.setTranslationY((Float) update.getAnimatedValue()));
                    slideIn.start();
                }
            });
            animator.start();
        }
    }

    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager manager = fragmentManager;
            if (manager != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setCustomAnimations(0, AnimationResources.slideOutBottom);
                transaction.q(fragment);
                transaction.j();
            }
        }
        EditorMenuFragment menuFragment = editorMenuFragment;
        // The menu is notified even when no fragment was passed.
        if (menuFragment != null) {
            menuFragment.onSubFragmentRemoved();
        }
    }

    private void showFragmentSlideUp(Fragment fragment) {
        editorView.setCanScale(false);
        currentFragment = fragment;
        // This has the same two-phase slide as showFragmentAnimated, but into the overlay
        // container. There is no guard against re-adding, and the duration is 1 ms per pixel.
        this.overlayContainer.setAlpha(0.0f);
        this.overlayContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.b(ViewIds.overlayContainer, fragment);
        transaction.j();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, (PhotoEditorActivity.this.bottomPanel.getHeight() * 1.0f));
        animator.setDuration((long) PhotoEditorActivity.this.bottomPanel.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                PhotoEditorActivity.this.bottomPanel.setTranslationY(value);
                if (value == PhotoEditorActivity.this.bottomPanel.getHeight() * 1.0f) {
                    PhotoEditorActivity.this.overlayContainer.setAlpha(1.0f);
                    PhotoEditorActivity.this.overlayContainer.setTranslationY(PhotoEditorActivity.this.overlayContainer.getHeight());
                    ValueAnimator animator = ValueAnimator.ofFloat(PhotoEditorActivity.this.overlayContainer.getHeight() * 1.0f, 0.0f);
                    animator.setDuration(400L);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            PhotoEditorActivity.this.overlayContainer.setTranslationY((Float) animation.getAnimatedValue());
                        }
                    });
                    animator.start();
                }
            }
        });
        animator.start();
        // Undo and preview controls are hidden for as long as the overlay is up.
        undoButton.setVisibility(View.GONE);
        undoButton2.setVisibility(View.GONE);
        previewImage.setVisibility(View.GONE);
    }

    private void initEditorType(String action, boolean isCollageIntent) {
        if (imageUris != null) {
            // The poster and splicing actions win regardless of image count and leave editModeName
            // unchanged. Otherwise one image means Single and 2 to 9 images mean Free or Collage.
            // Zero or more than 9 keeps the previous mode.
            if ("poster".equals(action)) {
                editMode = EditorCallback.CropMode.Poster;
                animateTransitions = false;
            } else if ("splicing".equals(action)) {
                editMode = EditorCallback.CropMode.Splicing;
                animateTransitions = false;
            } else if (imageUris.size() == 1) {
                editMode = EditorCallback.CropMode.Single;
                editModeName = "single";

            } else if (imageUris.size() > 1 && imageUris.size() <= 9) {
                animateTransitions = false;
                if ("free".equals(action)) {
                    editMode = EditorCallback.CropMode.Free;
                    editModeName = "free";
                } else {
                    editMode = EditorCallback.CropMode.Collage;
                    editModeName = "collage";
                }
            }
        }
        editorView.setTypeOfEditor(editMode);
        if (editMode == EditorCallback.CropMode.Poster && imageUris != null) {
            if (imageUris.size() == 1) {
                loadingAnimation.setVisibility(View.GONE);
            }
        } else if (editMode == EditorCallback.CropMode.Single) {
            loadingAnimation.setVisibility(View.GONE);
        }
        if (!isReady) {
            initBottomMenu();
        }
        // Collage intents read preferences through PrefsLoadTask; everything else reads the output
        // size through ImageSizeTask.
        if (isCollageIntent) {
            new PrefsLoadTask().execute(new String[0]);
        } else {
            new ImageSizeTask().execute(new String[0]);
        }
    }

    private void showTextInput() {
        // If the shared checks fail, nothing below runs, so no text layer is added.
        if (!BitmapLoader.validateInputs(this, editorKey, sourceTag, callerSource, intentAction, downloadTipContent, imageUris, jumpAppTipTitle, requestCode, editMode.toString(), requestedFormat, isCompareMode)) {
            return;
        }
        if (textureView != null) {
            textureView.hidePanel(200, true);
        }
        hasChanges2 = true;
        Layer info = layerManager.getCurrentLayer();
        if (info instanceof ImageLayer) {
            TextElement textElement = ((ImageLayer) info).getTextElement();
            if (textElement != null) {
                textElement.onStateChanged(16);
                textElement.refresh();
            }
        }
        titleText.setVisibility(View.GONE);
        colorIcon.setVisibility(View.VISIBLE);
        // Typed text is capped at 999 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(999)};
        inputEditText.setFilters(filters);
        inputEditText.setText("");

        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();

        inputMethodManager.showSoftInput(inputEditText, 0);

        SpannableStringBuilder spannableStringHint = new SpannableStringBuilder(getResources().getString(StringResIds.textHint));
        inputEditText.setHint(spannableStringHint);
        // The hint string is also used as the new layer's initial text.
        addTextLayer(spannableStringHint);

        if (editMode == EditorCallback.CropMode.Splicing) {
            // In Splicing mode the view scrolls so the editor's middle sits mid-screen. Example:
            // an editor 3000 px tall in a 1500 px view scrolls to 750.
            scrollView.setScrollY(editorView.getEditorHeight() / 2 - scrollView.getHeight() / 2);
        }
    }

    private void showDefaultFragment() {
        CategoryTuneFragment tuneFragment = new CategoryTuneFragment();
        activeFragment = tuneFragment;
        if (editMode == EditorCallback.CropMode.Poster) {
            currentFragment = activeFragment;
        }
        showFragmentAnimated(activeFragment);
        hidePreviewImage();
    }

    private void handleExit() {
        // Editors opened from a host app return there with the current theme. Otherwise the
        // editor's own exit runs.
        if (isFromHostApp) {
            BitmapLoader.backToHost(this, colorTheme);
        } else {
            exitEditor();
        }
    }
}
