package com.fenvaro.lib.photos.editor;

import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.brush.BrushController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.view.AdjustFragment;
import com.fenvaro.lib.photos.editor.view.BorderFragment;
import com.fenvaro.lib.photos.editor.view.BottomBarFragment;
import com.fenvaro.lib.photos.editor.view.BottomPanelFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.FreeOperateFragment;
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment2;
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;

import callback.BackgroundListener;
import app.editor.BrushHost;
import app.editor.EditorCallback;
import callback.ItemSetCallback;
import app.editor.LayerHost;
import app.editor.ProgressListener;
import callback.TabItemCallback;

import app.layer.EditState;
import app.layer.FreeBackgroundLayer;
import app.layer.FreeSplicingLayer;
import app.layer.LayerListener;
import app.layer.PosterLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;

import app.cutout.sticker.FreeItem;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TextElement;
import app.cutout.sticker.TransformView;

import background.BackgroundState;
import background.GradientInfo;

import items.ItemRef;
import items.ItemSet;
import picker.PickerLauncher;
import picker.PickerProvider;
import picker.PickerSource;
import app.shape.TabItem2;
import splicing.SplicingController;

import device.navigation.BitmapLoader;
import device.navigation.IdMap;

import color.ColorPickerCallback;
import color.ColorPickerView;

import java.util.ArrayList;

