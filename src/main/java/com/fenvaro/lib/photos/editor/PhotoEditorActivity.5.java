package com.fenvaro.lib.photos.editor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

import background.HueInfo;

import callbacks.AdjustPanelListener;
import callbacks.ControlListener;
import callbacks.EditActionListener;
import callbacks.EditorEventListener;
import callbacks.EditorHost;
import callbacks.EffectPanelListener;
import callbacks.LayerTouchListener;
import callbacks.LayoutPanelListener;
import callbacks.PanelActionListener;
import callbacks.SheetListener;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.view.AdapterFragment;
import com.fenvaro.lib.photos.editor.view.AdjustItem;
import com.fenvaro.lib.photos.editor.view.BottomBarFragment;
import com.fenvaro.lib.photos.editor.view.BottomPanelFragment;
import com.fenvaro.lib.photos.editor.view.EffectFragment;
import com.fenvaro.lib.photos.editor.view.EffectGroup;
import com.fenvaro.lib.photos.editor.view.FreeBackgroundFragment;
import com.fenvaro.lib.photos.editor.view.ItemEditFragment;
import com.fenvaro.lib.photos.editor.view.ItemStyleFragment;
import com.fenvaro.lib.photos.editor.view.ItemToolFragment;
import com.fenvaro.lib.photos.editor.view.LayoutFragment;
import com.fenvaro.lib.photos.editor.view.SplicingMenuFragment;
import com.fenvaro.lib.photos.editor.view.TextFragment;
import com.fenvaro.lib.photos.editor.view.ToolFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;

import editors.AdjustEditor;
import editors.EditorBase;
import editors.FreeBackgroundEditor;
import editors.FreeEditor;
import editors.SplicingEditor;
import editors.SplicingView;

import effects.Effect;

import app.filter.FilterItem;

import items.LayoutItem;
import items.TagItem;
import items.TextItem;

import java.util.ArrayList;
import java.util.List;

import layers.LayerGroup;
import layers.LayerItem;

import layouts.FreeLayout;

import panel.PanelAdapter;
import panel.PanelListener;

import sheet.BottomSheet;

import tools.ItemOptionsFragment;

