package com.fenvaro.lib.photos.editor;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.EditorConfig;
import app.resources.ImageResIds;
import app.resources.ViewIds;
import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.LayerHost;
import app.editor.OpacityControl;
import app.editor.ProgressListener;
import app.item.ItemListListener;
import app.item.ItemSelectListener;
import app.ads.AdHelper;
import app.crop.CropParameter;
import app.cutout.sticker.FreeItem;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TextElement;
import app.cutout.sticker.TransformView;
import app.layer.AdjustLayer;
import app.layer.EditState;
import app.layer.FreeSplicingLayer;
import app.layer.ImageLayer2;
import app.layer.PosterLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;
import app.layer.TextLayer;
import app.poster.PosterText;
import common.util.Layer;
import common.util.LayerManager;
import device.navigation.BitmapLoader;
import editor.history.EditHistory;
import editor.history.HistoryStep;
import editor.TextStyle;
import com.fenvaro.lib.photos.editor.view.BottomPanel;
import com.fenvaro.lib.photos.editor.view.AdjustFragment;
import com.fenvaro.lib.photos.editor.view.BrushSettingsFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import com.fenvaro.lib.photos.editor.view.EditorFragment;
import com.fenvaro.lib.photos.editor.view.SplicingCategoryFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.promotion.ads.helper.AdsHelper;
import adcallback.BannerCallback;
import adunit.BannerAd;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Hosts the photo editor screen. It routes touch, keyboard, scroll and layer callbacks to
 * whichever editor is currently non-null.
 */
