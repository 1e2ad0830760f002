package com.fenvaro.lib.photos.editor;

import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.c0_2;

import app.resources.AnimationResources;
import app.resources.ColorRes;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorBarListener;
import com.fenvaro.lib.photos.editor.view.BottomPanelFragment;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.PosterCoverFragment;
import com.fenvaro.lib.photos.editor.view.PosterOperateFragment;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;

import app.adapter.ItemListener;
import app.adapter.ToolAdapter;

import app.editor.BrushHost;
import app.editor.DrawListener;
import app.editor.EditorCallback;
import app.editor.FilterHost;
import app.editor.LayerHost;
import app.editor.OpacityControl;
import app.editor.PhotoHost;
import app.editor.StickerHost;
import app.editor.TouchListener;

import app.layer.AdjustController;
import app.layer.EditLayer;
import app.layer.PhotoFrameEngine;
import app.layer.PosterLayer;
import app.layer.SplicingLayer;
import app.layer.TextLayer;

import app.cutout.sticker.CutoutItem;
import app.cutout.sticker.PosterItem;
import app.cutout.sticker.TransformView;

import app.poster.PosterLayout;
import app.poster.PosterText;

import device.navigation.IdMap;

import editor.history.LayerStack;
import editor.request.Request;
import editor.splicing.SplicingLayout;

import java.util.ArrayList;

/**
 * 图片编辑主界面
 */
