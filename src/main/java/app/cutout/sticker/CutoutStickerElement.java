/*
 * Shows a cutout bitmap on an overlay layer, draws a styled outline around its contour behind it,
 * and can act as an eyedropper. accept receives the bitmap, builds boundsRect and an inset
 * displayRect2, sets drawMatrix, starts BitmapLoadTask to extract contour paths off the UI thread,
 * and then sizes or places the element. updatePaths maps the extracted source paths into display
 * coordinates, and drawContent draws the outline and then the bitmap. Stroke state comes from
 * applyStyle, setStrokeLevel, setColor or copyFrom. In absorb mode, setAbsorbMode allocates an
 * offscreen bitmap, onTouchEvent samples colours from it, and drawCanvas draws a crosshair and
 * ring at the touch point.
 */
package app.cutout.sticker;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.crop.MirrorMode;
import app.layer.OverlayLayer;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import device.navigation.BitmapLoader;
import device.navigation.DeviceConfig;

import com.fenvaro.cutout.model.CutoutParameter;

import common.util.BitmapConsumer;

import device.navigation.ContourExtractor;

import editor.BackgroundItem;
import editor.ContourResult;

import java.util.Random;

/**
 * Methods used here but not defined here, such as applyScale, moveBy, getDisplayRect,
 * computeBoundingRect and invalidateView, are inherited. Implementing BitmapConsumer lets a loader
 * hand the decoded bitmap to accept.
 */
public class CutoutStickerElement extends TransformView implements BitmapConsumer<Bitmap> {
    public String getElementId() {
        return elementId;
    }

    /**
     * Set once by the constructor and only read through getElementId.
     */
    private String elementId;
    /**
     * Reference element used by accept to size and position this one when autoPlaceOnLoad is set.
     */
    private CutoutStickerElement sourceElement;
    /**
     * Last touch position in absorb mode. pickColorAt samples here and drawCanvas centres the
     * loupe here.
     */
    protected float touchX;
    protected float touchY;
    /**
     * Position of the ACTION_DOWN. Later moves are measured from it against touchSlopPx.
     */
    private float downX;
    private float downY;
    /**
     * True while a pick gesture is in progress. drawCanvas draws the loupe only when this and
     * absorbMode are both set.
     */
    private boolean absorbing;
    private boolean pickedColor;

    public interface ElementListener {
        void onTouchEnd();

        void onColorPicked(int res);

        void onLongPress2();

        void available();
    }

    /**
     * Setting it through setCutoutParameter also copies its mask flag into useCutoutMask.
     */
    private CutoutParameter cutoutParameter;

    public CutoutParameter getCutoutParameter() {
        return cutoutParameter;
    }

    private String tag;
    private ElementListener listener;
    /**
     * Maps sourceBitmap pixels onto displayRect2 by scaling about the centre of boundsRect.
     * updateDrawMatrix rebuilds it.
     */
    private Matrix drawMatrix;
    private int minSize = 0;
    /**
     * Reused matrix that maps the source contour paths from bitmap pixels to display coordinates
     * in updatePaths.
     */
    private Matrix pathMatrix = new Matrix();
    private boolean keepRatio = false;
    public boolean locked = false;
    /**
     * Stays -1 until applyStyle or copyFrom supplies a style index.
     */
    private int styleIndex = -1;
    private int strokeColor;
    /**
     * Stroke width in pixels. strokeLevel holds the dp value it is converted from.
     */
    private int strokeWidth = 1;
    private int strokeLevel = 1;
    /**
     * Inset rectangle inside boundsRect where the bitmap and outline paths are drawn. It stays
     * null until accept or copyFrom sets it, and updatePaths does nothing while it is null.
     */
    private RectF displayRect2;

    private Paint.Style strokeStyle = Paint.Style.STROKE;
    private float dashLength = 20;
    private boolean autoFit = false;
    private int shadowWidth = 5;
    /**
     * When true, accept stores the bitmap but skips the backup copy, layout, contour extraction
     * and scaling, and only redraws.
     */
    private boolean preserveBitmap = false;

    @Override
    protected void writeExtras(JsonWriter writer) {

    }

    public int getLayerIndex() {
        return layerIndex;
    }

