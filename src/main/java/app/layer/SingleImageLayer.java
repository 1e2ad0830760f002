/*
 * Shows one bitmap as an editor layer and turns touches into blur, white-balance or brush-mask
 * edits, chosen by the integer editMode. Loaded images arrive through accept, which swaps in the
 * bitmap, resizes bitmapRect and cropRect when needed and posts a bounds update to a main-looper
 * handler; loadResult and reloadBitmap bracket a reload during which accept ignores loads and draw
 * skips overlays. onEditTouch keeps the touch point in view coordinates and converts it through
 * the view size, cropRect and bitmap size into bitmap pixels, then either sends a filter preview
 * to the editor callback or grows the paths that become BrushStrokes with undo and redo. draw
 * paints the bitmap through imageMatrix, which updateMatrix and the crop callbacks rebuild, and
 * composites strokes and effectBitmap in one offscreen layer. Entering or leaving a tool goes
 * through onReplace, which restores saved parameters on entry and pushes a history step on exit,
 * while parse and serialize move the layer to and from JSON.
 */
package app.layer;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.JsonWriter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import app.crop.BrushStroke;
import app.crop.CropParameter;
import app.crop.CropPath;
import app.filter.SketchFilterItem;
import app.imageprocess.FilterEngine;
import app.imageprocess.ImageProcess;
import common.request.Request;
import editor.MediaSource;
import editor.ProcessFlags;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import editor.history.EditHistory;
import editor.history.EditItem;
import editor.history.HistoryStep;
import editor.history.LayerStack;
import app.editor.CropListener;
import app.editor.EditorCallback;
import app.editor.ItemProvider;

import app.editor.ProgressListener;
import app.editor.ReplaceListener;
import gesture.GestureInfo;
import geometry.RectConstants;
import common.util.BitmapConsumer;
import common.util.Element;
import common.util.EditResult;
import common.util.ParseContext;
import common.util.ViewCallback;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.EditorConfig;
import app.resources.StringResIds;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import device.navigation.BitmapLoader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

