/*
 * The constructor hands the ItemInfo placement to the base class before any image exists. accept
 * later stores the arriving bitmap, takes its pixel size as the bounds, and redraws when
 * initializeTransform2 returns true. serialize writes the image uri and the ItemInfo fields around
 * the base class's own fields, and parseItemInfo reads those fields back. deserialize builds the
 * load request whose result targets this item, so the image returns through accept. drawContent
 * draws the bitmap at the origin of the bounds, mirrored about their centre when flipped.
 */
package app.cutout.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.item.ItemInfo;
import app.layer.OverlayLayer;
import common.util.BitmapConsumer;
import common.util.EditResult;
import common.util.Element;
import common.util.ParseContext;
import editor.history.EditItem;

/**
 * One photo of a free collage: a movable, scalable and rotatable image first placed where its
 * ItemInfo says (centre in percent of the canvas, rotation). The processed image arrives as an
 * EditItem through accept.
 */
public class FreeItem extends TransformView implements BitmapConsumer<EditItem> {
    private ItemInfo itemInfo;
    private Uri imageUri;
    private Object cropInfo;
    private EditItem editItem;
    private Bitmap bitmap;
    private RectF bounds;
    private boolean clipped;
    private boolean locked;
    private boolean visible = true;
    private boolean flipped;
    private boolean dirty;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public FreeItem(OverlayLayer host, ItemInfo info) {
        super(host);
        this.itemInfo = info;
        setPendingTransform(info);
    }

    /** Reads the placement serialize wrote for the item. */
    public static ItemInfo parseItemInfo(JSONObject json) {
        // The keys match those serialize writes. fastjson's getFloatValue and getIntValue give 0
        // for a missing key, so a record without them places the item at 0, 0 with no turn and
        // index 0.
        ItemInfo info = new ItemInfo(json.getFloatValue("PercentX"), json.getFloatValue("PercentY"),
                json.getFloatValue("Rotation"));
        info.setIndex(json.getIntValue("Index"));
        return info;
    }

    @Override
    public void accept(EditItem item) {
        // editItem is stored even for a null item or one without a bitmap. In that case the
        // previous bitmap and bounds stay in place.
        editItem = item;
        if (item == null || item.getBitmap() == null) return;
        bitmap = item.getBitmap();
        // The bounds are the bitmap's own pixel size. For example, an 800×600 image gives 0, 0 to
        // 800, 600.
        bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dirty = false;
        // dirty is cleared before the check, and the view is redrawn only when
        // initializeTransform2 returns true.
        if (initializeTransform2()) {
            invalidateView();
        }
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    protected void drawBackground(Canvas canvas) {
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Nothing is drawn while hidden, before an image has arrived, or once the bitmap has been
        // recycled.
        if (!visible || bitmap == null || bitmap.isRecycled()) return;
        if (flipped) {
            // Scaling x by -1 about the bounds' centre mirrors the image in place, so it covers
            // the same bounds.
            canvas.scale(-1f, 1f, bounds.centerX(), bounds.centerY());
        }
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
    }

    /** Images are first shown at half the shorter side of the canvas. */
    @Override
    protected int getMaxSize() {
        // For example, a 1080×1920 view gives 540. An empty view returns -1.
        float side = Math.min(viewBounds.width(), viewBounds.height());
        return side > 0 ? (int) (side / 2f) : -1;
    }

    @Override
    protected void writeExtras(JsonWriter writer) {
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        // A missing uri is written as an empty string.
        writer.name("IMAGE").value(imageUri == null ? "" : imageUri.toString());
        // The placement fields are written only when an ItemInfo is present.
        if (itemInfo != null) {
            writer.name("Index").value(itemInfo.getIndex());
            writer.name("PercentX").value(itemInfo.getPercentX());
            writer.name("PercentY").value(itemInfo.getPercentY());
            writer.name("Rotation").value(itemInfo.getRotation());
        }
        // The base class's fields go into this same object, before it is closed.
        super.serialize(writer);
        writer.endObject();
    }

    /** Restores the placement and returns the request group that loads the item's image. */
    @Override
    public Element deserialize(JSONObject json, ParseContext context) {
        super.deserialize(json, context);
        // One result of type 1 for imageUri, with this item set as its layer.
        Element<EditResult> element = new Element<>(context, imageUri);
        EditResult result = new EditResult(context, 1);
        result.setUri(imageUri);
        result.setLayer(this);
        element.add(result);
        return element;
    }

    /** Drops the shown image so the next load starts afresh. */
    public void refresh() {
        bitmap = null;
        editItem = null;
        invalidateView();
    }

    @Override
    public void release() {
        super.release();
        // Only the bitmap reference is dropped here. editItem is kept.
        bitmap = null;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setCropInfo(Object cropInfo) {
        this.cropInfo = cropInfo;
    }

    public void setClipped(boolean clipped) {
        this.clipped = clipped;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setVisibleFlag(boolean visible) {
        this.visible = visible;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public EditItem getEditItem() {
        return editItem;
    }

    public void setItemInfo(ItemInfo info) {
        this.itemInfo = info;
    }
}
