package app.cutout.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import app.crop.MirrorMode;
import app.shape.Shape;
import common.util.BitmapConsumer;
import common.util.EditResult;
import common.util.Element;
import common.util.ParseContext;
import editor.history.EditItem;

/**
 * An image cell of a layout (a poster or splicing template): the image is fitted to cover the
 * cell's shape, then moved, scaled, turned and mirrored by the user, and clipped to the shape's
 * path. The processed image arrives as an EditItem through accept. drawForeground outlines the
 * shape while the cell is selected (state 8) or highlighted as a swap target.
 */
public abstract class SpriteDrawable implements BitmapConsumer<EditItem> {
    protected Shape shape;
    protected Uri imageUri;
    protected EditItem editItem;
    protected Bitmap bitmap;
    protected float translateX;
    protected float translateY;
    protected float scale = 1f;
    protected float rotation;
    protected MirrorMode mirrorMode = MirrorMode.NONE;
    protected int state = 32;
    protected boolean highlighted;
    protected boolean locked;
    protected boolean moving;
    protected int borderColor = Color.WHITE;
    protected int highlightColor = Color.YELLOW;
    private static final float ZOOM_STEP = 1.1f;
    private static final float MAX_ZOOM = 3f;
    private static final float MIN_ZOOM = 0.5f;
    private final RectF cellBounds = new RectF();
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX;
    private float lastY;

    protected SpriteDrawable(Shape shape) {
        this.shape = shape;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4f);
    }

    /** Called when a new image arrived or the placement changed, so the owner can redraw. */
    protected abstract void onChanged();

    @Override
    public void accept(EditItem item) {
        editItem = item;
        if (item != null && item.getBitmap() != null) {
            bitmap = item.getBitmap();
        }
        onChanged();
    }

    /** Lays the shape out in the frame and keeps its bounds as the cell. */
    public void layoutShape(float left, float top, float right, float bottom, Matrix transform) {
        if (shape == null) return;
        shape.layout(left, top, right, bottom, transform);
        cellBounds.set(shape.getBounds());
    }

    /** The image-to-view matrix: cover-fit into the cell, then the user's scale, turn, mirror and move. */
    public Matrix getImageMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap == null || cellBounds.isEmpty()) return matrix;
        float fit = Math.max(cellBounds.width() / bitmap.getWidth(), cellBounds.height() / bitmap.getHeight());
        matrix.setScale(fit, fit);
        matrix.postTranslate(cellBounds.centerX() - bitmap.getWidth() * fit / 2f,
                cellBounds.centerY() - bitmap.getHeight() * fit / 2f);
        float cx = cellBounds.centerX();
        float cy = cellBounds.centerY();
        float sx = mirrorMode == MirrorMode.HORIZONTAL || mirrorMode == MirrorMode.BOTH ? -1f : 1f;
        float sy = mirrorMode == MirrorMode.VERTICAL || mirrorMode == MirrorMode.BOTH ? -1f : 1f;
        matrix.postScale(sx * scale, sy * scale, cx, cy);
        matrix.postRotate(rotation, cx, cy);
        matrix.postTranslate(translateX, translateY);
        return matrix;
    }

    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled() || shape == null) return;
        int count = canvas.save();
        canvas.clipPath(shape.getPath());
        canvas.drawBitmap(bitmap, getImageMatrix(), imagePaint);
        canvas.restoreToCount(count);
    }

    public void drawForeground(Canvas canvas) {
        if (shape == null || (state != 8 && !highlighted)) return;
        borderPaint.setColor(highlighted ? highlightColor : borderColor);
        canvas.drawPath(shape.getPath(), borderPaint);
    }

    public boolean hitTest(float x, float y) {
        return shape != null && shape.containsPoint(x, y);
    }

    /** Follows a one-finger drag of the image inside the cell; locked cells stay put. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!locked && event.getPointerCount() == 1) {
                    translate(event.getX() - lastX, event.getY() - lastY);
                    moving = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = false;
                break;
            default:
                break;
        }
        return true;
    }

    public void translate(float dx, float dy) {
        translateX += dx;
        translateY += dy;
        onChanged();
    }

    public void scale(float sx, float sy) {
        scale *= Math.max(sx, sy);
        onChanged();
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Redraws the cell after its placement was changed from a panel. */
    public void refresh() {
        onChanged();
    }

    /** One step larger, up to 3 times the fitted size; returns the new scale. */
    public float zoomIn() {
        scale = Math.min(MAX_ZOOM, scale * ZOOM_STEP);
        onChanged();
        return scale;
    }

    /** One step smaller, down to half the fitted size; returns the new scale. */
    public float zoomOut() {
        scale = Math.max(MIN_ZOOM, scale / ZOOM_STEP);
        onChanged();
        return scale;
    }

    public void setHighlightColor(int color) {
        this.highlightColor = color;
    }

    public void applyMirror(MirrorMode mode) {
        mirrorMode = mode;
        onChanged();
    }

    public MirrorMode getMirrorMode() {
        return mirrorMode;
    }

    /** Puts the image back to its fitted place. */
    public void resetItem() {
        translateX = 0f;
        translateY = 0f;
        scale = 1f;
        rotation = 0f;
        mirrorMode = MirrorMode.NONE;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        onChanged();
    }

    public float getDegree() {
        return rotation;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isMoving() {
        return moving;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    /** The cell's shape bounds in view coordinates. */
    public RectF getBounds() {
        return new RectF(cellBounds);
    }

    /** Width over height of the shown image, 1 before it arrived. */
    public float getAspectRatio() {
        return bitmap == null ? 1f : (float) bitmap.getWidth() / bitmap.getHeight();
    }

    /** The processed image the cell shows (its bitmap), null until it arrived. */
    public EditItem getSource() {
        return editItem;
    }

    public EditItem toEditItem() {
        return editItem;
    }

    /** Writes the cell's image and placement as name/value pairs of the caller's object. */
    protected void writeCell(JsonWriter writer) throws IOException {
        writer.name("IMAGE").value(imageUri == null ? "" : imageUri.toString());
        writer.name("TranslateX").value(translateX);
        writer.name("TranslateY").value(translateY);
        writer.name("Scale").value(scale);
        writer.name("Rotation").value(rotation);
        writer.name("Mirror").value(String.valueOf(mirrorMode.value()));
    }

    /**
     * Reads what writeCell wrote and returns the request group that loads the image into this
     * cell (one type-1 result with the cell as its target).
     */
    protected Element<EditResult> readCell(JSONObject json, ParseContext context) {
        String image = json.getString("IMAGE");
        imageUri = image == null || image.isEmpty() ? null : Uri.parse(image);
        translateX = json.getFloatValue("TranslateX");
        translateY = json.getFloatValue("TranslateY");
        scale = json.containsKey("Scale") ? json.getFloatValue("Scale") : 1f;
        rotation = json.getFloatValue("Rotation");
        String mirror = json.getString("Mirror");
        MirrorMode mode = mirror == null || mirror.isEmpty() ? null : MirrorMode.Companion.fromChar(mirror.charAt(0));
        mirrorMode = mode == null ? MirrorMode.NONE : mode;
        Element<EditResult> element = new Element<>(context, imageUri);
        EditResult result = new EditResult(context, 1);
        result.setUri(imageUri);
        result.setLayer(this);
        element.add(result);
        return element;
    }
}
