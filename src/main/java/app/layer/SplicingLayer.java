/*
 * Builds a collage layer that keeps one StickerItem per path of a SplicingLayout, tied by index to
 * a list of image Uris. setShape, setImageUris and deserialize each build or rebind the items, and
 * they require the path count to equal the Uri or element count. Gesture callbacks change two
 * fields: selectedItem, the item gestures act on, and pendingItem, the other item of a swap.
 * swapItems exchanges those two items and reorders imageUris to match. onBoundsChanged stores the
 * content rectangle, and the size helpers scale layout units by its width. serialize writes the
 * keys that deserialize reads.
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
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.resources.ColorRes;
import app.resources.EditorConfig;
import app.editor.EditorCallback;
import app.editor.ItemProvider;
import app.editor.ShapeListener;
import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.StickerItem;
import app.filter.SketchFilterItem;
import app.crop.MirrorMode;
import common.request.Request;
import common.util.ConfigModel;
import common.util.Element;
import common.util.EditResult;
import common.util.ParseContext;
import editor.ProcessFlags;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import editor.history.LayerStack;
import editor.splicing.ElementParser;
import editor.splicing.ImageElement;
import editor.splicing.PathShape;
import editor.splicing.SplicingLayout;
import geometry.RectConstants;
import gesture.GestureInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 拼图模块
 * <h2> 方法 </h2>
 * <ol>
 *     <li>{@link #selectAt(float, float)} 触摸点是否选中</li>
 *     <li>{@link #hasPendingItem()} 是否处于选中状态</li>
 *     <li>{@link #swapItems(EditorCallback)} 交换</li>
 *     <li>{@link #replaceSelectedImage(Uri, EditorCallback, int)} 图片替换</li>
 *     <li>{@link #applyTemplate(EditorCallback, EditHistory, ItemProvider)} 应用模板</li>
 *     <li>{@link #applyTemplateOnly(EditorCallback, EditHistory, ItemProvider)} 图片相应模板</li>
 *     <li>{@link #setItemFilter(MirrorMode)}镜像</li>
 *     <li>{@link #setShape(SplicingLayout, boolean)}图片更换</li>
 * </ol>
 */