    private int layerIndex = 0;
    private int orientation = 0;
    private int bitmapState = 0;
    private float scale = 1;
    private MirrorMode flipMode = MirrorMode.NONE;
    private boolean autoPlaceOnLoad = false;
    /**
     * Scale factors applied when auto-placing next to sourceElement. accept recomputes them from
     * the reference's current size.
     */
    private float scaleX2 = 1.0f;
    private float scaleY2 = 1.0f;
    private Paint bitmapPaint;
    private Random random;
    /**
     * Chosen once in the constructor from 0 to 9999 and exposed only through getRandomSeed.
     */
    private int randomSeed = 0;
    private int alpha = 255;
    private int minStrokeWidth = 15;
    /**
     * Selects whether the edge path or the outline path becomes outlineSource. It also makes
     * updatePaths enlarge the outline by an extra 0.1 of scale.
     */
    private boolean useCutoutMask = false;
    /**
     * Eyedropper mode. While set, onTouchEvent consumes every touch instead of passing it to the
     * superclass.
     */
    private boolean absorbMode = false;
    /**
     * Loupe geometry defaults. The constructor replaces these with dp-based pixel sizes.
     */
    private int circleRadius = 100;
    private int ringWidth = 10;
    private int crosshairLength = 5;
    private int crosshairWidth = 2;
    private int touchSlopPx = 0; // 滑动识别阈值
    /**
     * Full pixel rectangle of the source bitmap. getBounds returns null until a bitmap has been
     * accepted or copied.
     */
    private RectF boundsRect;

    @Override
    public RectF getBounds() {
        return boundsRect;
    }

    /**
     * backupBitmap can be the same object as sourceBitmap when copying ran out of memory, so the
     * isRecycled check keeps the second recycle from running on an already recycled bitmap. The
     * references themselves are kept.
     */
    public void recycleBitmaps() {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        if (backupBitmap != null && !backupBitmap.isRecycled()) {
            backupBitmap.recycle();
        }
    }

    /**
     * Leaves eyedropper mode and frees the offscreen sampling bitmap. pickColorAt checks
     * absorbBitmap for null first, so the leftover absorbCanvas is never used afterwards.
     */
    public void clearAbsorbBitmap() {
        absorbing = false;
        absorbMode = false;
        if (absorbBitmap!=null&&!absorbBitmap.isRecycled()) {
            absorbBitmap.recycle();
            absorbBitmap = null;
        }
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;

    }

    private Bitmap sourceBitmap;
    private Bitmap backupBitmap;

    /**
     * The offscreen bitmap is sized to viewBounds and is reused across calls unless it is missing
     * or recycled. For a 1080x1920 view it takes 1080*1920*4 bytes, about 8.3 MB. If allocation
     * fails, the error is only logged; absorbMode stays set, but pickColorAt then returns without
     * sampling. absorbRect is where pickColorAt draws the source before reading a pixel.
     */
    public void setAbsorbMode(boolean absorbMode) {
        try {
            this.absorbMode = absorbMode;
            if (absorbBitmap == null || (absorbBitmap != null && absorbBitmap.isRecycled())) {
                absorbBitmap = Bitmap.createBitmap((int) viewBounds.width(), (int) viewBounds.height(), Bitmap.Config.ARGB_8888);
            }
            if (absorbBitmap != null && !absorbBitmap.isRecycled()) {
                absorbCanvas = new Canvas(absorbBitmap);
                absorbCanvas.drawColor(Color.TRANSPARENT);
                absorbRect = computeBoundingRect();

            }
        }catch (OutOfMemoryError e){
            Log.e("CutoutStickerElement", "setAbsorbMode OutOfMemoryError" + e.getMessage());
        }
    }

    @Override
    public void serialize(JsonWriter writer) {

    }

    public boolean isPreserveBitmap() {
        return preserveBitmap;
    }

    public int getRandomSeed() {
        return randomSeed;
    }

    public float getScale() {
        return scale;
    }

    public int getAlpha() {
        return alpha;
    }

