/*
 * Shows one drawable as a movable sticker on an overlay layer, blended onto what lies beneath
 * through a selectable Porter-Duff mode and an adjustable alpha. The drawable arrives through
 * accept, which sizes bounds to it. Unless the sticker was restored from JSON, accept then scales
 * the drawable to cover the view given to setViewSize, so setViewSize has to come first. Two touch
 * finishes within 220 ms reset the transform to a cover-fitted, unrotated, centred one unless
 * eraser mode is on. serialize and fromJson save and restore the blend mode index together with
 * the inherited transform and the sticker data.
 */
package app.cutout.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.io.IOException;
import java.lang.ref.WeakReference;

import com.alibaba.fastjson.JSONObject;

import app.crop.CropPath;
import app.data.StickerData;
import app.layer.OverlayLayer;
import app.listener.StickerListener;
import common.util.BitmapConsumer;
import common.util.Element;
import common.util.ParseContext;
import com.fenvaro.lib.photos.editor.brush.Brush;
import media.AnimatedDrawable;

public class BitmapSticker extends TransformView implements BitmapConsumer<Drawable> {
    private Drawable drawable;
    private Bitmap bitmap;
    private final StickerData stickerData;
    /**
     * Source rectangle the drawable is drawn into, sized in accept; it stays null until accept
     * sees a drawable.
     */
    private RectF bounds;

    /**
     * Set by deserialize so that a later accept keeps the restored transform instead of
     * cover-fitting.
     */
    private boolean boundsSet = false;
    private int touchSlopPx = 0;
    private float minScale = 20;
    private int viewWidth;
    private int viewHeight;

    @Override
    public RectF getBounds() {
        return bounds;
    }

    private int touchSlop2 = 0;


    private float scaleX3 = 1f;
    private float scaleY3 = 1f;
    private Paint paint;
    private Xfermode blendMode;
    /**
     * Index into blendModes; 3 is DARKEN. The last index, MULTIPLY, also makes drawContent draw at
     * full opacity.
     */
    private int blendModeIndex = 3;
    private boolean eraserMode = false;
    private CropPath path;
    private Brush brush;

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public void setCallback(StickerListener callback) {
        this.listener = new WeakReference<>(callback);
    }

    /**
     * Held weakly, so the sticker does not keep the listener alive.
     */
    private WeakReference<StickerListener> listener;

    @Override
    public void layoutBounds(RectF originMapBounds, RectF displayMapBounds, RectF photoRect, boolean isMirror) {
        super.layoutBounds(originMapBounds, displayMapBounds, photoRect, isMirror);
    }

    /**
     * Alpha runs from 0 to 255. It is stored as well as applied, because drawContent rewrites the
     * paint's alpha on every draw.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateView();
    }

    private int alpha = 0xcc, flag = 1;

    public int getOpacity() {
        return alpha;
    }

    /**
     * The index must be within 0 to 6 or the array lookup throws. Index 0 stores null, which
     * clears any transfer mode so the sticker draws normally.
     */
    public void setBlendModeIndex(int blendModeIndex) {
        this.blendModeIndex = blendModeIndex;
        blendMode = blendModes[blendModeIndex];
        paint.setXfermode(blendMode);
        invalidateView();
    }