/**
 * Hosts the photo editor screen and receives callbacks from the splicing, layer, tab, item set and
 * background components. Most handlers check their target for null first, so callbacks that arrive
 * before a controller or fragment exists do nothing.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ColorPickerView.OnColorChangeListener, ColorPickerCallback, View.OnClickListener, View.OnLayoutChangeListener,
        BrushHost, LayerHost, ProgressListener, StickerLayer.OnStickerChangeListener, IndicatorListener, Toolbar.OnMenuItemClickListener {


    private ConstraintLayout mainLayout;
    private LinearLayout bottomBar2;
    private FrameLayout topContainer, bottomContainer2, adContainer;
    private BottomBarFragment bottomBarView;
    private AppCompatImageView previewImage, toolbarIcon;
    private Fragment activeFragment = null, currentFragment;
    private IdMap<TabItem2> collageResults;
    private PosterOperateFragment layoutFragment;
    private PosterRatioFragment adjustTool;
    private PosterOperateFragment2 layoutFragment2;
    private BorderFragment borderFragment;
    private CategoryFragment adapterFragment;
    private PosterCoverFragment posterCoverFragment;
    private CategoryOperateFragment adjustFragment;
    private TextEditorFragment brushView;
    private FreeOperateFragment colorPickerView;
    private FreeSplicingLayer freeEditor;
    private FreeBackgroundLayer doodleController;
    private PosterLayer posterEditor;
    private SplicingLayer splicingEditor;
    private AdjustFragment adjustFragment2;
    private IdMap<ItemSet> adjustList;
    private AppCompatTextView titleText, valueText;
    private EditState adjustController;
    EditorScrollView scrollView;
    EditorGestureFrameLayout gestureLayout;
    private TransformView activeLayer;
    private FreeItem cropSourceHolder;
    private StickerCallback currentEditCommand;
    private EditorCurvesView curvesView;
    private CropControllerView cropController;
    private ImageView afterImageView, previewImage2;
    private BottomPanelFragment bottomPanelView;
    private BrushController brushController;
    EditorView editorView;
    CropMode editMode = CropMode.None;
    private String currentStyle = "default";
    private int layoutPosition = 0, statusBarHeight;
    private boolean isAnimating = false, hasChanges = false, hasPendingEdit = false,
            isActive = false, hasTransparency = false, isLocked = false, canShowOverlay = true, canChangeMode = true,
            hasFocus = false, isReady = true, needsRefresh = false, isEditingPanel = false, hasModified = false;
    boolean isRestoring = false;
    private ArrayList<Uri> imageUris;

    /**
     * Brush events are forwarded only when brushController is set; otherwise they are dropped.
     */
    private SplicingController.SplicingCallback splicingCallback = new SplicingController.SplicingCallback() {
        @Override
        public void onPreviewDrag(float x, float y, boolean isVisible) {
            // The preview stays hidden until the first drag event and is hidden again only by
            // onPreviewHide.
            if (previewImage2.getVisibility() == View.GONE) {
                previewImage2.setVisibility(View.VISIBLE);
            }

            float offsetX, offsetY;

            // Converts the raw touch point into a translation from the centre of editorView, minus
            // the status bar and, when it has a height, the ad container. Example: x = 540,
            // editorView left 0 and width 1080, gestureLayout left 0 gives offsetX = 540 - 0 - 540
            // - 0 = 0. getWidth() / 2 and getHeight() / 2 are integer divisions, so a width of
            // 1081 also subtracts 540.
            if (adContainer.getHeight() == 0) {
                offsetX = x - editorView.getLeft() - editorView.getWidth() / 2 - gestureLayout.getLeft();
                offsetY = (y - editorView.getTop() - gestureLayout.getTop() - statusBarHeight) - editorView.getHeight() / 2;
            } else {
                offsetX = x - editorView.getLeft() - editorView.getWidth() / 2 - gestureLayout.getLeft();
                offsetY = (y - editorView.getTop() - gestureLayout.getTop() - statusBarHeight - adContainer.getHeight()) - editorView.getHeight() / 2;
            }

            previewImage2.setTranslationX(offsetX);
            previewImage2.setTranslationY(offsetY);
        }

        @Override
        public void onBrushSize(int size) {
            if (brushController != null) {
                brushController.setBrushSize(size);
            }
        }

        @Override
        public void onBrushActive(boolean isActive) {
            if (brushController != null) {
                brushController.setBrushActive(isActive);
            }
        }

        @Override
        public void onBrushColor(int color) {
            if (brushController != null) {
                brushController.setBrushColor(color);
            }
        }

        @Override
        public void onBrushClear() {
            if (brushController != null) {
                brushController.clearBrush();
            }
        }

        @Override
        public void onBrushErase(boolean erase) {
            if (brushController != null) {
                brushController.setBrushEraser(erase);
            }
        }

        @Override
        public void onPreviewHide() {
            previewImage2.setVisibility(View.GONE);
        }
    };


    private LayerListener cutoutListener = new LayerListener() {
        @Override
        public void onLayerReset() {
            // Closes the adjust panel and commits its edit state; does nothing unless both the
            // panel and adapterFragment exist.
            if (adjustFragment != null && adapterFragment != null) {
                showFragmentAnimated(adapterFragment);
                showFragment(adjustFragment);
                if (adjustController != null) {
                    adjustController.commit();
                }
                adjustFragment = null;
            }
        }

        @Override
        public void onLayerSelected(boolean isChanged, final StickerCallback callback) {
            // In Single mode, a callback in state 8 or a changed selection clears any running
            // gesture and blocks gesture operation until a later unchanged selection.
            if (editMode == CropMode.Single) {
                if ((callback != null && callback.getState() == 8) || isChanged) {
                    gestureLayout.clearGesture();
                    gestureLayout.setCanOperate(false);
                } else {
                    gestureLayout.setCanOperate(true);
                }
            }

            // Each open operate panel is closed when the selection changes and its field is set to
            // null so it is closed only once. The first two are kept while isRestoring; the adjust
            // and second poster panels are closed even then.
            if (layoutFragment != null && isChanged && adapterFragment != null && !isRestoring) {
                showFragmentAnimated(adapterFragment);
                showFragment(layoutFragment);
                if (posterEditor != null) {
                    posterEditor.resetSelection();
                }
                layoutFragment = null;
            }

            if (colorPickerView != null && isChanged && adapterFragment != null && !isRestoring) {
                showFragmentAnimated(adapterFragment);
                showFragment(colorPickerView);
                if (freeEditor != null) {
                    freeEditor.finishPendingItems();
                }
                colorPickerView = null;
            }

            if (adjustFragment != null && isChanged && adapterFragment != null) {
                showFragmentAnimated(adapterFragment);
                showFragment(adjustFragment);
                if (adjustController != null) {
                    adjustController.commit();
                }
                adjustFragment = null;
            }

            if (layoutFragment2 != null && isChanged && adapterFragment != null) {
                showFragmentAnimated(adapterFragment);
                showFragment(layoutFragment2);
                if (splicingEditor != null) {
                    splicingEditor.clearSelection();
                }
                layoutFragment2 = null;
            }

            if (editMode == CropMode.Free && callback instanceof TextElement && isActive) {
                isLocked = true;
            }

            handleLayerSelection(callback, isChanged);

            // Reopens the panels once after a selection, but only if a tap hid them (needsRefresh)
            // and the editing panel flag is still set.
            if (isEditingPanel && needsRefresh && isReady) {
                isEditingPanel = false;
                animateMultipleFragment(true);
            }
        }

        @Override
        public void onLayerTapped(boolean isDoubleTap, StickerCallback callback) {
            // Every tap clears activeLayer, so the next ACTION_UP in state 8 may bounce the same
            // layer again.
            activeLayer = null;
            // Taps that fail isClickAllowed(200) or come outside Free mode go to the final branch,
            // which finishes pending items only while no FreeOperateFragment is open.
            if (BitmapLoader.isClickAllowed(200) && editMode == CropMode.Free) {
                // isLocked, set when a text element is selected in Free mode while a text panel is
                // open, makes this tap only finish pending items and then returns.
                if (isLocked) {
                    isLocked = false;
                    if (freeEditor != null) {
                        freeEditor.finishPendingItems();
                    }
                    return;
                }
                // The cast requires the callback in Free mode to be a FreeItem or null; any other
                // type throws ClassCastException.
                cropSourceHolder = (FreeItem) callback;
                if (freeEditor != null) {
                    freeEditor.moveItemToEnd(cropSourceHolder);
                }
                if (needsRefresh) {
                    needsRefresh = false;
                    animateMultipleFragment(false);
                }
                if (!isRestoring && !hasTransparency) {
                    // A double tap opens a new FreeOperateFragment only if none is open; if one is
                    // open it is just recorded as currentFragment.
                    if (isDoubleTap) {
                        if (colorPickerView == null) {
                            if (adjustFragment2 != null) {
                                adjustFragment2.setPanelVisible(true);
                            }
                            releaseFragments();
                            if (adapterFragment != null) {
                                adapterFragment.resetSelection();
                            }
                            colorPickerView = new FreeOperateFragment();
                            showFragmentAnimated(colorPickerView);
                        } else {
                            currentFragment = colorPickerView;
                        }
                        previewImage.setVisibility(View.GONE);
                    } else if (colorPickerView != null) {
                        showFragment(colorPickerView);
                        colorPickerView = null;
                    }
                } else {
                    if (!isDoubleTap && colorPickerView != null) {
                        showFragment(colorPickerView);
                        colorPickerView = null;
                    }
                }
            } else if (freeEditor != null && colorPickerView == null) {
                freeEditor.finishPendingItems();
            }
        }

        @Override
        public void onLayerTouched(MotionEvent event, StickerCallback callback, boolean state) {
            // && binds tighter than ||, so any TextElement clears activeLayer whatever the mode or
            // state. The other branch needs Single mode, the same layer as activeLayer and a state
            // other than 8.
            if (callback != null && editMode == CropMode.Single && callback == activeLayer
                    && callback.getState() != 8 || callback instanceof TextElement) {
                activeLayer = null;
            }

            if (isActive && brushView != null) {
                hasFocus = true;
            }

            if (callback instanceof TransformView) {
                if (editMode == CropMode.Splicing) {
                    TransformView view = (TransformView) callback;
                    // Both inner branches turn scrolling on, so scrolling is turned off only when
                    // the outer condition fails.
                    if ((!view.isShowAngleGuide() && !view.rotateHandlePressed && !state && !view.isScrolling()) || (view.getState() != 8)) {
                        if ((!view.isShowAngleGuide() && !view.rotateHandlePressed && view.getState() == 8 && !state)) {
                            scrollView.setCanScroll(true);
                        } else {
                            scrollView.setCanScroll(true);
                        }
                    } else {
                        scrollView.setCanScroll(false);
                    }
                    // ACTION_UP always turns scrolling back on, even if this event turned it off
                    // just above.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scrollView.setCanScroll(true);
                    }
                    autoScrollOnDrag(event);
                }
            }

            if (callback != null && callback.getState() == 8) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The cast assumes every callback in state 8 is a TransformView; anything else
                    // throws ClassCastException.
                    TransformView view = (TransformView) callback;
                    // The bounce plays only for action type 1 or 2, on a layer that was not
                    // already active and is not scrolling, rotating or showing the angle guide. It
                    // is skipped once if a touch arrived while the text panel was open, and
                    // hasFocus is reset either way.
                    if ((view.getActionType() == 1 || view.getActionType() == 2)) {
                        if (view != activeLayer && !view.isScrolling() && !view.isShowAngleGuide() && !view.rotateHandlePressed) {
                            activeLayer = view;
                            if (!hasFocus) {
                                activeLayer.animateBounce(10, 11);
                            }
                            hasFocus = false;
                        }
                    }
                }
            }
        }

        @Override
        public void remove() {
            // Closes the text panel only while isActive is set; currentEditCommand is cleared in
            // every case.
            if (brushView != null && isActive) {
                isActive = false;
                showFragment(brushView);
                activeFragment = null;
                brushView = null;
            }
            currentEditCommand = null;
            // In Splicing mode a removed layer could leave scrolling turned off by onLayerTouched,
            // so it is turned back on here.
            if (editMode == CropMode.Splicing) {
                scrollView.setCanScroll(true);
            }
        }
    };

    private TabItemCallback tabItemCallback = new TabItemCallback() {
        @Override
        public void onItemSelected(TabItem2 item, int position) {
            // layoutPosition changes only when a controller exists to apply the item, so it keeps
            // the position that was last applied.
            if (adjustController != null) {
                layoutPosition = position;
                adjustController.applyTabItem(item);
            }
        }

        @Override
        public IdMap<TabItem2> getItems() {
            return collageResults;
        }
    };

    private ItemSetCallback itemSetCallback = new ItemSetCallback() {
        @Override
        public void onItemSelected(ItemSet itemSet, int position) {
            if (freeEditor != null) {
                layoutPosition = position;
                freeEditor.applyItemSet(itemSet);
            }
        }

        @Override
        public IdMap<ItemSet> getItems() {
            return adjustList;
        }
    };

    private BackgroundListener backgroundListener = new BackgroundListener() {
        @Override
        public void onImageSelected(String path, int index) {
            ItemRef item;
            if (doodleController != null) {
                doodleController.setColorMode(false);
                doodleController.setBlurMode(false);
                doodleController.setImagePath(path);
                doodleController.setImageIndex(index);
                item = doodleController.loadFromPath(path);
            } else {
                item = null;
            }
            // applyItem runs only when the loader returned an item; otherwise the background
            // settings stay changed with no item applied.
            if (item != null) {
                applyItem(item);
            }
        }

        @Override
        public void onPanelRequested() {
            // Both panel requests open the same fragment and mark the editor as modified.
            openFragment(adjustFragment2);
            hasModified = true;
        }

        @Override
        public void onGradientSelected(int color, int position, GradientInfo gradient) {
            if (doodleController != null) {
                doodleController.setColorMode(true);
                doodleController.setColor(color);
                doodleController.setGradient(true);
                doodleController.setPosition(position);
                doodleController.setGradientInfo(gradient);
            }
        }

        @Override
        public void onColorSelected(int color, int position) {
            if (doodleController != null) {
                doodleController.setColorMode(true);
                doodleController.setColor(color);
                doodleController.setGradient(false);
                doodleController.setPosition(position);
            }
        }

        @Override
        public void onStateRestored(BackgroundState state) {
            if (doodleController != null && state != null) {
                String path = state.getImagePath();
                doodleController.setColorMode(state.isColor());
                doodleController.setBlurMode(state.isBlur());
                doodleController.setBlurLevel(state.getBlurLevel());
                doodleController.setImagePath(path);
                doodleController.setPosition(state.getPosition());
                doodleController.setImageIndex(state.getImageIndex());
                ItemRef item = null;
                // A blur state with a null or empty path blurs the first picked image, so
                // imageUris must hold at least one entry or get(0) throws.
                if (state.isBlur()) {
                    if (!TextUtils.isEmpty(path)) {
                        item = doodleController.loadFromPath(path);
                    } else {
                        item = doodleController.loadFromUri(imageUris.get(0));
                    }
                } else if (state.isColor()) {
                    doodleController.setColor(state.getColor());
                } else {
                    doodleController.setImageIndex(state.getImageIndex());
                    item = doodleController.loadFromPath(path);
                }
                if (item != null) {
                    applyItem(item);
                }
            }
        }

        @Override
        public void onMorePanelRequested() {
            openFragment(adjustFragment2);
            hasModified = true;
        }

        @Override
        public void onBlurChanged(int level) {
            if (doodleController != null) {
                String path = doodleController.getImagePath();
                doodleController.setColorMode(false);
                doodleController.setBlurMode(true);
                doodleController.setBlurLevel(level);
                ItemRef item;
                // Blur with no stored image path falls back to the first picked image, with the
                // same need for a non-empty imageUris.
                if (TextUtils.isEmpty(path)) {
                    item = doodleController.loadFromUri(imageUris.get(0));
                } else {
                    item = doodleController.loadFromPath(doodleController.getImagePath());
                }
                if (item != null) {
                    applyItem(item);
                }
            }
        }

        @Override
        public void onPickImage() {
            // Picking does nothing when no picker source or launcher is available.
            PickerSource source = PickerProvider.get();
            if (source != null) {
                PickerLauncher launcher = source.getLauncher();
                if (launcher != null) {
                    launcher.launch(PhotoEditorActivity.this, null, 7, 1);
                }
            }
        }

        @Override
        public void onDismiss() {}
    };


}
