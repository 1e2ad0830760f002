package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.view.AdjustPanelFragment;
import com.fenvaro.lib.photos.editor.view.BorderFragment;
import com.fenvaro.lib.photos.editor.view.CategoryOperateFragment;
import com.fenvaro.lib.photos.editor.view.EditorDialog;
import com.fenvaro.lib.photos.editor.view.MenuFragment;
import com.fenvaro.lib.photos.editor.view.PosterRatioFragment;
import com.fenvaro.lib.photos.editor.view.SaveResultFragment;
import com.fenvaro.lib.photos.editor.view.TextEditorFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import adapter.ItemAdapter;
import adapter.ItemListener;

import ads.AdCallback;

import app.resources.ColorRes;
import app.resources.DrawableIds;
import core.EditorConfig;
import app.resources.ImageResIds;
import core.SaveConfig;
import core.SaveHandler;
import app.resources.StringResIds;
import app.resources.ViewIds;

import element.ElementInfo;
import element.ImageElement;
import app.cutout.sticker.TextElement;

import editor.history.EditHistory;
import app.resources.EditorSession;
import editor.history.LayerStack;
import history.PageStore;

import app.editor.BrushHost;
import app.editor.EditorCallback;
import app.editor.ItemProvider;
import app.editor.LayerHost;
import app.editor.ProgressListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.layer.BackgroundLayer;
import layer.CollageLayer;
import layer.DoodleLayer;
import layer.FreeLayer;
import app.layer.ImageLayer2;
import app.layer.PlaceholderLayer;
import layer.PosterBackgroundLayer;
import app.layer.PosterLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingBackgroundLayer;
import layer.SplicingGridLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;

import app.poster.PosterImageLoader;
import app.poster.PosterLayout;

import common.util.AspectRatio;
import common.util.EditorImage;
import common.util.Layer;
import common.util.LayerManager;
import common.util.ParseContext;
import render.RenderItem;
import render.SaveTask;

import serial.JsonSerializable;

import splicing.ImageLoader;
import editor.splicing.SplicingLayout;

import task.Request;

