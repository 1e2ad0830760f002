/*
 * Shows a poster made of cells: a PosterLayout supplies path shapes, and each shape gets one
 * PosterItem cell showing one image Uri. deserializeLayers builds the layout and cells from JSON,
 * and serialize writes them back out. setLayout and restoreImages rebuild the cells from the kept
 * Uri list. Taps pick the active cell through selectAt, where state 8 means selected and 32 means
 * normal, and drag, pinch and rotate gestures go to that cell. A swap is armed by hitTestLayers
 * and carried out by swapLayers. createPreview and filterItems turn every cell into an EditResult
 * for the filter pipeline.
 */
package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.cutout.sticker.PosterItem;
import app.cutout.sticker.SpriteDrawable;
import app.editor.DrawListener;
import app.editor.EditorCallback;
import app.editor.ItemProvider;
import app.filter.SketchFilterItem;
import app.poster.PosterImage;
import app.poster.PosterLayout;
import app.poster.PosterParser;
import app.poster.PosterPath;
import app.resources.ColorRes;
import app.resources.EditorConfig;
import app.resources.StringResIds;
import app.crop.MirrorMode;
import common.request.Request;
import common.util.ConfigModel;
import common.util.EditResult;
import common.util.Element;
import common.util.ParseContext;
import editor.ProcessFlags;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import editor.history.LayerStack;
import gesture.GestureInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passes itself to each PosterItem it creates, as that item's StickerCallback.
 */
public class PosterLayer extends AbstractLayer<ConfigModel, List<Element>> implements ItemProvider, PosterItem.StickerCallback {
    private PosterLayout layout;

    /**
     * Cells in drawing order, so later entries paint over earlier ones. After deserializeLayers,
     * restoreImages or setLayout, cell i is bound to path shape i.
     */
    private List<PosterItem> layers = new ArrayList<>();

    /**
     * Image Uris of the cells, matched to cells with equals in swapLayers and replaceImage. Its
     * size must equal the layout's shape count, or setLayout and restoreImages throw.
     */
    private List<Uri> imageUris = new ArrayList<>();

    /**
     * Cell that receives gestures and selection commands; null means nothing is selected.
     */
    private PosterItem activeItem;

    /**
     * Other half of a swap pair: the item selected before the current one, or the target found by
     * hitTestLayers.
     */
    private PosterItem previousSelected;

    /**
     * Rotation of the active cell captured in onDown, so that onScaleUpdate turns the cell
     * relative to where the gesture began.
     */
    private float angleOffset = 0f;

    /**
     * True when this tap came within 300 ms of the previous one; read by selectAt.
     */
    private boolean doubleTapped = false;

    /**
     * Filters attached to every result built by createPreview.
     */
    private List<SketchFilterItem> sourceItems = new ArrayList<>();

    /**
     * Paints the whole layer rectangle before the cells, so it shows wherever no cell covers.
     */
    private Paint fillPaint;

    private int fillColor = Color.WHITE;

    private Context appContext;

    /**
     * Time of the last single tap in ms, used for double-tap detection.
     */
    private long lastTapTime;
    private boolean loaded = false;
    /**
     * Set only by replaceImage.
     */
    private boolean edited = false;
    /**
     * Last value given to setState; only 8 keeps the selection.
     */
    private int touchMode = 0;
    /**
     * Number of history items found on the old image's stack by the last fillPreview.
     */
    private int sourceCount = 0;
    private int pendingIndex = 0;

    /**
     * Starts not ready; selectAt marks the layer ready once a cell is selected.
     */
    public PosterLayer(Context context, EditorConfig configuration){
        super(context, configuration);
        appContext = context;
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(1);
        setReady(false);
    }

    @Override
    public boolean onBoundsChanged(RectF oldRect, RectF newRect, RectF contentRect, boolean safeBounds) {
        // The base class handles the bounds change first, then each cell adapts its own geometry.
        // The returned flag is whatever deserializeLayers or createPreview last left in
        // needsRedraw.
        super.onBoundsChanged(oldRect,newRect,contentRect,safeBounds);
        for(PosterItem sticker : layers){
            sticker.onBounds(oldRect, newRect, contentRect, safeBounds);
        }
        return needsRedraw;
    }