/**
 * Host screen for the photo editor: it owns the editor views and fragments and routes callbacks
 * from panels, layers and the splicing view to the active editor.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorHost, PanelAdapter.Callback, PanelListener,
        View.OnClickListener, View.OnLayoutChangeListener, EditorEventListener, ControlListener, PanelActionListener,
        EditorBase.Callback, OnSeekChangeListener, Toolbar.OnMenuItemClickListener {

    private ToolFragment faceArListener;
    //动画图标
    private LottieAnimationView loadingAnimation;
    private BottomBarFragment bottomBar;
    private LayoutFragment layoutFragment;
    //文字视图
    private TextFragment textureView;
    private SplicingMenuFragment layoutFragment2;
    private TextItem historyManager;
    private ArrayList<Uri> imageUris;
    private Fragment currentFragment;
    private int selectedIndex;
    private FrameLayout backgroundLayer;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private FrameLayout contentLayout;
    //编辑的图层对象
    private LayerItem currentItem;
    //当前所选图层上的裁剪比例
    private float aspectRatio;
    private LayoutItem splicingLayout;
    private ShapeView shapeView;
    //自由编辑器
    private FreeEditor freeEditor;
    private FreeBackgroundEditor doodleController;
    private LayerGroup activeLayer;
    ImageButton undoButton;
    ImageButton redoButton;
    private AppCompatImageView previewImage;
    //拼图编辑器
    private SplicingEditor splicingEditor;
    private EditorCurvesView curvesView;
    private CropControllerView cropController;
    private ImageView compareImage;
    private AdjustEditor adjustController;
    private ImageView previewImage2;
    private AppCompatTextView titleText;
    private IndicatorSeekBar intensitySeekBar;
    private BottomPanelFragment bottomPanel2;
    private EditActionListener editCallback;
    private AppCompatTextView hintText;
    private int statusBarHeight;
    private LinearLayout bottomBar2;
    //文字输入框
    private EditText inputEditText;
    EditorScrollView scrollView;
    private AppCompatImageView colorIcon;
    private AdapterFragment adapterFragment;
    //文字面板
    private ConstraintLayout textPanel;
    private BottomSheet bottomSheet;
    private InputMethodManager inputMethodManager;
    private boolean isCropMode = false;
    //当前编辑模式名称
    private String editModeName = "single";
    //是否全面屏
    private boolean immersiveStatusBar = false;
    private boolean isActive = false;
    private boolean hasModified = false;
    private int layoutPosition = 0;
    boolean isRestoring = false;
    private int layoutPosition2 = 0;
    private boolean hasChanges = false;
    private boolean hasPendingEdit = false;
    private boolean canShowOverlay = true;
    private boolean isFirstLoad = true;
    private boolean canChangeMode = true;
    private boolean needsRefresh = false;
    private boolean isEditingPanel = false;
    private boolean needsReload = false;

    /**
     * Reads the saved output size off the UI thread, then builds the editor once it is known. The
     * default is 1080 in splicing mode and 1920 otherwise.
     */
    class ImageSizeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            if (editMode == EditorHost.EditMode.Splicing) {
                saveImageSize = preferences.getInt("save_image_size", 1080);
            } else {
                saveImageSize = preferences.getInt("save_image_size", 1920);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!isProcessing) {
                loadingAnimation.setVisibility(View.GONE);
            }
            initEditor();
        }
    }

    /**
     * Handles touches on layers: a long-press floating preview, deselection, selection and
     * overlapping-layer picking.
     */
    private LayerTouchListener touchListener = new LayerTouchListener() {
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            float rawX = motionEvent.getRawX();
            float rawY = motionEvent.getRawY();
            // Scrolling is turned off for the whole drag and turned back on in onUp below.
            isActive = true;
            scrollView.setCanScroll(false);
            // A preview is built only when a layer is selected, no preview exists yet and crop
            // mode is off.
            if (currentItem != null && shapeView == null && !isCropMode) {
                RectF clipInitRect = currentItem.getBounds();
                if (editorView != null) {
                    // Shrink the floating preview to half of the layer bounds
                    if (currentItem == null || !currentItem.isFullFrame()) {
                        RectF rectF = new RectF();
                        Matrix gifMatrix = new Matrix();
                        // Halving around the centre keeps the preview centred. For example, bounds
                        // (0,0,400,200) have centre (200,100) and map to (100,50,300,150).
                        gifMatrix.setScale(0.5f, 0.5f,
                                clipInitRect.centerX(), clipInitRect.centerY());
                        gifMatrix.mapRect(rectF, clipInitRect);
                        clipInitRect = rectF;
                    }
                    shapeView = new ShapeView(PhotoEditorActivity.this, clipInitRect,
                            rawX, rawY, statusBarHeight, 1.0f);
                    shapeView.setBitmap(currentItem.getImage().getBitmap());
                    shapeView.setShapeViewListener(new ShapeView.ShapeViewListener() {
                        @Override
                        public void onUp() {
                            scrollView.setCanScroll(true);
                            if (shapeView != null && shapeView.isShown()) {
                                shapeView.dismiss();
                            }
                        }
                    });
                    shapeView.attach();
                    shapeView.playEnterAnimation();
                }
            }
        }

        @Override
        public void onDeselect() {
            if (layoutFragment2 != null) {
                scrollView.setCanScroll(true);
                showFragment(layoutFragment2);
                if (splicingEditor != null) {
                    splicingEditor.resetSelection();
                }
                layoutFragment2 = null;
            }
        }

        @Override
        public void onLayerSelected(LayerItem layerItem, boolean isUpdate) {
            loadingAnimation.setVisibility(View.GONE);
            // Any open text fragment and text panel are closed before the new layer becomes
            // current.
            activeLayer = null;
            if (textureView != null) {
                showTextPanel(false);
                removeFragment(textureView);
                textureView = null;
            }
            currentItem = layerItem;
            layerItem.setBorderColor(getResources().getColor(R.color.colorAccent));
            // The layer's crop ratio is kept for later crop work on this layer.
            aspectRatio = layerItem.getRatio();
            if (!isRestoring) {
                if (adapterFragment != null) {
                    adapterFragment.clearSelection();
                }
                isEditingPanel = isUpdate;
                if (isUpdate) {
                    if (needsRefresh) {
                        setBottomBarVisible(false);
                    }
                    // Per-item tool fragments are replaced by the splicing menu, so they are
                    // removed first.
                    if (currentFragment instanceof ItemEditFragment
                            || currentFragment instanceof ItemToolFragment
                            || currentFragment instanceof ItemOptionsFragment
                            || currentFragment instanceof ItemStyleFragment) {
                        removeFragment(currentFragment);
                        currentFragment = null;
                    }
                    if (layoutFragment2 == null) {
                        layoutFragment2 = new SplicingMenuFragment();
                        // Without imageUris the menu gets no arguments.
                        if (imageUris != null) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("layoutSize", imageUris.size());
                            bundle.putBoolean("isUseTemplates", splicingLayout.isUseTemplates());
                            layoutFragment2.setArguments(bundle);
                        }
                        hasPendingEdit = false;
                        // Full-frame layers lock scrolling while their menu is open.
                        if (layerItem.isFullFrame()) {
                            scrollView.setCanScroll(false);
                        }
                        addFragment(layoutFragment2);
                    } else {
                        currentFragment = layoutFragment;
                    }
                    if (splicingEditor != null && splicingEditor.hasSelection()
                            && splicingEditor.canPreview(PhotoEditorActivity.this)) {
                        previewImage.setVisibility(View.VISIBLE);
                    }
                    previewImage.setVisibility(View.GONE);
                } else {
                    if (layoutFragment2 != null) {
                        scrollView.setCanScroll(true);
                        showFragment(layoutFragment2);
                        if (splicingEditor != null) {
                            splicingEditor.resetSelection();
                        }
                        layoutFragment2 = null;
                    }
                    // After deselection the bottom bar is shown only when needsRefresh is set.
                    setBottomBarVisible(needsRefresh);
                }
            } else {
                scrollView.setCanScroll(true);
                if (!isUpdate && layoutFragment2 != null) {
                    showFragment(layoutFragment2);
                    if (splicingEditor != null) {
                        splicingEditor.resetSelection();
                    }
                    layoutFragment2 = null;
                }
                if (isUpdate && splicingEditor != null) {
                    splicingEditor.resetSelection();
                }
            }
        }

        @Override
        public void onLayersTouched(float abx, float abY, List<LayerItem> layerItems) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLayerPicker(abx, abY, layerItems);
                }
            });
        }
    };

    /**
     * Opens the single-line text panel for a tag or text item on the splicing canvas.
     */
    private SplicingView.TextListener layoutListener = new SplicingView.TextListener() {
        @Override
        public void onSelectionChanged() {
            // The bottom bar tracks the item selection only after the adjust panel has set
            // needsRefresh, and only while canChangeMode allows it.
            if (needsRefresh && splicingEditor != null && canChangeMode) {
                isEditingPanel = splicingEditor.isItemSelected();
                setBottomBarVisible(splicingEditor.isItemSelected());
            }
        }

        @Override
        public void onTagClick(TagItem infTagAction) {
            if (textureView != null) {
                removeFragment(textureView);
                textureView = null;
                adapterFragment.clearSelection();
            }
            // Tag text is trimmed before editing; text items are used as they are.
            int maxLength = infTagAction.getMaxLength();
            String param = infTagAction.getText().trim();
            titleText.setText("0/" + maxLength);
            // The length filter also applies to the setText call below, so longer text is cut to
            // maxLength.
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            colorIcon.setVisibility(View.GONE);
            inputEditText.setText("" + param);
            inputEditText.setHint(param);
            inputEditText.setMaxLines(1);
            inputEditText.setSingleLine(true);
            try {
                // The cursor goes to the end but never past maxLength, matching the cut text. For
                // example, 15 characters with a limit of 10 put the cursor at 10. Any remaining
                // selection error is ignored.
                if (param.length() <= maxLength) {
                    inputEditText.setSelection(param.length());
                } else {
                    inputEditText.setSelection(maxLength);
                }
            } catch (Exception e) {
            }
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            // Focus is requested before showSoftInput because the keyboard only opens for a
            // focused view.
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
            // Editing text closes the splicing menu the same way onDeselect does.
            if (layoutFragment2 != null) {
                showFragment(layoutFragment2);
                if (splicingEditor != null) {
                    splicingEditor.resetSelection();
                }
                layoutFragment2 = null;
            }
        }

        @Override
        public void onTextClick(TextItem historyManager) {
            if (textureView != null) {
                removeFragment(textureView);
                textureView = null;
                adapterFragment.clearSelection();
            }
            // The item is kept so later text input can be written back to it.
            PhotoEditorActivity.this.historyManager = historyManager;
            int maxLength = historyManager.getMaxLength();
            String param = historyManager.getText();
            titleText.setText("0/" + maxLength);
            inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            colorIcon.setVisibility(View.GONE);
            inputEditText.setText("" + param);
            inputEditText.setHint(param);
            inputEditText.setMaxLines(1);
            inputEditText.setSingleLine(true);
            try {
                if (param.length() <= maxLength) {
                    inputEditText.setSelection(param.length());
                } else {
                    inputEditText.setSelection(maxLength);
                }
            } catch (Exception e) {
            }
            // Input type code 2 selects a date/time keyboard, 3 a URI variation, and any other
            // value plain text.
            int s = historyManager.getInputType();
            if (s == 2) {
                inputEditText.setInputType(InputType.TYPE_CLASS_DATETIME);
            } else if (s == 3) {
                inputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
            } else {
                inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
            if (layoutFragment2 != null) {
                showFragment(layoutFragment2);
                if (splicingEditor != null) {
                    splicingEditor.resetSelection();
                }
                layoutFragment2 = null;
            }
        }
    };

    /**
     * Lets the bottom sheet remove its panel fragment and hide itself.
     */
    private SheetListener sheetListener = new SheetListener() {
        @Override
        public void removePanel() {
            if (bottomPanel2 != null) {
                if (fragmentManager != null) {
                    FragmentTransaction clickedFragment = fragmentManager.beginTransaction();
                    if (clickedFragment != null) {
                        clickedFragment.q(bottomPanel2);
                        clickedFragment.j();
                        // The field is cleared only when a transaction was obtained. Otherwise the
                        // fragment reference stays.
                        bottomPanel2 = null;
                    }
                }
            }
        }

        @Override
        public void hideSheet() {
            if (bottomSheet != null) {
                bottomSheet.hide();
            }
        }
    };

    /**
     * Callbacks from the layout panel: mode switch, free layouts, background and templates.
     */
    private LayoutPanelListener panelCallback = new LayoutPanelListener() {
        @Override
        public void onModeChanged(String param) {
            // The new mode name is stored first because switchEditMode receives it from this
            // field.
            editModeName = param;
            resetEditor();
            switchEditMode(editModeName, false);
            refreshLayout();
        }

        @Override
        public void onLayoutSelected(FreeLayout layout, int position) {
            if (freeEditor != null) {
                // The position is remembered only when a free editor exists. It is later passed to
                // the background fragment and returned by getLayoutPosition.
                layoutPosition = position;
                freeEditor.setLayout(layout);
            }
        }

        @Override
        public void onBackgroundClick() {
            if (bottomBar != null) {
                setBottomBarVisible(false);
            }
            // Without a background controller the fragment is opened with no arguments.
            Fragment textImageFragment = new FreeBackgroundFragment();
            if (doodleController != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("freeBgPosition", doodleController.getBgPosition());
                bundle.putInt("freeColorPosition", doodleController.getColorPosition());
                bundle.putString("freePath", doodleController.getPath());
                bundle.putBoolean("isShowColor", doodleController.isShowColor());
                bundle.putBoolean("isCustomImage", doodleController.isCustomImage());
                bundle.putInt("layoutSelectPosition", layoutPosition);
                bundle.putInt("freeRadius", doodleController.getRadius());
                bundle.putBoolean("isCustomColor", doodleController.isCustomColor());
                bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
                HueInfo pos = doodleController.getHueInfo();
                // Hue offsets are passed only when the controller has hue info. Otherwise those
                // keys are absent.
                if (pos != null) {
                    bundle.putFloat("moveX", pos.getMoveX());
                    bundle.putFloat("moveY", pos.getMoveY());
                    bundle.putFloat("hue", pos.getHue());
                }
                textImageFragment.setArguments(bundle);
            }
            addFragment(textImageFragment);
        }

        @Override
        public void showBackground() {
            backgroundLayer.setVisibility(View.VISIBLE);
        }

        @Override
        public int getLayoutPosition() {
            return layoutPosition;
        }

        @Override
        public void hideBackground(boolean z) {
            backgroundLayer.setVisibility(View.GONE);
        }

        @Override
        public void onTemplateSelected(LayoutItem item, String sign, int id, boolean isColor) {
            applyTemplate(item, sign, id, isColor);
        }
    };

    /**
     * Callbacks from the effect and filter panels, forwarded to the adjust controller.
     */
    private EffectPanelListener filterCallback2 = new EffectPanelListener() {
        @Override
        public void onEffectGroupClick(EffectGroup effect) {
            if (bottomBar != null) {
                setBottomBarVisible(false);
            }
            EffectFragment effectFragment = new EffectFragment();
            effectFragment.setEffectGroup(effect);
            // The effect fragment becomes currentFragment so later layer selection can replace it.
            currentFragment = effectFragment;
            addFragment(effectFragment);
        }

        @Override
        public void onValueChanged(int intensity, int color) {
            if (adjustController != null) {
                adjustController.updateValue(intensity, color);
            }
        }

        @Override
        public void onFilterSelected(FilterItem<?> param, int position, boolean isEffectOn) {
            if (adjustController != null) {
                // This writes the same field as free-layout selection, so getLayoutPosition
                // returns whichever was set last.
                layoutPosition = position;
                // With the effect on, the filter is applied. Otherwise it is only previewed.
                if (isEffectOn) {
                    adjustController.applyFilter(param, true);
                } else {
                    adjustController.previewFilter(param);
                }
            }
        }

        @Override
        public void onEffectSelected(int type, Effect effect) {
            applyEffect(type, effect);
        }
    };

    /**
     * Callbacks from the adjust panel, forwarded to the adjust controller when it exists.
     */
    private AdjustPanelListener adjustCallback = new AdjustPanelListener() {
        @Override
        public void onAdjustOpened(boolean opened) {
            if (bottomBar != null) {
                needsRefresh = true;
                needsReload = true;
            }
        }

        @Override
        public void onLevelChanged(int value) {
            if (adjustController != null) {
                adjustController.setLevel(value);
            }
        }

        @Override
        public void onProgressChanged(int value) {
            if (adjustController != null) {
                adjustController.setProgress(value);
            }
        }

        @Override
        public void onAdjustModeChanged(int value) {
            if (adjustController != null) {
                adjustController.setMode(value);
            }
        }

        @Override
        public void onAdjustItemClick(AdjustItem item) {
            showAdjustItem(item);
        }

        @Override
        public void onEffectSelected(int type, Effect effect) {
            applyEffect(type, effect);
        }
    };
}
