/*
 * Manages a free-form splicing layer of FreeItem images, built either from image URIs paired with
 * an ItemSet or from JSON. The layer turns its items into EditResult requests for preview,
 * filtering and replay, and writes them back to JSON. The items list, the imageUris list and the
 * inherited children list are kept in matching order, and several methods depend on that index
 * alignment. The laidOut flag makes only the first onLayout or onBoundsChanged report whether the
 * initial items still need processing.
 */
package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.InflateException;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.cutout.sticker.FreeItem;
import app.cutout.sticker.StickerCallback;
import app.editor.EditorCallback;
import app.editor.ItemProvider;
import app.filter.SketchFilterItem;
import app.item.ItemInfo;
import app.resources.StringResIds;
import common.request.Request;
import common.util.ConfigModel;
import common.util.Element;
import common.util.EditResult;
import common.util.GestureLayerView;
import common.util.ParseContext;
import editor.ProcessFlags;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import editor.history.LayerStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.ItemSet;

public class FreeSplicingLayer extends OverlayLayer<FreeItem, List<Element>>
        implements ItemProvider {
    /**
     * Index-aligned with items; replaceImage finds an item's index by its URI here and then writes
     * to the same index in items.
     */
    private List<Uri> imageUris = new ArrayList<>();
    private Context layerContext;
    /**
     * Set by whichever of onLayout or onBoundsChanged runs first; after that, addItem returns a
     * request for the new item instead of null.
     */
    private boolean laidOut = false;
    /**
     * Cleared by createPreview and deserializeElements, so the first layout then reports
     * nothing to process.
     */
    private boolean editable = true;
    private ItemSet itemSet;
    /**
     * Order here sets the order of preview results, serialized elements and templates;
     * moveItemToEnd changes it.
     */
    private List<FreeItem> items = new ArrayList<>();
    private boolean flipped = false;
    /**
     * Filled by setFilters and given to every preview result made by createPreview.
     */
    private List<SketchFilterItem> filters = new ArrayList<>();

    public FreeSplicingLayer(Context context, GestureLayerView layerStack) {
        super(context, layerStack);
        this.layerContext = context;
        this.setReady(true);
    }

    /**
     * imFlip sets the item's locked flag, while flipping comes from the layer's own flipped field.
     * Before the first layout this returns null and leaves the item in items for createPreview;
     * after it, the caller gets a type-1 preview request with history for just this item.
     */
    public EditResult addItem(Uri imageUri, boolean imFlip, ItemInfo info) {
        FreeItem item = new FreeItem(this, info);
        item.setImageUri(imageUri);
        item.setCropInfo(info.getCropInfo());
        item.setClipped(false);
        item.setLocked(imFlip);
        item.setVisibleFlag(true);
        item.setFlipped(flipped);
        this.addChild(item);
        item.onStateChanged(16);
        items.add(item);
        if (laidOut) {
            EditResult result = new EditResult(ParseContext.Preview, 1);
            result.setUri(item.getImageUri());
            result.setAddHistory(true);
            result.setLayer(item);
            return result;
        }
        return null;
    }

    /**
     * Moves each child still in state 8 to state 32 and redraws it; hasProcessingItem tests the
     * same state 8.
     */
    public void finishPendingItems() {
        if (children != null) {
            for (FreeItem item : children) {
                if (item.getState() == 8) {
                    item.onStateChanged(32);
                    item.invalidateView();
                }
            }
        }
    }

    @Override
    public Request createPreview() {
        // Clearing this first means a later first layout reports false, because this preview
        // already covers the items.
        this.editable = false;
        ConfigModel group = new ConfigModel(ParseContext.Preview);
        // One type-1 result per item, in items order, each tagged "free" and sharing the same
        // filters list.
        for (FreeItem item : items) {
            EditResult result = new EditResult(ParseContext.Preview, 1);
            result.setUri(item.getImageUri());
            item.setVisibleFlag(true);
            result.setTag("free");
            result.setFilters(filters);
            result.setLayer(item);
            group.addResult(result);
        }
        return group;
    }

    @Override
    public boolean onLayout(boolean changed, float left, float top, float right, float bottom, Matrix global, boolean init) {
        super.onLayout(changed, left, top, right, bottom, global, init);
        // Only the first call can return true. For example, with three items added through
        // setItemSet and no preview yet, it returns true; every later call returns false.
        if (laidOut == false) {
            laidOut = true;
            return editable && items.size() > 0;
        }
        return false;
    }

    @Override
    protected void drawExtras(Canvas canvas) {
    }

    @Override
    public void onTouchUp(MotionEvent event) {
    }

    /**
     * Throws InflateException when the "FreeElement" array is absent. Each element yields its
     * info, its "IMAGE" URI and an item whose own deserialize returns the Element. The item is
     * appended to imageUris, items and children at the same index, without the state-16 step that
     * addItem performs.
     */
    public List<Element> deserializeElements(JSONObject json, ParseContext context) {
        editable = false;
        JSONArray elements = json.getJSONArray("FreeElement");
        if (elements == null) {
            throw new InflateException("deSerialize CollageLayer failed!");
        }
        int size = elements.size();
        List<Element> elementList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            JSONObject object = elements.getJSONObject(i);
            ItemInfo info = FreeItem.parseItemInfo(object);
            Uri imageUri = Uri.parse(object.getString("IMAGE"));
            FreeItem item = new FreeItem(this, info);
            item.setImageUri(imageUri);
            item.setVisibleFlag(true);
            Element element = item.deserialize(object, context);
            elementList.add(element);
            imageUris.add(imageUri);
            items.add(item);
            children.add(item);
        }
        return elementList;
    }

    @Override
    public List<EditResult> filterItems(List<SketchFilterItem> filters, ProcessFlags buildFlags) {
        List<EditResult> results = new ArrayList<>();
        for (FreeItem ci : items) {
            EditResult result = new EditResult(ParseContext.Preview, 2);
            result.setUri(ci.getImageUri());
            result.setResetProcess(buildFlags.isResetProcess());
            result.setFilters(filters);
            result.setAddHistory(buildFlags.isAddHistory());
            result.setLayer(ci);
            results.add(result);
        }
        return results;
    }

    /**
     * Returns false when children is null or empty; otherwise true as soon as any child is in
     * state 8.
     */
    public boolean hasProcessingItem() {
        if (children != null) {
            for (StickerCallback item : children) {
                if (item.getState() == 8) return true;
            }
        }
        return false;
    }

    /**
     * Re-runs the history's process list through the provider with all flags false, and does
     * nothing when history or provider is null.
     */
    public void applyOutput(EditorCallback ctx, EditHistory history, ItemProvider provider) {
        if (history != null && provider != null) {
            ctx.showFilters(provider.filterItems(history.getProcessList(), new ProcessFlags(false, false, false)));
        }
    }

    public void releaseItems() {
        for (FreeItem item : items) {
            item.release();
        }
    }

    /**
     * Needs a selected item. Only the first imageUris entry equal to its current URI is replaced,
     * and the method always returns null. If no entry matches, the item is only refreshed and made
     * visible.
     */
    public Request replaceImage(Uri nextUri, EditorCallback ctx) {
        FreeItem item = getSelected();
        item.refresh();
        Uri uri = item.getImageUri();
        item.setVisibleFlag(true);
        for (int i = 0; i < imageUris.size(); i++) {
            if (uri.equals(imageUris.get(i))) {
                // Loaded before setImageUri, while the item still holds the old URI, so the old
                // image's edits can be replayed onto the new one.
                LayerStack layerStack = ctx.loadBitmap(item.getImageUri());
                item.setImageUri(nextUri);
                item.setDirty(true);
                imageUris.set(i, nextUri);
                items.set(i, item);

                LayerStack layerStack1 = ctx.loadBitmap(nextUri);
                // Empties any existing edit list of the new image, so its history holds only what
                // applyPreviewElements replays.
                if (layerStack1.getItems().size() > 0) {
                    layerStack1.getItems().clear();
                }
                EditResult result = new EditResult(ParseContext.Preview, 1);
                result.setUri(nextUri);
                result.setLayer(item);
                ctx.setFilterTarget(result);
                applyPreviewElements(nextUri, layerStack, ctx);
                break;
            }
        }
        return null;
    }

    // Replays the edits of the replaced image onto the new image, newest first, skipping mode 1.
    private void applyPreviewElements(Uri imageUri, LayerStack layerStack, EditorCallback ctx) {
        ConfigModel<EditResult> group = new ConfigModel<>(ParseContext.Preview);
        List<EditItem> items = layerStack.getItems();
        // Only EditResult requests are copied, with their type and filters, onto the new URI and
        // the selected item. For a stack [A type 1, B type 2, C type 3] the group becomes [C, B].
        // An empty stack leaves the filter target set by replaceImage unchanged.
        if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                EditItem editItem = items.get(i);
                Request request1 = editItem.getRequest();
                if (request1 instanceof EditResult) {
                    EditResult editResult = (EditResult) request1;
                    int editType = editResult.getType();
                    EditResult result1 = new EditResult(ParseContext.Preview, editResult.getType());
                    result1.setUri(imageUri);
                    result1.setFilters(editResult.getFilters());
                    result1.setAddHistory(true);
                    FreeItem selected = getSelected();
                    result1.setLayer(selected);
                    result1.setPreview(true);
                    if (editType != 1) {
                        group.addResult(result1);
                    }
                }
            }
            ctx.setFilterTarget(group);
        }
    }

    /**
     * Call before setItemSet, which pairs these URIs with the set's infos by index.
     */
    public void setImages(List<Uri> imageUris) {
        this.imageUris.clear();
        this.imageUris.addAll(imageUris);
    }

    public void setItemSet(ItemSet itemSet) {
        this.itemSet = itemSet;
        // Items are added only when the URI and info counts match; otherwise the set is still
        // stored but no items are made. With 3 URIs and 3 infos, the infos get indexes 0 to 2 and
        // addItem runs three times with the locked flag false.
        if (imageUris != null && imageUris.size() > 0 && itemSet != null) {
            List<ItemInfo> infos = itemSet.getInfos();
            if (infos != null && imageUris.size() == infos.size()) {
                for (int i = 0; i < imageUris.size(); i++) {
                    ItemInfo info = infos.get(i);
                    info.setIndex(i);
                    addItem(imageUris.get(i), false, info);
                }
            }
        }
    }

    public void setFilters(List<SketchFilterItem> filters) {
        // Copies the elements into the layer's own list, so the caller's list object is not kept.
        if (this.filters != null) {
            this.filters.clear();
            this.filters.addAll(filters);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // The listener then gets one onLayerTapped with the base handler's result and the
        // selection, which may be null. A selected item is brought to the front.
        setSuppressListener(true);
        boolean handled = super.onSingleTapUp(event);
        FreeItem selected = getSelected();
        if (listener != null) {
            listener.onLayerTapped(handled, selected);
        }
        if (selected != null) {
            bringToFront(selected);
        }
        return handled;
    }

    /**
     * Finds the item by identity and moves it to the end, so [A, B, C] with A selected becomes [B,
     * C, A]. imageUris is then rebuilt from items to stay aligned, even when the item is not
     * found; children is not reordered.
     */
    public void moveItemToEnd(FreeItem selected) {
        if (items != null && items.size() > 0) {
            int index = -1;
            FreeItem purItem = null;
            for (int i = 0; i < items.size(); i++) {
                if (selected == items.get(i)) {
                    purItem = items.get(i);
                    index = i;
                    break;
                }
            }
            if (purItem != null) {
                items.remove(index);
                items.add(purItem);
            }
            if (imageUris != null) {
                imageUris.clear();
                for (FreeItem item : items) {
                    imageUris.add(item.getImageUri());
                }
            }
        }
    }

    @Override
    public int getLayerType() {
        return StringResIds.FREE_SPLICING;
    }

    /**
     * Runs the provider with an empty filter list and only the second flag set. It needs a
     * non-null history with a current step.
     */
    public void applyEmptyOutput(EditorCallback ctx, EditHistory history, ItemProvider provider) {
        if (history.getCurrentStep() != null && provider != null) {
            ctx.showFilters(provider.filterItems(new ArrayList<SketchFilterItem>(), new ProcessFlags(false, true, false)));
        }
    }

    @Override
    public List<EditItem> getTemplates() {
        List<EditItem> editItems = new ArrayList<>();
        for (FreeItem item : items) {
            EditItem editItem = item.getEditItem();
            if (editItem != null) editItems.add(editItem);
        }
        return editItems;
    }

    /**
     * Assigns infos by index, so the set must have at least as many infos as there are items.
     */
    public void syncItemSet(ItemSet set) {
        this.itemSet = set;
        if (itemSet != null && items != null) {
            List<ItemInfo> infos = itemSet.getInfos();
            for (int i = 0; i < items.size(); i++) {
                ItemInfo info = infos.get(i);
                info.setIndex(i);
                items.get(i).setItemInfo(info);
            }
        }
    }

    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("LAYER");
        jsonWriter.value(getLayerName());
        itemSet.serialize(jsonWriter);
        jsonWriter.name("FreeElement");
        jsonWriter.beginArray();
        for (FreeItem item : items) {
            item.serialize(jsonWriter);
        }
        jsonWriter.endArray();
        jsonWriter.endObject();
    }

    public String getLayerName() {
        return "FreeEffectSplicingLayer";
    }

    @Override
    public boolean consumeEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return super.onDown(event);
    }

    @Override
    public boolean onBoundsChanged(RectF bounds, RectF innerBounds, RectF outerBounds, boolean isLoading) {
        // Shares laidOut with onLayout, so only the first of the two can report that processing is
        // needed.
        super.onBoundsChanged(bounds, innerBounds, outerBounds, isLoading);
        if (laidOut == false) {
            laidOut = true;
            return editable && items.size() > 0;
        }
        return false;
    }

    @Override
    public List<EditResult> buildItems(List<HistoryStep> dirtyItems, boolean isProcess, boolean reprocess) {
        return null;
    }
}
