package com.fenvaro.lib.photos.editor;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import blend.BlendProcessor;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.OnSeekChangeListener;
import com.fenvaro.lib.photos.editor.view.CategoryFragment;
import com.fenvaro.lib.photos.editor.view.ItemFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import app.editor.BrushHost;
import app.editor.ColorHost;
import app.editor.EditorCallback;
import app.editor.LayerHost;
import app.editor.MaskHost;
import app.editor.ProgressListener;
import app.editor.SliderControl;
import app.crop.MirrorMode;
import app.crop.OverlayParameter;
import editor.ThumbnailItem;
import item.ItemSet;
import layer.AdjustLayer;
import app.layer.DualExposureBitmapLayer;
import app.layer.DualExposureLayer;
import app.layer.EditState;
import app.layer.FreeBackgroundLayer;
import app.layer.FreeSplicingLayer;
import layer.PosterFrameLayer;
import app.layer.SingleImageLayer;
import app.layer.SplicingBackgroundLayer;
import app.layer.SplicingLayer;
import app.layer.StickerLayer;
import app.layer.TextLayer;
import layer.TextLayerTool;
import app.poster.PosterLayout;
import picker.PickerBridge;
import picker.PickerProvider;
import picker.PickerSession;
import poster.StickerItem;
import app.resources.ColorRes;
import app.resources.EditorConfig;
import common.util.Layer;
import common.util.LayerManager;
import app.cutout.sticker.BitmapSticker;
import app.cutout.sticker.DrawingSticker;
import sticker.PosterItem;
import app.layer.PosterLayer;
import app.cutout.sticker.TextContent;
import template.LayerResult;
import template.LayerSource;
import tool.ToolCallback;
import tool.ToolPanel;
import device.navigation.IdMap;

/**
 * Editor screen that owns the layer stack and implements the tool, brush, layer, progress and
 * seek-bar callbacks. The anonymous hosts below act on the layer fields of this activity, so most
 * of them do nothing until those fields have been set.
 */