public class SplicingLayer extends AbstractLayer<ConfigModel, List<Element>>
        implements ItemProvider, StickerItem.ItemListener {

    /** 拼图集合 */
    private SplicingLayout shape;
    /** 图片集合 */
    private List<Uri> imageUris = new ArrayList<>();
    /** 是否变化 */
    private boolean changed = true;
    /** 子模块 */
    private List<StickerItem> items = new ArrayList<>();
    /** 当前手势的 */
    private StickerItem selectedItem;
    /** 选中子图片 */
    private StickerItem pendingItem;

    /**
     * Receives selection, move, touch and release notifications; most call sites check it for null
     * first.
     */
    private ShapeListener listener;
    /**
     * Set by onSingleTapUp when two taps come within 300 ms; selectItemAt then clears the hit item
     * instead of selecting it.
     */
    private boolean doubleTap = false;
    /** 大小 */
    private float scaleBase = 0;
    /**
     * Wall-clock milliseconds of the previous tap-up, compared against the next tap.
     */
    private long lastTapTime;

    /**
     * Set by replaceSelectedImage; while true, onItemChanged reports a move on every callback,
     * without waiting for the full count.
     */
    private boolean needsRefresh = false;
    /**
     * Turned on by selectAt when an unselected item is tapped, or by setSwappable; swapItems
     * proceeds only while it is true and turns it off afterwards.
     */
    private boolean canSwap = true;
    /**
     * Whether the latest gesture point fell inside the selected item, read back through
     * isTouchOnItem.
     */
    private boolean touchOnItem = true;
    /**
     * Shared accumulator that computeHeight and computeOffset reset and refill on each call.
     */
    private float totalWidth = 0;
    /**
     * Copied from the layout's locked flag or the JSON key isUseTemplates. When true, image
     * elements are ignored, scale and drag gestures move the selected item, and refreshItems does
     * nothing.
     */
    private boolean useTemplates = false;
    /**
     * Latest image bounds from onBoundsChanged; its width divided by the layout width is the scale
     * factor used by every size helper.
     */
    private final RectF contentRect = new RectF(RectConstants.DEFAULT);
    /**
     * Counts onItemChanged callbacks until it equals the number of Uris; setShape and each
     * reported move reset it to zero.
     */
    private int pendingCount = 0;
    private boolean loaded = false;
    /** 最后一个位置偏移 */
    private float lastItemOffset = 0f;
    /** 最后一个元素高度 */
    private float lastItemHeight = 0f;
    /**
     * Raised when a swap starts; refreshItems lowers it outside template mode.
     */
    private boolean inSwap = false;

    /**
     * Starts true and is cleared after the first move is reported; isChanged returns it.
     */
    private boolean shouldDraw = true;
    /**
     * Filter entries attached to every preview result that createPreview builds.
     */
    private List<SketchFilterItem> filters = new ArrayList<>();
    /**
     * Used to resolve the highlight color applied after a swap.
     */
    private Context appContext;

    /**
     * Mode stored by setState and returned by getState.
     */
    private int editMode = 0;

    /**
     * The layer starts not ready; selectItemAt marks it ready once an item is selected.
     */
    public SplicingLayer(Context context, EditorConfig config) {
        super(context, config);
        this.appContext = context;
        setReady(false);
    }

    /**
     * 根据触摸点获取子模块
     * 如果处于编辑状态再次也是触发选择,其他取消选择
     * @param touchX x坐标
     * @param touchY y 坐标
     * @return 是否是选中的元素
     */
    private boolean selectItemAt(float touchX, float touchY) {
        // Walks the items from last to first, so the last item in the list that contains the point
        // wins; each item checked after that hit is set to state 32.
        boolean contained = false;
        int i = items.size() - 1;
        while (i >= 0) {
            StickerItem item = items.get(i);
            if (!contained) {
                contained = item.containsPoint(touchX, touchY);
                if (contained) {
                    // On a double tap, the hit item is cleared and reported as unselected, and any
                    // selected item is reset and dropped. The loop then stops, so items earlier in
                    // the list keep their state.
                    if (doubleTap) {
                        if (listener != null) {
                            item.clearState();
                            listener.onItemSelected(item, false);
                            if (selectedItem != null) {
                                selectedItem.onStateChanged(32);
                                selectedItem = null;
                            }
                        }
                        break;
                    } else {
                        // Tapping a different item moves the old selection into pendingItem and
                        // selects the new item with state 8. Example: with A selected, tapping B
                        // gives pendingItem = A and selectedItem = B, the pair swapItems uses.
                        // Tapping the selected item again deselects it.
                        if (selectedItem != item) {
                            if (pendingItem != selectedItem) {
                                pendingItem = selectedItem;
                            }
                            selectedItem = item;
                            item.onStateChanged(8);
                            if (selectedItem != null && listener != null) {
                                listener.onItemSelected(selectedItem, true);
                            }
                        } else {
                            if (selectedItem != null && listener != null) {
                                listener.onItemSelected(selectedItem, false);
                            }
                            selectedItem = null;
                            item.onStateChanged(32);
                        }
                    }
                } else {
                    item.onStateChanged(32);
                }
            } else {
                item.onStateChanged(32);
            }
            --i;
        }
        // Readiness is only raised here, never lowered.
        if (selectedItem != null) {
            setReady(true);
        }
        // Reports whether any item contained the point, even when the tap deselected it.
        return contained;
    }

    /**
     * 设置模式
     * @param mode 模式
     */
    @Override
    public void setState(int mode) {
        // Any mode other than 8 drops the selected item, without changing any item's state.
        editMode = mode;
        if(mode != 8) {
            selectedItem = null;
        }
    }

    /**
     * 设置图片地址
     * @param uris 图片地址
     */
    public void setImageUris(List<Uri> uris) {
        // Replaces the Uri list in place. When a layout is set, one item is rebuilt per path in
        // path order, and an InflateException is thrown if the Uri count differs from the path
        // count. Unlike setShape, these items get no init() or refresh flag here.
        imageUris.clear();
        imageUris.addAll(uris);
        if (shape != null) {
            List<PathShape> paths = shape.getPaths();
            List<ImageElement> images = shape.getImages();
            int pathSize = imageUris.size();
            if (paths.size() != pathSize) {
                throw new InflateException("deSerialize SplicingHelper failed:[Shape.size != element.Size]");
            }
            items.clear();
            for (int i = 0; i < pathSize; i++) {
                PathShape layout = paths.get(i);
                layout.reset();
                StickerItem item = new StickerItem(this, layout);
                // Image elements apply only outside template mode and when the layout has some.
                // images.get(i) then needs at least as many elements as paths.
                if (images == null || useTemplates || images.size() <= 0) {
                    item.setHasElement(false);
                } else {
                    ImageElement element = images.get(i);
                    item.setImageElement(element);
                    float offset = element.getOffset();
                    item.setOffset(offset);
                    item.setBaseHeight(shape.getTopHeight());
                    item.setBaseWidth(shape.getWidth());
                    // The element at the last image index supplies the offset and the layout
                    // bottom height kept for the last-section helpers.
                    if (i == images.size() - 1) {
                        lastItemOffset = offset;
                        lastItemHeight = shape.getBottomHeight();
                    }
                }
                item.setUri(imageUris.get(i));
                item.setUseTemplates(useTemplates);
                item.setIndex(i);
                items.add(item);
            }
        }
    }

    /**
     * 设置拼图集合
     * @param shape 拼图
     * @param paddingChanged
     */
    public void setShape(SplicingLayout shape, boolean paddingChanged) {
        // Resets the callback count so onItemChanged starts counting afresh for this layout.
        pendingCount = 0;
        // A layout with the same id as the current one is ignored; the argument must not be null,
        // since its id is read.
        if (this.shape != null && this.shape.getId() == shape.getId()) {
            return;
        }
        this.shape = shape;

        this.useTemplates = shape.isLocked();

        // With no Uris yet, only the layout is stored; setImageUris builds the items later.
        if (imageUris.size() > 0) {
            List<PathShape> paths = this.shape.getPaths();
            List<ImageElement> images = this.shape.getImages();
            int pathSize = imageUris.size();
            if (paths.size() != pathSize) {
                throw new InflateException("deSerialize SplicingHelper failed:[Shape.size != element.Size]");
            }
            // Items are rebuilt when none exist or their count differs from the path count;
            // otherwise the existing items keep their Uris and edits and are rebound to the new
            // paths.
            if (!isInitialized() || items.size() != paths.size()) {
                items.clear();
                for (int i = 0; i < pathSize; i++) {
                    PathShape path = paths.get(i);
                    path.reset();
                    StickerItem item = new StickerItem(this, path);
                    item.setUri(imageUris.get(i));
                    if (images == null || useTemplates || images.size() <= 0) {
                        item.setHasElement(false);
                    } else {
                        ImageElement element = images.get(i);
                        item.setImageElement(element);
                        float offset = element.getOffset();
                        item.setOffset(offset);
                        item.setBaseHeight(this.shape.getTopHeight());
                        item.setBaseWidth(this.shape.getWidth());
                        if (i == images.size() - 1) {
                            lastItemOffset = offset;
                            lastItemHeight = this.shape.getBottomHeight();
                        }
                    }
                    item.setIndex(i);
                    item.init();
                    item.setNeedsRefresh(true);
                    item.setUseTemplates(useTemplates);
                    items.add(item);
                }
            } else {
                for (int i = 0; i < pathSize; i++) {
                    StickerItem item = items.get(i);
                    PathShape path = paths.get(i);
                    if (images == null || useTemplates || images.size() <= 0) {
                        item.setHasElement(false);
                    } else {
                        ImageElement element = images.get(i);
                        item.setImageElement(element);
                        float offset = element.getOffset();
                        item.setOffset(offset);
                        item.setBaseHeight(this.shape.getTopHeight());
                        item.setBaseWidth(this.shape.getWidth());
                        if (i == images.size() - 1) {
                            lastItemOffset = offset;
                            lastItemHeight = this.shape.getBottomHeight();
                        }
                    }
                    path.reset();
                    item.init();
                    item.setIndex(i);
                    item.setUseTemplates(useTemplates);
                    item.setNeedsRefresh(true);
                    item.setPathShape(paths.get(i));
                    // The new path is laid out in the current frame, or the item draws nothing
                    // until the frame changes.
                    item.onBoundsChanged(contentRect, contentRect, contentRect, false);
                }
            }
            // The new content size is announced only outside template mode and only when padding
            // changed; the height covers all Uris, including the last section.
            if (listener != null && !useTemplates && paddingChanged) {
                listener.onMove(contentRect.width(),
                        computeHeight(imageUris.size(), true), items);
            }
            // Reapplies each item's edit item so the rebound items redraw with their edits.
            refreshItems();
        }
    }

    /**
     * 设置滤镜集合
     * @param filterItems
     */
    public void setFilters(List<SketchFilterItem> filterItems) {
        if (filters == null) {
            return;
        }
        // Copies the given entries into the existing list.
        filters.clear();
        filters.addAll(filterItems);
    }

    /**
     * 应用模板
     * @param activity activity
     * @param stackGroup 栈
     * @param processor
     */
    public void applyTemplate(EditorCallback activity, EditHistory stackGroup, ItemProvider processor) {
        // Needs a current history step and a provider; otherwise nothing is shown.
        if (stackGroup.getCurrentStep() == null || processor == null) {
            return;
        }
        // 获取应用模板的集合
        List<EditResult> results = processor.filterItems(new ArrayList<>(), new ProcessFlags(false, true, false));
        activity.showFilters(results);
    }

    /**
     * Works only in template mode with a selection. The new scale is the scale captured in onDown
     * plus the gesture delta, for example base 1.2 plus delta 0.3 gives 1.5.
     */
    @Override
    public boolean onScaleUpdate(GestureInfo gestureInfo) {
        if (selectedItem == null || !useTemplates) {
            return false;
        }
        float scale = scaleBase + gestureInfo.getDelta();
        selectedItem.setScale(scale);
        return true;
    }

    /**
     * 交换元素
     * @param activity
     * @return
     */
    public boolean swapItems(EditorCallback activity) {
        // Needs swapping enabled by a prior selectAt or setSwappable.
        if (!canSwap) {
            return false;
        }
        // 选中元素
        StickerItem item = pendingItem;
        // 待替换元素
        StickerItem cur = selectedItem;
        // Both the other item and the selected item are required; when either is missing, swapping
        // is switched off.
        if (item == null || cur == null) {
            canSwap = false;
            return false;
        }
        inSwap = true;

        // On success, each item is added to the layer stack the callback loads for that item's
        // current Uri.
        boolean swapped = cur.swapWith(item);

        if (swapped) {
            // 选中的栈和用来交换栈
            LayerStack stack = activity.loadBitmap(cur.getUri());
            LayerStack curStack = activity.loadBitmap(item.getUri());
            stack.addLayer(cur);
            curStack.addLayer(item);

            int selectedIndex = 0;
            int curIndex = 0;

            // Finds each item's Uri in imageUris and swaps the two positions so the list order
            // follows the items. Example: with [u0, u1, u2], Uris u2 and u0 swap indices 2 and 0.
            // A Uri not found leaves its index at 0.
            for (int i = 0; i < imageUris.size(); i++) {
                if (cur.getUri().equals(imageUris.get(i))) {
                    selectedIndex = i;
                }
                if (item.getUri().equals(imageUris.get(i))) {
                    curIndex = i;
                }
            }
            Collections.swap(imageUris, selectedIndex, curIndex);
        }

        // Runs whether or not the swap succeeded: the other item is highlighted, then released as
        // pendingItem, and swapping stays off until the next selectAt.
        int color = appContext.getResources().getColor(ColorRes.HIGHLIGHT);
        pendingItem.setHighlightColor(color);

        pendingItem = null;
        canSwap = false;
        refreshItems();
        return true;
    }

    /**
     * 清除状态
     */
    public void clearSelection() {
        // Every item in state 8 is reset and released, and the selected item is dropped if any
        // such item was found.
        if (items != null) {
            for (StickerItem item : items) {
                if (item.getState() == 8) {
                    item.onStateChanged(32);
                    item.release();
                    selectedItem = null;
                }
            }
        }
        // Always disables swapping, even when nothing was selected.
        canSwap = false;
    }

    /**
     * Reads the keys serialize writes. Clearing changed makes onLayout and onBoundsChanged report
     * no change until something sets it again. A null object returns null.
     */
    public List<Element> deserialize(JSONObject layerObject, ParseContext context) {
        int w = 0;
        int h = 0;
        changed = false;
        loaded = true;
        if (layerObject != null) {
            w = layerObject.getIntValue("Width");
            h = layerObject.getIntValue("Height");
            useTemplates = layerObject.getBooleanValue("isUseTemplates");

            JSONObject shapeObject = layerObject.getJSONObject("Layout");
            if (shapeObject == null) {
                throw new InflateException("deSerialize SplicingLayer failed by no layout.");
            }
            // The layout is rebuilt from the Layout object: its id and icon, each path sized to
            // Width and Height, and a label equal to the path count as text.
            int id = shapeObject.getIntValue("Id");
            String icon = shapeObject.getString("Icon");
            JSONArray shapeArray = shapeObject.getJSONArray("PathShape");
            SplicingLayout shape = new SplicingLayout(id);
            shape.setWidth(w);
            shape.setHeight(h);
            shape.setBackgroundImageFile(icon);
            shape.setLocked(useTemplates);
            if (shapeArray != null) {
                shape.setLabel(shapeArray.size() + "");
                for (int i = 0; i < shapeArray.size(); i++) {
                    JSONObject itemObject = shapeArray.getJSONObject(i);
                    int pathId = itemObject.getIntValue("Id");
                    String path = itemObject.getString("Path");
                    PathShape layout = new PathShape(pathId, path, w, h);
                    shape.addPath(layout);
                    shape.putByClass(pathId, layout);
                }
            }
            // Image elements are parsed in order and also indexed by their id.
            JSONArray imageArray = shapeObject.getJSONArray("Image");
            if (imageArray != null) {
                for (int i = 0; i < imageArray.size(); i++) {
                    JSONObject itemObject = imageArray.getJSONObject(i);
                    ImageElement element = ElementParser.parse(itemObject);
                    shape.addImage(element);
                    shape.putByClass(element.getId(), element);
                }
            }
            this.shape = shape;
            JSONArray itemList = layerObject.getJSONArray("SplicingElement");

            // The SplicingElement array is required, and its length must match the path count.
            if (this.shape == null || itemList == null) {
                throw new InflateException("deSerialize SplicingLayer failed!");
            }
            List<PathShape> paths = this.shape.getPaths();
            int pathSize = itemList.size();

            if (paths.size() != pathSize) {
                throw new InflateException("deSerialize SplicingLayer failed:[Shape.size != element.Size]");
            }
            List<Element> elements = new ArrayList<>();
            for (int i = 0; i < pathSize; i++) {
                JSONObject elementObject = itemList.getJSONObject(i);
                PathShape path = paths.get(i);
                StickerItem item = new StickerItem(this, path);
                item.setNeedsRefresh(true);
                // Image elements are attached by position, so Image must have at least as many
                // entries as SplicingElement unless template mode is on or Image is empty.
                if (this.shape.getImages() != null && !this.shape.getImages().isEmpty() && !useTemplates) {
                    item.setImageElement(this.shape.getImages().get(i));
                }
                // Each item parses its own JSON element and supplies its Uri. The Uris and items
                // are appended to the existing lists, which are not cleared first.
                elements.add(item.parseElement(elementObject, context));
                imageUris.add(item.getUri());
                items.add(item);
            }
            return elements;
        }
        return null;
    }

    /**
     * Counts one callback per item. Example: with three Uris, the third callback fires onMove when
     * template mode is off and a listener is set. Because && binds tighter than ||, needsRefresh
     * alone also satisfies the condition.
     */
    @Override
    public void onItemChanged(Uri itemId, int path, float scaleRate) {
        pendingCount++;
        if (imageUris != null && pendingCount == imageUris.size()
                && listener != null && !useTemplates || needsRefresh) {
            float newHeight = computeHeight(imageUris.size(), true);
            listener.onMove(scaleRate, newHeight, items);
            pendingCount = 0;
            // Cleared after a reported move, so isChanged returns false from then on.
            shouldDraw = false;
        }
    }

    /**
     * Two passes put every item's foreground above every item's base. Restoring the save count
     * undoes any canvas saves the items leave behind.
     */
    @Override
    public void draw(Canvas canvas) {
        int check = canvas.getSaveCount();
        for (StickerCallback item : items) {
            item.draw(canvas);
        }
        for (StickerCallback item : items) {
            item.drawForeground(canvas);
        }
        canvas.restoreToCount(check);
    }

    /**
     * Items are laid out only when the frame changed. The return value is the layer's own changed
     * flag, not the parameter.
     */
    @Override
    public boolean onLayout(boolean changed, float left, float top, float right, float bottom, Matrix canvasMatrix, boolean canDraw) {
        super.onLayout(changed, left, top, right, bottom, canvasMatrix, canDraw);
        if (changed) {
            for (StickerItem item : items) {
                item.onLayout(true, left, top, right, bottom, canvasMatrix, canDraw);
            }
        }
        return this.changed;
    }

    public void deselectAll() {
        // The selected item stays in state 8 but is unselected and released; every other item goes
        // to state 32.
        for (StickerItem item : items) {
            if (item == selectedItem) {
                selectedItem.onStateChanged(8);
                selectedItem.setSelected(false);
                selectedItem.release();
            } else {
                item.onStateChanged(32);
                item.setSelected(false);
            }
        }
    }

    public boolean selectAt(float touchX, float touchY) {
        // Unlike selectItemAt, this walks every item first to last. Tapping an unselected item
        // enables swapping and makes it pendingItem, while the selection stays put. Tapping the
        // selected item leaves swapping off. Items missed by the tap, other than the selection,
        // are reset.
        canSwap = false;
        for (StickerItem splicingItem : items) {
            if (splicingItem.containsPoint(touchX, touchY)) {
                splicingItem.onStateChanged(8);
                if (splicingItem == selectedItem) {
                    splicingItem.setSelected(false);
                } else {
                    canSwap = true;
                    splicingItem.setSelected(true);
                    if (pendingItem != splicingItem) {
                        pendingItem = splicingItem;
                    }
                }
            } else {
                if (splicingItem != selectedItem) {
                    splicingItem.onStateChanged(32);
                    splicingItem.setSelected(false);
                }
            }
        }
        return canSwap;
    }

    @Override
    public List<EditResult> filterItems(List<SketchFilterItem> filterItems, ProcessFlags processController) {
        // Builds one preview result of type 2 per item, carrying the given filters and the flags'
        // reset and add-history settings.
        List<EditResult> results = new ArrayList<>();
        for (StickerItem item : items) {
            EditResult result = new EditResult(ParseContext.Preview, 2);
            result.setUri(item.getUri());
            result.setFilters(filterItems);
            result.setResetProcess(processController.isResetProcess());
            result.setAddHistory(processController.isAddHistory());
            result.setLayer(item);
            results.add(result);
        }
        return results;
    }

    public void setItemFilter(MirrorMode option) {
        // Without a selection, the mirror mode is ignored.
        if (selectedItem != null) {
            selectedItem.setMirrorMode(option);
            notifyChanged();
        }
    }

    /**
     * Scale is the content width over the layout width, and the base height is the first item's
     * height, both computed once. Items with an index below position add their raw spacing plus
     * scaled padding. Example: width 540 over layout width 1080 gives scale 0.5. A first height of
     * 800 becomes 400. Two items with spacing 10 and padding 40 add 60. Bottom height 200 adds
     * 100, and a last offset of 50 takes away 25, giving 535.
     */
    public float computeHeight(int position, boolean includeLastHeight) {
        totalWidth = 0;
        float scaleRate = 1;
        float singleHeight = 0;
        float lastHeight = 0;
        for (StickerItem item : items) {
            if (singleHeight == 0) {
                scaleRate = contentRect.width() / shape.getWidth();
                singleHeight = item.getHeight() * scaleRate;
                lastHeight = shape.getBottomHeight() * scaleRate;
            }
            if (item.getIndex() < position) {
                totalWidth += item.getSpacing();
                totalWidth += item.getPadding() * scaleRate;
            }
        }
        if (includeLastHeight) {
            return totalWidth + singleHeight + lastHeight - getScaledLastOffset();
        }
        return totalWidth + singleHeight;
    }

    /**
     * Without a layout, the stored value is returned unscaled.
     */
    public float getScaledLastHeight() {
        if (contentRect != null && shape != null) {
            float scaleRate = contentRect.width()/shape.getWidth();
            return lastItemHeight * scaleRate;
        }
        return lastItemHeight;
    }

    @Override
    public ConfigModel createPreview() {
        // Clears the changed flag and builds one preview result of type 1 per item, tagged
        // splicing, with the shared filters; each item is flagged to refresh.
        changed = false;
        ConfigModel configModel = new ConfigModel<>(ParseContext.Preview);
        for (StickerItem item : items) {
            EditResult result = new EditResult(ParseContext.Preview, 1);
            result.setUri(item.getUri());
            item.setNeedsRefresh(true);
            result.setLayer(item);
            result.setFilters(filters);
            result.setTag("splicing");
            configModel.addResult(result);
        }
        return configModel;
    }

    /**
     * Scales the last element's offset by the same width ratio as the other helpers.
     */
    public float getScaledLastOffset() {
        if (contentRect != null && shape != null) {
            float scaleRate = contentRect.width()/shape.getWidth();
            return lastItemOffset * scaleRate;
        }
        return lastItemOffset;
    }

    /**
     * Same base as computeHeight, but each counted item adds its scaled height times factor
     * divided by its scale ratio, plus scaled padding. Example: factor 2, ratio 4 and scaled
     * height 300 add 150 plus padding. The last section here adds the bottom height without
     * subtracting the offset.
     */
    public float computeOffset(float factor, int position, boolean needLast) {
        totalWidth = 0;
        float scaleRate = 1;
        float singleHeight = 0;
        float lastHeight = 0;
        for (StickerItem item : items) {
            if (singleHeight == 0) {
                scaleRate = contentRect.width() / shape.getWidth();
                singleHeight = item.getHeight() * scaleRate;
                lastHeight = shape.getBottomHeight() * scaleRate;
            }
            if (item.getIndex() < position) {
                float ratio = factor / item.getScaleRatio();
                float padding = item.getPadding() * scaleRate;
                totalWidth += item.getScaledHeight() * ratio + padding;
            }
        }
        if (needLast) {
            return totalWidth + singleHeight + lastHeight;
        }
        return totalWidth + singleHeight;
    }

    public boolean hasPendingItem() {
        // True when any item is in state 8, whichever item that is.
        if (items != null) {
            for (StickerItem item : items) {
                if (item.getState() == 8) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Captures the selected item's scale as the base for onScaleUpdate; touchOnItem updates
        // only for editable items.
        if (selectedItem != null) {
            if (selectedItem.isEditable()) {
                touchOnItem = selectedItem.containsPoint(e.getX(), e.getY());
            }
            scaleBase = selectedItem.getScale();
            selectedItem.onTouchEvent(e);
        }
        return false;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
        float touchX = e.getX();
        float touchY = e.getY();
        // With at most one item there is nothing to pick or swap, so the listener just releases.
        if (items != null && items.size() <= 1 && listener != null) {
            listener.onRelease();
            return;
        }
        if (listener != null) {
            touchOnItem = true;
            // A long press inside the current selection passes straight through. Otherwise
            // selectItemAt picks an item, affected by the double-tap flag from the last tap, and
            // the new selection is forced to state 8.
            if (selectedItem != null && selectedItem.containsPoint(touchX, touchY)) {
                listener.onTouch(e);
            } else {
                selectItemAt(touchX, touchY);
                listener.onTouch(e);
                if (selectedItem != null) {
                    selectedItem.onStateChanged(8);
                }
            }
        }
    }
    @Override
    public void onShowPress(MotionEvent e) {
    }
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Template mode scales the selected item uniformly by the detector's incremental factor.
        if (selectedItem != null && useTemplates) {
            float factor = detector.getScaleFactor();
            selectedItem.scaleBy(factor, factor);
            return true;
        }
        return false;
    }
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (selectedItem != null) {
            // Drags only in template mode and only while the finger is inside the item, yet the
            // scroll is consumed whenever something is selected.
            touchOnItem = selectedItem.containsPoint(e2.getX(), e2.getY());
            if (touchOnItem && useTemplates) {
                selectedItem.moveBy(-distanceX, -distanceY);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        long clickTime = System.currentTimeMillis();
        // A tap within 300 ms of the previous tap-up counts as a double tap. The time is stored
        // after selection, so the next tap compares against this one.
        if (clickTime - lastTapTime > 300) {
            doubleTap = false;
        } else {
            doubleTap = true;
        }
        boolean hasSingleTapUp = selectItemAt(e.getX(), e.getY());
        lastTapTime = System.currentTimeMillis();
        // Releases when the tap missed or left nothing selected.
        if ((selectedItem == null || !hasSingleTapUp) && listener != null) {
            listener.onRelease();
        }
        if (selectedItem != null) {
            touchOnItem = true;
        }
        return hasSingleTapUp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Forwards raw events to the selected item and never consumes them.
        if (selectedItem != null) {
            selectedItem.onTouchEvent(event);
        }
        return false;
    }

    public void applyTemplateOnly(EditorCallback activity, EditHistory manager, ItemProvider processor) {
        // Unlike applyTemplate, this uses the history's process list and does not need a current
        // step.
        if (manager == null || processor == null) {
            return;
        }
        List<EditResult> results = processor.filterItems(manager.getProcessList(), new ProcessFlags(false, false, false));
        activity.showFilters(results);
    }

    @Override
    public List<EditItem> getTemplates() {
        // Collects the non-null edit items in item order.
        List<EditItem> list = new ArrayList<>();
        for (StickerItem stickerItem : items) {
            EditItem item = stickerItem.getEditItem();
            if(item != null) {
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public boolean consumeEvent(MotionEvent event) {
        return false;
    }

    public boolean hasVisibleItem() {
        if (items != null) {
            for (StickerItem item : items) {
                if (item.isShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void serialize(JsonWriter out) throws IOException {
        // Needs a layout; the layout writes its own section between the dimensions and the element
        // array.
        out.beginObject();
        out.name("LAYER").value(getLayerName());
        out.name("Width").value(shape.getWidth());
        out.name("Height").value(shape.getHeight());
        out.name("isUseTemplates").value(useTemplates);
        shape.serialize(out);
        out.name("SplicingElement");
        out.beginArray();
        for (StickerItem item : items) {
            item.serialize(out);
        }
        out.endArray();
        out.endObject();
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        if (selectedItem != null) {
            selectedItem.handleTouch(event);
        }
    }

    @Override
    public int getState() {
        return editMode;
    }

    public void refreshItems() {
        // Template mode leaves items untouched. Otherwise the swap flag is cleared and each item
        // re-applies its edit item.
        if (!useTemplates) {
            inSwap = false;
            EditItem editItem;
            for (StickerItem item : items) {
                editItem = item.getEditItem();
                item.setNeedsRefresh(true);
                item.applyEditItem(editItem);
            }
        }
    }

    public void releaseItems() {
        // Recycles each item but keeps the items in the list.
        for (StickerItem item : items) {
            item.recycle();
        }
    }

    public void replaceSelectedImage(Uri newUri, EditorCallback activity, int idx) {
        if (selectedItem != null) {
            // Forces onItemChanged to report the move even before all items call back.
            needsRefresh = true;
            selectedItem.setNeedsRefresh(true);
            for (int i = 0; i < imageUris.size(); i++) {
                // Only the first position holding the selected item's Uri is replaced. The old
                // stack is loaded before setUri, so it still belongs to the previous image.
                if (selectedItem.getUri().equals(imageUris.get(i))) {
                    imageUris.set(i, newUri);
                    LayerStack oldStack = activity.loadBitmap(selectedItem.getUri());
                    LayerStack newStack = activity.loadBitmap(newUri);
                    // The new image's stack is emptied so it starts without edits, before the old
                    // edits are copied across.
                    if (newStack.getItems().size() > 0) {
                        newStack.getItems().clear();
                    }
                    EditResult result = new EditResult(ParseContext.Preview, 1);
                    result.setUri(newUri);
                    result.setLayer(selectedItem);
                    activity.setFilterTarget(result);
                    copyTemplatesToPreview(newUri, oldStack, activity, idx);
                    selectedItem.setUri(newUri);
                    items.set(i, selectedItem);
                    break;
                }
            }
            // Dropping the other item prevents a swap from following the replacement.
            pendingItem = null;
        }
    }

    public void resetItems() {
        // Resets state, swap and selection flags on every item, then drops the selection.
        if (items != null) {
            for (StickerItem item : items) {
                item.onStateChanged(32);
                item.setSwapping(false);
                item.setSelected(false);
            }
            if (selectedItem != null) {
                selectedItem = null;
            }
        }
    }

    @Override
    public boolean onBoundsChanged(RectF imageBounds, RectF dstContainer, RectF srcContainer, boolean canDraw) {
        // Items get the new bounds before contentRect is updated; the return value is the layer's
        // changed flag.
        super.onBoundsChanged(imageBounds, dstContainer, srcContainer, canDraw);
        for (StickerItem item : items) {
            item.onBoundsChanged(imageBounds, dstContainer, srcContainer, canDraw);
        }
        contentRect.set(imageBounds);
        return changed;
    }

    @Override
    public int getScaleMode() {
        return 0;
    }

    public String getLayerName() {
        return "SplicingLayer";
    }

    @Override
    public List<EditResult> buildItems(List<HistoryStep> stacks, boolean replacePipeline, boolean needCacheStep) {
        return null;
    }

    /** Items exist already, so a layout of the same size rebinds them instead of rebuilding. */
    private boolean isInitialized() {
        return !items.isEmpty();
    }

    public void setListener(ShapeListener listener) {
        this.listener = listener;
    }

    public boolean isChanged() {
        return shouldDraw;
    }

    public boolean isTouchOnItem() {
        return touchOnItem;
    }

    public boolean canSwap() {
        return canSwap;
    }

    @Override
    public int getLayerType() {
        return 2;
    }

    public void setSwappable(boolean swappable) {
        this.canSwap = swappable;
    }

    /**
     * 手动调整相应的模板
     * @param activity
     * @param currentPath 拼图图片位置
     * @param imageUri 图片地址
     */
    private void copyTemplatesToPreview(Uri imageUri, LayerStack oldStack, EditorCallback activity, int currentPath) {
        // Walks the old stack's edit items from newest to oldest. Each EditResult is rebuilt for
        // the new Uri on the selected item, with history and clear flags set, and results of type
        // 1 are skipped. The batch reaches the callback only when the old stack had any edit
        // items.
        ConfigModel results = new ConfigModel<>(ParseContext.Preview);

        List<EditItem> editItems = oldStack.getItems();
        if (editItems.size() > 0) {
            for (int i = editItems.size() - 1; i >=0; i--) {
                EditItem item = editItems.get(i);
                Request request = item.getRequest();
                if (request instanceof EditResult) {
                    EditResult r = (EditResult) request;
                    int type = r.getType();
                    EditResult result = new EditResult(ParseContext.Preview, r.getType());
                    result.setUri(imageUri);
                    result.setFilters(r.getFilters());
                    result.setAddHistory(true);
                    result.setLayer(selectedItem);
                    result.setNeedClear(true);

                    if (type != 1) {
                        results.addResult(result);
                    }
                }
            }
            activity.setFilterTarget(results);
        }
    }
}