public class PhotoEditorActivity extends AppCompatActivity implements
        EditorCallback, ToolAdapter.OnToolClickListener, ItemListener,
        View.OnClickListener, View.OnLayoutChangeListener, PhotoHost, LayerHost, BrushHost, EditLayer.Callback,
        IndicatorBarListener, Toolbar.f_2 {
    private IdMap<SplicingLayout> historyList;
    private IdMap<PosterLayout> filterSource;

    private LottieAnimationView loadingAnimation;

    private ImageView compareImage;
    private AppCompatImageView previewImage;

    private PosterOperateFragment layoutFragment;
    private Fragment currentFragment;
    private CategoryFragment adapterFragment;
    private PosterCoverFragment cropView;
    private ShapeView shapeView;

    private CategoryOperateFragment adjustFragment;
    private SplicingCategoryFragment textureView;
    private BottomPanelFragment bottomPanel2;
    private FragmentManager fragmentManager;

    private TextEditorFragment textEditor;

    private ArrayList<Uri> imageUris;
    EditorView editorView;
    private FrameLayout contentLayout;
    private FrameLayout bottomLayout;
    private CropControllerView cropControllerView;
    private LinearLayout toolLayout;

    private TransformView clickCutoutItem;

    private PosterLayer posterEditor;
    private SplicingLayer splicingEditor;
    private PhotoFrameEngine photoFrameEngine;
    private AdjustController adjustController;

    private CutoutItem cutoutSource;
    private PosterText currentTextItem;
    private PosterItem backgroundSource2;
    private String selectPath;
    private int selectedIndex;

    private float aspectRatio;
    private float lastZoomLevel = 0.0F;

    private boolean isCropMode = false;
    private boolean isAnimating = false;
    private boolean hasChanges = false;
    private int layoutPosition = 0;
    private int pendingCount = 0;
    private boolean isColorMode = false;

    boolean isRestoring = false;
    private boolean isActive = false;
    private boolean hasTransparency = false;
    private boolean actionLocked = false;

    private Handler handler;

    private AppCompatImageView toolbarIcon;
    private AppCompatTextView titleText;
    private AppCompatTextView valueText;

    private OpacityControl editCallback;

    private int statusBarHeight;

    private ProcessingService processingService;
    private boolean canShowOverlay = true;
    private boolean needsRefresh = false;
    private boolean isEditingPanel = false;
    //文字操作模块
    private InputMethodManager inputMethodManager;
    private ConstraintLayout textPanel;
    private EditText inputEditText;
    private AppCompatImageView colorIcon;

    /**
     * Callback for the poster cover panel. It supplies the poster layouts from filterSource and
     * applies the one the user picks.
     */
    private StickerHost filterCallback = new StickerHost() {
        @Override
        public void setVisible(boolean visibility) {
            // Whatever the argument, this takes the cover panel away with the exit animation.
            // cropView is cleared before the commit, so later callbacks see no open panel. Nothing
            // is built when no panel is open.
            c0_2 transaction = fragmentManager.o();
            if (transaction != null && cropView != null) {
                transaction.t(0, AnimationResources.EXIT_ANIMATION);
                transaction.q(cropView);
                cropView = null;
                transaction.j();
            }
        }

        @Override
        public void clearStickers() {
            if (cropView != null) {
                // While actionLocked is set, requests to collapse or expand the panel are dropped,
                // not queued.
                if (!actionLocked) {
                    cropView.togglePanel(500);
                }
            }
        }

        @Override
        public void addSticker(PosterLayout layout, String path, int index) {
            if (null != posterEditor) {
                layoutPosition = index;
                selectPath = path;
                // The ratio uses float division, so the height must be nonzero. A 1080x1920 layout
                // gives 0.5625.
                int w = layout.getWidth();
                int h = layout.getHeight();
                if (null != editorView) {
                    editorView.setRadio(w * 1.0f / h);
                }
                // The layout goes to the poster editor before the sticker layer is built from the
                // same path and size.
                posterEditor.setLayout(layout);
                addStickerLayer(path, w, h, layout);
            }
        }

        @Override
        public IdMap<PosterLayout> getStickers() {
            return filterSource;
        }
    };
    private TextLayer.TextListener textCallback = new TextLayer.TextListener() {
        @Override
        public void onTextSelected(PosterText item) {
            // Only one bottom panel is shown at a time, so the cover panel closes and its
            // selection clears before text input opens.
            if (cropView != null) {
                removeFragment2(cropView);
                cropView = null;
                adapterFragment.resetSelection();
            }
            currentTextItem = item;
            int maxLength = item.getTextLength();
            String content = item.getContent();
            // The counter reads used/max, for example "0/20" for a 20-character limit.
            titleText.setText("0/" + maxLength);
            // The length filter also applies to setText below. Content longer than the limit is
            // cut to maxLength, which is why the cursor position is clamped to it.
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            textPanel.setAlpha(1);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            colorIcon.setVisibility(View.GONE);
            inputEditText.setText("" + content);
            inputEditText.setHint(content);
            inputEditText.setMaxLines(1); // 确保只有一行
            inputEditText.setSingleLine(true);
            // With 25 characters of content and a limit of 20, the field holds 20 characters and
            // the cursor goes to 20. The catch keeps a bad position from stopping the panel from
            // opening.
            try {
                if (content.length() <= maxLength) {
                    inputEditText.setSelection(content.length()); // 尝试将光标放在文本末尾
                } else {
                    inputEditText.setSelection(maxLength);
                }
            } catch (Exception e) {
                //do nothing
            }
            int contentType = item.getContentType();
            if (contentType == 2) {
                inputEditText.setInputType(0x00000004);
            } else if (contentType == 3) {
                inputEditText.setInputType(0x00000010);
            } else {
                // A value of 1 is the plain text input class in Android's InputType.
                inputEditText.setInputType(1);
            }
            // The field must be focusable and focused before showSoftInput, or the keyboard does
            // not appear.
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
            // Closing the poster item panel also clears the poster selection. Nulling the field
            // makes the next selection build a new panel.
            if (null != layoutFragment) {
                showFragment(layoutFragment);
                if (null != posterEditor) {
                    posterEditor.resetSelection();
                }
                layoutFragment = null;
            }
        }

        @Override
        public void onDismiss() {
            PosterOperateFragment fragment = layoutFragment;
        }
    };

    /**
     * Callback for the splicing layout panel. It supplies the layouts from historyList and applies
     * the one the user picks.
     */
    private FilterHost stickerCallback = new FilterHost() {
        @Override
        public void setVisible(boolean visibility) {
            c0_2 transaction = fragmentManager.o();
            if (transaction != null && textureView != null) {
                transaction.t(0, AnimationResources.EXIT_ANIMATION);
                transaction.q(textureView);
                textureView = null;
                transaction.j();
            }
        }

        @Override
        public void clearFilters() {
            // While locked, the request is retried by message 5 after 500 ms. Earlier pending
            // messages are removed first, so repeated calls leave only one retry.
            if (actionLocked) {
                if (null != handler) {
                    handler.removeMessages(5);
                    handler.sendEmptyMessageDelayed(5, 500);
                }
                return;
            }
            if (textureView != null) {
                if (!actionLocked) {
                    textureView.togglePanel(500);
                }
            }
        }

        @Override
        public void addFilter(SplicingLayout layout, String path, int index, boolean rotate) {
            // A layout pick is ignored when there is no splicing editor or when it reports
            // changes.
            if (null != splicingEditor && !splicingEditor.isChanged()) {
                applyImageItem(layout, path, index, rotate);
            }
        }

        @Override
        public IdMap<SplicingLayout> getFilters() {
            return historyList;
        }
    };

    /**
     * 照片回调操作
     */
    private TouchListener photoCallback = new TouchListener() {

        // On each touch, a ShapeView is built for the selected cutout, at most one at a time. It
        // is skipped in crop mode.
        @Override
        public void onTouch(MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            isAnimating = true;
            if (null != cutoutSource && null == shapeView && !isCropMode) {
                RectF rectF = cutoutSource.getBounds();
                if (null != editorView) {
                    // bottom is the touch distance above the item's lower edge. With a 400-high
                    // item, a touch 100 above the edge adds 100, and a touch 300 above adds 300 -
                    // 200 = 100.
                    float bottom = rectF.bottom - event.getY();
                    if (bottom > rectF.height() / 2) {
                        lastZoomLevel = editorView.getTop() + statusBarHeight + bottom - rectF.height() / 2;
                    } else {
                        lastZoomLevel = editorView.getTop() + statusBarHeight + bottom;
                    }
                    // rawY - getY is the view's screen offset. With raw 900 and local 500, a
                    // bounds top of 100 and a height of 200 give a center of 400 + 100 + 100 =
                    // 600.
                    float centerY = y - event.getY() + rectF.top + rectF.height() / 2;
                    float centerX = x - event.getX() + rectF.left + rectF.width() / 2;
                    shapeView = new ShapeView(PhotoEditorActivity.this, rectF, centerX, centerY, statusBarHeight, 1.0F);
                    shapeView.setBitmap(cutoutSource.getSource().getBitmap());
                    shapeView.prepare();
                    shapeView.show();
                }
            }
        }

        @Override
        public void onItemSelected(CutoutItem item, boolean show) {
            clickCutoutItem = null;
            cutoutSource = item;
            loadingAnimation.setVisibility(View.GONE);
            item.setBorderColor(getResources().getColor(ColorRes.BORDER_COLOR));
            aspectRatio = item.getAspectRatio();
            // While restoring, or with transparency, selection only closes the adjust panel or
            // resets the controller. It never opens a panel.
            if (isRestoring || hasTransparency) {
                if (!show && adjustFragment != null) {
                    showFragment(adjustFragment);
                    if (adjustController != null) {
                        adjustController.reset();
                    }
                    adjustFragment = null;
                }
                if (hasTransparency && show && adjustController != null) {
                    adjustController.reset();
                }
            } else if (show) {
                if (needsRefresh) {
                    isEditingPanel = true;
                    animateMultipleFragment(false);
                }
                if (adapterFragment != null) {
                    adapterFragment.resetSelection();
                }
                // Other panels are released before the adjust panel is created or reused, so only
                // one is attached.
                releaseFragments();
                // An existing adjust panel is reused, and only becomes currentFragment again.
                if (adjustFragment == null) {
                    adjustFragment = new CategoryOperateFragment();
                    showFragmentAnimated(adjustFragment);
                } else {
                    currentFragment = adjustFragment;
                }
                if (adjustController != null && adjustController.isApplicable() && processingService != null && adjustController.matchesProcessor(processingService.getProcessor())) {
                    previewImage.setVisibility(View.VISIBLE);
                }
                previewImage.setVisibility(View.GONE);
            } else {
                if (needsRefresh) {
                    isEditingPanel = false;
                    animateMultipleFragment(true);
                }
                if (adjustFragment != null) {
                    showFragment(adjustFragment);
                    if (adjustController != null) {
                        adjustController.reset();
                    }
                    adjustFragment = null;
                }
            }
        }

        @Override
        public void onImagePicked(Uri path) {
            // The freshly loaded stack is stepped back pendingCount times. With a count of 0, it
            // is left as loaded.
            LayerStack bitmap = loadBitmap(path);
            for (int i = 0; i < pendingCount; i++) {
                bitmap.undo();
            }
        }

        @Override
        public void onFilterChanged(Request request) {
            setFilterTarget(request);
        }
    };

    /**
     * Touch and selection handling for poster items, following the cutout callback above.
     */
    private DrawListener gridCallback = new DrawListener() {
        @Override
        public void onTouch(MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();
            isAnimating = true;
            if (null != backgroundSource2 && null == shapeView && !isCropMode) {
                RectF rectF = backgroundSource2.getBounds();
                if (null != editorView) {
                    float bottom = rectF.bottom - event.getY();
                    if (bottom > rectF.height() / 2) {
                        lastZoomLevel = editorView.getTop() + statusBarHeight + bottom - rectF.height() / 2;
                    } else {
                        lastZoomLevel = editorView.getTop() + statusBarHeight + bottom;
                    }
                    float centerY = y - event.getY() + rectF.top + rectF.height() / 2;
                    float centerX = x - event.getX() + rectF.left + rectF.width() / 2;
                    shapeView = new ShapeView(PhotoEditorActivity.this, rectF, centerX, centerY, statusBarHeight, 1.0F);
                    shapeView.setBitmap(backgroundSource2.getSource().getBitmap());
                    shapeView.prepare();
                    shapeView.show();
                }
            }
        }

        @Override
        public void onRelease() {
            if (null != layoutFragment) {
                showFragment(layoutFragment);
                if (null != posterEditor) {
                    posterEditor.resetSelection();
                }
                layoutFragment = null;
            }
        }

        @Override
        public void onItemSelected(PosterItem item, boolean show) {
            clickCutoutItem = null;
            // The cover panel is closed before the poster item panel opens, so the two never show
            // together.
            if (cropView != null) {
                updateToolbarVisibility(false);
                removeFragment2(cropView);
                cropView = null;
            }
            loadingAnimation.setVisibility(View.GONE);
            backgroundSource2 = item;
            item.setBorderColor(getResources().getColor(ColorRes.BORDER_COLOR));
            aspectRatio = item.getAspectRatio();
            if (isRestoring || hasTransparency) {
                if (!show && layoutFragment != null) {
                    showFragment(layoutFragment);
                    if (null != posterEditor) {
                        posterEditor.resetSelection();
                    }
                    layoutFragment = null;
                }
                if (show) {
                    if (null != posterEditor) {
                        posterEditor.resetSelection();
                    }
                }
            } else {
                if (null != adapterFragment) {
                    adapterFragment.resetSelection();
                }
                if (show) {
                    if (needsRefresh) {
                        isEditingPanel = true;
                        animateMultipleFragment(false);
                    }
                    // A filter or tune panel left open is removed first, so the poster panel does
                    // not stack on it.
                    if (currentFragment instanceof com.fenvaro.lib.photos.editor.view.FilterPanelFragment
                            || currentFragment instanceof com.fenvaro.lib.photos.editor.view.CategoryTuneFragment) {
                        removeFragment2(currentFragment);
                        currentFragment = null;
                    }
                    if (layoutFragment == null) {
                        layoutFragment = new PosterOperateFragment();
                        // The panel receives the image count as "layoutSize", but only when the
                        // image list is known.
                        if (imageUris != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("layoutSize", imageUris.size());
                            layoutFragment.N3(bundle);
                        }
                        isActive = false;
                        showFragmentAnimated(layoutFragment);
                    } else {
                        currentFragment = layoutFragment;
                    }
                    if (null != posterEditor && posterEditor.isModified() && posterEditor.canPreview(PhotoEditorActivity.this)) {
                        previewImage.setVisibility(View.VISIBLE);
                    }
                    previewImage.setVisibility(View.GONE);
                } else {
                    if (needsRefresh) {
                        isEditingPanel = false;
                        animateMultipleFragment(true);
                    }
                    // Deselecting closes the poster panel and clears the editor's selection.
                    // Nulling the field makes the next pick build a new panel.
                    if (layoutFragment != null) {
                        showFragment(layoutFragment);
                        if (null != posterEditor) {
                            posterEditor.resetSelection();
                        }
                        layoutFragment = null;
                    }
                }
            }
        }
    };
}
