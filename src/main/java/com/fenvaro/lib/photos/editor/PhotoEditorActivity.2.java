package com.fenvaro.lib.photos.editor;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.AnimationResources;
import app.resources.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorBarListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.view.AdjustPanelFragment;
import com.fenvaro.lib.photos.editor.view.BackgroundFragment;
import com.fenvaro.lib.photos.editor.view.BorderFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.view.FreeBackgroundFragment;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment;
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment;
import com.fenvaro.lib.photos.editor.view.PreviewSize;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import app.editor.EditorCallback;
import callbacks.EditorEventListener;
import app.editor.LayerHost;
import app.editor.BrushHost;
import app.editor.ProgressListener;
import editor.ColorItem;
import panels.ItemPanel;
import panels.PanelCallback;
import ads.AdHelper;
import items.ItemSet;
import java.util.ArrayList;
import app.layer.BackgroundLayer;
import app.layer.EditState;
import app.layer.FreeBackgroundLayer;
import app.layer.SingleImageLayer;
import app.layer.StickerLayer;
import device.navigation.BitmapLoader;
import device.navigation.IdMap;

/**
 * The core standalone activity for the photo editor.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ItemPanel.OnPanelListener, PanelCallback, View.OnClickListener, View.OnLayoutChangeListener, BrushHost, LayerHost, ProgressListener, StickerLayer.StickerListener, IndicatorBarListener, Toolbar.OnMenuItemClickListener {

    private CollageLayoutFragment collageLayoutFragment;
    private AdjustPanelFragment adjustPanelFragment;
    private FreeBackgroundFragment freeBackgroundFragment;
    private LottieAnimationView ivLoadingView;
    private LayoutsFragment editingViewFragment;
    private PosterCoverFragment posterCoverFragment;
    private AdHelper mAdHelper;
    private SplicingCategoryFragment splicingCategoryFragment;
    private ArrayList<Uri> uriList;
    private Fragment previousPage;
    private String fromTag;
    private FrameLayout flEditors;
    private String toTag;
    private BackgroundLayer backgroundLayer;
    private String uri;
    private FragmentManager manager;
    private String textTitleTipStr;
    private String action;
    private String intentAction;
    private IdMap<ItemSet> resolutions;
    private FreeBackgroundLayer freeBgView;
    private String selectPath;
    ImageButton redoImgBtn;
    ImageButton undoImgBtn;
    private AppCompatImageView previewView;
    private EditorCurvesView curvesView;
    private CropControllerView cropControllerView;
    private EditState backgroundSetting;
    private SingleImageLayer cutoutView;
    private ImageView ivIcon;
    private AppCompatTextView tvTitle;
    private IndicatorSeekBar seekBar;
    private Handler handler;
    private LinearLayout layoutContainer;
    EditorScrollView scrollViews;
    private ConstraintLayout mainLayout;
    private CategoryFragment categoryFragment;
    private PosterRatioFragment adjustFragment;
    private BorderFragment borderFragment;
    private boolean isCurrentPosterPage = false;
    private Fragment currentPage = null;
    EditorCallback.CropMode cropMode = EditorCallback.CropMode.None;
    private String styleName = "default";
    private String currentEditorName = "photoEditor";
    private int requestCode = -1;
    private boolean immersiveStatusBar = false;
    private int pageIndex = 0;
    private int currentLayoutSelectPosition = 0;
    private int blendListPosition = 0;
    private boolean isCopyright = false;
    private boolean isPreview = false;
    private boolean isPendingVisibility = false;
    private boolean actionLocked = false;
    private boolean isTransparency = false;
    private boolean canShowAd = false;
    private boolean isSaveSingle = true;
    private boolean isDomestic = false;
    private boolean shouldQuitToMain = false;
    private boolean isAdEnabled = false;
    private boolean isFragmentManagerOpen = false;

    /**
     * Routes editor events to this activity. Most page handlers either create a page or close the
     * one already shown.
     */
    private EditorEventListener eventHandler = new EditorEventListener() {

        @Override
        public void onExitAdReady(boolean isLoadSuccess) {
            // The loading view is hidden whether or not the exit ad loaded; only canShowAd records
            // the outcome.
            canShowAd = isLoadSuccess;
            ivLoadingView.setVisibility(View.GONE);
        }

        @Override
        public void onShareRequested() {
            if (isAdEnabled) {
                // With ads enabled, sharing needs both the helper and a cutout layer. If either is
                // null, nothing is shared.
                if (mAdHelper != null && cutoutView != null) {
                    mAdHelper.share(PhotoEditorActivity.this, cutoutView.getCurrentImage(), styleName);
                }
            } else {
                shareImage();
            }
        }

        @Override
        public void onCollageSelected() {
            FragmentTransaction transaction = manager.beginTransaction();
            // A non-null field marks the page as shown. This branch plays only an exit animation
            // and clears the field, so the next call builds the page afresh.
            if (collageLayoutFragment != null) {
                transaction.setCustomAnimations(0, AnimationResources.exit);
                transaction.q(collageLayoutFragment);
                collageLayoutFragment = null;
            } else {
                collageLayoutFragment = new CollageLayoutFragment();
                currentPage = collageLayoutFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", currentLayoutSelectPosition);
                collageLayoutFragment.N3(bundle);
                transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                transaction.s(ViewIds.fragmentContainer, collageLayoutFragment, "CollageLayoutPageFragment");
            }
            transaction.j();
            updateButtonsVisibility(currentPage);
        }

        @Override
        public void onLayoutsToggle(boolean show) {
            // Cleared on every call, before either branch runs.
            isCopyright = false;
            if (editingViewFragment != null) {
                undoImgBtn.setVisibility(View.GONE);
                redoImgBtn.setVisibility(View.GONE);
                // Tapping the panel that is already showing flips the open state. Any other panel
                // forces the state open and switches to this one.
                if (editingViewFragment.getPanelState() == LayoutsFragment.Panel.IDS.collageStep()) {
                    isFragmentManagerOpen = !isFragmentManagerOpen;
                    if (!isFragmentManagerOpen) {
                        isCopyright = false;
                        previewView.setVisibility(View.GONE);
                        // Closing passes 200 and false, while every opening path in this listener
                        // passes 500 and true.
                        editingViewFragment.watermarkChange(200, false);
                    } else {
                        updateSwitchVisibility();
                        editingViewFragment.watermarkChange(500, true);
                    }

                } else {
                    updateSwitchVisibility();

                    if (!isFragmentManagerOpen) {
                        isFragmentManagerOpen = true;
                        editingViewFragment.watermarkChange(500, true);
                    }
                    if (editingViewFragment != null) {
                        editingViewFragment.switchPanel(LayoutsFragment.Panel.IDS.collageStep());
                    }
                }

                // Each toggle handler passes its own fixed index: 0 here, 1 for beauty, 2 for the
                // poster panel and 3 for more. Keep these distinct when adding handlers.
                categoryFragment.updateSelection(0, isFragmentManagerOpen);
            } else {
                // Without an editing fragment, the layouts page is shown instead, but only once
                // both the manager and the category fragment exist.
                if (manager != null && categoryFragment != null) {
                    showLayoutsFragment();
                }
            }
        }

        @Override
        public void onSplicingSelected(boolean isOpened) {
            // While an action is locked, retry the check a little later
            if (actionLocked && handler != null) {
                // Dropping any queued message 5 first leaves at most one retry pending, fired 500
                // ms after the latest attempt. The poster handler uses the same message, so a
                // splicing attempt and a poster attempt within that window replace each other.
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 500L);
            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                if (splicingCategoryFragment != null) {
                    if (isOpened) {
                        splicingCategoryFragment.togglePanel(200);
                        // The toolbar is shown after the panel toggles but hidden before the panel
                        // hides.
                        updateToolbarVisibility(true);
                    } else {
                        updateToolbarVisibility(false);
                        splicingCategoryFragment.hidePanel(200, true);
                    }
                } else {
                    updateToolbarVisibility(true);
                    splicingCategoryFragment = new SplicingCategoryFragment();
                    currentPage = splicingCategoryFragment;
                    // The container background is made transparent only when the page is first
                    // created, not on later toggles.
                    flEditors.setBackgroundColor(Color.TRANSPARENT);
                    Bundle bundle = new Bundle();
                    bundle.putInt("layoutSelectPosition", currentLayoutSelectPosition);
                    if (uriList != null) {
                        // Without a uri list this key is left out entirely rather than set to
                        // zero.
                        bundle.putInt("splicingImageSize", uriList.size());
                    }
                    bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                    splicingCategoryFragment.N3(bundle);
                    transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                    transaction.r(ViewIds.fragmentContainer, splicingCategoryFragment);
                }
                transaction.j();
            }
        }

        @Override
        public void onBeautyToggle() {
            if (editingViewFragment != null) {
                if (editingViewFragment.getPanelState() == LayoutsFragment.Panel.IDS.splicingStep()) {
                    isFragmentManagerOpen = !isFragmentManagerOpen;
                    animateMultipleFragment(isFragmentManagerOpen);
                    if (!isFragmentManagerOpen) {
                        isCopyright = false;
                        undoImgBtn.setVisibility(View.GONE);
                        redoImgBtn.setVisibility(View.GONE);
                        previewView.setVisibility(View.GONE);
                    } else {
                        updateNavigationVisibility();
                    }
                } else {
                    updateNavigationVisibility();
                    // Message 10 is queued 200 ms out and earlier copies are not removed first, so
                    // quick repeated taps can queue it more than once.
                    handler.sendEmptyMessageDelayed(10, 200L);

                    if (!isFragmentManagerOpen) {
                        isFragmentManagerOpen = true;
                        editingViewFragment.watermarkChange(500, true);
                    }
                }
                categoryFragment.updateSelection(1, isFragmentManagerOpen);
                // Runs on both branches, including right after the same panel has just been
                // closed.
                editingViewFragment.switchPanel(LayoutsFragment.Panel.IDS.splicingStep());
            }
        }

        @Override
        public void onExportRequested() {
            if (mAdHelper != null) {
                mAdHelper.showInterstitial(PhotoEditorActivity.this, null, 1, 1);
            }
        }

        @Override
        public void onSaveRequested() {
            // When canSave returns false, the save stops here and this method does nothing else.
            if (!BitmapLoader.canSave(PhotoEditorActivity.this, currentEditorName, fromTag, toTag, uri, textTitleTipStr, uriList, intentAction, requestCode, cropMode.toString(), action, isTransparency)) {
                return;
            }
            openEditorFragment(null);
        }

        @Override
        public void onAdjustSelected() {
            // A fresh page is built on every call, with no toggle as with the collage or border
            // pages. Arguments are attached only when a free background layer exists.
            freeBackgroundFragment = new FreeBackgroundFragment();
            currentPage = freeBackgroundFragment;
            if (freeBgView != null) {
                Bundle bundle = new Bundle();
                // Key names differ from the getters: freeBgPosition carries the image alpha and
                // freeColorPosition the layer mode. Readers of these keys depend on this pairing.
                bundle.putInt("freeBgPosition", freeBgView.getImageAlpha());
                bundle.putInt("freeColorPosition", freeBgView.getLayerMode());
                bundle.putString("freePath", freeBgView.getUri());
                bundle.putBoolean("isShowColor", freeBgView.isShowColor());
                bundle.putBoolean("isCustomImage", freeBgView.isCustomImage());
                bundle.putInt("layoutSelectPosition", currentLayoutSelectPosition);
                bundle.putInt("freeRadius", freeBgView.getRadius());
                bundle.putBoolean("isCustomColor", freeBgView.isCustomColor());
                bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                ColorItem blendMode = freeBgView.getBlendMode();
                // Position and hue are sent only when the layer has a blend mode; otherwise these
                // keys are absent.
                if (blendMode != null) {
                    bundle.putFloat("moveX", blendMode.getMoveX());
                    bundle.putFloat("moveY", blendMode.getMoveY());
                    bundle.putFloat("hue", blendMode.getHue());
                }
                freeBackgroundFragment.N3(bundle);
            }
            setStateHolder(freeBackgroundFragment);
            showFragmentSlideUp(freeBackgroundFragment);
        }

        @Override
        public void onMoreSelected() {
            if (editingViewFragment != null) {
                undoImgBtn.setVisibility(View.GONE);
                redoImgBtn.setVisibility(View.GONE);
                if (editingViewFragment.getPanelState() == LayoutsFragment.Panel.IDS.overlayStep()) {
                    isFragmentManagerOpen = !isFragmentManagerOpen;
                    animateMultipleFragment(isFragmentManagerOpen);
                    if (!isFragmentManagerOpen) {
                        isCopyright = false;
                    } else {
                        updateSwitchVisibility();
                    }

                } else {
                    if (!isFragmentManagerOpen) {
                        isFragmentManagerOpen = true;
                        editingViewFragment.watermarkChange(500, true);
                    }
                    updateSwitchVisibility();
                }

                categoryFragment.updateSelection(3, isFragmentManagerOpen);
                editingViewFragment.switchPanel(LayoutsFragment.Panel.IDS.overlayStep());
            }
        }

        @Override
        public void onPreviewSizeSelected() {
            // A new preview page is built on every call, with no toggle.
            PreviewSize previewSize = new PreviewSize();
            currentPage = previewSize;
            showFragmentAnimated(previewSize);
        }

        @Override
        public void onQuitRequested() {
            shouldQuitToMain = true;
            saveImage(false);
        }

        @Override
        public void onBorderSelected() {
            FragmentTransaction transaction = manager.beginTransaction();
            if (borderFragment != null) {
                transaction.setCustomAnimations(0, AnimationResources.exit);
                transaction.q(borderFragment);
                borderFragment = null;
            } else {
                borderFragment = new BorderFragment();
                currentPage = borderFragment;
                // Border values are passed only when edit state exists; otherwise the page starts
                // without arguments.
                if (backgroundSetting != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("outerBorderWidth", backgroundSetting.getOuterBorderWidth());
                    bundle.putInt("innerBorderWidth", backgroundSetting.getInnerBorderWidth());
                    bundle.putInt("filletBorderWidth", backgroundSetting.getFilletBorderWidth());
                    bundle.putBoolean("isRegular", backgroundSetting.isRegular());
                    borderFragment.N3(bundle);
                }
                transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                transaction.s(ViewIds.fragmentContainer, borderFragment, "BorderPageFragment");
            }
            transaction.j();
            updateButtonsVisibility(currentPage);
        }

        @Override
        public void onPanelSelected() {
            FragmentTransaction transaction = manager.beginTransaction();
            if (adjustPanelFragment != null) {
                transaction.setCustomAnimations(0, AnimationResources.exit);
                transaction.q(adjustPanelFragment);
                adjustPanelFragment = null;
            } else {
                adjustPanelFragment = new AdjustPanelFragment();
                currentPage = adjustPanelFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", currentLayoutSelectPosition);
                adjustPanelFragment.N3(bundle);
                transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                transaction.r(ViewIds.fragmentContainer, adjustPanelFragment);
            }
            transaction.j();
        }

        @Override
        public void onRatioSelected() {
            FragmentTransaction transaction = manager.beginTransaction();
            if (adjustFragment != null) {
                transaction.setCustomAnimations(0, AnimationResources.exit);
                transaction.q(adjustFragment);
                adjustFragment = null;
                // Closing the ratio page clears both page references, so the call after the commit
                // receives null.
                currentPage = null;
                previousPage = null;
            } else {
                adjustFragment = new PosterRatioFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("radioSelectPosition", blendListPosition);
                adjustFragment.N3(bundle);
                currentPage = adjustFragment;
                transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                transaction.s(ViewIds.fragmentContainer, adjustFragment, "CategoryRatioFragment");
            }
            transaction.j();
            updateButtonsVisibility(currentPage);
        }

        @Override
        public void onBackgroundSelected() {
            // Closes the collage page and the border page before the background page opens.
            if (collageLayoutFragment != null) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.q(collageLayoutFragment);
                transaction.j();
            }
            removeFragment(borderFragment);
            // Read before the preview is hidden at the end of this method; reading it afterwards
            // would always record false.
            isPendingVisibility = previewView.getVisibility() == View.VISIBLE;
            BackgroundFragment backgroundFragment = new BackgroundFragment();
            if (backgroundLayer != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("blurRadius", backgroundLayer.getBlurRadius());
                bundle.putBoolean("isCustomImage", backgroundLayer.isCustomImage());
                bundle.putInt("selectPosition", backgroundLayer.getImageIndex());
                bundle.putBoolean("isShowColor", backgroundLayer.isShowColor());
                bundle.putInt("pageSelectPosition", backgroundLayer.getPathIndex());
                // As with the free background, keys and getters differ here: colorPosition holds
                // the scale mode and isCustomColor holds isPending().
                bundle.putInt("colorPosition", backgroundLayer.getScaleMode());
                bundle.putInt("selectColor", backgroundLayer.getColor());
                bundle.putBoolean("isCustomColor", backgroundLayer.isPending());
                if (backgroundLayer.getListener() != null) {
                    ColorItem colorItem = backgroundLayer.getListener();
                    bundle.putFloat("moveX", colorItem.getMoveX());
                    bundle.putFloat("moveY", colorItem.getMoveY());
                    bundle.putFloat("hue", colorItem.getHue());
                }
                backgroundFragment.N3(bundle);
            }
            setStateHolder(backgroundFragment);
            currentPage = backgroundFragment;
            showFragmentAnimated(backgroundFragment);
            previewView.setVisibility(View.GONE);
        }

        @Override
        public void onPosterSelected(boolean isFromCategory) {
            // While an action is locked, retry the check a little later
            if (actionLocked && handler != null) {
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, 500L);
            } else {
                FragmentTransaction transaction = manager.beginTransaction();
                if (posterCoverFragment != null) {
                    // Unlike splicing, a call that does not come from the category shows the panel
                    // rather than hiding it.
                    if (isFromCategory) {
                        posterCoverFragment.togglePanel(200);
                        updateToolbarVisibility(true);
                    } else {
                        updateToolbarVisibility(false);
                        posterCoverFragment.showPanel(200, true);
                    }
                } else {
                    updateToolbarVisibility(true);
                    posterCoverFragment = new PosterCoverFragment();
                    currentPage = posterCoverFragment;
                    flEditors.setBackgroundColor(Color.TRANSPARENT);
                    Bundle bundle = new Bundle();
                    bundle.putString("key_select_path", selectPath);
                    bundle.putInt("layoutSelectPosition", currentLayoutSelectPosition);
                    if (uriList != null) {
                        bundle.putInt("posterImageSize", uriList.size());
                    }
                    bundle.putBoolean("key_is_domestic", isDomestic);
                    // Only the first poster page ever created gets true here. The flag is cleared
                    // on the next line, so every later creation passes false.
                    bundle.putBoolean("layoutInitLoad", isSaveSingle);
                    bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                    isSaveSingle = false;
                    posterCoverFragment.N3(bundle);
                    transaction.setCustomAnimations(AnimationResources.enter, AnimationResources.exit);
                    transaction.r(ViewIds.fragmentContainer, posterCoverFragment);
                }
                transaction.j();
            }
        }

        @Override
        public void onPosterPanelSelected() {
            if (editingViewFragment != null) {
                if (editingViewFragment.getPanelState() == LayoutsFragment.Panel.IDS.layoutStep()) {
                    isFragmentManagerOpen = !isFragmentManagerOpen;
                    animateMultipleFragment(isFragmentManagerOpen);
                    if (!isFragmentManagerOpen) {
                        isCopyright = false;
                        undoImgBtn.setVisibility(View.GONE);
                        redoImgBtn.setVisibility(View.GONE);
                        previewView.setVisibility(View.GONE);
                    } else {
                        updateNavigationVisibility();
                    }

                } else {
                    updateNavigationVisibility();
                    handler.sendEmptyMessageDelayed(10, 200L);

                    if (!isFragmentManagerOpen) {
                        isFragmentManagerOpen = true;
                        editingViewFragment.watermarkChange(500, true);
                    }
                }

                categoryFragment.updateSelection(2, isFragmentManagerOpen);
                editingViewFragment.switchPanel(LayoutsFragment.Panel.IDS.layoutStep());
            }
        }

        @Override
        public void onActionLockChanged(boolean locked) {
            // Read by the splicing and poster handlers, which defer while it is true, and by
            // isActionLocked.
            actionLocked = locked;
        }

        @Override
        public void onBlankSelected() {
            showBlankFragment();
        }

        @Override
        public void onEditSelected() {
            showEditFragment();
        }

        @Override
        public void onCropSelected() {
            showCropFragment();
        }

        @Override
        public void onViewSelected() {
            showViewFragment();
        }

        @Override
        public void onSecondaryEditSelected() {
            showSecondaryEditFragment();
        }

        @Override
        public void onDefaultSelected() {
            showDefaultFragment();
        }

        @Override
        public void onBrushSelected() {
            showBrushFragment();
        }

        @Override
        public boolean isActionLocked() {
            return actionLocked;
        }

        @Override
        public void onFocusSelected() {
            showFocusFragment();
        }

        @Override
        public void onTextSelected() {
            showTextInput();
        }

        @Override
        public void onMainEditSelected() {
            showMainEditFragment();
        }

        @Override
        public void onStickerSelected() {
            showStickerFragment();
        }

        @Override
        public void onFilterSelected() {
            showFilterFragment();
        }
    };
}