    /**
     * The dp conversions and ViewConfiguration lookups need the host's context, so host must
     * already have one. The paints are created here because later setters such as setColor and
     * applyStyle update them in place.
     */
    public CutoutStickerElement(OverlayLayer host, String elementId) {
        super(host);
        minStrokeWidth = BitmapLoader.dpToPx(host.getContext(),2);
        strokeColor = Color.parseColor("#000000");

        // A radius of 200 rounds the path corners. The same effect object is shared by glowPaint,
        // shadowPaint and the type-3 stroke.
        cornerEffect = new CornerPathEffect(200);
        this.elementId = elementId;
        drawMatrix = new Matrix();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setAntiAlias(true);
        random = new Random();
        setActionType(2);
        minSize = resources.getDimensionPixelSize(DimenRes.minSize);
        strokeWidth = resources.getDimensionPixelSize(DimenRes.strokeWidth);
        dashLength = resources.getDimensionPixelSize(DimenRes.dashLength);
        shadowWidth = resources.getDimensionPixelSize(DimenRes.shadowWidth);
        outlinePath2 = new Path();
        innerPath = new Path();
        edgePath = new Path();
        outlineSource = new Path();
        innerSource = new Path();
        edgeSource = new Path();
        strokePaint = new Paint();
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.FILL);
        glowPaint = new Paint();
        glowPaint.setColor(Color.WHITE);
        glowPaint.setStrokeWidth(strokeWidth * 1.3f);
        glowPaint.setStyle(Paint.Style.FILL);
        glowPaint.setAntiAlias(true);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        glowPaint.setPathEffect(cornerEffect);
        // The blur spreads the glow 30 px beyond the path. drawOutline uses it only for stroke
        // type 7.
        glowPaint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
        // Drawn under the edge path for stroke type 8. applyStyle and setStrokeLevel set its width
        // to twice the stroke width.
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.RED);
        shadowPaint.setStrokeWidth(strokeWidth);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setStrokeCap(Paint.Cap.ROUND);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setPathEffect(cornerEffect);
        // 吸色模式
        circleRadius = BitmapLoader.dpToPx(host.getContext(), 30);
        crosshairLength = BitmapLoader.dpToPx(host.getContext(), 2);
        ringWidth = BitmapLoader.dpToPx(host.getContext(), 10);
        ringPaint = new Paint();
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeJoin(Paint.Join.ROUND);
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ringWidth);
        crosshairWidth = BitmapLoader.dpToPx(host.getContext(), 1);
        crosshairPaint = new Paint();
        crosshairPaint.setColor(Color.WHITE);
        crosshairPaint.setStrokeWidth(crosshairWidth);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeJoin(Paint.Join.ROUND);
        crosshairPaint.setAntiAlias(true);
        randomSeed = random.nextInt(10000);
        setFlipIcon(resources.getDrawable(DrawableIds.flipIcon));
        setEditIcon(resources.getDrawable(DrawableIds.editIcon));
       setActionType(5);
        // System touch slop in pixels. A move in absorb mode must exceed this on one axis before
        // it samples again.
        touchSlopPx = ViewConfiguration.get(host.getContext()).getScaledTouchSlop();
    }

    /**
     * Redraws the source scaled into absorbRect on the view-sized offscreen canvas, then reads the
     * pixel under the touch, so x and y are view coordinates. Points outside the bitmap are
     * skipped because getPixel would throw. A colour is reported, and tints the ring, only when
     * alpha is nonzero and every one of red, green and blue is nonzero. For example, 255,0,0 is
     * not reported, while 255,1,1 is.
     */
    private void pickColorAt(float x, float y) {
        if (absorbBitmap != null && !absorbBitmap.isRecycled() && absorbCanvas != null && sourceBitmap != null)
            if (x >= 0 && y >= 0 && x < absorbBitmap.getWidth() && y < absorbBitmap.getHeight()) {
                absorbCanvas.drawBitmap(sourceBitmap, null, absorbRect, bitmapPaint);
                absorbing = true;
                int pixel = absorbBitmap.getPixel((int) x, (int) y);
                int red = Color.red(pixel);
                int blue = Color.blue(pixel);
                int green = Color.green(pixel);
                int pixelAlpha = Color.alpha(pixel);
                boolean hasColor = pixelAlpha != 0 && (red != 0 && blue != 0 && green != 0);
                if (this.listener != null && hasColor) {
                    int color = Color.rgb(red, green, blue);
                    listener.onColorPicked(color);
                    ringPaint.setColor(color);
                }
                invalidateView();
            }
    }

    /**
     * Scales about the centre of boundsRect by the ratio of displayRect2 to boundsRect.
     * displayRect2 is centred in boundsRect, so the bitmap lands on it. For a 1000x500 bitmap,
     * displayRect2 is 820x400, which gives sx 0.82 and sy 0.8. A flip mode other than NONE or
     * HORIZONTAL leaves the identity matrix from reset.
     */
    private void updateDrawMatrix() {
        drawMatrix.reset();
        float sx = displayRect2.width() / boundsRect.width();
        float sy = displayRect2.height() / boundsRect.height();
        if (flipMode == MirrorMode.HORIZONTAL) {
            drawMatrix.setScale(-1 * sx, sy, boundsRect.centerX(), boundsRect.centerY());
        } else if (flipMode == MirrorMode.NONE) {
            drawMatrix.setScale(sx, sy, boundsRect.centerX(), boundsRect.centerY());
        }
    }

    private Path outlinePath2;
    private Path innerPath;
    private Path edgePath;
    private Path outlineSource;
    private Path innerSource;
    private Path edgeSource;
    private BackgroundItem elementStyle;
    private Paint strokePaint;
    private Paint glowPaint;
    private Paint shadowPaint;
    private Paint ringPaint;
    private Paint crosshairPaint;
    private CornerPathEffect cornerEffect;
    /**
     * Draws nothing without a style or for stroke type 0, and skips empty paths, which stay empty
     * until contour extraction finishes. Type 3 draws a black pass widened by shadowWidth under
     * the coloured pass to form a dark rim, then restores the paint so other types are unaffected.
     * Type 4 uses the edge path, type 6 the inner path, type 7 a blurred glow on the outline plus
     * the edge stroke, and type 8 the shadow plus the edge stroke. Every other nonzero type
     * strokes the outline.
     */
    private void drawOutline(Canvas canvas) {
        if (elementStyle != null) {
            int styleType = elementStyle.getStrokeType();
            if (styleType != 0) {
                int type = styleType;
                if (type == 3) {
                    if (!outlinePath2.isEmpty()) {
                        strokePaint.setStrokeWidth(strokeWidth + shadowWidth);
                        strokePaint.setColor(Color.BLACK);
                        canvas.drawPath(outlinePath2, strokePaint);
                        strokePaint.setStrokeWidth(strokeWidth);
                        strokePaint.setColor(strokeColor);
                        canvas.drawPath(outlinePath2, strokePaint);
                    }
                } else if (type == 4) {
                    if (!edgePath.isEmpty()) {
                        canvas.drawPath(edgePath, strokePaint);
                    }
                } else if (type == 6) {
                    if (!innerPath.isEmpty()) {
                        canvas.drawPath(innerPath, strokePaint);
                    }
                } else if (type == 7) {
                    if (!edgePath.isEmpty()) {
                        glowPaint.setStrokeWidth(strokeWidth * 1.5f);
                        glowPaint.setColor(strokeColor);
                        canvas.drawPath(outlinePath2, glowPaint);
                        canvas.drawPath(edgePath, strokePaint);
                    }
                } else if (type == 8) {
                    if (!edgePath.isEmpty()) {
                        canvas.drawPath(edgePath, shadowPaint);
                        canvas.drawPath(edgePath, strokePaint);
                    }
                } else {
                    if (!outlinePath2.isEmpty()) {
                        canvas.drawPath(outlinePath2, strokePaint);
                    }
                }
            }
        }
    }

    private Bitmap absorbBitmap;
    private Canvas absorbCanvas;
    private RectF absorbRect;

    /**
     * In absorb mode the superclass never sees the event, so the element cannot be moved or
     * scaled. A down samples at once. A move samples only after leaving the slop square around the
     * down point: with a slop of 24 px, a 10 px drift does not sample but 30 px does.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (absorbMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                {
                    touchX = event.getX();
                    touchY = event.getY();
                    int deltaX= (int) (touchX-downX);
                    int deltaY= (int) (touchY-downY);
                    boolean isSlide = (Math.abs(deltaX) > touchSlopPx || Math.abs(deltaY) > touchSlopPx);
                    if (isSlide) {
                        absorbing = true;
                        pickColorAt(touchX, touchY);
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN:
                    downX =touchX = event.getX();
                    downY=touchY = event.getY();
                    absorbing = true;
                    pickColorAt(touchX, touchY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    absorbing = false;
                    break;
                }

            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected int getMaxSize() {
        return -1;
    }

    /**
     * A null parameter leaves the previous useCutoutMask value unchanged.
     */
    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        this.cutoutParameter = cutoutParameter;
        if (cutoutParameter!=null){
            useCutoutMask=cutoutParameter.isUseMask();
        }
    }

    public String getTag() {
        return tag;
    }

    public int getOrientation() {
        return orientation;
    }

    public MirrorMode getFlipMode() {
        return flipMode;
    }

    @Override
    protected void drawBackground(Canvas canvas) {

    }

    @Override
    public void onRelease() {

    }

    /**
     * Rebuilds each display path from its untouched source on every call, so repeated calls do not
     * compound the transforms. The scale is display size over bitmap size, taken about the centre
     * of displayRect2. For a 1000 px wide bitmap with displayRect2 from 90 to 910, x 0 maps to
     * 500-410=90. With useCutoutMask the outline scale becomes 0.92, so x 0 maps to 40, 50 px
     * outside the display edge.
     */
    public void updatePaths(MirrorMode flipMode) {
        if (sourceBitmap != null && displayRect2 != null) {
            pathMatrix.reset();
            outlinePath2.reset();
            innerPath.reset();
            edgePath.reset();
            outlinePath2.addPath(outlineSource);
            innerPath.addPath(innerSource);
            edgePath.addPath(edgeSource);
            float dWidth = displayRect2.width() * 1.0f;
            float dHeight = displayRect2.height() * 1.0f;
            float displayScaleX = dWidth / ((float) sourceBitmap.getWidth());
            float displayScaleY = dHeight / ((float) sourceBitmap.getHeight());
            if (flipMode == MirrorMode.HORIZONTAL) {
                pathMatrix.setScale(-1 * displayScaleX, displayScaleY, displayRect2.centerX(), displayRect2.centerY());
            } else if (flipMode == MirrorMode.NONE) {
                pathMatrix.setScale(displayScaleX, displayScaleY, displayRect2.centerX(), displayRect2.centerY());
            }
            if (useCutoutMask) {
                Matrix pathMatrix2 = new Matrix();
                if (flipMode == MirrorMode.HORIZONTAL) {
                    pathMatrix2.setScale(-1 * (displayScaleX + 0.1f), displayScaleY + 0.1f, displayRect2.centerX(), displayRect2.centerY());
                } else if (flipMode == MirrorMode.NONE) {
                    pathMatrix2.setScale(displayScaleX + 0.1f, displayScaleY + 0.1f, displayRect2.centerX(), displayRect2.centerY());
                }
                outlinePath2.transform(pathMatrix2);
            }else {
                outlinePath2.transform(pathMatrix);
            }
            innerPath.transform(pathMatrix);
            edgePath.transform(pathMatrix);
        }
    }

    /**
     * Seeds scaleX2 and scaleY2 from the reference. accept recomputes both when it auto-places.
     */
    public void setReferenceElement(CutoutStickerElement sourceElement) {
        this.sourceElement = sourceElement;
        if (sourceElement != null) {
            scaleX2 = sourceElement.getScaleY();
            scaleY2 = sourceElement.getScaleY();
        }
    }

    public void setAutoPlace(boolean autoPlace) {
        autoPlaceOnLoad = autoPlace;
    }

    public void setListener(ElementListener listener) {
        this.listener = listener;
    }

    /**
     * Creates a default style if none exists, so after this call isDefaultStroke returns false.
     */
    public void setLocked(boolean b) {
        if (elementStyle == null) {
            elementStyle = new BackgroundItem();
        }
        elementStyle.setLocked(b);
        locked = b;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isKeepRatio() {
        return keepRatio;
    }

    /**
     * Passing update as false lets a caller change several properties before one redraw.
     */
    public void setColor(int color, boolean update) {
        strokeColor = color;
        if (elementStyle != null) {
            elementStyle.setStrokeColor(color);
        }
        strokePaint.setColor(strokeColor);
        if (update)
            invalidateView();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unparseable colour string. The dash
     * effect is set first and then replaced for stroke type 3, so type 3 is never dashed. If
     * dpToPx turns the level into 6 px, dashes are 12 on and 12 off with phase 6, and the shadow
     * is 12 px wide.
     */
    public void applyStyle(BackgroundItem style) {
        this.elementStyle = style;
        strokeColor = Color.parseColor(style.getColorString());
        keepRatio = style.isKeepRatio();
        locked = style.isLocked();
        styleIndex = style.getIndex();
        strokeLevel = style.getStrokeLevel();
        strokeWidth = BitmapLoader.dpToPx(host.getContext(), style.getStrokeLevel());
        strokeStyle = style.getStyle();
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(strokeStyle);
        shadowPaint.setStrokeWidth(strokeWidth * 2);
        shadowPaint.setStyle(strokeStyle);
        dashLength = strokeWidth * 2;
        if (style.isDash()) {
            strokePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, dashLength / 2));
        } else {
            strokePaint.setPathEffect(null);
        }
        if (style.getStrokeType() == 3) {
            strokePaint.setPathEffect(cornerEffect);
        }
        invalidateView();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStyleIndex() {
        return styleIndex;
    }

    public BackgroundItem getConfig() {

        return elementStyle;
    }

    public int getStrokeLevel() {
        return strokeLevel;
    }

    /**
     * Only mode 2 installs a new dash effect. Other modes keep whatever path effect strokePaint
     * already has, including the type-3 corner effect.
     */
    public void setStrokeLevel(int progress, int mode) {
        strokeLevel = progress;
        if (elementStyle != null) {
            elementStyle.setStrokeLevel(progress);
        }
        strokeWidth = BitmapLoader.dpToPx(host.getContext(), progress);
        strokePaint.setStrokeWidth(strokeWidth);
        if (mode == 2) {
            dashLength = strokeWidth * 2;
            strokePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, dashLength / 2));
        }
        shadowPaint.setStrokeWidth(strokeWidth * 2);
        invalidateView();
    }

    /**
     * Affects only the bitmap paint, so the outline keeps full opacity.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        bitmapPaint.setAlpha(alpha);
        invalidateView();
    }

    /** While set, a touch on the element picks a colour instead of moving it. */
    public void setAbsorbing(boolean absorbing) {
        this.absorbing = absorbing;
    }

    /** Whether the stroke colour was taken with the eyedropper. */
    public boolean isPickedColor() {
        return pickedColor;
    }

    public void setPickColor(boolean pickedColor) {
        this.pickedColor = pickedColor;
    }

    /** No stroke style has been applied to the element yet. */
    public boolean isDefaultStroke() {
        return elementStyle == null;
    }

    public void setLayerIndex(int newIndex) {
        this.layerIndex = newIndex;
    }

    /**
     * Runs the whole load path. It stores the bitmap, keeps a mutable backup that falls back to
     * the same object if copying runs out of memory, and lays out boundsRect and displayRect2. The
     * larger inset is reduced from 10% to 9%: a 1000x500 bitmap gets insets of 90 and 50. It then
     * starts contour extraction and sizes the element. A null or recycled bitmap is stored but
     * skips all layout.
     */
    @Override
    public void accept(Bitmap bitmap) {
        sourceBitmap = bitmap;
        if (!(bitmap == null || preserveBitmap || bitmap.isRecycled())) {
            try {
                this.backupBitmap = this.sourceBitmap.copy(this.sourceBitmap.getConfig(), true);
            } catch (OutOfMemoryError e) {
                System.gc();
                this.backupBitmap = this.sourceBitmap;
            }
            boundsRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            float widthScaleInset = boundsRect.width() * 0.1f;
            float heightScaleInset = boundsRect.height() * 0.1f;
            if (widthScaleInset > heightScaleInset) {
                widthScaleInset = boundsRect.width() * 0.09f;
            } else {
                heightScaleInset = boundsRect.height() * 0.09f;
            }
            displayRect2 = new RectF(boundsRect.left + widthScaleInset, boundsRect.top + heightScaleInset, boundsRect.right - widthScaleInset, boundsRect.bottom - heightScaleInset);
            updateDrawMatrix();
            // Started after displayRect2 exists, because onPostExecute calls updatePaths, which
            // needs it.
            BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
            bitmapLoadTask.execute(sourceBitmap);
            if (initializeTransform2()) {
                invalidateView();
            }
            if (!autoFit) {
                if (autoPlaceOnLoad) {
                    // The offset is 15% of the display width with a random sign on each axis; an
                    // 820 px wide display gives ±123 px. With rotation, the reference's size is
                    // taken from the lengths of its mapped edges, corner 0 to 1 and corner 0 to 2,
                    // rather than from its axis-aligned rectangle.
                    if (sourceElement != null) {
                        int mX = (int) (displayRect2.width() * 0.15f);
                        int scaleSpaceX = random.nextInt(2) == 1 ? mX * 1 : mX * -1;
                        int scaleSpaceY = random.nextInt(2) == 1 ? mX * 1 : mX * -1;
                        RectF elementRect = sourceElement.getDisplayRect();
                        float[] refPoints = sourceElement.getMappedCorners();
                        if (sourceElement.getDegree() != 0) {
                            float wScale = refPoints[2] - refPoints[0];
                            float hScale = refPoints[3] - refPoints[1];
                            float hScale2 = refPoints[4] - refPoints[0];
                            float wScale2 = refPoints[5] - refPoints[1];
                            scaleX2 = ((float) Math.sqrt(wScale * wScale + hScale * hScale)) / getDisplayRect().width();
                            scaleY2 = ((float) Math.sqrt(hScale2 * hScale2 + wScale2 * wScale2)) / getDisplayRect().height();
                        } else {
                            scaleX2 = sourceElement.getDisplayRect().width() / getDisplayRect().width();
                            scaleY2 = sourceElement.getDisplayRect().height() / getDisplayRect().height();
                        }
                        applyScale(scaleX2, scaleY2, false);
                        moveBy(elementRect.centerX() - getDisplayRect().centerX() + scaleSpaceX, elementRect.centerY() - getDisplayRect().centerY() + scaleSpaceY);
                    }
                    // Cleared so only the first load after setAutoPlace(true) is placed next to
                    // the reference.
                    autoPlaceOnLoad = false;
                } else {
                    // oWidth and oHeight are the display size as a fraction of the view. When both
                    // are below 1, the scale becomes a half, or for wide ratios a quarter, of the
                    // reciprocal of the smaller fraction. For example, 820x400 in 1080x1920 gives
                    // 0.76 and 0.21 with a ratio of 3.65, so the scale is 1/0.21/4, about 1.2, and
                    // the width becomes about 984 px. Otherwise the smaller fraction is applied
                    // unchanged.
                    float oWidth = (displayRect2.width() * 1.0f) / viewBounds.width();
                    float oHeight = (displayRect2.height() * 1.0f) / viewBounds.height();
                    float scale = Math.min(oWidth, oHeight);
                    if (oWidth < 1.0f && oHeight < 1.0f) {
                        float ratio = oWidth / oHeight;
                        if (ratio < 2.0f) {
                            scale = (1.0f / scale) / 2.0f;
                        } else {
                            scale = (1.0f / scale) / 4.0f;
                        }
                    }
                    applyScale(scale, scale, false);
                }
            }
        }
        if (preserveBitmap) {
            invalidateView();
        }
        // Called after every accept, including for a null bitmap or when preserveBitmap is set.
        // The contour paths may still be empty at this point.
        if (listener != null) {
            listener.available();
        }
    }

    /**
     * Inner class, so it reads and writes the element's fields. extractResult is written in
     * doInBackground and read in onPostExecute. AsyncTask runs these on the background and UI
     * threads in that order.
     */
    class BitmapLoadTask extends AsyncTask<Bitmap, String, String> {
        private ContourResult extractResult;

        BitmapLoadTask() {
        }

        @Override
        protected String doInBackground(Bitmap... bitmaps) {
            // This runs off the UI thread and only extracts the contours. onPostExecute then
            // writes the three source paths and rebuilds the display paths on the UI thread. If
            // the extractor returns null, the sources keep their previous content, and
            // drawOutline skips empty paths.
            extractResult = ContourExtractor.extract(host.getContext(), bitmaps[0], 4);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            ContourResult contourExtractorResult = extractResult;
            if (contourExtractorResult != null) {
                // useCutoutMask is read when the result is applied, so changing it later needs a
                // new extraction to take effect.
                if (useCutoutMask){
                    // The outline source takes the extractor's path object itself, while the inner
                    // and edge sources are copied into the existing paths.
                    outlineSource=contourExtractorResult.getEdgePath();
                }else {
                    outlineSource=contourExtractorResult.getOutlinePath();
                }
                if (contourExtractorResult.getInnerPath() != null) {
                    innerSource.reset();
                    innerSource.addPath(contourExtractorResult.getInnerPath());
                }
                if (contourExtractorResult.getEdgePath() != null) {
                    edgeSource.reset();
                    edgeSource.addPath(contourExtractorResult.getEdgePath());
                }
            }
            // Runs even when extraction returned null, so the display paths are rebuilt from
            // whatever sources already exist.
            updatePaths(flipMode);
            invalidateView();
        }
    }

    /**
     * Draws the loupe above everything the superclass draws. crosshairPaint is reset to full alpha
     * and thin width each frame because the circle pass changes both. The translucent circle,
     * ringWidth+2 wide, sits under the ring drawn in the picked colour and shows as a border
     * around it.
     */
    @Override
    public void drawCanvas(Canvas canvas) {
        super.drawCanvas(canvas);
        if (absorbMode) {
            if (absorbing) {
                crosshairPaint.setAlpha(255);
                crosshairPaint.setStrokeWidth((float) crosshairWidth);
                canvas.drawLine(touchX - (float) crosshairLength, touchY, touchX + (float) crosshairLength, touchY, crosshairPaint);
                canvas.drawLine(touchX, touchY - (float) crosshairLength, touchX, touchY + (float) crosshairLength, crosshairPaint);
                crosshairPaint.setAlpha(120);
                crosshairPaint.setStrokeWidth((float) (ringWidth + 2));
                canvas.drawCircle(touchX, touchY, circleRadius, crosshairPaint);
                canvas.drawCircle(touchX, touchY, circleRadius, ringPaint);
            }
        }
    }

    /**
     * The outline is drawn first so the bitmap covers its inner part. The paths are already in
     * display coordinates, while the bitmap goes through drawMatrix to the same displayRect2.
     */
    @Override
    public void drawContent(Canvas canvas) {
        if (sourceBitmap != null) {

            drawOutline(canvas);
            canvas.drawBitmap(sourceBitmap, drawMatrix, bitmapPaint);
        }
    }

    /**
     * Absorb mode ends here only when a listener is set. The offscreen bitmap is kept until
     * clearAbsorbBitmap.
     */
    @Override
    public boolean finishTouch(MotionEvent e) {
        absorbing=false;
        if (listener != null&&absorbMode) {
            absorbMode=false;
            listener.onTouchEnd();
        }
        return super.finishTouch(e);
    }

    /**
     * onLongPress2 fires only when DeviceHelper.isIntervalElapsed(500) returns true.
     */
    @Override
    public void onEditRequested() {
        if (listener != null) {
            if (DeviceConfig.DeviceHelper.isIntervalElapsed(500)) {
                listener.onLongPress2();
            }
        }
    }

    /**
     * Shares the other element's bitmap and BackgroundItem objects rather than copying them, so
     * later changes to that style object show in both. The other element's config must be non-null
     * because its style fields are read directly. displayRect2 is taken from the other element
     * only when this one has none. The dash and type-3 corner effects follow the same order as in
     * applyStyle.
     */
    public void copyFrom(CutoutStickerElement edgeStickerElement) {
        sourceBitmap = edgeStickerElement.getSourceBitmap();
        if (displayRect2 == null && sourceBitmap != null) {
            boundsRect = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            if (edgeStickerElement.displayRect2 != null) {
                displayRect2 = new RectF(edgeStickerElement.displayRect2);
            }
        }
        flipMode = edgeStickerElement.getFlipMode();
        orientation = edgeStickerElement.getOrientation();
        strokeColor = edgeStickerElement.getStrokeColor();
        strokeWidth = edgeStickerElement.getStrokeLevel();
        elementStyle = edgeStickerElement.getConfig();
        layerIndex = edgeStickerElement.getLayerIndex();
        preserveBitmap = edgeStickerElement.isPreserveBitmap();
        scale = edgeStickerElement.getScale();
        keepRatio = edgeStickerElement.isKeepRatio();
        locked = edgeStickerElement.isLocked();
        styleIndex = edgeStickerElement.getStyleIndex();
        alpha = edgeStickerElement.getAlpha();
        strokeLevel = elementStyle.getStrokeLevel();
        strokeWidth = BitmapLoader.dpToPx(host.getContext(), elementStyle.getStrokeLevel());
        strokeStyle = elementStyle.getStyle();
        if (strokeStyle == null) {
            strokeStyle = Paint.Style.STROKE;
        }
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(strokeStyle);
        cutoutParameter=edgeStickerElement.getCutoutParameter();
        tag=edgeStickerElement.getTag();
        useCutoutMask=edgeStickerElement.isUseCutoutMask();
        bitmapPaint.setAlpha(alpha);
        dashLength = strokeWidth * 2;
        if (elementStyle.isDash()) {
            strokePaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, dashLength / 2));
        } else {
            strokePaint.setPathEffect(null);
        }
        if (elementStyle.getStrokeType() == 3) {
            strokePaint.setPathEffect(cornerEffect);
        }
        onStateChanged(8);
        updatePaths(flipMode);
        if (displayRect2 != null && boundsRect != null) {
            updateDrawMatrix();
        }
        invalidateView();
    }

    public boolean isUseCutoutMask() {
        return useCutoutMask;
    }

    /**
     * Toggles between NONE and HORIZONTAL, leaving any other mode unchanged. The paths and
     * drawMatrix are both rebuilt so the outline stays aligned with the mirrored bitmap. The
     * toggle happens only when isIntervalElapsed(500) returns true.
     */
    @Override
    public void flipLayer() {
        if (DeviceConfig.DeviceHelper.isIntervalElapsed(500)) {
            if (flipMode == MirrorMode.NONE) {
                flipMode = MirrorMode.HORIZONTAL;
            } else if (flipMode == MirrorMode.HORIZONTAL) {
                flipMode = MirrorMode.NONE;
            }
            updatePaths(flipMode);
            updateDrawMatrix();
            invalidateView();
        }
    }
}