    @Override
    public void draw(Canvas canvas){
        // Restoring to this count undoes any canvas saves the cells leave open.
        int flags = canvas.getSaveCount();
        // Background first, then cells in list order, so the last cell is topmost; selectAt scans
        // backwards for the same reason.
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        for(SpriteDrawable sticker : layers){
            sticker.draw(canvas);
        }
        canvas.restoreToCount(flags);
    }

    /**
     * Starts true and is cleared by deserializeLayers and createPreview; reported by
     * onBoundsChanged and onLayout.
     */
    private boolean needsRedraw = true;
    /**
     * Last frame passed to onLayout with changed set; relayoutCells reuses it after the cell paths
     * change.
     */
    private final RectF frame = new RectF();
    /**
     * The matrix reference from the last changed onLayout call.
     */
    private Matrix frameTransform;

    @Override
    public boolean onLayout(boolean changed, float left, float top, float right, float bottom, Matrix transform, boolean safeBounds) {
        super.onLayout(changed, left, top, right, bottom, transform,safeBounds);
        // Cells are only laid out again when the frame changed, and each cell is then told that it
        // changed.
        if(changed){
            frame.set(left, top, right, bottom);
            frameTransform = transform;
            for(PosterItem sticker : layers){
                sticker.layout(true,left,top,right,bottom,transform,safeBounds);
            }
        }
        return needsRedraw;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event){
        // For example, a tap 250 ms after the last one counts as a double tap, and one 400 ms
        // after does not. On the first tap lastTapTime is 0, so diff is huge.
        long diff = System.currentTimeMillis() - lastTapTime;
        if(diff > 300)
            doubleTapped = false;
        else
            doubleTapped = true;

        boolean select = selectAt(event.getX(),event.getY());
        // Stamped after selectAt, so selectAt sees the doubleTapped value for this tap.
        lastTapTime = System.currentTimeMillis();
        // The listener hears a release when the tap missed every cell or left no cell selected,
        // for example when it toggled the active cell off.
        if(activeItem == null || !select){
            if(listener != null)
                listener.onRelease();
        }
        return select;
    }

    @Override
    public int getLayerType(){
        return 1;
    }

    public void setListener(DrawListener listener){
        this.listener = listener;
    }

    private DrawListener listener;

    @Override
    public boolean consumeEvent(MotionEvent e){
        return false;
    }

    /**
     * Selects or deselects the topmost item under the point; state 8 marks a selected item, 32 a normal one.
     */
    private boolean selectAt(float x, float y){
        // Scans from the topmost cell down. Once a cell is hit, every lower cell is set to 32.
        // Example with cells [A,B], A active, and a tap that hits B: previousSelected becomes A,
        // activeItem becomes B with state 8, then A is set to 32.
        boolean picked = false;
        for(int i= layers.size()-1;i >= 0;i--){
            PosterItem sticker = layers.get(i);
            if(!picked){
                picked |= sticker.hitTest(x,y);
                if(picked){
                    // A double tap on a cell releases it and reports it unselected. The break
                    // stops the scan, so cells below keep their state.
                    if(doubleTapped){
                        if(listener != null){
                            sticker.release();
                            listener.onItemSelected(sticker,false);
                            if(activeItem != null){
                                activeItem.setState(32);
                                activeItem = null;
                            }
                        }
                        break;
                    }

                    if(activeItem != sticker){
                        // Remembers the selection being replaced, as the partner for swapLayers.
                        if(previousSelected != activeItem){
                            previousSelected = activeItem;
                        }
                        activeItem = sticker;
                        sticker.setState(8);
                        if(activeItem != null && listener != null)
                            listener.onItemSelected(activeItem,true);
                    }else{
                        if(activeItem != null){
                            if(listener != null)
                                listener.onItemSelected(activeItem,false);
                        }
                        activeItem = null;
                        sticker.setState(32);
                    }
                }else{
                    sticker.setState(32);
                }
            }else{
                sticker.setState(32);
            }
        }
        // Nothing here sets ready back to false.
        if(activeItem != null)
            setReady(true);
        return picked;
    }