public class PhotoEditorActivity extends AppCompatActivity
        implements
        EditorCallback,
        ItemSelectListener.OnItemSelectedListener,
        ItemListListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        BrushHost,
        LayerHost,
        ProgressListener,
        StickerLayer.OverlayListener,
        IndicatorListener,
        Toolbar.OnMenuItemClickListener {
    private FrameLayout innerCroppingContainer;
    private FrameLayout topContainer;
    private boolean isCropMode = false;
    private boolean hasAlpha = false;
    /**
     * This is the longest side used for previews. loadCutoutImage replaces it with the image's
     * longer side.
     */
    private int displaySize = 1080;
    private int scaleMode = 1;
    private boolean isSharing = false;

    private boolean hasTransparency = false;
    private String outputFormat = "JPEG";
    EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    private EditorCallback.ViewMode colorTheme = EditorCallback.ViewMode.DEFAULT;
    ImageButton undoButton2;
    ImageButton redoButton;
    private boolean adLoaded = false;
    private BottomPanel bottomPanel2;
    FrameLayout bottomBarFrame;
    FrameLayout bottomPanel;
    private boolean hasChanges = false;
    private boolean adjustAllowed = true;
    private AppCompatImageView toolbarIcon;
    private StickerCallback currentEditCommand;
    private boolean actionLocked = false;
    /**
     * This is the time of the previous layer selection, used for the 50 ms tap window.
     */
    private long lastSaveTime = 0L;
    private LinearLayout bottomBar3;
    private boolean hasHistory = false;
    private OpacityControl editCallback;
    private ConstraintLayout textPanel;
    BrushSettingsFragment brushSettingsFragment;
    private EditText inputEditText;
    /**
     * This stays 0 until the first global layout records the visible height.
     */
    private int lastWindowHeight;
    private int bottomInset = 0;
    private TextLayer textLayerTool;
    private AppCompatImageView colorIcon;
    private boolean canShowOverlay = true;
    private InputMethodManager inputMethodManager;
    private SplicingCategoryFragment textureView;
    private AppCompatImageView previewImage;
    private ConstraintLayout mainLayout;
    private int statusBarHeight;
    private boolean adjustMode = false;
    private ArrayList<Uri> imageUris;
    private ConstraintLayout rootLayout;
    private CutoutFragment activeFragment2;
    private Toolbar toolbar;
    private int collageIndex = 0;

    private boolean hasPendingEdit = false;
    private boolean isActive = false;
    private ImageView afterImageView;

    private EditState adjustController;
    private boolean animateTransitions = true;

    private int defaultColor = Color.BLACK;
    private int highlightColor = Color.WHITE;

    private EditorFragment editorFragment;
    private FrameLayout adContainer;
    private FrameLayout overlayFrame;
    private FrameLayout backgroundLayer;
    private FrameLayout bottomContainer;
    EditorView editorView;
    private EditorConfig editorConfig;
    private LayerManager layerManager;
    private FreeSplicingLayer freeEditor;
    private FreeItem freeItem;
    private TransformView activeLayer;
    private PosterLayer posterEditor;
    private AdjustLayer adjustLayer;
    private SplicingLayer splicingEditor;
    private ImageView overlayImageView;
    private ImageView compareImage;
    private AppCompatTextView titleText;
    private SingleImageLayer cropTool;
    private CategoryOperateFragment categoryOperateFragment;
    private LinearLayout toolLayout;
    EditorScrollView scrollView;
    private EditHistory bottomSheet;
    private TextEditorFragment textEditorFragment;
    private AdjustFragment brushView;
    private PosterText currentTextItem;
    private AdHelper adHelper;
    /**
     * loadCutoutImage sets this to the cutout width, and blendMode to its height.
     */
    private int cropMode = 0;
    private int blendMode = 0;

    private void applyColorTheme() {
        // Any theme other than DEFAULT tints text and icons with defaultColor and fills
        // backgrounds with highlightColor. DEFAULT only clears the filters on the navigation and
        // menu icons.
        if (EditorCallback.ViewMode.DEFAULT != colorTheme) {
            final int bgColor = getResources().getColor(ColorRes.editorBackground);
            toolbar.setTitleTextColor(defaultColor);
            toolbarIcon.setColorFilter(defaultColor);
            rootLayout.setBackgroundColor(highlightColor);
            toolbar.setBackgroundColor(highlightColor);
            topContainer.setBackgroundColor(bgColor);
            backgroundLayer.setBackgroundColor(highlightColor);
            bottomContainer.setBackgroundColor(bgColor);
            bottomBarFrame.setBackgroundColor(highlightColor);
            bottomPanel.setBackgroundColor(highlightColor);
            titleText.setTextColor(defaultColor);
            overlayFrame.setBackgroundColor(highlightColor);
            mainLayout.setBackgroundColor(highlightColor);
            bottomBar3.setBackgroundColor(highlightColor);
            colorIcon.setColorFilter(defaultColor);
            compareImage.setColorFilter(defaultColor);
            inputEditText.setHintTextColor(getResources().getColor(ColorRes.hintText));
            inputEditText.setTextColor(defaultColor);
            final Drawable navBackArrow = toolbar.getNavigationIcon();
            if (navBackArrow != null) {
                // SRC_ATOP recolors only the icon's opaque pixels and keeps its shape.
                navBackArrow.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    // The menu is fetched again and null-checked on each pass before its item is
                    // read.
                    final Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        final Drawable okIcon = menu.getItem(i).getIcon();
                        if (okIcon != null) {
                            okIcon.setColorFilter(defaultColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
            previewImage.setImageResource(DrawableIds.compareIcon);
            redoButton.setImageResource(ImageResIds.redoIcon);
            undoButton2.setImageResource(ImageResIds.undoIcon);
        } else {
            final Drawable navBackArrow = toolbar.getNavigationIcon();
            if (navBackArrow != null) {
                navBackArrow.clearColorFilter();
            }
            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    final Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        final
                        Drawable okIcon = menu.getItem(i).getIcon();
                        if (okIcon != null) {
                            okIcon.clearColorFilter();
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners() {



        // The banner is requested only while adLoaded is false.
        if (!adLoaded) {

            AdsHelper.getInstance(getApplication()).loadBanner(this, adContainer, "", -1, new BannerCallback() {
                @Override
                public void onAdLoaded(BannerAd bannerAd) {
                    adContainer.setVisibility(View.VISIBLE);


                    // Once the banner is visible, topContainer's constraint is pointed at the ad
                    // container id, and the editor layout is then recomputed for the new space.
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) topContainer.getLayoutParams();
                    layoutParams.j = ViewIds.adContainer;
                    topContainer.setLayoutParams(layoutParams);
                    refreshEditorLayout();

                }

                @Override
                public void onAdClicked(String message) {
                    Log.e("PhotoEditorActivity", "clickListener =" + message);
                }

            });
        }
        previewImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing switches every editor that exists to one state, and releasing switches
                // it back. Several editors can be non-null at once, so each one is handled on its
                // own. isCropMode and hasPendingEdit are true only while the finger is down.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (adjustController != null) {
                            adjustController.applyPreview(PhotoEditorActivity.this, bottomSheet, getTransformHost());
                        }
                        if (posterEditor != null) {
                            posterEditor.exportAllLayers(PhotoEditorActivity.this, bottomSheet, getTransformHost());
                        }
                        if (freeEditor != null) {
                            freeEditor.applyEmptyOutput(PhotoEditorActivity.this, bottomSheet, getTransformHost());
                        }
                        if (splicingEditor != null) {
                            splicingEditor.applyTemplate(PhotoEditorActivity.this, bottomSheet, getTransformHost());
                        }
                        if (cropTool != null) {
                            hasAlpha = true;
                            cropTool.loadResult();
                        }
                        isCropMode = true;
                        updateLayerVisibility(true);
                        hasPendingEdit = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (cropTool != null) {
                            hasAlpha = false;
                            cropTool.hasCropResult();
                        }
                        if (freeEditor != null) {
                            freeEditor.applyOutput(PhotoEditorActivity.this, bottomSheet, getTransformHost());
                        }
                        if (adjustController != null) {
                            adjustController.applyOutput(PhotoEditorActivity.this, bottomSheet, getTransformHost());
                        }
                        if (posterEditor != null) {
                            posterEditor.exportSingle(PhotoEditorActivity.this, bottomSheet, getTransformHost());
                        }
                        if (splicingEditor != null) {
                            splicingEditor.applyTemplateOnly(PhotoEditorActivity.this, bottomSheet, getTransformHost());
                        }
                        isCropMode = false;
                        // After release, layers stay visible when adjusting is not allowed.
                        // Otherwise they are hidden again.
                        if (!adjustAllowed) {
                            updateLayerVisibility(true);
                        } else {
                            updateLayerVisibility(false);
                        }
                        hasPendingEdit = false;
                        activeLayer = null;
                        break;
                }
                // Returning true claims the gesture, so ACTION_UP is delivered to this listener.
                return true;
            }
        });

        // Tracks changes of the visible window height (keyboard shown or hidden)
        inputEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int currentHeight = rect.height();

                // The first layout pass only records the baseline height. Nothing can be compared
                // until a second pass.
                if (lastWindowHeight == 0) {
                    lastWindowHeight = currentHeight;
                    return;
                }

                if (lastWindowHeight == currentHeight) return;
                // This returns before the baseline is updated, so while brushSettingsFragment is
                // set the stored height stays old. The next measured difference is then taken
                // against that older height.
                if (brushSettingsFragment != null) return;

                // A positive difference means the window shrank. It is zeroed when no keyboard is
                // reported, and replaced by a fixed 50 whenever the keyboard is shown outside
                // low-memory mode. For example, 1920 to 1200 gives 720, which becomes 50 with the
                // keyboard up. A window that grows gives a negative value, which is passed on
                // unchanged.
                int heightDiff = lastWindowHeight - currentHeight;
                lastWindowHeight = currentHeight;

                boolean keyboardShown = isKeyboardShown();
                if (heightDiff > 0 && !keyboardShown) {
                    heightDiff = 0;
                }
                if (!BitmapLoader.isLowMemory() && keyboardShown) {
                    heightDiff = 50;
                }
                bottomInset = heightDiff;
                updateToolbarMargin();
            }
        });

        // Filters the input and updates the character count display
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (titleText != null && s != null) {
                    // Content type 3 keeps only ASCII letters and digits, so "ab-c 1" becomes
                    // "abc1". The setText call runs this watcher again, but that second pass finds
                    // nothing to remove, so it does not loop.
                    if (currentTextItem != null && currentTextItem.getContentType() == 3) {
                        String originalText = inputEditText.getText().toString();
                        // Keep only alphanumeric characters
                        String filteredText = Pattern.compile("[^a-zA-Z0-9]").matcher(originalText).replaceAll("").trim();
                        if (!originalText.equals(filteredText)) {
                            inputEditText.setText(filteredText);
                            inputEditText.setSelection(filteredText.length()); // Move cursor to end
                        }
                    }
                    // Update character count display
                    int maxLength = 0;
                    if (textLayerTool != null) {
                        maxLength = textLayerTool.getMaxLength();
                    } else if (adjustLayer != null) {
                        maxLength = adjustLayer.getMaxLength();
                    }
                    titleText.setText(s.length() + "/" + maxLength);
                }
            }
        });
        // Add listener for keyboard actions in the input field
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Poster and Splicing modes use the Done key: Poster sends the text to
                // textLayerTool, Splicing to adjustLayer. The text is read before the field is
                // cleared. Returning false lets the default Done handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (editMode == EditorCallback.CropMode.Poster) {
                        textPanel.setAlpha(0);
                        textPanel.setVisibility(View.GONE);
                        // Hide keyboard
                        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                        // Apply changes to the relevant tool
                        Editable editable = inputEditText.getText();
                        if (textLayerTool != null) {
                            textLayerTool.applyText(editable.toString());
                        }
                        inputEditText.setText(""); // Clear field after applying

                    } else if (editMode == EditorCallback.CropMode.Splicing) {
                        textPanel.setAlpha(0);
                        textPanel.setVisibility(View.GONE);
                        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                        Editable editable = inputEditText.getText();
                        if (adjustLayer != null) {
                            adjustLayer.applyText(editable.toString());
                        }
                        inputEditText.setText("");
                    }
                }
                return false;
            }
        });

        // Add OnScrollChangedListener to the EditorScrollView
        scrollView.setOnScrollChangedListener(new EditorScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int scrolledX, int scrolledY) {
                // actionLocked is true from the first scroll event until the scroll stops.
                actionLocked = true;

                if (textureView != null && editMode == EditorCallback.CropMode.Splicing) {
                    // hasChanges suppresses hiding the panel for a single scroll event only,
                    // because it is reset after every event.
                    if (!hasChanges) {
                        textureView.hidePanel(500, false);
                    }
                }
                hasChanges = false;
            }

            @Override
            public void onScrollStopped() {
                actionLocked = false;
            }
        });
    }

    private void syncLayerLayout() {
        // Only an ImageLayer2 current layer is affected. It is made non-editable, and it receives
        // the crop bitmap when both cropTool and a text element exist.
        if (layerManager.getCurrentLayer() instanceof ImageLayer2) {
            ImageLayer2 currentJoinLayer = (ImageLayer2) layerManager.getCurrentLayer();
            currentJoinLayer.setEditable(false);
            TextElement element = currentJoinLayer.getTextElement();
            if (null != cropTool && element != null) {
                element.setBitmap(cropTool.getCropBitmap(), cropTool.isFilterSet());
            }
        }
    }

    /**
     * Updates the tap timing state for a sticker item and closes {@code brushView} when needed.
     */
    private void handleLayerSelection(StickerCallback item, boolean added) {

        long currentTime = System.currentTimeMillis();

        long elapsedTime = currentTime - lastSaveTime;
        lastSaveTime = System.currentTimeMillis();
        // Selections closer than 50 ms count as repeated taps. Only text items keep counting:
        // three text taps 20 ms apart give 1, 2, 3. A gap of exactly 50 ms leaves scaleMode
        // unchanged.
        if (elapsedTime > 50) {
            if (item instanceof TextElement) {
                scaleMode = 1;
            } else {
                scaleMode = 0;
            }
            isSharing = false;
        } else if (elapsedTime < 50 && item instanceof TextElement) {
            scaleMode++;
        }
        if (added) {
            isSharing = true;
        }
        // hasTransparency ends up true only when the panel is shown in Collage mode.
        hasTransparency = false;
        // The text panel is shown in two cases. One is when a non-text item is added while
        // brushView is open. The other is when brushView is open, no add is pending, the tap count
        // equals the number of layer items, and there is no splicing editor. Afterwards the
        // counters are reset, so the panel is shown only once per brushView.
        boolean activateText = (added && brushView != null && item != null && !(item instanceof TextElement)) || (brushView != null && !isSharing && scaleMode == countLayerItems() && splicingEditor == null);
        if (activateText) {
            isActive = false;
            showFragment(brushView);
            brushView = null;
            currentEditCommand = null;
            scaleMode = 0;
            isSharing = false;
            if (editMode == EditorCallback.CropMode.Collage) {
                hasTransparency = true;
            }
        }

        boolean shouldClearCallback = (!(item instanceof TextElement) && added) // Added non-text, clear
                || (!added && item instanceof TextElement && !isSharing && item == currentEditCommand); // Removed specific text, clear

        if (shouldClearCallback) {
            currentEditCommand = null;
        }

    }


    /**
     * Applies the text from an Editable object to the current ImageLayer's TextElement.
     */
    private void applyEditableToLayer(Editable editable) {
        Layer layer = layerManager.getCurrentLayer();
        if (layer instanceof ImageLayer2) {
            ImageLayer2 currentJoinLayer = (ImageLayer2) layer;
            TextElement element = currentJoinLayer.getTextElement();
            currentJoinLayer.setListener(cutoutListener);

            // Text is replaced only when the element is in state 8. Empty input leaves the element
            // cleared.
            if (element != null && element.getState() == 8) {
                element.setAdjustEnabled(adjustController != null);
                element.clear(); // Clear existing text first
                if (!TextUtils.isEmpty(editable)) {
                    element.append(editable);
                }
            }
        }
    }

    /**
     * Adds a new text layer to the LayerManager and prepares its TextElement.
     *
     * @param editable Optional initial text for the TextElement.
     * @param style The TextStyle to apply.
     */
    private void addTextLayer(Editable editable, TextStyle style) {

        ImageLayer2 newTextLayer = new ImageLayer2(this, editorConfig);
        newTextLayer.setListener(cutoutListener);
        // The layer is added even when the text is empty. The TextElement is attached only when
        // there is text.
        layerManager.add(newTextLayer);


        TextElement newTextElement = new TextElement(newTextLayer);
        newTextElement.setAdjustEnabled(adjustController != null);
        newTextElement.setListener(this); // Listen for TextElement state changes

        if (!TextUtils.isEmpty(editable)) {
            newTextElement.append(editable); // Set text on the TextElement
            newTextElement.applyStyle(style);
            if (editMode == EditorCallback.CropMode.Splicing) {
                // In Splicing mode the text is placed a quarter of the editor width across and 2.5
                // quarters below the current scroll position. A width of 1080 gives x 270 and y
                // scrollY + 675.
                float setSize = editorView.getEditorWidth() / 4;
                float posY = scrollView.getScrollY() + 2.5F * setSize;
                newTextLayer.setPositionLocked(false);
                newTextLayer.setPosition(setSize, posY);

            }
            newTextLayer.addTextElement(newTextElement); // Add the styled TextElement to the layer
            previewImage.setVisibility(View.VISIBLE);
            hasHistory = true;
            newTextElement.jitter();
        }
    }

    private void loadCutoutImage(Uri imageUri, int newWidth, int newHeight) {
        // The preview limit is the longer side, so 3000x2000 gives 3000.
        displaySize = Math.max(newWidth, newHeight);
        cropMode = newWidth;
        blendMode = newHeight;
        // PNG can store alpha, unlike the JPEG default.
        outputFormat = "png";
        animateTransitions = true;


        Fragment cutoutFragment = activeFragment2;
        if (null != cutoutFragment && cutoutFragment.l2()) {
            activeFragment2.resetCutout();
        }


        if (null != adHelper) {
            adHelper.release();
        }

        HistoryStep step = new HistoryStep();
        step.setTool(EditHistory.EditTool.CUTOUT);
        step.setProcessList(new ArrayList<>());
        step.setWidth(newWidth);
        step.setPreviewMaxSize(displaySize);
        step.setHeight(newHeight);
        step.setCropParameter(null);
        bottomSheet.applyParameter(new CropParameter());

        // The list is reused and reduced to this single URI before it is handed to the step.
        imageUris.clear();
        imageUris.add(imageUri);
        step.setUris(imageUris);

        // The edit mode is set from the step before the image is loaded and cropTool is reset.
        setEditMode(step);

        redoButton.setEnabled(false);
        undoButton2.setEnabled(true);
        redoButton.setVisibility(View.VISIBLE);
        undoButton2.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.VISIBLE);

        setSingleImage(imageUri);
        if (null != cropTool) {
            cropTool.pendingReset();
            cropTool.setPendingReset(true);
            cropTool.applyCrop(new CropParameter());
        }

        editorView.requestLayout();
    }

    // --- Layout Helpers ---

    private void setViewTopMargin(View view, int topMargin) {
        // The view must sit in a ConstraintLayout, otherwise this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);
    }

    private void autoScrollOnDrag(MotionEvent event) {
        float y = event.getRawY();
        int scrollY = scrollView.getScrollY();
        // Scrolls up by collageIndex pixels when the finger is within 300 px of the status bar and
        // the view is not at the top. It scrolls down when the finger is below topContainer. With
        // collageIndex 0 nothing moves.
        if (y < statusBarHeight + 300 && scrollY > 0) {
            scrollView.setScrollY(scrollY - collageIndex);
        }
        if (y > topContainer.getBottom()) {
            scrollView.setScrollY(scrollY + collageIndex);
        }
    }

    private void matchParentSize(View view) {
        // The view's parent must be a FrameLayout for this cast to succeed.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }


}
