package app.cutout.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.crop.MirrorMode;
import common.util.Element;
import common.util.ParseContext;
import editor.history.EditItem;
import editor.splicing.ImageElement;
import editor.splicing.PathShape;

/**
 * One image of a splicing (stitched) layout, bound to a PathShape. In a layout with image
 * elements the image is stacked in a strip: getSpacing is the height it takes at the view's
 * width and getPadding the element's offset in layout units. In template mode the image only
 * fills its path and can be moved and scaled.
 */
public class StickerItem extends ImageItem implements StickerCallback<Element> {

    /** The splicing layer; told when an item's image arrived, with the item's index and scale. */
    public interface ItemListener {
        void onItemChanged(Uri uri, int index, float scaleRate);
    }

    private final ItemListener listener;
    private ImageElement imageElement;
    private boolean hasElement = true;
    private boolean useTemplates;
    private boolean needsRefresh;
    private boolean selected;
    private boolean swapping;
    private int index;
    private float offset;
    private float baseWidth;
    private float baseHeight;
    private float viewWidth;

    public StickerItem(ItemListener listener, PathShape path) {
        super(path);
        this.listener = listener;
    }

    @Override
    protected void onChanged() {
    }

    @Override
    public void accept(EditItem item) {
        super.accept(item);
        if (listener != null && bitmap != null) {
            listener.onItemChanged(imageUri, index, getScaleRatio());
        }
    }

    public void setHasElement(boolean hasElement) {
        this.hasElement = hasElement;
    }

    public void setImageElement(ImageElement element) {
        this.imageElement = element;
        this.hasElement = element != null;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setBaseHeight(float baseHeight) {
        this.baseHeight = baseHeight;
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    public Uri getUri() {
        return imageUri;
    }

    public void setUri(Uri uri) {
        this.imageUri = uri;
    }

    public void setUseTemplates(boolean useTemplates) {
        this.useTemplates = useTemplates;
    }

    public int getIndex() {
        return index;
    }

    /** Without templates each image fills its whole frame of the strip. */
    @Override
    public boolean isFullFrame() {
        return !useTemplates;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** Starts the item afresh: the image back to its fitted place, unselected. */
    public void init() {
        resetItem();
        state = 32;
        selected = false;
        swapping = false;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public void setPathShape(PathShape path) {
        this.shape = path;
    }

    public void clearState() {
        moving = false;
        selected = false;
    }

    @Override
    public void onStateChanged(int state) {
        this.state = state;
    }

    public boolean containsPoint(float x, float y) {
        return hitTest(x, y);
    }

    public void scaleBy(float sx, float sy) {
        scale(sx, sy);
    }

    public void moveBy(float dx, float dy) {
        translate(dx, dy);
    }

    /** Exchanges the images (uri, processed image and placement) of two items with images. */
    public boolean swapWith(StickerItem other) {
        if (other == null || other == this || imageUri == null || other.imageUri == null) {
            return false;
        }
        Uri uri = imageUri;
        imageUri = other.imageUri;
        other.imageUri = uri;
        EditItem item = editItem;
        editItem = other.editItem;
        other.editItem = item;
        android.graphics.Bitmap image = bitmap;
        bitmap = other.bitmap;
        other.bitmap = image;
        resetItem();
        other.resetItem();
        return true;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        this.highlighted = selected;
    }

    public void setSwapping(boolean swapping) {
        this.swapping = swapping;
    }

    public void setMirrorMode(MirrorMode mode) {
        applyMirror(mode);
    }

    public void release() {
        moving = false;
        highlighted = false;
    }

    /** Drops the image the item holds. */
    public void recycle() {
        bitmap = null;
        editItem = null;
    }

    /** The top height of the layout, in layout units. */
    public float getHeight() {
        return baseHeight;
    }

    /** The height the image takes in the strip at the view's width. */
    public float getSpacing() {
        return getScaledHeight();
    }

    public float getPadding() {
        return hasElement ? offset : 0f;
    }

    /** View width over layout width. */
    public float getScaleRatio() {
        return baseWidth > 0 && viewWidth > 0 ? viewWidth / baseWidth : 1f;
    }

    public float getScaledHeight() {
        if (bitmap == null || bitmap.getWidth() == 0) return 0f;
        return bitmap.getHeight() * viewWidth / bitmap.getWidth();
    }

    public boolean isEditable() {
        return useTemplates && !locked;
    }

    public boolean isShowing() {
        return bitmap != null && state == 8;
    }

    public EditItem getEditItem() {
        return editItem;
    }

    /** Shows the given processed image again (after a swap or a relayout). */
    public void applyEditItem(EditItem item) {
        if (item != null) {
            accept(item);
        }
        needsRefresh = false;
    }

    public void handleTouch(MotionEvent event) {
        if (useTemplates) {
            onTouchEvent(event);
        }
    }

    public void onLayout(boolean changed, float left, float top, float right, float bottom, Matrix transform, boolean canDraw) {
        if (changed) {
            viewWidth = right - left;
            layoutShape(left, top, right, bottom, transform);
        }
    }

    public void onBoundsChanged(RectF bounds, RectF innerBounds, RectF outerBounds, boolean canDraw) {
        viewWidth = bounds.width();
        layoutShape(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        draw(canvas);
    }

    public Element parseElement(JSONObject json, ParseContext context) {
        index = json.getIntValue("Index");
        return readCell(json, context);
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Index").value(index);
        writeCell(writer);
        writer.endObject();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (!isEditable()) return false;
        scaleBy(detector.getScaleFactor(), detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return isEditable();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
