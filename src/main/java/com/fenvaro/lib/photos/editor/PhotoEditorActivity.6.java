package com.fenvaro.lib.photos.editor;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.ImageAdjustHost;
import app.editor.LayerHost;
import app.editor.ProgressListener;
import app.editor.SimpleCallback;
import app.editor.TextHost;
import common.util.Layer;
import common.util.LayerManager;
import color.ColorChangeListener;
import color.ColorPicker;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorBarListener;
import com.fenvaro.lib.photos.editor.view.AdjustPanel;
import com.fenvaro.lib.photos.editor.view.BottomPanelView;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import element.CutoutSource;
import element.MoreListFragment;
import element.PosterItem;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TextElement;
import app.layer.BackgroundLayer;
import app.layer.EditState;
import app.layer.ImageLayer2;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import sticker.StickerContent;

/**
 * Editor screen that serves as the host for many panels and listeners. Most callbacks look up
 * layerManager's current layer and act only when it has the expected type.
 */
public class PhotoEditorActivity
        extends AppCompatActivity
        implements EditorCallback,
        ColorPicker.Listener,
        ColorChangeListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        BrushHost,
        LayerHost,
        ProgressListener,
        StickerLayer.Listener,
        IndicatorBarListener,
        Toolbar.OnMenuItemClickListener {

    private boolean containEraser;
    private boolean canRedo;
    private StickerCallback currentEditCommand;
    private AdjustPanel adjustPanel;
    private FrameLayout fragmentContainer;
    private FrameLayout adContainer;
    FrameLayout overlayContainer;
    FrameLayout bottomPanel;
    private FrameLayout overlayFrame;
    private FrameLayout adjustContainer;
    private FrameLayout bottomBarFrame;
    private int lastWindowHeight;
    private Fragment currentFragment;
    private BackgroundLayer backgroundEditor;
    private String savePath;
    EditorView editorView;
    private FrameLayout topContainer;
    private PosterItem backgroundSource;
    private FrameLayout bottomContainer2;
    private CutoutSource cutoutSource;
    private MoreListFragment currentItem;
    private float aspectRatio;
    private ShapeView shapeView;
    private LayerManager layerManager;
    private ImageButton undoButton;
    ImageButton undoButton2;
    ImageButton redoButton;
    private AppCompatImageView previewImage;
    private SplicingLayer splicingEditor;
    private EditorCurvesView curvesView;
    private CropControllerView cropController;
    private ImageView previewImage2;
    private EditState adjustController;
    private BottomPanelView bottomPanel2;
    private Handler uiHandler;
    private EditText inputEditText;
    EditorScrollView scrollView;
    private AppCompatImageView colorIcon;
    private ConstraintLayout mainLayout;
    private LinearLayout bottomBar3;
    private ConstraintLayout textPanel;
    private InputMethodManager inputMethodManager;
    /**
     * Starts as None. Splicing mode turns on the scroll handling in clearText, toggleTextEdit and
     * redo.
     */
    EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    private boolean isHistoryEnabled = false;
    private boolean hasAlpha = false;
    /**
     * -1 stands for "not yet set".
     */
    private long lastTouchTime = -1L;
    private boolean followSystem = false;
    private int pendingOperationId = 0;
    private boolean immersiveStatusBar = false;
    private int saveImageSize = 1920;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean isFirstLaunch = false;
    private boolean isAnimating = false;
    private float lastZoomLevel = 0.0F;
    private int collageIndex = 0;
    private boolean hasChanges = false;
    private int defaultColorIndex = 0;
    private boolean hasPendingEdit = false;
    private boolean isActive = false;
    private boolean autoRotate = false;
    private boolean canChangeMode = true;
    private boolean needsRefresh = false;

    /**
     * Each callback first runs animateMultipleFragment(false) and then switches to its own panel
     * or input.
     */
    private SimpleCallback editListener = new SimpleCallback() {
        @Override
        public void onStart() {
            animateMultipleFragment(false);
            showMainEditFragment();
        }

        @Override
        public void onUpdate() {
            animateMultipleFragment(false);
            openEditorFragment(null);
        }

        @Override
        public void onEnd() {
            animateMultipleFragment(false);
            showTextInput();
        }
    };

    /**
     * Every text setter acts only when the current layer is an ImageLayer2 with a non-null text
     * element. Otherwise the call is silently ignored. Each value is handed unchanged to the
     * element setter called below, whose name is not always the same as the host method's.
     */
    private TextHost textListener2 = new TextHost() {
        @Override
        public void reset() {
            // Editing is switched off before the text is reset.
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof ImageLayer2) {
                ImageLayer2 imageLayer = (ImageLayer2) layer;
                imageLayer.setEditing(false);
                imageLayer.resetText();
            }
        }

        @Override
        public void confirm() {
            // Editing is switched off before finishEditing runs.
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                ImageLayer2 imageLayer = (ImageLayer2) layerManager.getCurrentLayer();
                imageLayer.setEditing(false);
                imageLayer.finishEditing();
            }
        }

        @Override
        public void setTextColor(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setBackgroundType(i);
                }
            }
        }

        @Override
        public void setTextSize(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setOrientation(i);
                }
            }
        }

        @Override
        public void setText(String str) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setTextFont(str);
                }
            }
        }

        // clearText and toggleTextEdit have the same body, so change both together. In Splicing
        // mode, scrolling is turned back on only when the scroll view is not already at its end.
        @Override
        public void clearText() {
            isActive = false;
            currentEditCommand = null;
            if (editMode == CropMode.Splicing && !scrollView.isAtEnd()) {
                scrollView.setCanScroll(true);
            }
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.onStateChanged(16);
                }
            }
            animateMultipleFragment(needsRefresh);
        }

        @Override
        public void setTextShadow(int i, int i2, int i3) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    // The arguments are passed on in a rotated order: setTextShadow(1, 2, 3) calls
                    // setShadow(3, 1, 2). Keep this order if either signature changes.
                    textElement.setShadow(i3, i, i2);
                }
            }
        }

        @Override
        public void setTextAlpha(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadowX(i);
                }
            }
        }

        @Override
        public void setTextSpacing(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                ImageLayer2 imageLayer = (ImageLayer2) layerManager.getCurrentLayer();
                // Both the layer and its text element are put into editing before setTouchMode
                // gets the value.
                imageLayer.setEditing(true);
                TextElement textElement = imageLayer.getTextElement();
                if (textElement != null) {
                    textElement.setEditing(true);
                    textElement.setTouchMode(i);
                }
            }
        }

        @Override
        public void setTextLineSpacing(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadowY(i);
                }
            }
        }

        @Override
        public void setTextRotation(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setLabelAlpha(i);
                }
            }
        }

        // The flag is stored in autoRotate. The EditText is filled with the element's text and the
        // caret is moved to its end. An IndexOutOfBoundsException from setSelection is only
        // logged, so the keyboard still opens.
        @Override
        public void setTextBold(boolean z) {
            autoRotate = z;
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    String charSequence = textElement.getText().toString();
                    inputEditText.setText(charSequence);
                    try {
                        inputEditText.setSelection(charSequence.length());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e("PhotoEditorActivity", "onKeyBordClick e=" + e.getMessage());
                    }
                }
            }
            // These steps run even when no text layer is current. The view is made focusable
            // before requestFocus because a non-focusable view does not take focus, and
            // showSoftInput acts on the focused view.
            inputEditText.setFocusable(true);
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
        }

        @Override
        public void setTextScale(float f) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setLineSpacing2(f);
                }
            }
        }

        @Override
        public void setTextPadding(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadowSize(i);
                }
            }
        }

        @Override
        public void setTextOpacity(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setBorderWidth(i);
                }
            }
        }

        @Override
        public void setTextCurve(float v) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setLetterSpacing(v);
                }
            }
        }

        @Override
        public void setTextAlignment(Layout.Alignment alignment) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setAlignment2(alignment);
                }
            }
        }

        @Override
        public void setTextFont(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setTextColor(i);
                }
            }
        }

        @Override
        public void setTextStroke(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setLabelColor(i);
                }
            }
        }

        @Override
        public void toggleTextEdit() {
            isActive = false;
            currentEditCommand = null;
            if (editMode == CropMode.Splicing && !scrollView.isAtEnd()) {
                scrollView.setCanScroll(true);
            }
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.onStateChanged(16);
                }
            }
            animateMultipleFragment(needsRefresh);
        }

        @Override
        public void setTextBackground(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setTextAlpha(i);
                }
            }
        }

        @Override
        public void setTextOutline(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setTextSize(i);
                }
            }
        }

        // Order matters here. The element gets state 16 first, then its text is read before
        // clearEditing runs, and that captured text is handed to addTextLayer. getText must return
        // an Editable at this point, or the cast throws ClassCastException.
        @Override
        public void setTextStyle(CategoryOperateFragment categoryOperateFragment) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layer).getTextElement();
                if (textElement != null) {
                    textElement.onStateChanged(16);
                    Editable editable = (Editable) textElement.getText();
                    textElement.clearEditing();
                    PhotoEditorActivity.this.addTextLayer(editable, categoryOperateFragment);
                }
            }
        }

        @Override
        public void setTextItalic(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setBorderColor(i);
                }
            }
        }

        @Override
        public void setTextUnderline(int i) {
            if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
                TextElement textElement = ((ImageLayer2) layerManager.getCurrentLayer()).getTextElement();
                if (textElement != null) {
                    textElement.setShadowColor(i);
                }
            }
        }
    };

    /**
     * These callbacks act on the current layer only when it is a StickerLayer. The preview and
     * scroll steps in undo and redo run whatever the layer type.
     */
    private ImageAdjustHost drawableListener = new ImageAdjustHost() {
        @Override
        public void undo() {
            // Puts the sticker layer back into non-interactive selection mode with nothing
            // selected. Layer 1 is selected only when adjustController exists.
            if (layerManager.getCurrentLayer() instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layerManager.getCurrentLayer();
                stickerLayer.setEditMode(8);
                stickerLayer.setInteractive(false);
                stickerLayer.setSelectedContent(null);
                stickerLayer.setAllowSelection(true);
                if (PhotoEditorActivity.this.adjustController != null) {
                    layerManager.selectLayer(1);
                }
                // Here the layer is refreshed before its contents are reset. redo does not do
                // this.
                stickerLayer.refreshLayers();
                // Each content is locked, committed, deselected, reattached to this layer, shown
                // without a border, then refreshed.
                for (StickerContent content : stickerLayer.getContents()) {
                    content.onStateChanged(8);
                    content.setLocked(true);
                    content.commit();
                    content.setSelectedFlag(false);
                    content.attachTo(stickerLayer);
                    content.setDrawBorder(false);
                    content.setHidden(false);
                    content.refresh();
                }
            }
            // The preview is shown only when there are more than two layers, and it is never
            // hidden here.
            if (layerManager.getLayers().size() > 2) {
                previewImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void redo() {
            // redo does the same reset as undo without refreshLayers. In Splicing mode it also
            // recentres the scroll, and it ends by animating with needsRefresh.
            if (layerManager.getCurrentLayer() instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layerManager.getCurrentLayer();
                stickerLayer.setEditMode(8);
                stickerLayer.setInteractive(false);
                stickerLayer.setSelectedContent(null);
                stickerLayer.setAllowSelection(true);
                if (PhotoEditorActivity.this.adjustController != null) {
                    layerManager.selectLayer(1);
                }
                for (StickerContent content : stickerLayer.getContents()) {
                    content.onStateChanged(8);
                    content.setLocked(true);
                    content.commit();
                    content.setSelectedFlag(false);
                    content.setHidden(false);
                    content.attachTo(stickerLayer);
                    content.setDrawBorder(false);
                    content.refresh();
                }
            }
            if (layerManager.getLayers().size() > 2) {
                previewImage.setVisibility(View.VISIBLE);
            }
            if (editMode == CropMode.Splicing && scrollView != null) {
                // Centres the scroll view on the editor using integer division. For example, an
                // editor height of 3000 and a scroll view height of 1000 give 1500 - 500 = 1000.
                scrollView.setScrollY((editorView.getEditorHeight() / 2) - (scrollView.getHeight() / 2));
            }
            animateMultipleFragment(needsRefresh);
        }

        // Sends state 16 to the selected content before enabling or disabling its editing. It does
        // nothing when nothing is selected.
        @Override
        public void setEnabled(boolean z) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    if (z) {
                        content.enableEditing();
                    } else {
                        content.disableEditing();
                    }
                }
            }
        }

        @Override
        public void setVisible(boolean z) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.setVisibleFlag(z);
                }
            }
        }

        // Updates the selected content, or creates and adds a new one built from the same values.
        // i goes to the layer index, i2 to the offset, i3 to the style, and i4 to the opacity.
        // Every content is deselected afterwards, including one just added.
        @Override
        public void setCompareDrawables(int i, int i2, int i3, int i4, Drawable[] drawableArr) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layer;
                StickerContent content = stickerLayer.getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    content.setStyle(i3);
                    content.setOpacity(i4);
                    content.setDrawables(drawableArr);
                    content.setTouchable(false);
                    content.setLayerIndex(i);
                    content.setOffset(i2);
                } else {
                    StickerContent createContent = stickerLayer.createContent(i3, stickerLayer, PhotoEditorActivity.this.defaultColorIndex);
                    createContent.setStyle(i3);
                    createContent.setOpacity(i4);
                    createContent.setDrawables(drawableArr);
                    createContent.setTouchable(false);
                    createContent.setOffset(i2);
                    createContent.setLayerIndex(i);
                    // The new content is added to the layer only after all of its values are set.
                    stickerLayer.addContent(createContent);
                }
                for (StickerContent content1 : stickerLayer.getContents()) {
                    content1.setSelectedFlag(false);
                }
            }
        }

        // Makes the selected content touchable again after state 16. It does nothing without a
        // selection.
        @Override
        public void resetAdjust() {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    content.setTouchable(true);
                }
            }
        }

        // Returns -1 when the current layer is not a StickerLayer or nothing is selected, so
        // callers must treat -1 as "none". Reading the index also sends state 16 to the selected
        // content.
        @Override
        public int getHistoryIndex() {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    return content.getSelectedIndex();
                }
            }
            return -1;
        }

        // All contents are deselected before the values are applied, and the target ends up hidden
        // and not touchable. A new content is added only when createContent returns non-null.
        @Override
        public void setColorRange(int i, int i2, int i3) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layer;
                StickerContent content = stickerLayer.getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                }
                for (StickerContent content1 : stickerLayer.getContents()) {
                    content1.setSelectedFlag(false);
                }
                if (content != null) {
                    content.setStyle(i2);
                    content.setOffset(i);
                    content.setTouchable(false);
                    content.setHidden(true);
                    content.setOpacity(i3);
                } else {
                    StickerContent createContent = stickerLayer.createContent(i2, stickerLayer, PhotoEditorActivity.this.defaultColorIndex);
                    if (createContent != null) {
                        createContent.setStyle(i2);
                        createContent.setOffset(i);
                        createContent.setTouchable(false);
                        createContent.setHidden(true);
                        createContent.setOpacity(i3);
                        stickerLayer.addContent(createContent);
                    }
                }
            }
            // The delayed message is posted only while previewImage2 is visible and a handler
            // exists. It fires 100 ms later.
            if (previewImage2.getVisibility() == View.VISIBLE && uiHandler != null) {
                uiHandler.sendEmptyMessageDelayed(4, 100L);
            }
        }

        // Returns the content's getIndex(), or -1 on the same conditions as getHistoryIndex. This
        // call also sends state 16 to the content.
        @Override
        public int getHistoryCount() {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerContent content = ((StickerLayer) layer).getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                    return content.getIndex();
                }
            }
            return -1;
        }

        // Follows the same steps as setColorRange without hiding the content, and it also sets the
        // source string.
        @Override
        public void saveAdjust(String str, int i, int i2, int i3) {
            Layer layer = layerManager.getCurrentLayer();
            if (layer instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) layer;
                StickerContent content = stickerLayer.getSelectedContent();
                if (content != null) {
                    content.onStateChanged(16);
                }
                for (StickerContent content1 : stickerLayer.getContents()) {
                    content1.setSelectedFlag(false);
                }
                if (content != null) {
                    content.setStyle(i2);
                    content.setOffset(i);
                    content.setTouchable(false);
                    content.setOpacity(i3);
                    content.setSource(str);
                } else {
                    StickerContent createContent = stickerLayer.createContent(i2, stickerLayer, PhotoEditorActivity.this.defaultColorIndex);
                    if (createContent != null) {
                        createContent.setStyle(i2);
                        createContent.setOffset(i);
                        createContent.setTouchable(false);
                        createContent.setOpacity(i3);
                        createContent.setSource(str);
                        stickerLayer.addContent(createContent);
                    }
                }
            }
        }

        // Applies to every content of the sticker layer, not only the selected one, and marks each
        // of them selected. State 32 is sent last, after the style and scale are set.
        @Override
        public void setAdjustValue(int i, float f) {
            if (layerManager.getCurrentLayer() instanceof StickerLayer) {
                for (StickerContent content : ((StickerLayer) layerManager.getCurrentLayer()).getContents()) {
                    content.setSelectedFlag(true);
                    content.setTouchable(false);
                    content.setStyle(i);
                    content.setScale(f);
                    content.onStateChanged(32);
                }
            }
        }

        // When z is false, only a uniform scale is applied. When z is true, the view is shown and
        // its translation reset, but its scale is left as it was.
        @Override
        public void setAdjustAmount(float f, boolean z) {
            if (!z) {
                previewImage2.setScaleX(f);
                previewImage2.setScaleY(f);
            } else {
                previewImage2.setVisibility(View.VISIBLE);
                previewImage2.setTranslationX(0.0f);
                previewImage2.setTranslationY(0.0f);
            }
        }
    };
}