public class PhotoEditorActivity extends AppCompatActivity
        implements EditorCallback,
        ToolPanel.Listener,
        ToolCallback,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        BrushHost,
        LayerHost,
        ProgressListener,
        StickerLayer.Listener, OnSeekChangeListener, Toolbar.OnMenuItemClickListener {


    private EditorConfig editorConfig;

    private boolean hasChanges = false;

    private boolean isAdShown = false;

    private boolean fragmentPending = false;
    private String currentStyle = "default";
    private CropControllerView cropController;
    /**
     * Despite its name, this holds the running rotation value that rotateListener adds to or
     * subtracts from in steps of 5.
     */
    private float aspectRatio;
    private SingleImageLayer cropTool;

    private FreeSplicingLayer freeEditor;
    ImageButton undoButton2;
    private ImageButton undoButton;

    private SplicingLayer splicingEditor;

    private LayerManager layerManager;
    private ConstraintLayout rootLayout;
    EditorView editorView;
    private PosterFrameLayer layoutFragment;

    private DualExposureBitmapLayer exportController;
    private EditState adjustController;

    private ProgressBar progressBar;

    private SplicingBackgroundLayer doodleTool;
    private FreeBackgroundLayer doodleController;

    private PosterLayer posterLayer;
    private BlendProcessor blendProcessor;
    private TextLayerTool textLayerTool;
    private DualExposureLayer adjustManager;
    private IdMap<PosterLayout> filterSource;
    private PosterItem backgroundSource;
    private ProcessingService processingService;
    private IdMap<ItemSet> adjustList;
    private boolean adjustMode = false;
    private boolean dualExposureAdded = false;
    private boolean hasPendingEdit = false;
    private boolean canChangeMode = true;
    private CategoryFragment adapterFragment;
    private ItemFragment itemFragment;
    private IndicatorSeekBar intensitySeekBar;
    private AppCompatImageView toolbarIcon;
    private AppCompatImageView topContainer;
    private FrameLayout contentFrame;

    EditorCallback.CropMode editMode = EditorCallback.CropMode.None;
    private boolean isCropMode = false;
    /**
     * Whenever the selection changes to a text layer that has an element, that element's source
     * and index are forwarded to onStickerSelected.
     */
    private TextLayer.Listener layerEventListener = new TextLayer.Listener() {
        @Override
        public void onSelectionChanged() {
            if (layerManager != null) {
                Layer layer = layerManager.getSelectedLayer();
                if (layer instanceof TextLayer) {
                    TextLayer layer2 = (TextLayer) layer;
                    TextContent textSticker = layer2.getElement();
                    if (textSticker != null) {
                        // The first selected text sticker supplies blendProcessor. Later
                        // selections never replace it once it is set.
                        if (blendProcessor == null) {
                            blendProcessor = textSticker.getBlendProcessor();
                        }
                        LayerSource textFragment = textSticker.getSource();
                        onStickerSelected(textFragment, textSticker.getIndex());
                    }
                }
            }
        }
    };
    private ToolAdapter editorDelegate;

    EditorGestureFrameLayout gestureLayout;
    EditorScrollView scrollView;
    private ColorHost editorStateListener = new ColorHost() {
        @Override
        public void setColorEnabled(boolean enabled) {
            // Only enabling marks the config as modified. Both layers re-apply their current
            // element either way.
            if (editorConfig != null && enabled) {
                editorConfig.setModified(true);
            }

            if (adjustManager != null) {
                BitmapSticker bitmapSticker = ((BitmapSticker) adjustManager.getElement());
                if (bitmapSticker != null) {
                    adjustManager.applyElement(bitmapSticker);
                    adjustManager.invalidateLayer();
                }
            }

            if (exportController != null) {
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getElement();
                if (singleBitmapSticker != null) {
                    exportController.applyElement(singleBitmapSticker);
                    exportController.invalidateLayer();
                }
            }
        }


        @Override
        public void setColorFilter(ThumbnailItem item) {
            // When adjustManager is null, the selection is left as it is, so the filter goes to
            // whatever DualExposureLayer is already selected.
            if (adjustManager != null) {
                layerManager.setSelectedLayer(adjustManager);
            }

            Layer layer = layerManager.getSelectedLayer();
            if (layer instanceof DualExposureLayer) {
                DualExposureLayer imageStickerLayer = (DualExposureLayer) layer;
                imageStickerLayer.setBusy(false);
                BitmapSticker bitmapSticker = imageStickerLayer.getElement();
                if (bitmapSticker != null) {
                    bitmapSticker.setTouchEnabled(false);
                    bitmapSticker.setBlendMode(item.getMode());
                }
            }
        }

        @Override
        public void setColorHue(int hue) {
            if (exportController != null) {
                layerManager.setSelectedLayer(exportController);
                exportController.setMode(8);
                exportController.setEditing(true);
                DrawingSticker shapeSticker = (DrawingSticker) exportController.getElement();
                if (shapeSticker != null) {
                    shapeSticker.setState(16);
                    shapeSticker.setDrawing(true);
                    shapeSticker.setBrushType(hue);
                }
            }
        }

        @Override
        public void setColorRange(int mode, int brushType) {
            // The edit controls are shown for both branches before the mode is handled.
            setEditControlsVisible(true);

            // Mode 0 returns control to the dual exposure layer and takes the bitmap layer out of
            // editing. Any other mode switches to mask drawing on the bitmap layer.
            if (mode == 0) {
                layerManager.setSelectedLayer(adjustManager);
                if (exportController != null) {
                    exportController.setEditing(false);
                    exportController.setMode(0);
                }

                Layer dualExposureLayer = layerManager.getSelectedLayer();
                if (dualExposureLayer instanceof DualExposureLayer) {
                    DualExposureLayer imageStickerLayer = (DualExposureLayer) dualExposureLayer;
                    imageStickerLayer.setMode(8);
                    imageStickerLayer.setBusy(false);
                    BitmapSticker bitmapSticker = imageStickerLayer.getElement();
                    if (bitmapSticker != null) {
                        bitmapSticker.setState(8);
                        bitmapSticker.setTouchEnabled(false);
                    }
                }
            } else {
                if (exportController != null) {
                    layerManager.setSelectedLayer(exportController);
                    exportController.setMode(8);
                    exportController.setEditing(true);
                    DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getElement();
                    // The brush is set up only when the crop tool exists, because the drawing
                    // sticker takes its source bitmap from it.
                    if (singleBitmapSticker != null && cropTool != null) {
                        singleBitmapSticker.setSourceBitmap(cropTool.getSourceBitmap());
                        singleBitmapSticker.setState(16);
                        singleBitmapSticker.setDrawing(true);
                        singleBitmapSticker.setBrushType(brushType);
                    }
                }
            }

        }

        // Each call builds a new DualExposureLayer and adds it to layerManager. Earlier layers are
        // not removed here; only the field references are replaced.
        @Override
        public void setColorStyle(StickerItem style) {
            LayerSource textFragment = new LayerSource(style);

            adjustManager = new DualExposureLayer(PhotoEditorActivity.this, editorConfig);
            // The listener is attached before load, so anything the layer reports while loading
            // reaches primaryLayerListener.
            adjustManager.setListener(primaryLayerListener);

            // The second argument is true only when adjustController is set. The layer is sized to
            // the editor view's current width and height.
            LayerResult result = adjustManager.load(textFragment, adjustController != null, editorView.getEditorWidth(), editorView.getEditorHeight());
            layerManager.addLayer(adjustManager);
            // The blend processor and cutout listener are attached only after the layer has been
            // added to layerManager.
            adjustManager.setBlendProcessor(blendProcessor);
            adjustManager.setCutoutListener(cutoutListener);

            dualExposureAdded = true;

            if (result != null) {
                onLayerLoaded(result);
            }

            topContainer.setVisibility(View.GONE);

            // The mask bitmap layer needs the crop tool's source matrix and bitmap, so it is
            // created only when cropTool is set.
            if (cropTool != null) {
                exportController = new DualExposureBitmapLayer(PhotoEditorActivity.this, editorConfig);
                LayerResult result2 = exportController.load(textFragment, cropTool.getSourceMatrix(), cropTool.getSourceBitmap(), editorView.getEditorWidth(), editorView.getEditorHeight());
                layerManager.addLayer(exportController);

                if (result2 != null) {
                    onLayerLoaded(result2);
                }
            }


            // exportController is added after adjustManager, so adjustManager is selected again
            // explicitly to finish as the active layer.
            adjustManager.setMode(8);
            layerManager.setSelectedLayer(adjustManager);

        }

        @Override
        public void setColorSaturation(int saturation) {

            Layer layer = layerManager.getSelectedLayer();
            if (layer instanceof DualExposureLayer) {
                DualExposureLayer imageStickerLayer = (DualExposureLayer) layer;
                imageStickerLayer.setBusy(false);
                BitmapSticker bitmapSticker = imageStickerLayer.getElement();
                if (bitmapSticker != null) {
                    bitmapSticker.setTouchEnabled(false);
                    bitmapSticker.setOpacity(saturation);
                }
            }

        }

        // Only the brush size changes here. The selected layer is left as it is, unlike in
        // setColorHue and setColorContrast.
        @Override
        public void setColorBrightness(int brightness) {
            if (exportController != null) {
                exportController.setMode(8);

                exportController.setEditing(true);
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getElement();
                if (singleBitmapSticker != null) {
                    singleBitmapSticker.setBrushSize(brightness);
                }
            }
        }

        @Override
        public void setColorContrast(int contrast) {
            // Gesture state is cleared and locked before the bitmap layer enters drawing mode.
            gestureLayout.resetGesture();
            gestureLayout.setCanOperate(false);
            if (exportController != null) {

                layerManager.setSelectedLayer(exportController);
                exportController.setMode(8);
                exportController.setEditing(true);
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getElement();
                if (singleBitmapSticker != null) {
                    singleBitmapSticker.setState(16);
                    singleBitmapSticker.setDrawing(true);
                    singleBitmapSticker.setBrushType(contrast);
                }
            }
        }

        @Override
        public void resetColor() {

            if (exportController != null) {

                exportController.setMode(8);
                exportController.setEditing(true);
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getElement();
                if (singleBitmapSticker != null) {
                    singleBitmapSticker.setState(16);
                    singleBitmapSticker.setDrawing(true);
                    singleBitmapSticker.reset();
                }
            }
        }

        // A null parameter is replaced by a default instance, so the fields below can always be
        // written.
        @Override
        public void setColorCurve(OverlayParameter parameter) {
            if (parameter == null) {
                parameter = new OverlayParameter();
            }

            // The pending flag, the modified flag and the visible progress bar are all set before
            // any layer is touched.
            fragmentPending = true;

            if (editorConfig != null) {
                editorConfig.setModified(true);
            }
            progressBar.setVisibility(View.VISIBLE);


            if (adjustManager != null) {
                BitmapSticker bitmapSticker = ((BitmapSticker) adjustManager.getElement());
                // adjustManager is marked busy even when it has no element or bitmap to report.
                adjustManager.setBusy(true);
                if (bitmapSticker != null && editorView != null) {
                    Bitmap bmp = bitmapSticker.getBitmap();
                    // Bitmap, view and element geometry are filled in only when the sticker has a
                    // bitmap. Otherwise they keep the defaults of a new OverlayParameter.
                    if (bmp != null) {
                        parameter.setBitmapWidth(bmp.getWidth());
                        parameter.setBitmapHeight(bmp.getHeight());

                        parameter.setViewWidth(editorView.getWidth());
                        parameter.setViewHeight(editorView.getHeight());

                        parameter.setElementMatrix(bitmapSticker.getElementMatrix());
                        parameter.setCenterX(bitmapSticker.getCenterX());
                        parameter.setCenterY(bitmapSticker.getCenterY());
                        parameter.setOpacity(bitmapSticker.getOpacity());

                        // Source size and blend mode are included only when the crop tool exists.
                        if (cropTool != null) {
                            parameter.setSourceWidth(cropTool.getSourceWidth());
                            parameter.setSourceHeight(cropTool.getSourceHeight());
                            parameter.setBlendMode(bitmapSticker.getBlendMode());
                        }

                        adjustManager.applyElement(bitmapSticker);
                    }
                }
            }

            if (exportController != null) {
                DrawingSticker singleBitmapSticker = (DrawingSticker) exportController.getElement();
                if (singleBitmapSticker != null) {
                    // The mask comes from the drawing sticker of the bitmap layer. It stays unset
                    // when that layer or its element is missing.
                    parameter.setMaskBitmap(singleBitmapSticker.getMaskBitmap());
                    exportController.applyElement(singleBitmapSticker);
                }
            }

        }

        @Override
        public void setColorVisible(boolean value) {
            setEditControlsVisible(value);
        }

    };

    private AdjustLayer adjustLayer;
    private DualExposureLayer.Listener primaryLayerListener = new DualExposureLayer.Listener() {

    };

    private MaskHost gestureListener = new MaskHost() {

        @Override
        public void clearMask() {
            if (posterLayer != null) {
                // clearMask and hideMask rotate the poster layer by +5 and -5.
                posterLayer.rotate(5f);
                posterLayer.refresh();
            }
        }

        @Override
        public void invertMask() {
            if (posterLayer != null) {
                // This toggles the horizontal flip: NONE and HORIZONTAL swap, and VERTICAL and
                // BOTH swap.
                MirrorMode flip = posterLayer.getMirrorMode();
                if (flip == MirrorMode.VERTICAL) {
                    posterLayer.setMirrorMode(MirrorMode.BOTH);
                } else if (flip == MirrorMode.HORIZONTAL) {
                    posterLayer.setMirrorMode(MirrorMode.NONE);
                } else if (flip == MirrorMode.BOTH) {
                    posterLayer.setMirrorMode(MirrorMode.VERTICAL);
                } else if (flip == MirrorMode.NONE) {
                    posterLayer.setMirrorMode(MirrorMode.HORIZONTAL);
                }
            }
        }

        @Override
        public void showMask() {
            if (posterLayer != null) {
                // This toggles the vertical flip: NONE and VERTICAL swap, and HORIZONTAL and BOTH
                // swap.
                MirrorMode flip = posterLayer.getMirrorMode();
                if (flip == MirrorMode.HORIZONTAL) {
                    posterLayer.setMirrorMode(MirrorMode.BOTH);
                } else if (flip == MirrorMode.VERTICAL) {
                    posterLayer.setMirrorMode(MirrorMode.NONE);
                } else if (flip == MirrorMode.BOTH) {
                    posterLayer.setMirrorMode(MirrorMode.HORIZONTAL);
                } else if (flip == MirrorMode.NONE) {
                    posterLayer.setMirrorMode(MirrorMode.VERTICAL);
                }
            }
        }

        @Override
        public void hideMask() {
            if (posterLayer != null) {
                posterLayer.rotate(-5f);
                posterLayer.refresh();
            }
        }

        @Override
        public float getMaskAlpha() {
            // Scale is reset to 1 before scaling, so the 0.98 factor is applied to the unscaled
            // size. The value returned is whatever getScale then reports. Without a poster layer
            // this returns 0.
            if (posterLayer != null) {
                posterLayer.setScale(1f);
                posterLayer.scale(0.98f, 0.98f, false);
                posterLayer.refresh();
                return posterLayer.getScale();
            }
            return 0f;
        }

        @Override
        public void fillMask() {
            if (posterLayer != null) {
                // The picker opens only when both a provider instance and a session exist.
                // Otherwise nothing happens.
                PickerBridge bridge = PickerProvider.getInstance();
                if (bridge != null) {
                    PickerSession host = bridge.getSession();
                    if (host != null) {
                        host.open(PhotoEditorActivity.this, null, 8, 1);
                    }
                }
            }
        }

        @Override
        public float getMaskFeather() {
            if (posterLayer != null) {
                // Same as getMaskAlpha, but with a factor of 1.02.
                posterLayer.setScale(1f);
                posterLayer.scale(1.02f, 1.02f, false);
                posterLayer.refresh();
                return posterLayer.getScale();

            }
            return 0f;
        }
    };
    private SliderControl rotateListener = new SliderControl() {
        @Override
        public void reset() {

            // A nonzero rotation is copied into aspectRatio first. For example, a rotation of 10
            // becomes 15. When the rotation is exactly zero, the last stored aspectRatio is used
            // as the base instead.
            if (backgroundSource != null) {
                if ((backgroundSource.getRotation() / 5.0f) != 0.0F) {
                    aspectRatio = backgroundSource.getRotation();
                }
                aspectRatio = aspectRatio + 5.0f;
                backgroundSource.setRotation(aspectRatio);
                backgroundSource.refresh();
            }
        }

        @Override
        public void confirm() {
            // Expects backgroundSource and layoutFragment to be non-null. The mode is read from
            // backgroundSource and the toggled result is written to layoutFragment, flipping
            // horizontally.
            if (backgroundSource.getMirrorMode() == MirrorMode.VERTICAL) {
                layoutFragment.setMirrorMode(MirrorMode.BOTH);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.HORIZONTAL) {
                layoutFragment.setMirrorMode(MirrorMode.NONE);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.BOTH) {
                layoutFragment.setMirrorMode(MirrorMode.VERTICAL);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.NONE) {
                layoutFragment.setMirrorMode(MirrorMode.HORIZONTAL);
            }
        }

        @Override
        public void show() {

            // Like confirm, but this toggles the vertical flip.
            if (backgroundSource.getMirrorMode() == MirrorMode.HORIZONTAL) {
                layoutFragment.setMirrorMode(MirrorMode.BOTH);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.VERTICAL) {
                layoutFragment.setMirrorMode(MirrorMode.NONE);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.BOTH) {
                layoutFragment.setMirrorMode(MirrorMode.HORIZONTAL);
            } else if (backgroundSource.getMirrorMode() == MirrorMode.NONE) {
                layoutFragment.setMirrorMode(MirrorMode.VERTICAL);
            }
        }

        @Override
        public void hide() {
            if (backgroundSource != null) {
                // Same base rule as reset, but the rotation steps down by 5. For example, a
                // rotation of 10 becomes 5.
                if ((backgroundSource.getRotation() / 5.0f) != 0.0F) {
                    aspectRatio = backgroundSource.getRotation();
                }
                aspectRatio = aspectRatio - 5.0f;
                backgroundSource.setRotation(aspectRatio);
                backgroundSource.refresh();
            }
        }

        @Override
        public float getValue() {
            // Returns 0 when there is no background source, and otherwise the value reported by
            // zoomOut.
            if (backgroundSource != null)
                return backgroundSource.zoomOut();
            return 0.0F;
        }

        @Override
        public void enable() {
            // hasChanges is set before the picker is looked up, so it stays true even if no picker
            // session opens.
            hasChanges = true;
            PickerBridge bridge = PickerProvider.getInstance();
            if (bridge != null) {
                PickerSession host = bridge.getSession();
                if (host != null) {
                    host.open(PhotoEditorActivity.this, null, 10, 1);
                }
            }
        }

        @Override
        public float getMax() {
            if (backgroundSource != null)
                return backgroundSource.zoomIn();
            return 0.0F;
        }

        @Override
        public void disable() {

            // Restores the default background color. layoutFragment is flagged as changed only
            // when it exists.
            if (backgroundSource != null) {

                int color = getResources().getColor(ColorRes.defaultBackground);
                backgroundSource.setBackgroundColor(color);

                if (layoutFragment != null) {

                    layoutFragment.setBackgroundChanged(true);
                }
            }
        }
    };

}
