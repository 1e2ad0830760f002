package sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import app.cutout.sticker.TransformView;
import app.layer.StickerLayer;
import splicing.SplicingController;

/**
 * A brush drawing over the whole canvas of a sticker layer. Each finger stroke is kept with the
 * brush it was drawn with: the colour (picked from the palette by the colour index the content was
 * made with), the opacity, the width (offset times scale), and what it paints: plain colour, the
 * drawables stamped along the stroke, a texture image (source), or the photo itself (crop source).
 */
public class StickerContent extends TransformView {
    private static final int[] PALETTE = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.WHITE, Color.BLACK};

    private static final class Stroke {
        final Path path = new Path();
        final float[] start = new float[2];
        final Paint paint;
        final Drawable[] stamps;
        final float width;

        Stroke(Paint paint, Drawable[] stamps, float width) {
            this.paint = paint;
            this.stamps = stamps;
            this.width = width;
        }
    }

    private StickerLayer layer;
    private final int color;
    private final List<Stroke> strokes = new ArrayList<>();
    private final RectF bounds = new RectF();
    private Stroke current;
    private SplicingController.SplicingCallback splicingCallback;
    private Drawable[] drawables;
    private Bitmap texture;
    private Bitmap cropSource;
    private int style;
    private int opacity = 100;
    private int offset = 20;
    private float scale = 1f;
    private int layerIndex;
    private boolean touchable = true;
    private boolean editing = true;
    private boolean hidden;
    private boolean selected;
    private boolean locked;

    public StickerContent(StickerLayer layer, int colorIndex) {
        super(layer);
        this.layer = layer;
        this.color = PALETTE[Math.abs(colorIndex) % PALETTE.length];
        setNeedsCentering(false);
    }

    @Override
    public RectF getBounds() {
        bounds.set(0f, 0f, viewBounds.width(), viewBounds.height());
        return bounds;
    }

    @Override
    protected void drawBackground(Canvas canvas) {
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (hidden) return;
        for (Stroke stroke : strokes) {
            if (stroke.stamps != null && stroke.stamps.length > 0) {
                drawStamps(canvas, stroke);
            } else {
                canvas.drawPath(stroke.path, stroke.paint);
            }
        }
    }

    // Stamps the drawables one after another along the stroke, a stroke width apart.
    private void drawStamps(Canvas canvas, Stroke stroke) {
        PathMeasure measure = new PathMeasure(stroke.path, false);
        float[] point = new float[2];
        int half = (int) (stroke.width / 2f);
        int n = 0;
        do {
            float length = measure.getLength();
            for (float d = 0f; d <= length; d += Math.max(1f, stroke.width)) {
                if (!measure.getPosTan(d, point, null)) {
                    // a tap without movement has no measurable contour; stamp at the tap point
                    point[0] = stroke.start[0];
                    point[1] = stroke.start[1];
                }
                Drawable stamp = stroke.stamps[n++ % stroke.stamps.length];
                stamp.setBounds((int) point[0] - half, (int) point[1] - half, (int) point[0] + half, (int) point[1] + half);
                stamp.setAlpha(stroke.paint.getAlpha());
                stamp.draw(canvas);
            }
        } while (measure.nextContour());
    }

    private Paint newPaint(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        Bitmap image = cropSource != null ? cropSource : texture;
        if (image != null) {
            BitmapShader shader = new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            if (image == cropSource && !getBounds().isEmpty()) {
                // the photo is stretched over the canvas, so the brush uncovers it in place
                Matrix fit = new Matrix();
                fit.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()), getBounds(), Matrix.ScaleToFit.FILL);
                shader.setLocalMatrix(fit);
            }
            paint.setShader(shader);
        }
        paint.setAlpha(Math.round(255 * Math.max(0, Math.min(100, opacity)) / 100f));
        return paint;
    }

    /** While editing, a finger draws a stroke with the current brush; otherwise the sticker is moved as usual. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editing || !touchable || locked) {
            return super.onTouchEvent(ev);
        }
        float[] p = {ev.getX(), ev.getY()};
        Matrix inverse = new Matrix();
        transformMatrix.invert(inverse);
        inverse.mapPoints(p);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float width = offset * scale;
                current = new Stroke(newPaint(width), drawables, width);
                current.path.moveTo(p[0], p[1]);
                current.start[0] = p[0];
                current.start[1] = p[1];
                strokes.add(current);
                if (splicingCallback != null) splicingCallback.onBrushActive(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.path.lineTo(p[0], p[1]);
                if (splicingCallback != null) splicingCallback.onPreviewDrag(ev.getRawX(), ev.getRawY(), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                current = null;
                if (splicingCallback != null) {
                    splicingCallback.onPreviewHide();
                    splicingCallback.onBrushActive(false);
                }
                break;
            default:
                break;
        }
        invalidateView();
        return true;
    }

    @Override
    protected void writeExtras(JsonWriter writer) {
    }

    @Override
    protected int getMaxSize() {
        return -1;
    }

    /** Ends the stroke under way; the drawing is kept as it is. */
    public void commit() {
        current = null;
        invalidateView();
    }

    public void attachTo(StickerLayer layer) {
        this.layer = layer;
    }

    public void refresh() {
        invalidateView();
    }

    public void enableEditing() {
        editing = true;
    }

    public void disableEditing() {
        editing = false;
        current = null;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSelectedFlag(boolean selected) {
        this.selected = selected;
    }

    public void setDrawBorder(boolean drawBorder) {
        setShowBorder(drawBorder);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setVisibleFlag(boolean visible) {
        this.hidden = !visible;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** The brush the next stroke uses. */
    public void setStyle(int style) {
        this.style = style;
    }

    /** Opacity of the next stroke, 0 to 100. */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setDrawables(Drawable[] drawables) {
        this.drawables = drawables;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    /** Brush width in pixels before scaling. */
    public void setOffset(int offset) {
        this.offset = offset;
        if (splicingCallback != null) splicingCallback.onBrushSize(offset);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** The brush style in use. */
    public int getSelectedIndex() {
        return style;
    }

    public int getIndex() {
        return layerIndex;
    }

    /** A texture image file the next strokes paint with; null or unreadable paints plain colour. */
    public void setSource(String path) {
        texture = path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** The photo being edited, which the next strokes uncover in place. */
    public void setCropSource(Bitmap bitmap, boolean filtered) {
        this.cropSource = bitmap;
    }

    public void setSplicingCallback(SplicingController.SplicingCallback callback) {
        this.splicingCallback = callback;
        if (callback != null) callback.onBrushColor(color);
    }
}