    private boolean swapPending = false;
    /**
     * Swap two selected layers.
     */
    public boolean swapLayers(EditorCallback activity){
        // Needs an armed swap plus two distinct selections. Each image's LayerStack gets its cell
        // added, then the two Uris trade places in imageUris. An index stays 0 when its Uri is not
        // found. The previous item's colour reset, clearing previousSelected and disarming happen
        // even when canSwapWith refuses, and true is still returned.
        if(swapPending && previousSelected != null && activeItem != null){
            if(activeItem.canSwapWith(previousSelected)){
                LayerStack layer1 = activity.loadBitmap(activeItem.getImageUri());
                LayerStack layer2 = activity.loadBitmap(previousSelected.getImageUri());
                layer1.addLayer(activeItem);
                layer2.addLayer(previousSelected);
                int idx1 = 0, idx2 = 0;
                for(int i=0;i<imageUris.size();i++){
                    if(activeItem.getImageUri().equals(imageUris.get(i))){
                        idx1 = i;
                    }
                    if(previousSelected.getImageUri().equals(imageUris.get(i))){
                        idx2 = i;
                    }
                }
                Collections.swap(imageUris,idx1,idx2);
            }
            int color = appContext.getResources().getColor(ColorRes.swapColor);
            previousSelected.setFillColor(color);
            previousSelected = null;
            swapPending = false;
            return true;
        }
        /**
         * reset swap flag.
         */
        if(swapPending){
            Toast.makeText(appContext,appContext.getText(StringResIds.swapHint),Toast.LENGTH_SHORT).show();
            swapPending = false;
        }
        return false;
    }

    @Override
    public int getScaleMode() {
        return 0;
    }

    @Override
    public List<EditItem> getTemplates() {
        // Cells whose toEditItem returns null are left out, so the list can be shorter than
        // layers.
        List<EditItem> items = new ArrayList<>();
        for(PosterItem item : layers){
            EditItem stringer = item.toEditItem();
            if(stringer != null){
                items.add(stringer);
            }
        }
        return items;
    }

    /**
     * Copies the old image's history onto the new Uri for preview. Items are walked from last to
     * first, every EditResult except type 1 is cloned with the new Uri and bound to activeItem,
     * and the set becomes the filter target. An empty stack sets no target.
     */
    private void fillPreview(Uri pre, LayerStack layerStack, EditorCallback activity, int pending) {
        ConfigModel posterConfig = new ConfigModel<>(ParseContext.Preview);
        List<EditItem> steps = layerStack.getItems();
        // Counts every history item, including ones later skipped as type 1 or as non-EditResult.
        sourceCount = steps.size();
        if(steps.size() > 0){
            for(int i=steps.size()-1;i>=0;i--){
                EditItem hs = steps.get(i);
                Request request = hs.getRequest();
                if(request instanceof EditResult){
                    EditResult pre0 = (EditResult)request;
                    int mode = pre0.getType();

                    EditResult pre1 = new EditResult(ParseContext.Preview, pre0.getType());
                    pre1.setUri(pre);
                    pre1.setFilters(pre0.getFilters());
                    pre1.setAddHistory(true);
                    pre1.setLayer(activeItem);
                    pre1.setPreview(true);
                    if(mode != 1){
                        posterConfig.addResult(pre1);
                    }
                }
            }
            activity.setFilterTarget(posterConfig);
        }
    }

    @Override
    public List<EditResult> buildItems(List<HistoryStep> steps, boolean suspend, boolean full) {
        return null;
    }

