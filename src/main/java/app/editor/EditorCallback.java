/*
 * Central callback for the editor screen, extending CallbackBase. It sizes and resets the view,
 * opens and loads images, sets the busy, loading and saving flags, and reports progress. It also
 * shows filter, template, sticker and layout lists, or a Fragment. Most of its methods are getters
 * that each return the host, listener or tool interface for one editing feature, plus the edit
 * history, the curves view and the current layout and view modes.
 */
package app.editor;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;

import callback.CallbackBase;

import common.util.EditResult;

import app.filter.SketchFilterItem;

import app.layer.BackgroundLayer;
import app.layer.EditState;

import editor.ColorItem;

import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import editor.history.LayerStack;

import common.request.Request;

import java.util.List;

public interface EditorCallback extends CallbackBase {

    void updateSize(int width, int height);

    void resetView();

    void setEditMode(HistoryStep editMode);

    void openImage(Uri mUri);

    void onCanvasSize(int color, int mode);

    /**
     * Layout kinds for the editor; getLayoutMode reports which one is active.
     */
    enum CropMode {
        None,
        Single,
        Collage,
        Free,
        Poster,
        Splicing,
        Cutout
    }

    /**
     * Two view appearances; getViewMode returns one of these values.
     */
    enum ViewMode {
        DEFAULT,
        WHITE
    }

    boolean isEdited();

    /**
     * Takes the same id, integer key and ColorItem triple that EffectHost.applyEffectParams
     * accepts.
     */
    void applyEffect(int id, int key, ColorItem callbackEx);

    void setFilterTarget(Request request);

    void setLoading(boolean state);

    void setBusy(boolean cutoutBusy);

    void setSaving(boolean saving);

    LayerStack loadBitmap(Uri mUri);

    void showFilters(List<EditResult> adjustList);

    void showTemplates(List<EditItem> items, boolean reload);

    void showStickers(List<EditItem> items);

    void showItemLists(List<EditResult> layoutList, List<SketchFilterItem> backgroundList);

    void showFragment(Fragment fragment);

    void hideProgress();

    void onProgress(int progress);

    EditorCurvesView getCurvesView();

    Toggle getFrameHost();

    ImageAdjustHost getHslHost();

    FilterHost getLutHost();

    CropMode getLayoutMode();

    LayerHost getPosterHost();

    MaskHost getWatermarkHost();

    BeautyHost getBeautyHost();

    ViewMode getViewMode();

    StickerList getBlurTool();

    PhotoHost getSkyHost();

    EditorControl getShapeHost();

    SliderControl getEraserHost();

    EditHistory getEditHistory();

    TextHost getTextHost();

    ZoomControl getBorderTool();

    CropHost getCropHost();

    ToolbarListener getLayerHost();

    SimpleCallback getExportHost();

    ItemProvider getItemProvider();

    ToolHost getCurvesHost();

    EffectHost getStickerHost();

    ToolPanel getColorHost();

    OverlayCallback getDoodleHost();

    ColorHost getFilterHost();

    SlideControl getSplitHost();

    EditState getZoomTool();

    FilterControl getPanelHost();

    BackgroundLayer getTextureTool();

    ReplaceListener getRetouchHost();

    StickerHost getMosaicHost();

    AdjustHost getMaskHost();

    EffectCallback getAdjustHost();

    AdjustTool getAdjustTool();
}