    /**
     * Positions are what gets saved under ferModeIndex and read back by fromJson, so reordering
     * changes the meaning of saved stickers.
     */
    public Xfermode[] blendModes = new Xfermode[]{
            null,
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN),
            new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.OVERLAY),
            new PorterDuffXfermode(PorterDuff.Mode.ADD),
            new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY),
    };


    public int getBlendModeIndex() {
        return blendModeIndex;
    }

    public BitmapSticker(OverlayLayer parent, StickerData stickerData) {
        super(parent);
        this.stickerData = stickerData;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blendMode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        paint.setXfermode(null);
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);


        touchSlopPx = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        brush = new Brush();
        path = new CropPath("path");


        setActionType(3);
    }

    // Restores a sticker and its blend mode from saved JSON
    public static BitmapSticker fromJson(OverlayLayer parent, JSONObject jobj) {
        StickerData stickerData = StickerData.fromJson(jobj.getJSONObject("EditorSticker"));
        BitmapSticker sticker = new BitmapSticker(parent, stickerData);
        // The mode is applied directly rather than through setBlendModeIndex, so no redraw is
        // requested; deserialize then restores the inherited state and sets boundsSet.
        sticker.blendModeIndex = jobj.getIntValue("ferModeIndex");
        sticker.blendMode = sticker.blendModes[sticker.blendModeIndex];
        sticker.paint.setXfermode(sticker.blendMode);
        sticker.deserialize(jobj, null);
        return sticker;
    }

    /**
     * Cover fit: it takes the larger ratio, so the sticker fills the view on both axes. A 200 by
     * 100 display rect in a 1080 by 1920 view gives ratios of 5.4 and 19.2, so the scale is 19.2,
     * then the centre moves to 540, 960.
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
        // The selection frame is hidden on every draw of this sticker.
        setFrameHidden(true);
        super.drawCanvas(canvas);
    }

    @Override
    public void accept(Drawable drawable) {
        this.drawable = drawable;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                // Bitmap drawables are sized by their intrinsic width and height.
                bounds = new RectF(0, 0, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
            } else if (drawable instanceof AnimatedDrawable) {
                Bitmap bitmap = ((AnimatedDrawable) drawable).getBitmap();
                // If the animated source has no frame yet, bounds keeps its previous value.
                if (bitmap != null) {
                    bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                }
            } else {
                // Other drawables use their current bounds. copyBounds returns a new Rect, so
                // later changes to the drawable's bounds are not shared.
                bounds = new RectF(this.drawable.copyBounds());
            }
            if (initializeTransform2()) {
                invalidateView();
            }
            if (!boundsSet) {
                fitToView();
            }
        }
    }

    @Override
    protected void writeExtras(final JsonWriter out) {
    }


    public void setViewSize(int w, int h) {
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    public Element deserialize(final JSONObject jobj, final ParseContext context) {
        super.deserialize(jobj, context);
        boundsSet = true;
        return null;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (drawable == null)
            return;

        // With index 6 (MULTIPLY) the paint is forced to 255; every other index uses the stored
        // alpha, 0xcc by default.
        if (blendModeIndex == blendModes.length - 1) {
            paint.setAlpha(0xff);
        } else {
            paint.setAlpha(alpha);
        }
        if (drawable instanceof BitmapDrawable) {
            // bitmap is refreshed on each draw, so getBitmap2 reports the frame last drawn.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            canvas.drawBitmap(bitmap, null, bounds, paint);
        } else if (drawable instanceof AnimatedDrawable) {
            bitmap = ((AnimatedDrawable) drawable).getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        } else {
            // Any other drawable draws itself with its own bounds and paint, so alpha and blend
            // mode do not apply to it.
            drawable.draw(canvas);
        }
    }

    @Override
    public void serialize(final JsonWriter out) throws IOException {
        // Everything goes into one object: the blend index first, then the inherited fields, then
        // the sticker data.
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
    }

    @Override
    public boolean finishTouch(MotionEvent event) {
        // Compares against the previous finishTouch, so two releases within 220 ms count as a
        // double tap.
        if (System.currentTimeMillis() - lastTapTime < 220) {
            if (eraserMode) {
            } else {
                RectF r = getDisplayRect();
                float width = r.width();
                float height = r.height();
                float scaleX = viewWidth / width;
                float scaleY = viewHeight / height;
                // These are the offsets of the display centre from the view centre. A centre at
                // 700, 900 in a 1080 by 1920 view gives 160 and -60, so -160 and 60 are passed to
                // move it back.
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

    /**
     * Time of the previous finishTouch; 0 until the first one.
     */
    private long lastTapTime = 0;


    public StickerData getStickerData() {
        return stickerData;
    }


    @Override
    public void release() {
    }

    /**
     * Returns the inherited matrix itself, not a copy, so changes made through it move the
     * sticker.
     */
    public Matrix getMatrix() {
        return transformMatrix;
    }

    /**
     * Null before the first draw, and also when the last drawable drew itself or its animated
     * source gave no frame.
     */
    public Bitmap getBitmap2() {
        return bitmap;
    }
}