    @Override
    public List<EditResult> filterItems(List<SketchFilterItem> items,ProcessFlags flags){
        // One type 2 preview result per cell. All of them share the same filter list and take
        // their reset and history settings from flags.
        List<EditResult> pres = new ArrayList<>();
        for (PosterItem poster : layers) {
            EditResult pre = new EditResult(ParseContext.Preview, 2);
            pre.setUri(poster.getImageUri());
            pre.setResetProcess(flags.isResetProcess());
            pre.setFilters(items);
            pre.setAddHistory(flags.isAddHistory());
            pre.setLayer(poster);
            pres.add(pre);
        }
        return pres;
    }

    public void exportSingle(EditorCallback activity, EditHistory history, ItemProvider provider){
        // Feeds the history's process list through the provider and shows the results.
        if(history == null || provider == null) return;

        ProcessFlags flags = new ProcessFlags(false,false,false);
        List<EditResult> items = provider.filterItems(history.getProcessList(),flags);
        activity.showFilters(items);
    }

    public void exportAllLayers(EditorCallback activity, EditHistory history, ItemProvider provider){
        // Unlike exportSingle, sends an empty filter list with different flags.
        if(history.getCurrentStep() == null || provider == null) return;

        List<SketchFilterItem> steps = new ArrayList<>();
        ProcessFlags flags = new ProcessFlags(false,true,false);

        List<EditResult> items = provider.filterItems(steps,flags);
        activity.showFilters(items);
    }

    @Override
    public void setState(int mode){
        touchMode = mode;
        // Any mode other than 8 drops the selection reference but leaves the cells' own states
        // untouched.
        if(mode != 8){
            activeItem = null;
        }
    }

    @Override
    public int getState(){
        return touchMode;
    }

    public void setSwapPending(boolean flag){
        swapPending = flag;
    }