public class SingleImageLayer extends AbstractLayer<EditResult, Element<EditResult>>
        implements BitmapConsumer<EditItem>, ItemProvider, CropListener, ReplaceListener {
    /**
     * Edit history taken from the editor callback in the constructor and again in onReplace; it
     * supplies the bitmap for loadResult and the last BLUR, WB and CROP steps.
     */
    private EditHistory editSession;
    /**
     * Parameters edited by the current blur or balance gesture; updateStrokeParams and
     * updateBalance write bitmap-pixel touch points into it.
     */
    private SketchFilterItem strokeParams;
    private Bitmap bitmap;
    private Bitmap secondBitmap;
    /**
     * Last item passed to accept; reloadBitmap reads its bitmap and getTemplates returns it.
     */
    private EditItem imageData;
    private Uri imageUri;
    /**
     * Bounds of the full bitmap in its own pixels, set to 0,0,width,height when a bitmap is taken;
     * onCropChanged may replace it with a crop's origin bounds.
     */
    private final RectF bitmapRect = new RectF(RectConstants.EMPTY);
    private FilterEngine filterEngine;
    /**
     * Overlay that draw composites over the mask in modes 3, 5 and 6: a shrunk copy, a mosaic, a
     * decoded file or filter output.
     */
    private Bitmap effectBitmap;
    private EditorCallback editorController;
    private ProgressListener editListener;
    private LayerListener layerListener;
    private Request request;
    /**
     * Size limits copied onto each EditResult in parse and written back by serialize.
     */
    private int singleWidth = 1920;
    private int singleHeight = 1920;
    private boolean mayFinish = true;
    private boolean pendingFlag = false;

    /**
     * Last touch point in view coordinates; it is also the blur center, the band handle and the
     * balance crosshair position.
     */
    private float touchX = 0, touchY = 0;
    /**
     * Reset to -1 on each down; draw in mode 4 passes it to setColor for the ring around the
     * crosshair.
     */
    private int activePointer = -1;
    /**
     * Length in view pixels of each arm of the crosshair drawn in mode 4, so the cross spans twice
     * this.
     */
    private int crossLength = 20;

    private float bitmapX;
    private float bitmapY;
    private int maxWidth;
    private int maxHeight;
    private final Matrix imageMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    /**
     * Crop region in bitmap pixels; when it equals bitmapRect the layer counts as uncropped in
     * getCropBitmap and accept.
     */
    private final RectF cropRect = new RectF(RectConstants.EMPTY);
    /**
     * cropRect saved by loadResult and put back by reloadBitmap.
     */
    private final RectF originalCropRect = new RectF(RectConstants.EMPTY);
    /**
     * Set once a crop has been mapped into cropRect; while set, onLayout leaves viewRect alone and
     * touch conversion adds the crop's origin.
     */
    private boolean cropActive = false;
    private VelocityTracker velocityTracker = null;
    private final RectF lastCropRect = new RectF(RectConstants.EMPTY);
    private boolean clipFlag = false;
    /**
     * False while a gesture or the spin animation is in progress; draw shows the blur outline, the
     * live stroke and the brush cursor only then.
     */
    private boolean touchEnded = true;
    private float downX = 0;
    private float downY = 0;
    /**
     * Radius in view pixels of the blur circle, or the band's half width in band mode; a pinch
     * sets it to viewRect.width() * scale / 5.
     */
    private float blurRadius = 150f;
    /**
     * Shape used in editMode 2: 0 draws a circle, 1 a tilted band with a draggable handle, 2
     * records a path instead of previewing.
     */
    private int cropMode = 0;
    private boolean pinching = false;
    /**
     * Pinch factor kept within 0.5 to 3.0 in onEditTouch.
     */
    private float scale = 1f;
    private float baseAngle = 0;
    /**
     * Pointer distance at the previous pinch step; each move adds twice the change, relative to
     * view width, to scale.
     */
    private float startSpacing = 1f;
    private final float unusedMin = 3.0f;
    private final float halfScale = 0.5f;
    /**
     * Band angle limit in degrees, kept below 90 so tan(angle) in updateRotation stays finite.
     */
    private final float maxAngle = 89.999f;
    /**
     * True from the spin animation's start to its end; blocks a second start.
     */
    private boolean animating = false;
    private int focusProgress = 90;
    /**
     * tan(angle), the band's rise per view pixel used to draw its edges.
     */
    private float slope = 0;
    /**
     * Radius of the band handle; touches within twice this of the center grab it, and clampPoint
     * keeps the center this far inside the view.
     */
    private float touchRadius = 20f;
    private boolean overCircle = false;
    private float angle = 0;
    /**
     * Band angle when the current gesture began; updateRotation adds the swept angle to it.
     */
    private float startAngle = 0;
    /**
     * Vertical half height of the band at its current angle, set by updateStrokeParams and used to
     * offset the two edge lines.
     */
    private float gridOffset = 0;
    private int accentColor = Color.BLUE;
    private boolean dotsVisible = false;
    private float dotRadius = 3f;
    /**
     * Image scale of the last crop parameter; multiplied into getScaledWidth and getScaledHeight.
     */
    private float zoom = 1f;
    /**
     * Ratio of bitmap size to crop view size from the last crop mapping.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Strokes drawn now: the first historyIndex entries of allStrokes after undo or redo.
     */
    private List<BrushStroke> strokes = new ArrayList<BrushStroke>();
    /**
     * Every stroke of the current session that redo can walk forward through.
     */
    private List<BrushStroke> allStrokes = new ArrayList<BrushStroke>();
    /**
     * Count of visible strokes, between 0 and allStrokes.size().
     */
    private int historyIndex = 0;
    /**
     * Brush width in view pixels; strokeRadius is half of it and sizes the cursor circle.
     */
    private float strokeSize = 22;
    private float strokeRadius = strokeSize / 2;
    private boolean flipFlag = false;
    /**
     * Set by parse; while true, modes 3, 5 and 6 draw only the bitmap.
     */
    private boolean skipOverlay = false;
    /**
     * True from loadResult until reloadBitmap; see loadResult.
     */
    private boolean reloading = false;
    private final Matrix scaleMatrix = new Matrix();
    /**
     * Replaced in the constructor by 50 dp in pixels; cropSize is its diameter.
     */
    private int circleRadius = (int) 150;
    private int cropSize = circleRadius * 2;
    private final int layerTypeId = 1;
    private boolean enabled = true;
    private boolean autoApply = false;
    private Path circlePath = new Path();
    private boolean operateMode = false;
    /**
     * True while a crop transform is in effect; in mode 6 it picks imageMatrix or overlayMatrix
     * for the effect and in applyTransform how the effect is built.
     */
    private boolean cropped = false;
    private boolean hasCropResult = false;
    /**
     * Requests a single updateMatrix(false) on the next accepted bitmap.
     */
    private boolean pendingRotate = false;
    /**
     * Bitmap width per view pixel, set by applyTransform and stored on each BrushStroke as its
     * view scale.
     */
    private float pixelRatio = 1f;
    /**
     * Blur radius of brush edges; 0 or less means hard edges with no mask filter.
     */
    private float gradientWidth = 10;
    /**
     * drawPaint and drawEraserLayer draw only strokes whose mode is 1.
     */
    private int drawMode = 1;
    private boolean eraserMode = false;
    /**
     * Tool selector: 2 blur, 4 white balance, 3, 5 and 6 brush masks, 0 none; isEditing also
     * counts 1.
     */
    private int editMode = 0;
    private int pointerMode = 0;
    private List<Object> pendingOps = new ArrayList<Object>();
    private boolean extraFlag = false;
    /**
     * Set through setShowGuide; the next accepted bitmap then clears strokes and results in brush
     * modes.
     */
    private boolean pendingReset = false;
    private float balanceX = 1f;
    private float balanceY = 1f;
    /**
     * Matrix for effectBitmap in mode 6 when no crop is active, built by applyTransform.
     */
    private Matrix overlayMatrix = new Matrix();
    private boolean showGuide = false;
    /**
     * Mosaic block size; scaleBitmap divides both sides by it.
     */
    private float minBitmapSize = 32.0f;
    /**
     * Spin animation stage 0 to 4; each later stage drops the innermost row or ring of dots.
     */
    private int dotPhase = 0;
    private int pendingAction = 0;
    /**
     * Process list copied from the current history step when a tool is entered; mergeStrokeParams
     * updates or appends the edited filter in it.
     */
    private List<SketchFilterItem> strokeParamList = new ArrayList<SketchFilterItem>();
    /**
     * Parameters restored on entering a tool, compared by pushStep to decide whether the edit
     * changed anything.
     */
    private SketchFilterItem baseParams = new SketchFilterItem();
    private boolean loading = false;
    /**
     * When true, the next accept keeps cropRect even if the bitmap size changes.
     */
    private boolean cropFromLoad = false;
    /**
     * While true, mode 6 draws only the bitmap.
     */
    private boolean setSuppressed = false;
    /**
     * True until the first accept reaches editListener.
     */
    private boolean firstLoad = true;
    /**
     * Main-thread handler for deferred bounds and redraw work; destroy clears and drops it.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * View area the image is shown in; touch points, clamping and pinch scaling are measured
     * against it.
     */
    private RectF viewRect = new RectF();
    private Paint strokePaint;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Distance a pointer must travel from the down point before a move counts.
     */
    private int touchSlop;
    private Paint outlinePaint;
    private Paint fillPaint;
    private Paint dotPaint;
    private Paint eraserPaint;
    /**
     * Paint for brush strokes; its xfermode, width and mask filter are set again before every path
     * it draws.
     */
    public Paint maskPaint;
    /**
     * Outline paint for the brush cursor circle.
     */
    private Paint crossPaint;
    private Paint brushPaint;
    /**
     * SRC_IN paint: effectBitmap shows only where mask strokes already painted in the offscreen
     * layer.
     */
    private Paint clearPaint;
    /**
     * Live stroke in view coordinates, reset on every ACTION_UP after it has become a BrushStroke.
     */
    private CropPath pathHistory;
    /**
     * The same live stroke in bitmap pixels.
     */
    private CropPath pathHistoryImage;
    /**
     * Stroke being drawn in bitmap pixels; ACTION_UP stores it as the stroke's image path.
     */
    private CropPath lineImagePath;
    /**
     * Stroke being drawn in view coordinates; ACTION_UP stores it as the stroke's line path, which
     * drawPaint paints.
     */
    private CropPath clearAll;
    private ShapeDrawable boundsShape;
    /**
     * SRC_IN paint with bitmap filtering off for mode 6, so a small effect scaled up keeps hard
     * block edges.
     */
    private Paint resultPaint;
    private PorterDuffXfermode srcInMode;
    /**
     * Crop transform from the last crop callback or restored step; updateMatrix uses it when it
     * reports a change.
     */
    private CropParameter transformState;
    private EditorCurvesView curvesView;

    /**
     * Reads sizes and colors from resources and builds every paint once; later code only
     * reconfigures them.
     */
    public SingleImageLayer(Context ctx, EditorConfig cfg) {
        super(ctx, cfg);
        Resources res = ctx.getResources();
        blurRadius = res.getDimensionPixelOffset(DimenRes.blurRadius);
        touchRadius = res.getDimensionPixelOffset(DimenRes.touchRadius);
        dotRadius = res.getDimensionPixelOffset(DimenRes.dotRadius);
        accentColor = ctx.getResources().getColor(ColorRes.accentColor);
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        // strokeSize is assigned inside the expression, so strokeRadius is half the resource
        // value, for example 11 for a 22 px stroke.
        strokeRadius = (strokeSize = res.getDimensionPixelSize(DimenRes.strokeSize)) / 2.0f;

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(Color.WHITE);
        outlinePaint.setStrokeWidth(3.0f);
        outlinePaint.setPathEffect(new DashPathEffect(new float[]{20, 20, 20, 20, 20}, 1));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeWidth(3.0f);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStrokeWidth(3.0f);

        gradientWidth = res.getDimensionPixelSize(DimenRes.gradientWidth);
        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStrokeWidth(strokeSize);
        eraserPaint.setFilterBitmap(false);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // CLEAR with a blur mask filter erases along the path with a soft edge gradientWidth wide.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeWidth(strokeSize);
        // maskPaint gets the same soft edge; drawPaint and drawEraserLayer later replace the
        // filter per stroke.
        maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));

        crossPaint = new Paint();
        crossPaint.setAntiAlias(true);
        crossPaint.setColor(res.getColor(ColorRes.crossColor));
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        crossPaint.setStrokeJoin(Paint.Join.ROUND);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(res.getDimensionPixelSize(DimenRes.crossStroke));

        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        brushPaint.setAntiAlias(true);
        brushPaint.setColor(accentColor);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(5.0f);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the destination's coverage, so the effect is clipped to the painted mask.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        pathHistory = new CropPath("single_data_path");
        pathHistoryImage = new CropPath("single_data_path");

        // 50 dp in pixels becomes the circle radius, and cropSize its diameter for the bounds
        // shape.
        circleRadius = BitmapLoader.dpToPx(ctx, 50.0f);
        cropSize = circleRadius * 2;

        boundsShape = new ShapeDrawable(new RectShape());
        boundsShape.setBounds(0, 0, cropSize, cropSize);

        scaleMatrix.setScale(1, 1);
        circlePath.addCircle(circleRadius, circleRadius, circleRadius, Path.Direction.CW);

        // host comes from AbstractLayer; the history is fetched only when the editor callback
        // exists at this point.
        editorController = host.getEditorCallback();
        if (editorController != null) {
            editSession = editorController.getEditHistory();
        }

        // resultPaint is the mode 6 counterpart of clearPaint, with filtering turned off.
        resultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        resultPaint.setFilterBitmap(false);
        srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        resultPaint.setXfermode(srcInMode);
    }

    /**
     * Converts the touch point to bitmap pixels, stores it and a radius in strokeParams, then
     * sends a preview. The scaled rect is cropRect stretched to the view, so scaleX is view width
     * over bitmap width; view 1080 and bitmap 2160 give 0.5, and touch 540 becomes 1080.
     */
    private void updateStrokeParams(boolean resetRadius) {
        if (bitmap == null || strokeParams == null) return;

        Matrix m = new Matrix();
        float vw = viewRect.width();
        float vh = viewRect.height();
        float[] pts = new float[]{touchX, touchY};
        m.postScale(vw / cropRect.width(), vh / cropRect.height());
        RectF scaled = new RectF();
        m.mapRect(scaled, cropRect);
        m.postTranslate(-scaled.left, -scaled.top);
        m.mapPoints(pts);

        // The default radius is a fifth of the shorter view side, for example 216 px on a
        // 1080x1920 view.
        if (resetRadius) {
            blurRadius = Math.min(vw, vh) / 5.0f;
        }

        float scaleX = scaled.width() / bitmap.getWidth();
        float scaleY = scaled.height() / bitmap.getHeight();
        float bx = touchX / scaleX;
        float by = touchY / scaleY;

        // With a crop, the point is scaled by crop size over bitmap size and moved by the crop
        // origin: bitmap 2000, crop 1000 wide from 500, touch mapped to 1000 becomes 1000 * 0.5 +
        // 500 = 1000.
        if (cropActive && bitmapRect != null) {
            float sx = cropRect.width() / bitmapRect.width();
            float sy = cropRect.height() / bitmapRect.height();
            bx = bx * sx + cropRect.left;
            by = by * sy + cropRect.top;
        }

        strokeParams.setTouchX(bx);
        strokeParams.setTouchY(by);

        if (cropMode == 1) {
            // Half height of the tilted blur band, measured vertically
            if (Math.abs(angle) == 90.0f) {
                // cos 90 is 0, so an exactly vertical band uses the radius directly.
                gridOffset = (float) blurRadius;
            } else {
                // Equals blurRadius / cos(angle): radius 100 at 60 degrees gives 200, because a
                // tilted band needs more vertical span for the same perpendicular width.
                gridOffset = (float) (2.0f * blurRadius / Math.cos((double) angle * Math.PI / 180.0)) / 2.0f;
            }
            // Band radius in bitmap pixels, for example 216 / 0.5 = 432.
            strokeParams.setRadius(blurRadius / scaleX);
        } else {
            // Circle radius as a fraction of bitmap width: 216 * 2 / 0.5 / 2160 = 0.4.
            strokeParams.setRadius(blurRadius * 2.0f / scaleX / (float) bitmap.getWidth());
        }

        // The parameters also land in strokeParamList through mergeStrokeParams.
        applyStrokes(strokeParamList, strokeParams);
    }

    /**
     * Distance between the first two pointers; callers check the event has exactly two.
     */
    private float pointerSpacing(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Adds the current touch, converted by computeCrop, to both bitmap-space paths; moveTo starts
     * a new subpath and otherwise a line segment is added.
     */
    private void appendPathPoint(boolean moveTo) {
        computeCrop();
        if (lineImagePath == null) {
            lineImagePath = new CropPath(null);
        }
        if (moveTo) {
            lineImagePath.moveTo(bitmapX, bitmapY);
            pathHistoryImage.moveTo(bitmapX, bitmapY);
        } else {
            lineImagePath.lineTo(bitmapX, bitmapY);
            pathHistoryImage.lineTo(bitmapX, bitmapY);
        }
    }

    /**
     * Copies only the fields the current tool uses, merges the copy into items and shows it as a
     * one-item preview through the editor callback. Mode 4 copies the touch point, mode 2 also
     * radius, intensity and gradient, and other modes only the filter id.
     */
    private void applyStrokes(List<SketchFilterItem> items, SketchFilterItem p) {
        EditorCallback controller = host.getEditorCallback();
        if (controller == null || p == null) return;

        SketchFilterItem copy = new SketchFilterItem();
        copy.setFilterId(p.getFilterId());
        if (editMode == 4) {
            copy.setTouchX(p.getTouchX());
            copy.setTouchY(p.getTouchY());
        } else if (editMode == 2) {
            copy.setTouchX(p.getTouchX());
            copy.setTouchY(p.getTouchY());
            copy.setGradientRadius(p.getGradientRadius());
            copy.setIntensity(p.getIntensity());
            copy.setRadius(p.getRadius());
        }

        mergeStrokeParams(items, copy);
        // The preview carries just this filter, built with all-false ProcessFlags.
        List<EditResult> previews = filterItems(Collections.singletonList(copy), new ProcessFlags(false, false, false));
        controller.showFilters(previews);
    }

    /**
     * Draws the stroke still being dragged from pathHistory, so it shows before ACTION_UP commits
     * it; eraser strokes cut holes in the mask drawPaint drew in the same offscreen layer.
     */
    private void drawEraserLayer(Canvas canvas) {
        canvas.save();
        if (!touchEnded) {
            if (eraserMode) {
                // Set on every call because drawPaint changes the shared xfermode per stroke.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                maskPaint.setXfermode(null);
            }
            if (drawMode == 1) {
                maskPaint.setStrokeWidth(strokeSize);
                if (gradientWidth > 0) {
                    maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));
                } else {
                    maskPaint.setMaskFilter(null);
                }
                canvas.drawPath(pathHistory, maskPaint);
            }
        }
        canvas.restore();
    }

    /**
     * Opens an offscreen layer the size of viewRect and paints every committed mode 1 stroke into
     * it; the caller must draw the effect and then pass the returned count to restoreToCount, or
     * the layer is never composited.
     */
    private int drawPaint(Canvas canvas) {
        int saveCount = canvas.saveLayer(viewRect, null, Canvas.ALL_SAVE_FLAG);
        // With no strokes the layer stays empty, so the SRC_IN effect shows nowhere except under
        // the live stroke.
        if (strokes.iterator().hasNext()) {
            try {
                for (BrushStroke stroke : strokes) {
                    int mode = stroke.getDrawMode();
                    if (stroke.isEraser()) {
                        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    } else {
                        maskPaint.setXfermode(null);
                    }
                    if (mode == 1) {
                        maskPaint.setStrokeWidth(stroke.getSize());
                        if (stroke.getGradientWidth() > 0) {
                            maskPaint.setMaskFilter(new BlurMaskFilter(stroke.getGradientWidth(), BlurMaskFilter.Blur.NORMAL));
                        } else {
                            maskPaint.setMaskFilter(null);
                        }
                        canvas.drawPath(stroke.getLinePath(), maskPaint);
                    }
                }
            } catch (ConcurrentModificationException e) {
                // A change to strokes during the loop is logged and the remaining strokes are
                // skipped for this frame.
                Log.e("SingleImageLayer", "drawPaths: " + e.getMessage());
            }
        }
        return saveCount;
    }

    /**
     * Pushes bitmapRect and cropRect to the view callback; handler message 1 and reloadBitmap call
     * it.
     */
    private void syncBounds() {
        if (host != null) {
            ViewCallback cb = host.getCallback();
            if (cb != null) {
                cb.updateFrame(bitmapRect, cropRect, true);
            }
        }
    }

    /**
     * Hands the new bitmap to the history as its source, when both callback and history exist.
     */
    private void syncSourceBitmap(Bitmap bmp) {
        if (editorController != null && bmp != null) {
            EditHistory session = editorController.getEditHistory();
            if (session != null) {
                session.setSourceBitmap(bmp);
            }
        }
    }

    /**
     * Keeps one entry per filter type. When BitmapLoader.hasFilterType reports the type present,
     * the first entry with that id takes incoming's touch, intensity, gradient and radius;
     * otherwise incoming itself is appended.
     */
    private void mergeStrokeParams(List<SketchFilterItem> items, SketchFilterItem incoming) {
        ImageProcess.FilterType filterType = incoming.getFilterId();
        if (BitmapLoader.hasFilterType(filterType, items)) {
            for (SketchFilterItem existing : items) {
                if (existing.getFilterId() == filterType) {
                    existing.setFilterId(filterType);
                    existing.setTouchX(incoming.getTouchX());
                    existing.setTouchY(incoming.getTouchY());
                    existing.setIntensity(incoming.getIntensity());
                    existing.setGradientRadius(incoming.getGradientRadius());
                    existing.setRadius(incoming.getRadius());
                    return;
                }
            }
        } else {
            items.add(incoming);
        }
    }

    /**
     * Draws 36 spokes 10 degrees apart around the touch point, so the dots form rings at 1.15,
     * 1.30 and 1.45 times blurRadius; phases 0 and 1 show all three rings, 2 the outer two, 3 the
     * outermost, 4 none.
     */
    private void drawLoadingDots(Canvas canvas) {
        float r2 = dotRadius * 0.95f;
        float r3 = dotRadius * 0.9f;

        for (int i = 1; i <= 36; i++) {
            if (dotPhase == 1 || dotPhase == 0) {
                canvas.drawCircle(touchX + blurRadius * 1.15f, touchY, dotRadius, dotPaint);
                canvas.drawCircle(touchX + blurRadius * 1.30f, touchY, r2, dotPaint);
                canvas.drawCircle(touchX + blurRadius * 1.45f, touchY, r3, dotPaint);
            } else if (dotPhase == 2) {
                canvas.drawCircle(touchX + blurRadius * 1.3f, touchY, r2, dotPaint);
                canvas.drawCircle(touchX + blurRadius * 1.45f, touchY, r3, dotPaint);
            } else if (dotPhase == 3) {
                canvas.drawCircle(touchX + blurRadius * 1.45f, touchY, r3, dotPaint);
            }
            // Thirty-six turns of 10 degrees add to 360, so the canvas ends where it began.
            canvas.rotate(10.0f, touchX, touchY);
        }
    }

    /**
     * Runs a 720 ms animation that fades the dots in and steps dotPhase every 180 ms; at the end
     * it ends the touch state and, outside path mode, sends a preview.
     */
    private void startSpinAnimation() {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        if (animating || anim.isRunning()) return;

        anim.setDuration(720L);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                float frac = (Float) va.getAnimatedValue();
                // Alpha rises from 30 to 210 as the animated value goes from 0 to 1.
                dotPaint.setAlpha((int) (180.0f * frac) + 30);
                float pos = (float) va.getCurrentPlayTime();
                if (pos < 180.0f) {
                    dotPhase = 1;
                } else if (pos < 360.0f) {
                    dotPhase = 2;
                } else if (pos < 540.0f) {
                    dotPhase = 3;
                } else if (pos < 720.0f) {
                    dotPhase = 4;
                }
                notifyChanged();
            }
        });

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator a) {
                slope = 0;
                dotPhase = 0;
                dotsVisible = true;
                touchEnded = false;
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // Hides the outline and dots that draw showed while touchEnded was false.
                touchEnded = true;
                dotsVisible = false;
                animating = false;
                if (cropMode != 2) {
                    updateStrokeParams(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator a) {
            }

            @Override
            public void onAnimationRepeat(Animator a) {
            }
        });

        anim.start();
    }

    /**
     * Draws 30 columns of dots above and below touchY at the same distances as the rings in
     * drawLoadingDots, for the band shape; phases drop the inner rows the same way.
     */
    private void drawGrid(Canvas canvas) {
        // For example 36 px on a 1080 px view, with the first column one spacing from the left.
        float spacing = viewRect.width() / 30.0f;
        float d1 = blurRadius * 1.15f;
        float d2 = blurRadius * 1.3f;
        float d3 = blurRadius * 1.45f;
        float r2 = dotRadius * 0.95f;
        float r3 = dotRadius * 0.9f;

        for (int i = 1; i <= 30; i++) {
            if (dotPhase == 1 || dotPhase == 0) {
                float cx = i * spacing;
                canvas.drawCircle(cx, touchY - d1, dotRadius, dotPaint);
                canvas.drawCircle(cx, touchY - d2, r2, dotPaint);
                canvas.drawCircle(cx, touchY - d3, r3, dotPaint);
                canvas.drawCircle(cx, touchY + d1, dotRadius, dotPaint);
                canvas.drawCircle(cx, touchY + d2, r2, dotPaint);
                canvas.drawCircle(cx, touchY + d3, r3, dotPaint);
            } else if (dotPhase == 2) {
                float cx2 = i * spacing;
                canvas.drawCircle(cx2, touchY - d2, r2, dotPaint);
                canvas.drawCircle(cx2, touchY - d3, r3, dotPaint);
                canvas.drawCircle(cx2, touchY + d2, r2, dotPaint);
                canvas.drawCircle(cx2, touchY + d3, r3, dotPaint);
            } else if (dotPhase == 3) {
                float cx3 = i * spacing;
                canvas.drawCircle(cx3, touchY - d3, r3, dotPaint);
                canvas.drawCircle(cx3, touchY + d3, r3, dotPaint);
            }
        }
    }

    /**
     * Copies the bitmap and runs the MOSAIC filter with the source's parameters over the copy;
     * without a usable bitmap or source it returns effectBitmap unchanged.
     */
    private Bitmap applyMosaic(MediaSource source) {
        if (filterEngine == null) {
            filterEngine = new FilterEngine(context, false);
        }
        if (bitmap != null && filterEngine != null && source != null && !bitmap.isRecycled()) {
            filterEngine.reset();
            filterEngine.setFilter(new ImageProcess(ImageProcess.FilterType.MOSAIC, context));
            SketchFilterItem params = source.getParameter();
            // Working on a copy leaves the displayed bitmap untouched; the engine's output then
            // replaces the copy.
            effectBitmap = bitmap.copy(bitmap.getConfig(), true);
            effectBitmap = filterEngine.apply(params, effectBitmap);
        }
        return effectBitmap;
    }

    /**
     * Angle at the touch point between points 1 and 2 by the law of cosines: center 0,0, p1 10,0
     * and p2 0,10 give a = b = 10, c = 14.14, cos 0 and 90 degrees. The result is negated when p2
     * lies left of the center.
     */
    private float angleBetween(float x1, float y1, float x2, float y2) {
        float cx = touchX;
        float cy = touchY;
        float a = (float) Math.hypot(cx - x1, cy - y1);
        float b = (float) Math.hypot(cx - x2, cy - y2);
        float c = (float) Math.hypot(x2 - x1, y2 - y1);
        float cosVal = (a * a + b * b - c * c) / (2.0f * b * a);
        // Rounding can push the cosine slightly above 1, where acos would give NaN.
        if (cosVal >= 1.0f) cosVal = 1.0f;
        float calc = (float) Math.toDegrees((float) Math.acos(cosVal));
        if (x2 < touchX) {
            calc = -calc;
        }
        return calc;
    }

    /**
     * Undo and redo state: 3 no strokes, 2 at the newest stroke, 1 at the start, 0 in between.
     */
    private int historyState() {
        int size = allStrokes.size();
        if (size == 0) return 3;
        if (historyIndex == size) return 2;
        if (historyIndex == 0) return 1;
        return 0;
    }

    /**
     * For example touchRadius 20 accepts touches within 40 px of the handle.
     */
    private boolean isNear(float x, float y) {
        double dist = Math.sqrt(Math.pow(x - touchX, 2.0) + Math.pow(y - touchY, 2.0));
        return dist < touchRadius * 2.0f;
    }

    /**
     * Keeps the band handle at least touchRadius from each view edge.
     */
    private void clampPoint() {
        if (touchX <= touchRadius) {
            touchX = touchRadius;
        }
        if (touchY <= touchRadius) {
            touchY = touchRadius;
        }
        if (touchX > viewRect.width() - touchRadius) {
            touchX = viewRect.width() - touchRadius;
        }
        if (touchY > viewRect.height() - touchRadius) {
            touchY = viewRect.height() - touchRadius;
        }
    }

    /**
     * Run when a tool is left with apply; records a history step only when the parameters differ
     * from baseParams.
     */
    private void pushStep(EditHistory.EditTool tool) {
        EditorCallback controller = host.getEditorCallback();
        if (controller == null || baseParams == null) return;

        boolean shouldPush = false;
        if (tool == EditHistory.EditTool.WB) {
            // A history step is pushed only when the parameters differ from those restored in
            // onReplace. Entering and leaving a tool without changes adds nothing.
            boolean changed = baseParams.getTouchX() != touchX
                    || baseParams.getTouchY() != touchY;
            shouldPush = changed;
            strokeParams.setTouchX(touchX);
            strokeParams.setTouchY(touchY);
        } else if (tool == EditHistory.EditTool.BLUR) {
            boolean changed = baseParams.getTouchX() != touchX
                    || baseParams.getTouchY() != touchY
                    || baseParams.getRadius() != strokeParams.getRadius()
                    || baseParams.getIntensity() != strokeParams.getIntensity()
                    || baseParams.getGradientRadius() != strokeParams.getGradientRadius();
            shouldPush = changed;
            strokeParams.setTouchX(touchX);
            strokeParams.setTouchY(touchY);
        }

        // The step carries the tool id, strokeParams and strokeParamList and goes to the editor
        // through setEditMode.
        if (shouldPush) {
            HistoryStep step = new HistoryStep();
            step.setId(tool);
            step.setGpuParameter(strokeParams);
            step.setProcessList(strokeParamList);
            controller.setEditMode(step);
        }
    }

    /**
     * Same view-to-bitmap conversion as updateStrokeParams, stored in bitmapX and bitmapY for path
     * points; it needs a loaded bitmap and a non-empty cropRect.
     */
    private void computeCrop() {
        Matrix m = new Matrix();
        float vw = viewRect.width();
        float vh = viewRect.height();
        float[] pts = new float[]{touchX, touchY};
        m.postScale(vw / cropRect.width(), vh / cropRect.height());
        RectF scaled = new RectF();
        m.mapRect(scaled, cropRect);
        m.postTranslate(-scaled.left, -scaled.top);
        m.mapPoints(pts);

        float sx = scaled.width() / bitmap.getWidth();
        float sy = scaled.height() / bitmap.getHeight();
        bitmapX = touchX / sx;
        bitmapY = touchY / sy;

        if (cropActive) {
            float cx = cropRect.width() / bitmapRect.width();
            float cy = cropRect.height() / bitmapRect.height();
            bitmapX = bitmapX * cx + cropRect.left;
            bitmapY = bitmapY * cy + cropRect.top;
        }
    }

    /**
     * Runs the reset requested through setShowGuide: in modes 3, 5 and 6 strokes and effect
     * bitmaps are dropped, which also sets editMode to 0; the flag is cleared in every mode.
     */
    private void flushPending() {
        if (!pendingReset) return;
        if (editMode == 3 || editMode == 5 || editMode == 6) {
            resetStrokes(false);
            clearResults();
        }
        pendingReset = false;
    }

    // Rotates the linear blur band, keeping it just short of vertical
    private void updateRotation(float x, float y) {
        // Angle swept around the handle from the down point to the current point.
        float theta = angleBetween(downX, downY, x, y);
        // The sign also follows whether the finger is above the down point.
        if (y < downY) {
            theta = -theta;
        }
        angle = theta + startAngle;
        // Wraps into the range of plus or minus 360 before the clamp.
        if (angle > 360.0f) {
            angle -= 360.0f;
        }
        if (angle < -360.0f) {
            angle += 360.0f;
        }
        if (angle >= maxAngle) {
            angle = maxAngle;
        } else if (angle <= -maxAngle) {
            angle = -maxAngle;
        }
        // For example 45 degrees gives a slope of 1.
        slope = (float) Math.tan((double) angle * Math.PI / 180.0);
    }

    /**
     * Clamps the crosshair to viewRect, converts it to bitmap pixels and previews the
     * white-balance filter there; no crop origin is added here.
     */
    private void updateBalance() {
        if (touchX < viewRect.left) touchX = viewRect.left;
        if (touchX > viewRect.right) touchX = viewRect.right;
        if (touchY < viewRect.top) touchY = viewRect.top;
        if (touchY > viewRect.bottom) touchY = viewRect.bottom;

        Matrix m = new Matrix();
        float[] pts = new float[]{touchX, touchY};
        m.postScale(viewRect.width() / cropRect.width(), viewRect.height() / cropRect.height());
        RectF scaled = new RectF();
        m.mapRect(scaled, cropRect);
        m.postTranslate(-scaled.left, -scaled.top);
        m.mapPoints(pts);

        float sx = scaled.width() / bitmap.getWidth();
        float sy = scaled.height() / bitmap.getHeight();
        float bx = touchX / sx;
        float by = touchY / sy;

        // Mode 4 can reach here before onReplace created the parameters.
        if (strokeParams == null) {
            strokeParams = new SketchFilterItem();
        }
        strokeParams.setFilterId(ImageProcess.FilterType.W_BALANCE);
        strokeParams.setTouchX(bx);
        strokeParams.setTouchY(by);
        applyStrokes(strokeParamList, strokeParams);
    }

    private void ensureEngine() {
        if (filterEngine == null) {
            filterEngine = new FilterEngine(context, false);
        }
    }

    /**
     * Shrinks bmp so each output pixel covers a minBitmapSize block: 2000x1500 with block 32 and
     * ratio 1 gives 63x47, and neither side goes below 8. Scaled back up without filtering it
     * shows as a mosaic.
     */
    private Bitmap scaleBitmap(Bitmap bmp) {
        if (bmp == null || bitmap == null || bitmap.isRecycled()) return bmp;
        // Larger size ratio of bmp to the layer bitmap; 1 when they match.
        float bit = Math.max((float) (bmp.getWidth() / bitmap.getWidth()),
                (float) (bmp.getHeight() / bitmap.getHeight()));
        int w = Math.round(bmp.getWidth() / minBitmapSize / bit);
        int h = Math.round(bmp.getHeight() / minBitmapSize / bit);
        int sw = Math.max(w, 8);
        int sh = Math.max(h, 8);
        return Bitmap.createScaledBitmap(bmp, sw, sh, false);
    }

    /**
     * Maps a crop given in view units into bitmap pixels by the bitmap-to-view ratio and pushes it
     * to the view; bitmap 2000 wide over view 1000 turns crop left 100 into 200.
     */
    private void updateCropBounds(RectF viewSrc, RectF cropSrc) {
        ViewCallback cb = host.getCallback();
        if (cb != null) {
            cropActive = true;
            Matrix m = new Matrix();
            float sx = bitmapRect.width() / viewSrc.width();
            float sy = bitmapRect.height() / viewSrc.height();
            m.postScale(sx, sy);
            m.mapRect(cropRect, cropSrc);
            lastCropRect.set(cropRect);
            cb.updateFrame(bitmapRect, cropRect, true);
            scaleX = sx;
            scaleY = sy;
        }
    }

    /**
     * Restores the layer from JSON written by serialize plus a PRESETS array, building one
     * EditResult per preset with this layer as listener. getInteger returns a boxed value, so a
     * missing size key fails on unboxing.
     */
    public Element<EditResult> parse(JSONObject json, ParseContext ctx) {
        // onLayout and onBoundsChanged return this flag, so they report false from now on.
        mayFinish = false;
        skipOverlay = true;
        maxHeight = json.getInteger("maxHeight");
        maxWidth = json.getInteger("maxWidth");
        singleWidth = json.getInteger("singleWidth");
        singleHeight = json.getInteger("singleHeight");
        operateMode = json.getBoolean("isOperateMode");
        Uri uri = Uri.parse(json.getString("IMAGE"));
        Element<EditResult> element = new Element<EditResult>(ctx, uri);
        JSONArray presets = json.getJSONArray("PRESETS");
        for (int i = 0, size = presets.size(); i < size; i++) {
            JSONObject node = presets.getJSONObject(i);
            int processType = node.getIntValue("ProcessType");
            EditResult result = new EditResult(ctx, processType);
            // Results skip the cache except on devices BitmapLoader reports as low end.
            if (!BitmapLoader.isLowEnd()) {
                result.setSkipCache(true);
            }
            result.setSingleSize(singleWidth, singleHeight);
            result.setMaxSize(maxWidth, maxHeight);
            result.setListener(this);
            result.setUri(uri);
            result.setReady(true);
            result.parseParams(node, ctx);
            element.add(result);
        }
        // The element reports back to this layer as well as each result.
        element.setListener(this);
        return element;
    }

    /**
     * Copies only intensity and gradient radius from params, keeping the touch point and radius,
     * and refreshes the preview.
     */
    public void applyStrokeParams(SketchFilterItem params) {
        if (strokeParams == null || params == null) return;
        strokeParams.setIntensity(params.getIntensity());
        strokeParams.setGradientRadius(params.getGradientRadius());
        applyStrokes(strokeParamList, strokeParams);
    }

    public void setSingleSize(int w, int h) {
        singleWidth = w;
        singleHeight = h;
    }

    @Override
    public List<EditResult> buildItems(List<HistoryStep> steps, boolean keepOps, boolean preview) {
        // Type 4 for a preview, 3 otherwise; only the non-preview result carries the bitmap, and
        // both carry pendingReset.
        int type = preview ? 4 : 3;
        EditResult result = new EditResult(ParseContext.Preview, type);
        result.setUri(imageUri);
        result.setHistory(steps);
        result.setPreview(preview);
        result.setResetProcess(keepOps);
        result.setReady(true);
        if (!preview) {
            result.setBitmap(bitmap, pendingReset);
        } else {
            result.setBitmap(null, pendingReset);
        }
        result.setListener(this);
        return Collections.singletonList(result);
    }

    public void setMaxSize(int w, int h) {
        maxWidth = w;
        maxHeight = h;
    }

    /**
     * Steps back one stroke and rebuilds strokes from allStrokes; at 0 it stays 0. With 5 strokes
     * at index 3, index becomes 2, two strokes show and the state is 0.
     */
    public int undoStroke() {
        historyIndex--;
        if (historyIndex <= 0) {
            historyIndex = 0;
        }
        strokes.clear();
        for (int i = 0; i < historyIndex; i++) {
            strokes.add(allStrokes.get(i));
        }
        notifyChanged();
        return historyState();
    }

    /**
     * Steps forward one stroke, capped at allStrokes.size(), and rebuilds the visible list.
     */
    public int redoStroke() {
        historyIndex++;
        if (historyIndex >= allStrokes.size()) {
            historyIndex = allStrokes.size();
        }
        strokes.clear();
        for (int i = 0; i < historyIndex; i++) {
            strokes.add(allStrokes.get(i));
        }
        notifyChanged();
        return historyState();
    }

    /**
     * Drops every stroke and the live path; the result is always state 3.
     */
    public int clearStrokes() {
        historyIndex = 0;
        if (strokes != null) {
            strokes.clear();
        }
        pathHistory.reset();
        allStrokes.clear();
        touchEnded = true;
        notifyChanged();
        return historyState();
    }

    /**
     * Drops all strokes, the live path and the eraser flag and sets editMode to 0; refresh decides
     * whether to redraw.
     */
    public int resetStrokes(boolean refresh) {
        if (!touchEnded) {
            historyIndex = 0;
            if (strokes != null) {
                strokes.clear();
            }
            pathHistory.reset();
            allStrokes.clear();
            touchEnded = true;
            eraserMode = false;
            editMode = 0;
        } else if (strokes != null && strokes.size() >= 0) {
            historyIndex = 0;
            eraserMode = false;
            strokes.clear();
            pathHistory.reset();
            allStrokes.clear();
            touchEnded = true;
            editMode = 0;
        }
        if (refresh) {
            notifyChanged();
        }
        return historyState();
    }

    public void toggleFlip() {
        flipFlag = !flipFlag;
        notifyChanged();
    }

    public void updateShowGuide(boolean show) {
        showGuide = show;
        notifyChanged();
    }

    public void setLayerListener(LayerListener listener) {
        this.layerListener = listener;
    }

    /**
     * Returns a new bitmap cut from cropRect, or the layer bitmap when nothing is cropped, it is
     * recycled, the crop is empty or memory runs out; hasCropResult is cleared in the uncropped
     * and out-of-memory cases.
     */
    public Bitmap getCropBitmap() {
        if (cropRect.equals(bitmapRect) || bitmap.isRecycled()) {
            hasCropResult = false;
            return bitmap;
        }
        try {
            int width = (int) cropRect.width();
            // Width is capped at the bitmap width.
            if (width > bitmap.getWidth()) {
                width = bitmap.getWidth();
            }
            int height = (int) cropRect.height();
            hasCropResult = true;
            if (width > 0 && height > 0) {
                return Bitmap.createBitmap(bitmap, (int) cropRect.left, (int) cropRect.top, width, height);
            }
        } catch (OutOfMemoryError e) {
            hasCropResult = false;
            Log.e("SingleImageLayer", "getCropBitmap =" + e.getMessage());
        }
        return bitmap;
    }

    public void loadResult() {
        // reloading stays true until reloadBitmap runs. Until then draw() skips stroke overlays
        // and accept ignores loads. cropRect is saved here so reloadBitmap can restore it.
        reloading = true;
        if (editSession != null) {
            bitmap = editSession.getBitmap();
            if (host != null) {
                ViewCallback cb = host.getCallback();
                if (cb != null && bitmap != null) {
                    originalCropRect.set(cropRect);
                    // The reloaded bitmap is shown whole, as both bounds and crop, until
                    // reloadBitmap restores the saved crop.
                    bitmapRect.set(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                    cb.updateFrame(bitmapRect, bitmapRect, false);
                    notifyChanged();
                }
            }
        }
    }

    /**
     * Type 1 result carrying the recent history steps, or an empty list with hasHistory false.
     */
    @Override
    public EditResult createPreview() {
        mayFinish = false;
        EditResult result = new EditResult(ParseContext.Preview, 1);
        result.setUri(imageUri);
        if (editSession != null) {
            if (editSession.getRecentSteps().size() > 0) {
                result.setHasHistory(true);
                result.setHistory(editSession.getRecentSteps());
            } else {
                result.setHasHistory(false);
                result.setHistory(new ArrayList<HistoryStep>());
            }
        }
        result.setListener(this);
        return result;
    }

    public int getBitmapHeight() {
        if (bitmap != null) {
            return bitmap.getHeight();
        }
        return 0;
    }

    @Override
    public void notifyChanged() {
        if (host != null) {
            host.notifyChanged();
        }
    }

    @Override
    public void onRelease() {
    }

    /**
     * Applies a crop parameter's transform to imageMatrix at once and redraws; onCropSelected does
     * the same without the redraw.
     */
    @Override
    public void onCropRatio(CropParameter crop) {
        Matrix m = crop.computeTransform(bitmapRect, viewRect);
        zoom = crop.getImageScale();
        transformState = crop;
        imageMatrix.set(m);
        cropped = true;
        notifyChanged();
    }

    /**
     * Stores the crop in history, resets bitmapRect to the crop's origin bounds and maps b from
     * view units a into bitmap pixels; view 1000 wide over bitmap 3000 gives factor 3. flag pushes
     * the frame to the view, otherwise a fresh transformState is built from b and a.
     */
    @Override
    public void onCropChanged(RectF a, RectF b, CropParameter crop, boolean flag, boolean b2) {
        // Decides whether the next accept may reset cropRect.
        cropFromLoad = b2;
        if (editSession != null) {
            editSession.applyParameter(crop);
        }
        if (host != null) {
            ViewCallback cb = host.getCallback();
            if (cb != null) {
                bitmapRect.set(crop.getOriginBounds());
                cropActive = true;
                Matrix m = new Matrix();
                float sx = bitmapRect.width() / a.width();
                float sy = bitmapRect.height() / a.height();
                m.postScale(sx, sy);
                m.mapRect(cropRect, b);
                lastCropRect.set(cropRect);
                scaleX = sx;
                scaleY = sy;
                if (flag) {
                    cb.updateFrame(bitmapRect, cropRect, true);
                } else {
                    transformState = new CropParameter();
                    transformState.initBounds(b, a);
                }
            }
        }
    }

    /**
     * Draws the bitmap through imageMatrix, then the overlay of the current editMode; nothing is
     * drawn without a live bitmap.
     */
    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) return;

        if (editMode == 2) {
            canvas.drawBitmap(bitmap, imageMatrix, strokePaint);
            // Blur guides show only while a touch or the spin animation is in progress.
            if (!touchEnded) {
                if (cropMode == 0) {
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(Color.WHITE);
                    strokePaint.setStrokeWidth(3.0f);
                    canvas.drawCircle(touchX, touchY, blurRadius, strokePaint);
                    if (dotsVisible) {
                        drawLoadingDots(canvas);
                    }
                } else if (cropMode == 1) {
                    strokePaint.setStyle(Paint.Style.STROKE);
                    strokePaint.setColor(Color.WHITE);
                    strokePaint.setStrokeWidth(3.0f);
                    fillPaint.setAlpha(255);
                    canvas.drawCircle(touchX, touchY, touchRadius, fillPaint);
                    // At the angle limit the band is drawn as two red vertical lines blurRadius
                    // either side of the handle.
                    if (Math.abs(angle) == maxAngle) {
                        strokePaint.setColor(Color.RED);
                        canvas.drawLine(touchX - blurRadius, 0.0f, touchX - blurRadius, viewRect.height(), strokePaint);
                        canvas.drawLine(touchX + blurRadius, 0.0f, touchX + blurRadius, viewRect.height(), strokePaint);
                    } else {
                        strokePaint.setColor(Color.WHITE);
                        // Lines run twice the longer view side so they cross the visible area.
                        float length = Math.max(viewRect.width(), viewRect.height()) * 2.0f;
                        // Band edge through the handle with the current slope, moved up by
                        // gridOffset: touch 500,800, slope 0.5, offset 100 gives y1 = 800 - 250 -
                        // 100 = 450.
                        float y1 = (touchY - slope * touchX) - gridOffset;
                        float y2 = (slope * (length - touchX) + touchY) - gridOffset;
                        canvas.drawLine(0.0f, y1, length, y2, strokePaint);
                        y1 = (touchY - slope * touchX) + gridOffset;
                        y2 = (slope * (length - touchX) + touchY) + gridOffset;
                        canvas.drawLine(0.0f, y1, length, y2, strokePaint);
                    }
                    if (dotsVisible) {
                        drawGrid(canvas);
                    }
                }
            }
        } else if (editMode == 3 || editMode == 5) {
            canvas.drawBitmap(bitmap, imageMatrix, strokePaint);
            // While reloading or after parse only the bitmap is drawn.
            if (reloading || skipOverlay) return;

            // Strokes, live stroke and effect share one offscreen layer so SRC_IN clips the effect
            // to the painted mask before it reaches the screen.
            int saveCount = drawPaint(canvas);
            drawEraserLayer(canvas);
            if (effectBitmap != null) {
                canvas.drawBitmap(effectBitmap, imageMatrix, clearPaint);
            }
            canvas.restoreToCount(saveCount);
            if (!touchEnded) {
                canvas.drawCircle(touchX, touchY, strokeRadius, crossPaint);
            }
        } else if (editMode == 6) {
            canvas.drawBitmap(bitmap, imageMatrix, strokePaint);
            if (reloading || setSuppressed) return;
            // Mode 6 also needs a live effect bitmap before it draws any mask.
            if (effectBitmap == null || effectBitmap.isRecycled() || skipOverlay) return;

            int saveCount = drawPaint(canvas);
            drawEraserLayer(canvas);
            // With a crop the effect was baked into a bitmap-sized copy and follows imageMatrix;
            // otherwise overlayMatrix scales it to the view.
            if (cropped) {
                canvas.drawBitmap(effectBitmap, imageMatrix, resultPaint);
            } else {
                canvas.drawBitmap(effectBitmap, overlayMatrix, resultPaint);
            }
            canvas.restoreToCount(saveCount);
            // The guide keeps the cursor visible after the finger lifts.
            if (!touchEnded || showGuide) {
                canvas.drawCircle(touchX, touchY, strokeRadius, crossPaint);
            }
        } else if (editMode == 4) {
            canvas.drawBitmap(bitmap, imageMatrix, strokePaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.RED);
            strokePaint.setStrokeWidth(3.0f);
            // Crosshair 2 * crossLength wide with a 100 px ring around it.
            canvas.drawLine(touchX - crossLength, touchY, touchX + crossLength, touchY, strokePaint);
            canvas.drawLine(touchX, touchY - crossLength, touchX, touchY + crossLength, strokePaint);
            strokePaint.setColor(activePointer);
            strokePaint.setStrokeWidth(15.0f);
            canvas.drawCircle(touchX, touchY, 100.0f, strokePaint);
        } else {
            canvas.drawBitmap(bitmap, imageMatrix, strokePaint);
        }
    }

    /**
     * While no crop is active, resets viewRect to the new size at the origin and rebuilds
     * imageMatrix; returns mayFinish, which parse and createPreview set false.
     */
    @Override
    public boolean onLayout(boolean changed, float l, float t, float r, float b, Matrix matrix, boolean orientation) {
        super.onLayout(changed, l, t, r, b, matrix, orientation);
        float width = r - l;
        float height = b - t;
        if (!cropActive) {
            viewRect.set(0.0f, 0.0f, width, height);
            if (bitmap != null) {
                updateMatrix(orientation);
            }
        }
        return mayFinish;
    }

    public int getBitmapWidth() {
        if (bitmap != null) {
            return bitmap.getWidth();
        }
        return 0;
    }

    /**
     * Ends the reload begun in loadResult: takes the last accepted item's bitmap, falling back to
     * the history bitmap when it is missing or recycled, and restores the saved cropRect. Without
     * an accepted item only the flag is cleared.
     */
    public void reloadBitmap() {
        reloading = false;
        if (imageData != null) {
            bitmap = imageData.getBitmap();
            if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
                bitmap = editSession.getBitmap();
            }
            if (bitmap != null) {
                bitmapRect.set(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                cropRect.set(originalCropRect);
                syncBounds();
                notifyChanged();
            }
        }
    }

    /**
     * Re-applies the last CROP step from history, or drops all crop state when its parameter is
     * null.
     */
    public void restoreCrop(EditHistory history, boolean refresh) {
        CropParameter crop = history.findLastStep(EditHistory.EditTool.CROP).getCropParameter();
        if (crop != null) {
            RectF r1 = crop.getCrop();
            RectF r2 = crop.getView();
            // A crop the same size as its view is treated as not coming from a load. This controls
            // whether accept may reset cropRect.
            if (r1.width() == r2.width() && r1.height() == r2.height()) {
                cropFromLoad = false;
            } else {
                cropFromLoad = true;
            }
            transformState = new CropParameter();
            zoom = crop.getImageScale();
            transformState.initBounds(crop.getCrop(), crop.getView());
            cropped = true;
            // Goes through the same mapping as a live crop change, with refresh deciding whether
            // the view is told.
            onCropChanged(crop.getView(), crop.getCrop(), crop, refresh, cropFromLoad);
        } else {
            // onCropLock(true) below resets cropRect to bitmapRect.
            cropFromLoad = false;
            transformState = null;
            zoom = 1.0f;
            cropped = false;
            onCropLock(true);
        }
    }

    /**
     * Wraps the filter items in a type 2 result carrying the three flags.
     */
    @Override
    public List<EditResult> filterItems(List<SketchFilterItem> items, ProcessFlags flags) {
        EditResult result = new EditResult(ParseContext.Preview, 2);
        result.setUri(imageUri);
        result.setFilters(items);
        result.setResetProcess(flags.isResetProcess());
        result.setNeedClear(flags.isNeedClear());
        result.setListener(this);
        result.setReady(true);
        result.setAddHistory(flags.isAddHistory());
        return Collections.singletonList(result);
    }

    /**
     * Only a lock request has an effect: the crop is dropped and the full bitmap shown.
     */
    @Override
    public void onCropLock(boolean lock) {
        if (lock) {
            cropActive = false;
            if (host != null) {
                ViewCallback cb = host.getCallback();
                if (cb != null) {
                    cropRect.set(bitmapRect);
                    cb.updateFrame(bitmapRect, cropRect, false);
                }
            }
        }
    }

    /**
     * maskPaint's width comes from each stroke at draw time, so only eraserPaint changes here.
     */
    public void setStrokeSize(float size) {
        strokeSize = size;
        strokeRadius = size / 2.0f;
        eraserPaint.setStrokeWidth(size);
    }

    /**
     * Afterwards draw returns early until a new bitmap is accepted.
     */
    public void recycleBitmaps() {
        if (effectBitmap != null && !effectBitmap.isRecycled()) {
            effectBitmap.recycle();
            effectBitmap = null;
        }
        if (secondBitmap != null && !secondBitmap.isRecycled()) {
            secondBitmap.recycle();
            secondBitmap = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * Besides freeing the effect bitmaps, leaves the tool by setting editMode to 0.
     */
    public void clearResults() {
        editMode = 0;
        if (effectBitmap != null && !effectBitmap.isRecycled()) {
            effectBitmap.recycle();
            effectBitmap = null;
        }
        if (secondBitmap != null && !secondBitmap.isRecycled()) {
            secondBitmap.recycle();
            secondBitmap = null;
        }
    }

    /**
     * Sets editMode, then unless flag is set builds effectBitmap from the source position: 0 a
     * shrunk copy from scaleBitmap, 1 or 2 the MOSAIC filter, any other a file decoded from the
     * source path.
     */
    public void applyTransform(int mode, MediaSource source, boolean flag) {
        editMode = mode;
        if (flag || bitmap == null) return;

        int pos = source.getPosition();
        if (pos == 0) {
            effectBitmap = scaleBitmap(bitmap);
        } else if (pos == 1 || pos == 2) {
            applyMosaic(source);
        } else {
            effectBitmap = BitmapFactory.decodeFile(source.getPath());
        }

        if (effectBitmap != null && !bitmap.isRecycled() && viewRect != null) {
            // With a crop the effect is drawn into a full-size copy of the bitmap, scaled by the
            // larger size ratio: bitmap 2000x1500 over effect 63x47 gives max(31.7, 31.9) = 31.9.
            if (cropped) {
                float scale = Math.max(bitmap.getWidth() * 1.0f / effectBitmap.getWidth(),
                        bitmap.getHeight() * 1.0f / effectBitmap.getHeight());
                overlayMatrix.setScale(scale, scale);
                Bitmap output = bitmap.copy(bitmap.getConfig(), true);
                Canvas canvas = new Canvas(output);
                canvas.drawBitmap(effectBitmap, overlayMatrix, null);
                effectBitmap = output;
            } else {
                // Without a crop setScale replaces the copied imageMatrix, so the effect is only
                // scaled to cover the view.
                overlayMatrix.set(imageMatrix);
                float scale = Math.max(viewRect.width() * 1.0f / effectBitmap.getWidth(),
                        viewRect.height() * 1.0f / effectBitmap.getHeight());
                overlayMatrix.setScale(scale, scale);
            }
        }

        // For example bitmap 2160 over view 1080 gives 2.
        pixelRatio = bitmap.getWidth() / viewRect.width();
        notifyChanged();
    }

    /**
     * Requests a matrix rebuild on the next accepted bitmap.
     */
    public void setPendingReset(boolean rotate) {
        pendingRotate = rotate;
    }

    /**
     * Requests the reset that flushPending runs on the next accepted bitmap.
     */
    public void setShowGuide(boolean reset) {
        pendingReset = reset;
    }

    public void setEraserMode(boolean erase) {
        eraserMode = erase;
    }

    public void releaseEngine() {
        if (filterEngine != null) {
            filterEngine.release();
        }
    }

    /**
     * Receives a loaded item. A bitmap in it becomes the layer bitmap; when its size differs from
     * bitmapRect the bounds are reset unless a crop from a load must be kept, and a bounds sync is
     * posted. Then the history source, the curves view and pending rotate and reset are updated
     * and the layer redraws.
     */
    @Override
    public void accept(EditItem item) {
        // Loads arriving during a reload are dropped, and editListener does not hear of them.
        if (loading || reloading) return;

        imageData = item;
        Bitmap loaded = item.getBitmap();
        if (loaded != null) {
            bitmap = loaded;
            int w = loaded.getWidth();
            int h = loaded.getHeight();
            if (bitmapRect.width() != w || bitmapRect.height() != h) {
                // An uncropped layer stays uncropped at the new size: 1000x800 replaced by
                // 2000x1600 sets both rects to 0,0,2000,1600.
                if (cropRect.equals(bitmapRect)) {
                    bitmapRect.set(0.0f, 0.0f, w, h);
                    cropRect.set(bitmapRect);
                } else if (!cropFromLoad) {
                    bitmapRect.set(0.0f, 0.0f, w, h);
                    cropRect.set(0.0f, 0.0f, w, h);
                }
                // Posting runs the view update on the main looper after this call returns.
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
            } else if (item.isNewSource() && handler != null) {
                handler.sendEmptyMessage(1);
            }
            // The protection lasts for one accept only.
            cropFromLoad = false;
            syncSourceBitmap(bitmap);
            if (curvesView != null) {
                curvesView.setBitmap(bitmap);
            }
            if (pendingRotate) {
                pendingRotate = false;
                updateMatrix(false);
            }
            flushPending();
            pendingReset = false;
            notifyChanged();
        }
        // editListener hears every item, even one without a bitmap; firstLoad is true only for the
        // first.
        if (editListener != null) {
            editListener.onItemChanged(item, firstLoad);
            firstLoad = false;
        }
    }

    public void destroy() {
        if (handler != null) {
            // Clearing the handler also stops accept from posting bounds updates after
            // destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        releaseEngine();
    }

    @Override
    public boolean onScaleUpdate(GestureInfo gesture) {
        return false;
    }

    public int getOrder() {
        return 0;
    }

    @Override
    public int getLayerType() {
        return StringResIds.layerTitle;
    }

    @Override
    public List<EditItem> getTemplates() {
        return Collections.singletonList(imageData);
    }

    public int getType() {
        return 2;
    }

    @Override
    public void onTouchUp(MotionEvent event) {
    }

    /**
     * Handles touches while a bitmap is loaded and always consumes them and redraws. Down records
     * the start and begins a path or preview for the tool, moves past touch slop update position,
     * rotation, pinch radius or path, and up commits a brush stroke or a final balance preview.
     */
    @Override
    public boolean onEditTouch(MotionEvent event) {
        if (bitmap == null) return false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Starting a touch shows the tool's guides in draw.
                touchEnded = false;
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);

                if (editMode == 2) {
                    if (cropMode == 1) {
                        // A down near the handle drags it; anywhere else rotates the band from
                        // startAngle.
                        overCircle = isNear(downX, downY);
                        startAngle = angle;
                        if (overCircle) {
                            fillPaint.setColor(accentColor);
                        } else {
                            fillPaint.setColor(Color.WHITE);
                        }
                    } else if (cropMode == 2) {
                        clearAll = new CropPath(null);
                        lineImagePath = new CropPath(null);
                        touchX = event.getX();
                        touchY = event.getY();
                        // Path mode records points in bitmap pixels only and sends no preview.
                        appendPathPoint(true);
                    } else {
                        clearAll = new CropPath(null);
                        lineImagePath = new CropPath(null);
                        touchX = event.getX();
                        touchY = event.getY();
                        updateStrokeParams(false);
                    }
                } else if (editMode == 3 || editMode == 5 || editMode == 6) {
                    touchX = event.getX();
                    touchY = event.getY();
                    clearAll = new CropPath(null);
                    lineImagePath = new CropPath(null);
                    appendPathPoint(true);
                    // The view-space paths start at the same point as the bitmap-space ones.
                    clearAll.moveTo(touchX, touchY);
                    pathHistory.moveTo(touchX, touchY);
                    // Mode 6 needs an effect before painting, so a default source at position 0
                    // produces the shrunk mosaic copy.
                    if (editMode == 6 && effectBitmap == null) {
                        MediaSource source = new MediaSource();
                        source.setPosition(0);
                        SketchFilterItem item = new SketchFilterItem();
                        item.setType(0.0f);
                        source.setParameter(item);
                        applyTransform(editMode, source, false);
                    }
                } else if (editMode == 4) {
                    activePointer = -1;
                    touchX = event.getX();
                    touchY = event.getY();
                    updateBalance();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Compared with the down point, so once past the slope every later move counts
                // until the finger returns near it.
                boolean moved = Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
                if (moved && touchEnded) {
                    touchEnded = false;
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(event);
                    velocityTracker.computeCurrentVelocity(1000);
                }
                if (editMode == 2) {
                    // During a pinch the point stays put and only the radius changes.
                    if (!pinching) {
                        if (cropMode == 1) {
                            if (overCircle) {
                                touchX = event.getX();
                                touchY = event.getY();
                                clampPoint();
                            } else if (moved) {
                                float x = event.getX();
                                float y = event.getY();
                                // A move that crosses the handle horizontally is pinned to the
                                // handle's x.
                                if ((downX > touchX && x < touchX) || (downX < touchX && x > touchX)) {
                                    x = touchX;
                                }
                                updateRotation(x, y);
                            }
                        } else {
                            touchX = event.getX();
                            touchY = event.getY();
                        }
                    }
                    if (moved) {
                        if (event.getPointerCount() == 2 && (cropMode == 1 || cropMode == 0)) {
                            float spacing = pointerSpacing(event);
                            // Fingers spreading 50 px on a 1000 px view raise scale by 0.1 and
                            // blurRadius by 20.
                            float delta = (spacing - startSpacing) * 2.0f;
                            scale += delta / viewRect.width();
                            scale = Math.min(scale, 3.0f);
                            scale = Math.max(scale, 0.5f);
                            if (scale <= 3.0f && scale >= 0.5f) {
                                blurRadius = viewRect.width() * scale / 5.0f;
                            }
                            // The next move measures its change from this spacing.
                            startSpacing = spacing;
                            updateStrokeParams(false);
                        } else if (event.getPointerCount() == 1 && !pinching) {
                            updateStrokeParams(false);
                        }
                    }
                } else if (editMode == 3 || editMode == 5 || editMode == 6) {
                    if (moved) {
                        touchX = event.getX();
                        touchY = event.getY();
                        if (clearAll == null) {
                            clearAll = new CropPath(null);
                        }
                        clearAll.lineTo(touchX, touchY);
                        pathHistory.lineTo(touchX, touchY);
                        appendPathPoint(false);
                    }
                } else if (editMode == 4) {
                    if (moved) {
                        touchX = event.getX();
                        touchY = event.getY();
                        updateBalance();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (editMode == 3 || editMode == 5 || editMode == 6) {
                    // Only a stroke whose path was started on down is stored.
                    BrushStroke stroke = new BrushStroke();
                    if (clearAll != null) {
                        clearAll.setName("single_data_path");
                        lineImagePath.setName("single_data_path");
                        stroke.setLinePath(clearAll);
                        stroke.setSize(strokeSize);
                        stroke.setDrawMode(drawMode);
                        stroke.setEraser(eraserMode);
                        // Stores bitmap pixels per view pixel with the stroke.
                        stroke.setViewScale(pixelRatio);
                        stroke.setLineImagePath(lineImagePath);
                        stroke.setGradientWidth(gradientWidth);
                        strokes.add(stroke);
                        // The live paths are emptied because the committed stroke now draws them.
                        pathHistory.reset();
                        pathHistoryImage.reset();
                        // After undo the visible strokes are a prefix of allStrokes. Adding a
                        // stroke then drops the undone strokes, and allStrokes is replaced by the
                        // visible list. Example: 5 strokes, undo twice, draw one: strokes has 4,
                        // allStrokes becomes those 4, and there is nothing left to redo.
                        if (allStrokes.size() != strokes.size() || historyIndex != allStrokes.size()) {
                            allStrokes.clear();
                            allStrokes.addAll(strokes);
                        }
                        // The new stroke is the newest, so nothing is left to redo.
                        historyIndex = allStrokes.size();
                        // Reports the stroke to editListener as progress step 2.
                        pendingAction = 2;
                        if (editListener != null) {
                            editListener.onProgress(2);
                        }
                    }
                } else if (editMode == 4) {
                    updateBalance();
                }
                touchEnded = true;
                break;

            // A cancelled gesture stores no stroke and releases the velocity tracker.
            case MotionEvent.ACTION_CANCEL:
                touchEnded = true;
                pointerMode = 0;
                if (velocityTracker != null) {
                    velocityTracker.clear();
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

            // A pinch starts only in blur mode with exactly two pointers.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (editMode == 2 && event.getPointerCount() == 2) {
                    pinching = true;
                    startSpacing = pointerSpacing(event);
                    pointerMode = 1;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra pointer ends the pinch.
                pinching = false;
                break;
        }
        notifyChanged();
        return true;
    }

    public void updateSuppressed(boolean suppressed) {
        setSuppressed = suppressed;
        notifyChanged();
    }

    /**
     * Takes viewRect from the new bounds even with an active crop; flag chooses crop or full
     * bounds in updateMatrix.
     */
    @Override
    public boolean onBoundsChanged(RectF a, RectF b, RectF c, boolean flag) {
        super.onBoundsChanged(a, b, c, flag);
        viewRect.set(a);
        if (bitmap != null) {
            updateMatrix(flag);
        }
        return mayFinish;
    }

    /**
     * The value is converted from dp to pixels and becomes gradientWidth, the soft edge of later
     * strokes; 0 or less removes the blur.
     */
    public void setBlurRadius(float px) {
        gradientWidth = BitmapLoader.dpToPx(context, px);
        if (gradientWidth > 0) {
            maskPaint.setMaskFilter(new BlurMaskFilter(gradientWidth, BlurMaskFilter.Blur.NORMAL));
        } else {
            maskPaint.setMaskFilter(null);
        }
    }

    /**
     * Called when a tool is entered, with apply false, or left, with apply true. Entering blur or
     * balance restores the last saved parameters into baseParams and the touch point and copies
     * the current step's process list; leaving with mode 0 pushes a history step if something
     * changed.
     */
    @Override
    public void onReplace(int mode, boolean apply, EditHistory.EditTool tool) {
        // editMode changes even when no editor callback is present.
        editMode = mode;
        EditorCallback controller = host.getEditorCallback();
        if (controller == null) return;

        editSession = controller.getEditHistory();
        // Leaving with apply keeps the parameters read on entry, so pushStep can compare them.
        if (!apply) baseParams = new SketchFilterItem();
        HistoryStep current = editSession.getCurrentStep();
        if (editMode == 0) {
            if (apply) {
                pushStep(tool);
            }
        } else if (editMode == 2) {
            if (!apply) {
                // Without a saved BLUR step the parameters are not rebuilt and only the animation
                // runs.
                HistoryStep blurStep = editSession.findLastStep(EditHistory.EditTool.BLUR);
                if (blurStep != null) {
                    // Default center of the view, used when the saved point is negative on both
                    // axes.
                    touchX = viewRect.width() / 2.0f;
                    touchY = viewRect.height() / 2.0f;
                    SketchFilterItem saved = blurStep.getGpuParameter();
                    strokeParams = new SketchFilterItem();
                    strokeParams.setFilterId(ImageProcess.FilterType.LEN_BLUR);
                    if (saved != null) {
                        baseParams.setIntensity(saved.getIntensity());
                        baseParams.setRadius(saved.getRadius());
                        baseParams.setGradientRadius(saved.getGradientRadius());
                        baseParams.setTouchX(saved.getTouchX());
                        baseParams.setTouchY(saved.getTouchY());
                        if (saved.getTouchX() >= 0.0f || saved.getTouchY() >= 0.0f) {
                            touchX = saved.getTouchX();
                            touchY = saved.getTouchY();
                        }
                        strokeParams.setTouchX(touchX);
                        strokeParams.setTouchY(touchY);
                        strokeParams.setIntensity(saved.getIntensity());
                        strokeParams.setRadius(saved.getRadius());
                        strokeParams.setGradientRadius(saved.getGradientRadius());
                    } else {
                        // Without saved parameters intensity, radius and gradient all start at
                        // 0.5.
                        strokeParams.setTouchX(touchX);
                        strokeParams.setTouchY(touchY);
                        strokeParams.setIntensity(0.5f);
                        strokeParams.setRadius(0.5f);
                        strokeParams.setGradientRadius(0.5f);
                    }
                    strokeParamList = new ArrayList<SketchFilterItem>();
                    strokeParamList.addAll(current.getProcessList());
                    // true resets blurRadius to a fifth of the shorter view side before the first
                    // preview.
                    updateStrokeParams(true);
                }
                // The spin shows the blur guides even before the user touches.
                startSpinAnimation();
            }
        } else if (editMode == 4 && !apply) {
            // Without a saved WB step nothing is restored and the layer only redraws.
            HistoryStep balanceStep = editSession.findLastStep(EditHistory.EditTool.WB);
            if (balanceStep != null) {
                SketchFilterItem saved = balanceStep.getGpuParameter();
                if (saved != null) {
                    baseParams.setTouchX(saved.getTouchX());
                    baseParams.setTouchY(saved.getTouchY());
                    if (saved.getTouchX() >= 0.0f || saved.getTouchY() >= 0.0f) {
                        touchX = saved.getTouchX();
                        touchY = saved.getTouchY();
                    }
                } else {
                    // Without saved parameters the crosshair starts at the layer's center.
                    touchX = getWidth() / 2.0f;
                    touchY = getHeight() / 2.0f;
                }
                strokeParamList = new ArrayList<SketchFilterItem>();
                strokeParamList.addAll(current.getProcessList());
                strokeParams = new SketchFilterItem();
                strokeParams.setFilterId(ImageProcess.FilterType.W_BALANCE);
                strokeParams.setTouchX(touchX);
                strokeParams.setTouchY(touchY);
            }
            notifyChanged();
        }
    }

    public void onAction(int action) {
    }

    public void setImageUri(Uri uri) {
        this.imageUri = uri;
    }

    public void setEditMode(int mode) {
        this.editMode = mode;
    }

    public Matrix getStrokeList() {
        return imageMatrix;
    }

    public void setEditListener(ProgressListener listener) {
        this.editListener = listener;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public Bitmap getResultBitmap() {
        return bitmap;
    }

    public int getFocusProgress() {
        return focusProgress;
    }

    public float getBalanceX() {
        return balanceX;
    }

    public float getBalanceY() {
        return balanceY;
    }

    public List<BrushStroke> getStrokeList2() {
        return strokes;
    }

    public String getLayerName() {
        return "SingeImage";
    }

    public float getViewHeight() {
        return viewRect.height();
    }

    public float getViewScale() {
        return pixelRatio;
    }

    public float getScaledWidth() {
        return scaleX * zoom;
    }

    public float getScaledHeight() {
        return scaleY * zoom;
    }

    public float getViewWidth() {
        return viewRect.width();
    }

    public boolean isFilterSet() {
        return hasCropResult;
    }

    public boolean isSmooth() {
        return clipFlag;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    /**
     * Any tool mode from 1 to 6 counts as editing.
     */
    public boolean isEditing() {
        return editMode == 3 || editMode == 2 || editMode == 4
                || editMode == 1 || editMode == 6 || editMode == 5;
    }

    /** Leaves the current tool mode; draw() falls back to the plain bitmap. */
    public void stopEditing() {
        editMode = 0;
        notifyChanged();
    }

    /** The curves panel's histogram follows each image the layer loads. */
    public void setCurvesView(EditorCurvesView view) {
        this.curvesView = view;
        if (view != null && bitmap != null && !bitmap.isRecycled()) {
            view.setBitmap(bitmap);
        }
    }

    public void setActive(boolean active) {
        this.enabled = active;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    /** The mosaic block size: the side, in bitmap pixels, of the square one mosaic pixel covers. */
    public void setStrength(float size) {
        minBitmapSize = size;
    }

    public float getStrength() {
        return minBitmapSize;
    }

    public void resetBalance() {
        balanceX = 1f;
        balanceY = 1f;
    }

    public boolean isAnimating() {
        return animating;
    }

    /** True while a result is being reloaded (loadResult until reloadBitmap). */
    public boolean isBusy() {
        return reloading;
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        activePointer = -1;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent ev) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector d) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector d) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent ev) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Rebuilds imageMatrix from view and bitmap sizes. While reloading it stretches the whole
     * bitmap over the view; otherwise refresh scales the crop region to fill the view and moves
     * its top left to the origin, so view 1000 over a crop 500 to 1500 gives scale 1 and a shift
     * of -500.
     */
    public void updateMatrix(boolean refresh) {
        if (reloading) {
            float sx = viewRect.width() / bitmapRect.width();
            float sy = viewRect.height() / bitmapRect.height();
            Matrix m = new Matrix();
            m.postScale(sx, sy);
            m.mapRect(new RectF(), bitmapRect);
            imageMatrix.set(m);
        } else {
            float sx = viewRect.width() / (refresh ? cropRect : bitmapRect).width();
            float sy = viewRect.height() / (refresh ? cropRect : bitmapRect).height();
            Matrix m = new Matrix();
            m.postScale(sx, sy);
            RectF scaled = new RectF();
            m.mapRect(scaled, bitmapRect);
            // A changed crop transform replaces the plain scale.
            if (transformState != null && transformState.isModified()) {
                m = transformState.computeTransform(bitmapRect, scaled);
            }
            imageMatrix.set(m);
            // The shift is computed from the crop scale even when the transform replaced the
            // matrix.
            if (refresh) {
                m.reset();
                m.postScale(sx, sy);
                m.mapRect(scaled, cropRect);
                imageMatrix.postTranslate(-scaled.left, -scaled.top);
            }
        }
    }

    /**
     * Sets both rects to the same value, so if the next accepted bitmap's size differs from it the
     * layer is treated as uncropped.
     */
    public void resetCropRect() {
        cropped = false;
        cropRect.set(RectConstants.EMPTY);
        bitmapRect.set(RectConstants.EMPTY);
        lastCropRect.set(RectConstants.EMPTY);
    }

    /**
     * Writes the fields parse reads, plus LAYER, focusProgress and isCrop, then the layer stack
     * the editor keeps for the image; imageUri must be set.
     */
    @Override
    public void serialize(JsonWriter w) throws IOException {
        w.beginObject();
        w.name("LAYER");
        w.value(getLayerName());
        w.name("IMAGE");
        w.value(imageUri.toString());
        w.name("maxWidth");
        w.value(maxWidth);
        w.name("maxHeight");
        w.value(maxHeight);
        w.name("singleWidth");
        w.value(singleWidth);
        w.name("singleHeight");
        w.value(singleHeight);
        w.name("focusProgress");
        w.value(focusProgress);
        w.name("isOperateMode");
        w.value(operateMode);
        w.name("isCrop");
        w.value(cropped);

        LayerStack stack = host.getEditorCallback().loadBitmap(imageUri);
        // Layer data is attached only when a request is present.
        if (stack != null && request != null) {
            stack.setLayerData(stack.createLayerData(request, imageUri));
        }

        if (stack != null) {
            stack.serialize(w);
        }
        w.endObject();
    }

    @Override
    public void onCropSelected(CropParameter crop) {
        Matrix m = crop.computeTransform(bitmapRect, viewRect);
        zoom = crop.getImageScale();
        transformState = crop;
        imageMatrix.set(m);
        cropped = true;
    }

    /**
     * Runs the engine's current filter over a copy of the bitmap into effectBitmap, without
     * setting a new filter.
     */
    public void applyFilter(SketchFilterItem params) {
        ensureEngine();
        if (bitmap != null) {
            effectBitmap = bitmap.copy(bitmap.getConfig(), true);
            effectBitmap = filterEngine.apply(params, effectBitmap);
            notifyChanged();
        }
    }

    /**
     * Sets the mode, loads the filter named by params into a reset engine and runs it over a copy
     * of the bitmap.
     */
    public void applyFilterWithMode(SketchFilterItem params, int mode) {
        editMode = mode;
        ensureEngine();
        if (filterEngine != null && bitmap != null && params != null && !bitmap.isRecycled()) {
            filterEngine.reset();
            filterEngine.setFilter(new ImageProcess(params.getFilterId(), context));
            effectBitmap = bitmap.copy(bitmap.getConfig(), true);
            effectBitmap = filterEngine.apply(params, effectBitmap);
            notifyChanged();
        }
    }

    public void setPendingSuppress(boolean suppressed) {
        updateSuppressed(suppressed);
    }

    // 0: end touch and redraw, 1: push bounds to the view, 2: re-apply the stored crop
    private static class WeakHandler extends Handler {
        /**
         * The weak reference lets the layer be collected while messages wait; they then do
         * nothing.
         */
        private final WeakReference<SingleImageLayer> ref;

        public WeakHandler(SingleImageLayer layer) {
            // Bound to the main looper so every message runs on the UI thread.
            super(Looper.getMainLooper());
            ref = new WeakReference<SingleImageLayer>(layer);
        }

        @Override
        public void handleMessage(Message msg) {
            SingleImageLayer layer = ref.get();
            if (layer == null) return;
            switch (msg.what) {
                case 0:
                    layer.touchEnded = true;
                    layer.notifyChanged();
                    break;
                // accept sends this message after a size or source change.
                case 1:
                    layer.syncBounds();
                    break;
                // Maps the stored crop, given in view units, back into cropRect.
                case 2:
                    if (layer.transformState != null) {
                        layer.updateCropBounds(layer.viewRect, layer.transformState.getCrop());
                    }
                    break;
            }
        }
    }
}