import device.navigation.BitmapLoader;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, ItemAdapter.Listener, ItemListener, View.OnClickListener, View.OnLayoutChangeListener, BrushHost, LayerHost, ProgressListener, StickerLayer.Callback, IndicatorListener, Toolbar.OnMenuItemClickListener {
    private CategoryOperateFragment adjustFragment;
    private MenuFragment menuFragment;
    private TextEditorFragment textEditorFragment;
    private int lastOrientation;
    private AdjustPanelFragment adjustFragment2;
    private LottieAnimationView loadingAnimation;
    private ArrayList<Uri> imageUris;
    private Fragment currentFragment;
    private int stickerSize;
    private BackgroundLayer backgroundEditor;
    private String savePath;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private ProgressBar progressBar;
    private FrameLayout topContainer;
    private FrameLayout bottomContainer2;
    private EditorConfig editorConfig;
    private SaveHandler saveHandler;
    private LayerManager layerManager;
    private FreeLayer freeEditor;
    private PosterBackgroundLayer posterEditor;
    private String selectPath;
    ImageButton redoButton;
    private PosterLayer textLayerTool;
    ImageButton undoButton2;
    private CollageLayer collageLayer;
    private AppCompatImageView previewImage;
    private SplicingGridLayer adjustLayer;
    private SplicingBackgroundLayer splicingEditor;
    private SplicingLayer doodleTool;
    private CropControllerView cropController;
    private int screenWidth;
    private DoodleLayer doodleController;
    private SingleImageLayer cropTool;
    private ProcessingService processingService;
    private int outputSize;
    private SaveResultFragment bottomPanel2;
    private LinearLayout bottomBar3;
    private ConstraintLayout textPanel;
    private EditHistory bottomSheet;
    private PosterRatioFragment posterRatioFragment;
    private BorderFragment borderFragment;
    EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    private String editModeName = "single";
    private EditorCallback.ViewMode colorTheme = EditorCallback.ViewMode.DEFAULT;
    private boolean is_follow_system = false;
    /**
     * Upper bound for the shorter output side in Poster and Splicing modes. A splicing save can
     * lower it.
     */
    private int maxDimension = 1920;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean isAnimating = false;
    private boolean hasChanges = false;
    private boolean isSaving = false;
    private boolean adjustMode = false;
    private int defaultColor = -16777216;
    private int highlightColor = -1;
    private int bottomInset = 0;
    private boolean isWarned = false;
    private boolean isGridVisible = false;
    private int columnCount = 3;
    private boolean hasExitAd = false;
    private boolean canShowOverlay = true;
    private int cropMode = 0;
    private int blendMode = 0;
    private int displaySize = 1080;
    private boolean autoSave = true;
    private boolean animateTransitions = true;
    private boolean isDomestic = false;
    private int categoryFunctionType = -1;
    private boolean isFinishAfterSave = false;
    /**
     * One listener receives both the result and the progress of save requests.
     */
    private ImageSaveListener pageListener = new ImageSaveListener();

    private void restoreState(EditorSession editorSession, ItemProvider itemProvider, List<EditorSession> list){
        List<Uri> loadInput = editorSession.getUris();

        displaySize = editorSession.getDisplaySize();
        cropMode = editorSession.getCropMode();
        blendMode = editorSession.getBlendMode();

        // imageUris is replaced wholesale by the session's URIs. The session must hold at least
        // one, because get(0) follows.
        imageUris.clear();
        imageUris.addAll(loadInput);

        cropTool.setImageUri(loadInput.get(0));
        // The filter items are rebuilt from the given sessions, not from the URIs above.
        List<RenderItem> loadSessionItems = itemProvider.buildItems(list,true,true);
        showFilters(loadSessionItems);
    }

    private void applyEditorRatio(float aspectRatio, float editorWidth, List<ElementInfo> textOps){
        if (editorView != null){
            // Passes the ratio per unit of editor width. For example, 1.5 over 1080 gives about
            // 0.00139.
            editorView.setRadio(aspectRatio * 1f / editorWidth);
        }

        if (doodleTool != null && splicingEditor != null){
            // The splicing top padding follows the background's last scaled offset. Both layers
            // must exist.
            doodleTool.setPaddingTop(splicingEditor.getScaledLastOffset());
        }

        if (adjustLayer != null){
            adjustLayer.setElements(textOps);
        }
    }

    /**
     * References are dropped even when removeFragment2 skipped the removal. Dropping them lets
     * later code create fresh instances.
     */
    private void releaseFragments(){
        removeFragment2(currentFragment);
        removeFragment2(borderFragment);
        removeFragment2(adjustFragment);
        removeFragment2(posterRatioFragment);
        removeFragment2(textEditorFragment);
        removeFragment2(adjustFragment2);
        currentFragment = null;
        borderFragment = null;
        adjustFragment = null;
        posterRatioFragment = null;
        textEditorFragment = null;
        adjustFragment2 = null;
    }

    private void removeFragment2(Fragment fragment){
        if (fragment != null){
            // Removal happens only while menuFragment is null. Otherwise the fragment stays
            // attached.
            if (fragmentManager != null && menuFragment == null) {
                FragmentTransaction transaction = fragmentManager.o();
                transaction.q(fragment);
                transaction.j();
            }
        }
    }

    private void setSingleImage(Uri uri) {
        cropTool.setImageUri(uri);
        showFilters(Collections.singletonList(cropTool.getRenderItem()));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds an EditorImage for the current mode and serializes editorConfig as its input. It then
     * starts a SaveTask whose results and progress go to pageListener. With shouldSave true, the
     * save result panel is shown first.
     */
    private void saveImage(boolean shouldSave){
        autoSave = shouldSave;
        isSaving = true;
        if (shouldSave){
            // Without storage permission no save task is built. isSaving and autoSave are already
            // set at this point.
            if (!checkStoragePermission()) {
                return;
            }
            loadingAnimation.setVisibility(View.GONE);
            bottomContainer2.setVisibility(View.VISIBLE);
            bottomPanel2 = SaveResultFragment.newInstance(0, isDomestic, editModeName, categoryFunctionType);
            setResultHandler(bottomPanel2);
            if (fragmentManager != null){
                FragmentTransaction transaction = fragmentManager.o();
                transaction.b(ViewIds.saveContainer, bottomPanel2);
                transaction.j();
            }
        }

        EditorImage editorImage = new EditorImage(savePath);
        // Non-single modes get a square size first. The mode branches inside the try block may
        // replace it.
        if (editMode != EditorCallback.CropMode.Single){
            applyOutputRatio(editorImage, AspectRatio.OneToOne);
        }

        editorImage.setSingleMode(editMode == EditorCallback.CropMode.Single);
        if (isFinishAfterSave){
            editorImage.setSaveType("merge");
        }

        // Both calls set the background scale only when the view has no ratio. When both
        // conditions hold, the second call's scale replaces the first.
        applyOneToOneRatio();
        applyDefaultOutputRatio();

        try{
            editorImage.setQuality(outputQuality);
            // The same flag makes the background transparent in initEditorTool. PNG keeps that
            // alpha channel, which JPEG cannot store.
            if (animateTransitions && editMode == EditorCallback.CropMode.Single){
                editorImage.setFormat(editorImage.parseFormat("PNG"));
            } else {
                editorImage.setFormat(editorImage.parseFormat(outputFormat));
            }

            // Single mode reads the first URI. get(0) throws on an empty list, so at least one
            // image is expected here.
            if (editMode == EditorCallback.CropMode.Single && imageUris != null && imageUris.get(0) != null){
                editorImage.setSourceUri(imageUris.get(0));
                editorImage.setWarned(isWarned);
                editorImage.setAutoSave(shouldSave);
            }

            if (editorView != null){
                AspectRatio aspectRatio = editorView.getRatio();

                if (editMode == EditorCallback.CropMode.Free){
                    applyOutputRatio(editorImage, AspectRatio.TwoToThree);
                } else if (editMode == EditorCallback.CropMode.Poster || editMode == EditorCallback.CropMode.Splicing) {
                    // Poster and Splicing fix the shorter side at maxDimension. With maxDimension
                    // 1920 and an aspect of 1.5 the output is 2880x1920. With an aspect of 0.75 it
                    // is 1920x2560.
                    float aspect = 1.0f * editorView.getEditorWidth() / editorView.getEditorHeight();
                    if (aspect >= 1.0f) {
                        editorImage.setSize((int) (maxDimension * aspect), maxDimension);
                    } else {
                        if (editMode == EditorCallback.CropMode.Splicing) {
                            float maxPixels = editorView.getMaxWidth() * editorView.getMaxHeight();
                            int size = maxDimension;
                            // Splicing output can exceed the pixel budget of maxWidth times
                            // maxHeight. fitWidth then narrows the width and a toast tells the
                            // user. This overwrites the maxDimension field, so later saves start
                            // from the smaller value.
                            if (size * size / aspect > maxPixels) {
                                maxDimension = editorImage.fitWidth(size, maxPixels, aspect);
                                Toast.makeText(this, getResources().getString(StringResIds.splicingSizeLimited), Toast.LENGTH_SHORT).show();
                            }
                        }
                        editorImage.setSize(maxDimension, (int) (maxDimension / aspect));
                    }
                } else if (editMode == EditorCallback.CropMode.Single) {
                    // Single mode fixes the longer side instead. If computeOutputSize returns
                    // 1080, an aspect of 1.5 gives 1080x720 and an aspect of 0.75 gives 810x1080.
                    // The same size goes to cropTool so the crop layer matches the saved file.
                    float aspect = 1.0f * editorView.getEditorWidth() / editorView.getEditorHeight();
                    int imageSize = BitmapLoader.computeOutputSize(cropMode, blendMode, columnCount, isGridVisible, shouldSave, screenWidth);
                    int height;
                    int width;
                    if (aspect >= 1.0f) {
                        width = imageSize;
                        height = (int) (width / aspect);
                    } else {
                        width = (int) (imageSize * aspect);
                        height = imageSize;
                    }

                    if (cropTool != null) {
                        cropTool.setOutputSize(width, height);
                    }

                    editorImage.setSize(width, height);
                } else {
                    applyOutputRatio(editorImage, aspectRatio != null ? aspectRatio : AspectRatio.OneToOne);
                }
            }

            // The JSON form of editorConfig is the input the SaveTask renders from. It is also
            // logged.
            StringWriter stringWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(stringWriter);
            JsonSerializable serializable = editorConfig;
            if (serializable != null){
                serializable.serialize(jsonWriter);
            }

            jsonWriter.close();
            String str = stringWriter.toString();
            stringWriter.close();
            Log.d("PhotoEditorActivity", "Save : " + str);
            saveHandler = new SaveHandler(getApplication(), this);
            SaveConfig saveConfig = new SaveConfig(editorImage);
            saveConfig.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            saveConfig.setHandler(saveHandler);
            Request<ParseContext, Uri, Void> request = new SaveTask(str, saveHandler, saveConfig, editorImage);
            request.addListener(pageListener);
            request.addProgressListener(pageListener);
            setFilterTarget(request);
        } catch (IOException e) {

        }
    }

    private void applyOneToOneRatio(){
        if (editorView != null && editorView.getRatio() == null && backgroundEditor != null && doodleController != null){
            EditorImage.ImageSize imageSize = EditorImage.ImageSize.P1920;
            Pair sizePair = imageSize.convert(AspectRatio.OneToOne);
            // Taking the larger of the two factors makes the scaled background cover the target in
            // both directions. If the pair were 1920x1920 and the editor 960x640, the factors are
            // 2.0 and 3.0, and 3.0 is used.
            float aspectRatio = Math.max(1f * ((Integer) sizePair.first).intValue() / editorView.getEditorWidth(),
                    1f * ((Integer) sizePair.second).intValue() / editorView.getEditorHeight());
            backgroundEditor.setScale(aspectRatio);
        }
    }

    private void addImageLayer(Uri uri){
        Layer selectedLayer = layerManager.getSelectedLayer();
        // A selected placeholder layer receives the new image element. Otherwise a new placeholder
        // layer is created and added first. Either way the element is sized stickerSize by
        // stickerSize.
        if (selectedLayer instanceof PlaceholderLayer){
            ImageElement stickerElement = new ImageElement(stickerSize, stickerSize, (PlaceholderLayer) selectedLayer);
            ((PlaceholderLayer) selectedLayer).addElement(stickerElement);
            stickerElement.setUri(uri);
            stickerElement.setDoodleEnabled(doodleController != null);
            ((PlaceholderLayer) selectedLayer).setLayerListener(cutoutListener);
        } else {
            PlaceholderLayer placeholderLayer = new PlaceholderLayer(this, editorConfig);
            placeholderLayer.setLayerListener(cutoutListener);
            layerManager.addLayer(placeholderLayer);
            ImageElement stickerElement = new ImageElement(stickerSize, stickerSize, placeholderLayer);
            placeholderLayer.addElement(stickerElement);
            stickerElement.setUri(uri);
            stickerElement.setDoodleEnabled(doodleController != null);
        }
    }

    private void initEditorTool(){
        // Runs only while backgroundEditor is null. resetEditor clears it, so the next call after
        // a reset builds a new background layer.
        if (editorConfig != null && layerManager != null && backgroundEditor == null) {
            backgroundEditor = new BackgroundLayer(this, editorConfig);
            if (colorTheme == EditorCallback.ViewMode.DEFAULT) {
                backgroundEditor.setBackgroundRes(ImageResIds.defaultBackground);
            } else {
                backgroundEditor.setBackgroundRes(DrawableIds.whiteBackground);
            }

            // With animateTransitions the background is transparent and has no color. Otherwise it
            // uses a solid color. Both branches start at index -1.
            if (animateTransitions) {
                backgroundEditor.setColorEnabled(false);
                backgroundEditor.setIndex(-1);
                backgroundEditor.setTransparentEnabled(animateTransitions);
            } else {
                backgroundEditor.setTransparentEnabled(false);
                backgroundEditor.setColorEnabled(true);
                backgroundEditor.setIndex(-1);
            }

            // Selection moves to index 0 only when the layer manager accepted the layer.
            if (layerManager.addLayer(backgroundEditor)) {
                layerManager.setSelectedIndex(0);
            }
        }
    }

    private void addStickerLayer(String text, int elementWidth, int elementHeight, PosterLayout posterLayout){
        PosterImageLoader posterLayer;
        // An existing poster layer is reconfigured in place. The callback is set, and the layer
        // added to layerManager, only when the layer is first created, so it is never added twice.
        if (textLayerTool != null){
            if (topContainer != null){
                textLayerTool.setContainerSize(topContainer.getWidth(), topContainer.getHeight());
            }
            textLayerTool.setInitialized(false);
            textLayerTool.setLayoutName(text);
            textLayerTool.setCount(1);
            textLayerTool.setLayout(posterLayout);
            posterLayer = textLayerTool.loadLayout(text);
        } else {
            textLayerTool = new PosterLayer(this, editorConfig);
            if (topContainer != null){
                textLayerTool.setContainerSize(topContainer.getWidth(), topContainer.getHeight());
            }

            textLayerTool.setInitialized(false);
            textLayerTool.setLayoutName(text);
            textLayerTool.setCount(1);
            textLayerTool.setLayout(posterLayout);
            textLayerTool.setCallback(textCallback);
            posterLayer = textLayerTool.loadLayout(text);
            layerManager.addLayer(textLayerTool);
        }
        if (posterLayer != null){
            setFilterTarget(posterLayer);
        }
    }

    private void addMosaicLayer(String layerId, int outWidth, int inHeight, SplicingLayout splicingLayout){
        ImageLoader imageLoader;
        // Same reuse pattern as addStickerLayer. setMaxSize and the callback are applied only on
        // creation.
        if (adjustLayer != null){
            if (topContainer != null){
                adjustLayer.setContainerSize(topContainer.getWidth(), topContainer.getHeight());
            }
            adjustLayer.setInitialized(false);
            adjustLayer.setLayoutName(layerId);
            adjustLayer.setCount(1);
            adjustLayer.setLayout(splicingLayout);
            imageLoader = adjustLayer.loadLayout(layerId);
        } else {
            adjustLayer = new SplicingGridLayer(this, editorConfig);
            if (topContainer != null){
                adjustLayer.setContainerSize(topContainer.getWidth(), topContainer.getHeight());
            }

            // editorView must already be set here, because its max size bounds the grid.
            adjustLayer.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            adjustLayer.setInitialized(false);
            adjustLayer.setLayoutName(layerId);
            adjustLayer.setCount(1);
            adjustLayer.setLayout(splicingLayout);
            adjustLayer.setCallback(layoutListener);
            imageLoader = adjustLayer.loadLayout(layerId);
            layerManager.addLayer(adjustLayer);
        }
        if (imageLoader != null){
            setFilterTarget(imageLoader);
        }
    }

    private void addTextLayer(Editable editable){
        layerManager.getSelectedLayer();
        // Empty or null text adds no layer.
        if (TextUtils.isEmpty(editable)){
            return;
        }

        ImageLayer2 imageLayer2 = new ImageLayer2(this, editorConfig);
        imageLayer2.setLayerListener(cutoutListener);
        layerManager.addLayer(imageLayer2);
        TextElement textElement = new TextElement(imageLayer2);
        textElement.setDoodleEnabled(doodleController != null);
        textElement.setTextCallback(this);
        if (!TextUtils.isEmpty(editable)){
            textElement.append(editable);
            imageLayer2.setEditing(true);
            imageLayer2.setElement(textElement);
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    private void updateToolbarMargin() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomBar3.getLayoutParams();
        // A negative inset is treated as zero margin.
        if (bottomInset <= 0) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = bottomInset;
        }

        bottomBar3.setLayoutParams(layoutParams);
        // The text panel is revealed once a positive inset is known, and only if it was hidden.
        if (textPanel.getVisibility() == View.GONE && bottomInset > 0) {
            textPanel.setAlpha(1.0f);
            textPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showInterstitialAd returning false means no ad was shown, so the activity finishes at once.
     * Otherwise it finishes in onAdClosed. Both paths return result code -1 with the same extras.
     * When hasExitAd is set, the user confirms in a dialog first.
     */
    private void exitWithAd() {
        if (hasExitAd) {
            EditorDialog dialog = new EditorDialog(this, "");
            dialog.setOnConfirmListener(new EditorDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(PhotoEditorActivity.this, "", new AdCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent6 = new Intent();
                            intent6.putExtra("key_go_home", false);
                            intent6.putExtra("key_go_home_type", "onBackPressed");
                            setResult(-1, intent6);
                            // Skips dismiss and finish when the activity is already finishing or
                            // destroyed by the time the ad closes.
                            if (!PhotoEditorActivity.this.isFinishing() && !PhotoEditorActivity.this.isDestroyed()) {
                                dialog.dismiss();
                                PhotoEditorActivity.this.finish();
                            }
                        }

                        @Override
                        public void onAdShown() {

                        }
                    })) {
                        Intent intent3 = new Intent();
                        intent3.putExtra("key_go_home", false);
                        intent3.putExtra("key_go_home_type", "onBackPressed");
                        setResult(-1, intent3);
                        if (!PhotoEditorActivity.this.isFinishing() && !PhotoEditorActivity.this.isDestroyed()) {
                            dialog.dismiss();
                            PhotoEditorActivity.this.finish();
                        }
                    }
                }
            });
            dialog.show();
        } else {
            if (!AdsHelper.getInstance(getApplication()).showInterstitialAd(PhotoEditorActivity.this, "", new AdCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    setResult(-1, intent);
                    PhotoEditorActivity.this.finish();
                }

                @Override
                public void onAdShown() {

                }
            })) {
                Intent intent = new Intent();
                intent.putExtra("key_go_home", false);
                intent.putExtra("key_go_home_type", "onBackPressed");
                setResult(-1, intent);
                PhotoEditorActivity.this.finish();
            }
        }
    }

    /**
     * Makes the editor view fill its parent, anchored top and center.
     */
    private void centerEditorView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(editorView.getLayoutParams());
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        editorView.setLayoutParams(layoutParams);
    }

    private void updateNavigationButtons() {
        // Undo and redo show only when the history holds more than one step. previewImage follows
        // adjustMode as last computed elsewhere; this method does not recompute it.
        boolean enabled = bottomSheet != null && bottomSheet.getStepCount() > 1;
        if (enabled) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton2.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);
        }

        if (adjustMode) {
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.GONE);
        }
    }

    private void updateNavigationVisibility() {
        // Unlike updateNavigationButtons, this recomputes adjustMode from the history and lets it
        // drive all three views.
        adjustMode = bottomSheet != null && bottomSheet.getStepCount() > 1;
        if (adjustMode) {
            redoButton.setVisibility(View.VISIBLE);
            undoButton2.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
        } else {
            redoButton.setVisibility(View.GONE);
            undoButton2.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        }

    }

    private void applyOutputRatio(EditorImage editorImage, AspectRatio aspectRatio){
        // The square maxDimension size is a fallback kept when getImageSize returns null.
        // Otherwise the size comes from converting that ImageSize to the requested ratio.
        EditorImage.ImageSize imageSize = editorImage.getImageSize(maxDimension);
        editorImage.setSize(maxDimension, maxDimension);
        if (imageSize != null){
            Pair sizePair = imageSize.convert(aspectRatio);
            editorImage.setSize((Integer) sizePair.first, (Integer) sizePair.second);
        }
    }

    private void applyTheme(String theme, boolean isFirstLoad){
        int configMask = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // lastOrientation holds the UI night-mode bits, not an orientation. The theme is applied
        // on the first load, or whenever those bits change since the last call. An empty theme
        // string is always ignored.
        if ((isFirstLoad || configMask != lastOrientation) && !TextUtils.isEmpty(theme)){
            // When following the system, the night mode decides the theme
            if (is_follow_system){
                if (configMask == Configuration.UI_MODE_NIGHT_YES){
                    theme = "default";
                } else {
                    theme = "white";
                }
            }

            EditorThemes.setTheme(theme);

            if ("white".equals(theme)){
                colorTheme = EditorCallback.ViewMode.WHITE;
                defaultColor = getResources().getColor(ColorRes.whiteThemeColor);
                highlightColor = getResources().getColor(ColorRes.whiteThemeHighlight);
            } else {
                colorTheme = EditorCallback.ViewMode.DEFAULT;
                defaultColor = getResources().getColor(ColorRes.defaultThemeColor);
                highlightColor = getResources().getColor(ColorRes.defaultThemeHighlight);
            }

            // On the first load the views are not recolored here. Only the colors and mode are
            // recorded.
            if (!isFirstLoad){
                applyColorTheme();
            }
            lastOrientation = configMask;
        }
    }

    private void applyDefaultOutputRatio(){
        if (editorView != null && editorView.getRatio() == null && backgroundEditor != null && cropTool != null){
            float maxSide = Math.max(editorView.getEditorWidth(), editorView.getEditorHeight());
            // Scales by the longer editor side. With outputSize 2160 and a 1080x720 editor the
            // scale is 2.0.
            backgroundEditor.setScale(outputSize / maxSide);
        }
    }

    private void resetEditor(){
        FrameLayout.LayoutParams layoutParams;
        // Outside splicing mode the editor view is re-centered and wraps its content. In splicing
        // mode its layout params are left as they were.
        if (!"splicing".equals(editModeName)){
            layoutParams = new FrameLayout.LayoutParams(editorView.getLayoutParams());
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            editorView.setLayoutParams(layoutParams);
        }

        selectPath = null;
        canShowOverlay = true;
        // Clears every layer and drops each layer reference. The init and add methods check these
        // fields for null and rebuild what they need.
        layerManager.clear();
        collageLayer = null;
        posterEditor = null;
        textLayerTool = null;
        backgroundEditor = null;
        freeEditor = null;
        doodleController = null;
        doodleTool = null;
        splicingEditor = null;
        adjustLayer = null;
    }

    private void clearProcessedPages(){
        if (processingService != null){
            PageStore pageStore = processingService.getPageStore();
            // Empties the recorded steps of each loaded image's stack. Images with no stack or no
            // step list are skipped.
            for (Uri uri : imageUris){
                LayerStack layerStack = pageStore.getStack(uri);
                if (layerStack != null && layerStack.getSteps() != null){
                    layerStack.getSteps().clear();
                }
            }
        }
    }
}