    public boolean isSwapPending(){
        return swapPending;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if(activeItem != null) {
            // Baseline for onScaleUpdate, taken when the finger goes down.
            angleOffset = activeItem.getRotation();
            activeItem.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float x, float y) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        // With at most one cell there is nothing to pick, so a long press only releases. With no
        // listener, neither branch below acts either.
        if(layers != null && layers.size() <= 1){
            if(listener != null){
                listener.onRelease();
                return;
            }
        }

        if(listener != null){
            // A long press on the active cell just forwards the touch. Elsewhere it selects first,
            // and state 8 is forced afterwards because selectAt can toggle a cell off.
            if(activeItem != null && activeItem.hitTest(x,y)){
                listener.onTouch(e);
            }else{
                selectAt(x,y);
                listener.onTouch(e);
                if(activeItem != null)
                    activeItem.setState(8);
            }
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if(activeItem != null) {
            // The same factor on both axes keeps the aspect ratio.
            float scaleFactor = detector.getScaleFactor();
            activeItem.scale(scaleFactor,scaleFactor);
            return true;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float x, float y) {
        // Drags only while the moving finger is over the active cell. GestureDetector gives
        // distances as previous minus current, so they are negated to follow the finger.
        if(activeItem != null && activeItem.hitTest(moveEvent.getX(),moveEvent.getY())){
            activeItem.translate(-x,-y);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e){
        if(activeItem != null) {
            activeItem.onTouchEvent(e);
        }
        return false;
    }

    @Override
    public boolean onScaleUpdate(GestureInfo gi){
        if(activeItem != null){
            // Absolute rotation: with 30 degrees captured in onDown and a gesture angle of 15, the
            // cell is set to 45.
            float rotation = gi.getAngle() + angleOffset;
            activeItem.setRotation(rotation);
            return true;
        }
        return false;
    }

    /**
     Apply the mirror mode to the selected layer.
     */
    public void applyToSelected(MirrorMode mode){
        if(activeItem != null){
            activeItem.applyMirror(mode);
            notifyChanged();
        }
    }

    /**
     * Reads Width, Height, Layout (Id, Icon, PathShape[], Image[]) and PosterElement[]. Each path
     * and image is also registered under its Id. Cells are appended, not replaced, and
     * PosterElement i is paired with PathShape i. A missing Layout or PosterElement, or count
     * mismatch, throws InflateException.
     */
    public List<Element> deserializeLayers(JSONObject node,ParseContext context){
        needsRedraw = false;
        int w = node.getIntValue("Width");
        int h = node.getIntValue("Height");
        JSONObject jsonLayout = node.getJSONObject("Layout");
        if(jsonLayout == null)
           throw new InflateException("deSerialize PosterLayer failed by no layout.");
        int layoutId = jsonLayout.getIntValue("Id");
        String icon = jsonLayout.getString("Icon");

        JSONArray shapes = jsonLayout.getJSONArray("PathShape");
        PosterLayout pl = new PosterLayout(layoutId);
        pl.setWidth(w);
        pl.setHeight(h);
        pl.setFileName(icon);
        // The folder field holds the shape count as text, for example "4" for four shapes.
        pl.setFolder(""+shapes.size());

        for(int j=0;j<shapes.size();j++){
            JSONObject shape = shapes.getJSONObject(j);
            int id = shape.getIntValue("Id");
            String path = shape.getString("Path");
            // Path data is built against the poster's width and height.
            PosterPath pp = new PosterPath(id, path, w,h);
            pl.addPath(pp);
            pl.putElement(id,pp);
        }
        JSONArray jsonImage = jsonLayout.getJSONArray("Image");
        for(int j=0;j<jsonImage.size();j++){
            PosterImage pi = PosterParser.parseImage(jsonImage.getJSONObject(j));
            pl.addImage(pi);
            pl.putElement(pi.getId(),pi);
        }
        this.layout = pl;

        /**
         *  deserialize list of PosterElement.
         */
        JSONArray posterList = node.getJSONArray("PosterElement");
        if(layout == null || posterList == null)
            throw new InflateException("deSerialize PosterLayer failed!");
        List<PosterPath> shapeList = layout.getPathShapes();

        int count = posterList.size();
        if(shapeList.size() != count)
            throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");

        List<Element> blocks = new ArrayList<>();
        for(int i=0;i<count;i++){
            JSONObject object = posterList.getJSONObject(i);
            PosterPath shape = shapeList.get(i);
            PosterItem sticker = new PosterItem(this,shape);
            // New cells are flagged changed so they are processed on the next pass.
            sticker.setChanged(true);
            Element block = sticker.parse(object,context);
            blocks.add(block);
            imageUris.add(sticker.getImageUri());
            layers.add(sticker);
        }
        return blocks;
    }

    /**
     * Commits and deselects every cell in state 8, then disarms any pending swap.
     */
    public void hideSelected(){
        if(layers != null){
            for(PosterItem st : layers){
                if(st.getState() == 8){
                    st.setState(32);
                    st.commit();
                    activeItem = null;
                }
            }
        }
        swapPending = false;
    }

    public String getTypeName() {
        return "PosterLayer";
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value(getTypeName());
        writer.name("Width");
        writer.value(layout.getWidth());
        writer.name("Height");
        writer.value(layout.getHeight());
        /**
         * Serialize Layout
         */
        layout.serialize(writer);
        /**
         * Serialize PosterElement
         */
        writer.name("PosterElement");
        writer.beginArray();
        for(PosterItem pi : layers){
            pi.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    /**
     * The Uri list is replaced before the count is checked, so a mismatch throws with the new Uris
     * already stored. Without a layout, only the Uris change. Each shape is reset before a fresh
     * cell is bound to it.
     */
    public void restoreImages(List<Uri> imageUris) {
        this.imageUris.clear();
        this.imageUris.addAll(imageUris);
        if(layout != null){
            List<PosterPath> shapeList = layout.getPathShapes();
            int count = this.imageUris.size();
            if(shapeList.size() != count)
                throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");

            layers.clear();
            for(int i=0;i<count;i++){
                PosterPath shape = shapeList.get(i);
                shape.reset();
                PosterItem sticker = new PosterItem(this,shape);
                sticker.setImageUri(this.imageUris.get(i));
                sticker.setChanged(true);
                layers.add(sticker);
            }
        }
    }

    @Override
    public void onTouchUp(MotionEvent event){
        // Lets the active cell finish its own touch handling when the finger lifts.
        if(activeItem != null){
            activeItem.handleTouch(event);
        }
    }

    @Override
    public void drawForeground(Canvas canvas) {
        super.drawForeground(canvas);
        // Cell foregrounds are drawn after the base layer's, in list order.
        for(SpriteDrawable _layer : layers){
            _layer.drawForeground(canvas);
        }
    }

    /**
     * A layout with the same Id is ignored. With no Uris yet, only the layout is stored.
     */
    public void setLayout(PosterLayout layout) {
        /**
         * Compare Id of layout
         */
        if(this.layout != null && this.layout.getId() == layout.getId()) return;
        this.layout = layout;
        if(this.imageUris.size() > 0) {
            List<PosterPath> shapeList = this.layout.getPathShapes();
            int count = this.imageUris.size();
            if(shapeList.size() != count)
                throw new InflateException("deSerialize PosterLayer failed:[Shape.size != element.Size]");
            // After a bounds change with an unchanged cell count, the existing cells are reset,
            // rebound to the new paths and laid out in the saved frame. Otherwise fresh cells are
            // built from the Uris and wait for the next onLayout.
            if(isBoundsChanged() && layers.size() == shapeList.size()){
                for(int i=0;i<count;i++){
                    PosterItem sticker = layers.get(i);
                    shapeList.get(i).reset();
                    sticker.resetItem();
                    sticker.setChanged(true);
                    sticker.bindPath(shapeList.get(i));
                }
                relayoutCells();
                notifyChanged();
            }else{
                layers.clear();
                for (int i = 0; i < count; i++) {
                    PosterPath shape = shapeList.get(i);
                    shape.reset();
                    PosterItem sticker = new PosterItem(this, shape);
                    sticker.setImageUri(this.imageUris.get(i));
                    sticker.setChanged(true);
                    sticker.resetItem();
                    layers.add(sticker);
                }
            }
        }
    }

    /** Turns the selected cell's image by the given degrees. */
    public void rotate(float degrees) {
        if (activeItem != null) {
            // Relative to the current angle: 90 applied to a cell at 30 gives 120.
            activeItem.setRotation(activeItem.getRotation() + degrees);
        }
    }

    /** The selected cell's mirror mode, NONE without a selection. */
    public MirrorMode getMirrorMode() {
        return activeItem != null ? activeItem.getMirrorMode() : MirrorMode.NONE;
    }

    /** The selected cell's image scale, 0 without a selection. */
    public float getScale() {
        return activeItem != null ? activeItem.getScale() : 0f;
    }

    public void setScale(float scale) {
        // Without a selection this does nothing.
        if (activeItem != null) {
            activeItem.setScale(scale);
        }
    }

    /** Scales the selected cell's image; with redraw false the caller redraws. */
    public void scale(float sx, float sy, boolean redraw) {
        if (activeItem != null) {
            activeItem.scale(sx, sy);
            if (redraw) {
                notifyChanged();
            }
        }
    }

    /** The colour the layer shows where no cell covers it (the border). */
    public void setFillColor(int color) {
        // The paint is what draw uses; the field keeps the value alongside it.
        fillColor = color;
        fillPaint.setColor(color);
        notifyChanged();
    }

    /** Lays every cell out again in the last frame, after the cells' paths changed. */
    protected void relayoutCells() {
        // The frame stays empty until the first changed onLayout, so cells are left alone until
        // then.
        if (frame.isEmpty()) return;
        for (PosterItem sticker : layers) {
            sticker.layout(true, frame.left, frame.top, frame.right, frame.bottom, frameTransform, false);
        }
    }

    public void setSourceItems(List<SketchFilterItem> sourceItems) {
        // The elements are copied into the held list, so the caller's list object is not kept.
        if(this.sourceItems != null){
            this.sourceItems.clear();
            this.sourceItems.addAll(sourceItems);
        }
    }

    @Override
    public ConfigModel createPreview(){
        // One type 1 result per cell, tagged "poster". Each result refers to this layer's own
        // filter list, whose contents setSourceItems can later replace. Every cell is flagged
        // changed.
        needsRedraw = false;
        ConfigModel group = new ConfigModel<>(ParseContext.Preview);
        for (PosterItem poster : layers) {
            EditResult pre = new EditResult(ParseContext.Preview, 1);
            pre.setUri(poster.getImageUri());
            pre.setLayer(poster);
            poster.setChanged(true);
            pre.setTag("poster");
            pre.setFilters(sourceItems);
            group.addResult(pre);
        }
        return group;
    }

    /**
     * Marks the item under the touch point as swap target; offsetY is subtracted from the event's y.
     */
    public boolean hitTestLayers(MotionEvent event, float offsetY){
        // Every cell under the point gets state 8. A hit on the active cell only clears its
        // highlight. Any other hit arms the swap, is highlighted and becomes previousSelected, so
        // with overlapping hits the last in list order wins. Missed cells other than the active
        // one return to normal.
        float x = event.getX();
        float y = event.getY() - offsetY;
        swapPending = false;
        for(PosterItem sticker : layers){
            if(sticker.hitTest(x,y)){
                sticker.setState(8);
                if(sticker == activeItem){
                    sticker.setHighlighted(false);
                }else{
                    swapPending = true;
                    sticker.setHighlighted(true);
                    if(previousSelected != sticker){
                        previousSelected = sticker;
                    }
                }
            }else{
                if(sticker != activeItem) {
                    sticker.setState(32);
                    sticker.setHighlighted(false);
                }
            }
        }
        return swapPending;
    }

    public boolean hasSelectedLayer(){
        if(layers != null){
            for(PosterItem st : layers){
                // True if any cell is in state 8, even when activeItem is null.
                if(st.getState() == 8)
                    return true;
            }
        }
        return false;
    }

    public boolean hasMovingLayer(){
        if(layers != null){
            for(PosterItem st : layers){
                // True if any cell reports it is moving.
                if(st.isMoving())
                    return true;
            }
        }
        return false;
    }

    public void refreshSelection(){
        // Clears all highlights. The active cell stays at 8 and commits, and every other cell
        // returns to 32.
        for(PosterItem sticker : layers){
            if(sticker == activeItem){
                activeItem.setState(8);
                activeItem.setHighlighted(false);
                activeItem.commit();
            }else{
                sticker.setState(32);
                sticker.setHighlighted(false);
            }
        }
    }

    /**
     * The old stack is loaded before the cell's Uri changes, because both lookups use
     * activeItem.getImageUri(). The new Uri's stack is emptied, a type 1 preview request becomes
     * the filter target, and then fillPreview copies the old history across. If the cell's Uri is
     * not in imageUris, only the flags change.
     */
    public void replaceImage(Uri pre, EditorCallback activity, int p) {
        if(activeItem == null) return;
        edited = true;
        activeItem.setChanged(true);
        for(int i=0;i<imageUris.size();i++){
            if(activeItem.getImageUri().equals(imageUris.get(i))){
                imageUris.set(i,pre);

                LayerStack old = activity.loadBitmap(activeItem.getImageUri());
                LayerStack layerStack = activity.loadBitmap(pre);
                if(layerStack.getItems().size() > 0)
                    layerStack.getItems().clear();

                EditResult request = new EditResult(ParseContext.Preview,1);
                request.setUri(pre);
                request.setLayer(activeItem);
                activity.setFilterTarget(request);

                fillPreview(pre,old,activity,p);

                activeItem.setImageUri(pre);
                // Keeps the cell at index i, matching Uri i.
                layers.set(i,activeItem);
                break;
            }
        }
        // The swap partner is dropped after any replacement attempt.
        previousSelected = null;
    }

    /** Whether an image of the poster was replaced since the layer was made. */
    public boolean isModified(){
        return edited;
    }

    public void unlockLayers(){
        // Unlocks every cell.
        if(layers != null){
            for(PosterItem st : layers){
                st.setLocked(false);
            }
        }
    }

    public void finishLayers(){
        // Calls finish on every cell.
        for(PosterItem st : layers){
            st.finish();
        }
    }
}
