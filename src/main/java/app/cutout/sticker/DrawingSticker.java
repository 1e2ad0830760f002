/*
 * Lets the user paint a mask over a bitmap: soft, blurred strokes reveal the bitmap and eraser
 * strokes clear it again, while outside drawing mode the sticker moves like any transform view.
 * onTouchEvent passes touch points to addPoint, which maps them into the bitmap's pixel space and
 * grows a live preview path. On lift, addPoint stores the stroke as a BrushStroke. drawContent
 * replays every stored stroke into an offscreen layer, adds the live preview, then composites the
 * bitmap with SRC_IN so it shows only where strokes left coverage. setBitmap must be called before
 * accept, which sizes bounds from that bitmap.
 */
package app.cutout.sticker;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.crop.CropPath;
import app.crop.BrushStroke;
import app.data.StickerData;
import app.layer.OverlayLayer;
import app.resources.ColorRes;
import com.fenvaro.lib.photos.editor.brush.Brush;
import common.util.BitmapConsumer;
import geometry.RectConstants;
import device.navigation.BitmapLoader;

public class DrawingSticker extends TransformView implements BitmapConsumer<Drawable> {
    private Bitmap bitmap;
    private final StickerData stickerData;
    /**
     * Bitmap-sized rectangle set by accept; addPoint divides it by the display rect to map touches
     * into bitmap pixels.
     */
    private RectF bounds;
    private boolean boundsSet = false;
    private int touchSlopPx = 0;
    private int viewWidth;
    private int viewHeight;
    /**
     * Set to the inverse of the layout scale in layoutBounds; multiplies touch coordinates and
     * enlarges the foreground layer.
     */
    private float touchScaleX = 1f;
    private float touchScaleY = 1f;
    private Paint bitmapPaint;
    private boolean drawingEnabled = false;
    private Paint strokePaint, eraserPaint, cursorPaint;

    /**
     * touchState is the gesture stage addPoint acts on (modeZero down, modeOne move, modeTwo
     * lift); layerSaveCount is the count saved in drawBackground and restored at the end of
     * drawContent; drawMode is 1 for drawing and 0 for erasing.
     */
    private int touchState, layerSaveCount, drawMode;
    private final int modeZero = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    /**
     * strokes is replayed on every draw; savedStrokes is a copy, resynced whenever its size
     * differs after a stroke is added.
     */
    private List<BrushStroke> strokes;
    private List<BrushStroke> savedStrokes;
    private Random random;
    private Brush brush;
    /**
     * path collects the live drawing stroke and brush the live eraser stroke, both for the
     * preview; currentPath gathers the same points so they can be stored as a BrushStroke.
     */
    private CropPath path;
    private CropPath currentPath;
    private float blurRadius;
    protected float touchX, touchY, downX, downY;
    private int blendModeIndex = 3;
    private int strokeCount;
    private float brushSize = 20;
    private Matrix matrix;
    private final int modeDraw = 1;
    private final int modeErase = 2;
    private int brushType = 1;
    private int alpha = 0xcc;
    private boolean cursorHidden = true;
    /**
     * True when the brush type is 1, which also selects drawing mode; addPoint then sends points
     * to path rather than brush.
     */
    private boolean eraser = true;
    /**
     * Holds the sentinel until the first layoutBounds call records the first origin bounds.
     */
    private RectF initialBounds = new RectF(RectConstants.UNSET);

