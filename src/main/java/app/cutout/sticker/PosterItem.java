package app.cutout.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.poster.PosterPath;
import common.util.Element;
import common.util.ParseContext;

/**
 * One image cell of a poster template, bound to a PosterPath. Until its image arrives the cell is
 * filled with its fill colour (the swap colour marks a cell that was just swapped).
 */
public class PosterItem extends CutoutItem {

    /** The poster layer that owns the cells; it redraws when a cell changes. */
    public interface StickerCallback {
        void notifyChanged();
    }

    private final StickerCallback callback;
    private boolean changed;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PosterItem(StickerCallback callback, PosterPath path) {
        super(path);
        this.callback = callback;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.LTGRAY);
    }

    @Override
    protected void onChanged() {
        if (callback != null) {
            callback.notifyChanged();
        }
    }

    /** Moves the cell onto another path of a new layout, keeping its image. */
    public void bindPath(PosterPath path) {
        this.shape = path;
    }

    /** Two cells can swap when both hold an image and they are not the same cell. */
    public boolean canSwapWith(PosterItem other) {
        return other != null && other != this && imageUri != null && other.getImageUri() != null;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null && shape != null) {
            canvas.drawPath(shape.getPath(), fillPaint);
            return;
        }
        super.draw(canvas);
    }

    public void layout(boolean changed, float left, float top, float right, float bottom, Matrix transform, boolean safeBounds) {
        if (changed) {
            layoutShape(left, top, right, bottom, transform);
        }
    }

    /** The layer's frame changed: the cell is laid out in it again. */
    public void onBounds(RectF bounds, RectF innerBounds, RectF outerBounds, boolean changed) {
        layoutShape(bounds.left, bounds.top, bounds.right, bounds.bottom, null);
    }

    /** Touches that go on after the selection (a drag of the image). */
    public void handleTouch(MotionEvent event) {
        onTouchEvent(event);
    }

    /** Ends an edit of the placement: the cell stops moving and keeps where it is. */
    public void commit() {
        moving = false;
        onChanged();
    }

    /** Ends any gesture and leaves the cell unlocked and unselected. */
    public void finish() {
        moving = false;
        locked = false;
        state = 32;
    }

    public void release() {
        moving = false;
        highlighted = false;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    public void setFillColor(int color) {
        fillPaint.setColor(color);
    }

    public Element parse(JSONObject json, ParseContext context) {
        return readCell(json, context);
    }

    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeCell(writer);
        writer.endObject();
    }
}