    public Xfermode[] blendModes = new Xfermode[]{
            null,
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.OVERLAY),
            new PorterDuffXfermode(PorterDuff.Mode.ADD),
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),
    };

    public List<BrushStroke> getStrokes() {
        return strokes;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    public DrawingSticker(OverlayLayer parent, StickerData stickerData) {
        super(parent);
        matrix = new Matrix();
        strokes = new ArrayList<>();
        savedStrokes = new ArrayList<>();
        strokeCount = 0;
        layerSaveCount = 0;
        blurRadius = 9;
        drawMode = 1;

        // The earlier 9 is replaced by 3 dp. Every new stroke takes this softness, and the cursor
        // size includes it.
        blurRadius = BitmapLoader.dpToPx(parent.getContext(), 3);
        this.stickerData = stickerData;
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the bitmap only where the layer already has coverage from strokes.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        bitmapPaint.setAntiAlias(true);


        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // CLEAR wipes the pixels under the stroke. This removes coverage, so the bitmap is hidden
        // there again.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        eraserPaint.setAntiAlias(true);

        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.STROKE);

        eraserPaint.setStrokeJoin(Paint.Join.ROUND);

        eraserPaint.setStrokeWidth(brushSize);
        eraserPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setDither(true);
        cursorPaint.setStyle(Paint.Style.STROKE);

        cursorPaint.setStrokeJoin(Paint.Join.ROUND);
        cursorPaint.setColor(ContextCompat.getColor(parent.getContext(), ColorRes.brushCursor));
        cursorPaint.setStrokeWidth(BitmapLoader.dpToPx(parent.getContext(), 2));
        random = new Random();

        touchSlopPx = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        brush = new Brush();
        path = new CropPath("path");


        setActionType(3);
    }


    /**
     * Opens an offscreen layer sized to the origin bounds times the touch scale and returns its
     * save count; without origin bounds it returns i unchanged. Outside collage mode the touch
     * scales are first raised to at least 1, and that raise stays in the fields.
     */
    private int saveForeground(int i, Canvas canvas) {

        RectF bounds = getOriginMapBounds();
        if (bounds != null) {
            if (!isCollageMode()) {
                if (touchScaleX < 1) {
                    touchScaleX = 1;
                }
                if (touchScaleY < 1) {
                    touchScaleY = 1;
                }
            }
            i = canvas.saveLayer(0, 0, bounds.width() * touchScaleX, bounds.height() * touchScaleY, null, Canvas.ALL_SAVE_FLAG);
        }
        return i;
    }

    /**
     * Maps a view point into bitmap pixels: scale by bounds over display size, then subtract the
     * scaled display origin. A display rect of 100,200 to 600,700 with 1000 by 1000 bounds gives
     * scale 2 and offset 200, 400, so a touch at 350, 450 maps to 500, 500, the bitmap centre.
     */
    private void addPoint(float x, float y) {
        final Matrix matrix = new Matrix();
        float[] dst = new float[]{x, y};

        float xxScale = bounds.width() * 1f / getDisplayRect().width();
        float yyScale = bounds.height() * 1f / getDisplayRect().height();

        matrix.postScale(xxScale, yyScale);


        RectF rectF = new RectF();
        matrix.mapRect(rectF, getDisplayRect());

        matrix.postTranslate(-rectF.left, -rectF.top);

        matrix.mapPoints(dst);

        x = dst[0];
        y = dst[1];

        // Down starts fresh paths, move extends them, lift turns currentPath into a stored stroke.
        switch (touchState) {
            case modeZero:
                // This half width is overwritten by the widths set in drawContent and drawPreview
                // before any eraser path is drawn.
                eraserPaint.setStrokeWidth(brushSize / 2);
                if (eraser) {
                    path.moveTo(x, y);
                } else {
                    brush.moveTo(x, y);
                }

                currentPath = new CropPath(null);
                currentPath.moveTo(x, y);
                break;
            case modeOne:
                if (eraser) {
                    path.lineTo(x, y);
                } else {
                    brush.lineTo(x, y);
                }

                currentPath.lineTo(x, y);

                break;
            case modeTwo:
                BrushStroke drawStroke = new BrushStroke();
                // A lift with no prior down leaves currentPath null, so nothing is recorded.
                if (currentPath != null) {
                    currentPath.setName("single_data_path");
                    drawStroke.setLinePath(currentPath);
                    drawStroke.setSize(brushSize);
                    drawStroke.setDrawMode(drawMode);
                    drawStroke.setEraser(eraser);
                    // Each stroke keeps its own size, mode and blur, so later changes to brushSize
                    // or the brush type leave strokes already drawn unchanged.
                    drawStroke.setGradientWidth(blurRadius);
                    strokes.add(drawStroke);
                    // The live drawing path is emptied because the stroke is now drawn from the
                    // stored list.
                    path.reset();

                    if (savedStrokes.size() != strokes.size()) {
                        savedStrokes.clear();
                        savedStrokes.addAll(strokes);
                    }
                    strokeCount = savedStrokes.size();
                    brush.reset();
                    currentPath = null;
                }
                break;
        }
    }


    /**
     * Draws only the in-progress stroke while a finger is down. In drawing mode it draws path with
     * the stroke paint; in erase mode it draws brush with CLEAR.
     */
    private void drawPreview(Canvas canvas) {
        canvas.save();

        if (!cursorHidden) {
            if (drawMode == modeDraw) {//非橡皮逻辑
                // The shared paint was last configured by a stored stroke in drawStrokes, so blur
                // and width are set again from the current values.
                strokePaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeWidth(brushSize);
                canvas.drawPath(path, strokePaint);
            } else if (drawMode == 0) {//橡皮逻辑
                eraserPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                eraserPaint.setStrokeWidth(brushSize);
                canvas.drawPath(brush, eraserPaint);
            }
        }


        canvas.restore();
    }

    /**
     * Opens a layer twice the view size from the origin and replays the stored strokes in order,
     * so an eraser stroke clears only what earlier strokes drew. It returns the save count, which
     * drawContent restores after compositing the bitmap.
     */
    private int drawStrokes(Canvas canvas) {
        int i = canvas.saveLayer(0, 0, viewWidth * 2, viewHeight * 2, null, Canvas.ALL_SAVE_FLAG);
        for (int n = 0; n < strokes.size(); n++) {
            BrushStroke stroke = strokes.get(n);

            int strokeMode = stroke.getDrawMode();

            if (strokeMode == modeDraw) {
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setMaskFilter(new BlurMaskFilter(stroke.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                strokePaint.setStrokeWidth(stroke.getSize());

                canvas.drawPath(stroke.getLinePath(), strokePaint);
            } else if (strokeMode == 0) {

                eraserPaint.setMaskFilter(new BlurMaskFilter(stroke.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                eraserPaint.setStrokeWidth(stroke.getSize());

                canvas.drawPath(stroke.getLinePath(), eraserPaint);
            }

        }
        return i;

    }

    /**
     * Cover fit using the larger ratio. A 500 by 1000 display rect in a 1000 by 1000 view gives
     * ratios 2 and 1, so the scale is 2, then the centre moves to 500, 500.
     */
    private void fitToView() {
        RectF r = getDisplayRect();
        float width = r.width();
        float height = r.height();
        float scaleX = viewWidth / width;
        float scaleY = viewHeight / height;
        float scale = Math.max(scaleX, scaleY);
        applyScale(scale, scale, true);
        moveCenterTo(viewWidth / 2, viewHeight / 2);
    }


    @Override
    public void drawCanvas(Canvas canvas) {
        setFrameHidden(true);
        super.drawCanvas(canvas);
    }

    /**
     * Ignores the drawable argument and sizes bounds from the bitmap given to setBitmap; nothing
     * happens while that bitmap is null.
     */
    @Override
    public void accept(Drawable drawable) {
        if (bitmap != null) {
            bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (initializeTransform2()) {
                invalidateView();
            }
            if (!boundsSet) {
                fitToView();
            }
        }
    }


    /**
     * Affects only later strokes, since stored strokes carry their own size and the paints are
     * reconfigured per stroke when drawn.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        strokePaint.setStrokeWidth(brushSize);
        eraserPaint.setStrokeWidth(brushSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // While drawing is enabled, every event is consumed here and never reaches the
        // superclass's transform handling.
        if (drawingEnabled) {
            // Works on an obtained copy, which is recycled at the end of the method.
            MotionEvent eventCopy = MotionEvent.obtain(ev);
            switch (eventCopy.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cursorHidden = false;
                    touchState = modeZero;
                    // With touchScaleX 2, a touch at x 150 is recorded as 300.
                    downX = eventCopy.getX() * touchScaleX;
                    downY = eventCopy.getY() * touchScaleY;
                    touchX = downX;
                    touchY = downY;

                    addPoint(downX, downY);

                    break;
                case MotionEvent.ACTION_UP:
                    cursorHidden = true;
                    touchState = modeTwo;
                    addPoint(eventCopy.getX(), eventCopy.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    cursorHidden = false;
                    touchX = eventCopy.getX() * touchScaleX;
                    touchY = eventCopy.getY() * touchScaleY;


                    int touchNext = (int) (touchX - downX);
                    int touchDY = (int) (touchY - downY);


                    // A move counts only once it passes the touch slop from the down point on
                    // either axis. The check is always against the down point, so points that come
                    // back within the slop of it are dropped.
                    if (Math.abs(touchNext) > touchSlopPx || Math.abs(touchDY) > touchSlopPx) {
                        touchState = modeOne;
                        addPoint(touchX, touchY);
                    }


                    break;
                case MotionEvent.ACTION_CANCEL:
                    cursorHidden = true;
                    touchState = modeTwo;
                    addPoint(eventCopy.getX(), eventCopy.getY());
                    break;
            }
            eventCopy.recycle();
            invalidateView();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void drawContent(Canvas canvas) {

        // Without a bitmap, no strokes, preview or image are drawn; only the foreground layer is
        // restored and the cursor drawn.
        if (bitmap != null) {
            for (int n = 0; n < strokes.size(); n++) {
                BrushStroke stroke = strokes.get(n);


                eraserPaint.setMaskFilter(new BlurMaskFilter(stroke.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                eraserPaint.setStrokeWidth(stroke.getSize());

                // This first pass draws only eraser strokes, with CLEAR, onto the layer that is
                // current before drawStrokes opens its own.
                if (stroke.getDrawMode() == 0) {
                    canvas.drawPath(stroke.getLinePath(), eraserPaint);
                }

            }
            if (!cursorHidden) {
                if (drawMode != modeDraw) {
                    eraserPaint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    if (drawMode == 0) {
                        eraserPaint.setStrokeWidth(brushSize);
                        canvas.drawPath(brush, eraserPaint);
                    }
                }
            }

            int saveCount = drawStrokes(canvas);


            drawPreview(canvas);

            if (bitmap != null) {
                // Drawn last inside the stroke layer with SRC_IN and the identity matrix, so
                // bitmap pixels line up with the coordinates addPoint produced.
                canvas.drawBitmap(bitmap, matrix, bitmapPaint);
            }
            canvas.restoreToCount(saveCount);
        }
        // Pairs with the save made in drawBackground; restoring composites that layer.
        canvas.restoreToCount(layerSaveCount);

        if (!cursorHidden) {                //draws the circle cursor
            // With brushSize 20 and blurRadius 9 the radius is 14.5, so the ring covers the soft
            // edge as well as the stroke.
            canvas.drawCircle(touchX, touchY, (brushSize + blurRadius) / 2, cursorPaint);
        }

    }


    public void setMatrix(Matrix matrix) {
    }

    public void setBrushType(int brushType) {
        this.brushType = brushType;

        // Type 1 selects drawing and routes points to path; any other value selects erasing and
        // routes them to brush.
        if (brushType == 1) {
            drawMode = modeDraw;
            eraser = true;
        } else {
            drawMode = 0;
            eraser = false;
        }
    }

    @Override
    public void layoutBounds(RectF originMapBounds, RectF displayMapBounds, RectF photoRect, boolean isMirror) {
        super.layoutBounds(originMapBounds, displayMapBounds, photoRect, isMirror);
        // The first layout only records the reference bounds; later layouts compare against it.
        if (RectConstants.UNSET.equals(initialBounds)) {
            initialBounds.set(getOriginMapBounds());
        } else {
            RectF newBounds = getOriginMapBounds();
            // scale of the current bounds relative to the first laid-out bounds, kept in the inherited fields
            scaleX = newBounds.width() / initialBounds.width();
            scaleY = newBounds.height() / initialBounds.height();
            // With an initial width of 1000 and a new width of 500, scaleX is 0.5 and touchScaleX
            // is 2.
            touchScaleX = 1f / scaleX;
            touchScaleY = 1f / scaleY;
        }
    }


    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }


    //Removes all paths from strokes
    public void reset() {
        // Also drops the saved copy and both live preview paths, so no partial stroke remains.
        strokeCount = 0;
        strokes.clear();
        savedStrokes.clear();
        brush.reset();
        path.reset();
        invalidateView();
    }

    public void setDrawingEnabled(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
    }


    @Override
    public boolean finishTouch(MotionEvent event) {
        if (System.currentTimeMillis() - lastTapTime < 220) {
            // The double-tap reset of the transform is skipped while drawing is enabled, so a
            // quick second stroke does not move the sticker.
            if (drawingEnabled) {
            } else {
                RectF r = getDisplayRect();
                float width = r.width();
                float height = r.height();
                float scaleX = viewWidth / width;
                float scaleY = viewHeight / height;
                // Offsets of the display centre from the view centre; negated below to move it
                // back.
                float moveX = r.centerX() - viewWidth / 2;
                float moveY = r.centerY() - viewHeight / 2;
                float scale = Math.max(scaleX, scaleY);

                float backDegree = -getDegree();
                restoreTransform(scale, scale, backDegree, -moveX, -moveY);

            }

        }

        lastTapTime = System.currentTimeMillis();
        return super.finishTouch(event);
    }

    private long lastTapTime = 0;


    public StickerData getStickerData() {
        return stickerData;
    }


    @Override
    public void release() {

    }

    @Override
    public void serialize(final JsonWriter out) throws IOException {
        // Writes the same layout as BitmapSticker in one object: ferModeIndex, then the inherited
        // fields, then the sticker data.
        out.beginObject();
        out.name("ferModeIndex");
        out.value(blendModeIndex);
        super.serialize(out);
        stickerData.serialize(out);
        out.endObject();
    }


    @Override
    protected int getMaxSize() {
        return -1;
    }

    @Override
    protected void drawBackground(final Canvas canvas) {
        // Instead of painting a background, opens the foreground layer and keeps its count for
        // drawContent to restore.
        layerSaveCount = saveForeground(layerSaveCount, canvas);
    }

    @Override
    protected void writeExtras(final JsonWriter out) {
    }


    /**
     * Must come before accept, which reads this bitmap to size bounds.
     */
    public void setBitmap(Bitmap bitmap2) {
        this.bitmap = bitmap2;
    }
}
