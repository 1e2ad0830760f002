/*
 * Holds the affine transform of one movable, scalable and rotatable layer drawn by an OverlayLayer
 * host. It turns touch gestures into matrix updates and draws the layer's frame, corner handles
 * and alignment guides. Gesture callbacks and layout calls change transformMatrix, and
 * updateTransform then recomputes displayRect, the four mapped corners, the handle squares and the
 * touch region from it. Drawing and hit tests read those cached values, so updateTransform, or
 * invalidateView (which also notifies the host), has to follow a matrix change. layoutBounds or
 * layoutWithMatrix must run first: they set the view and crop rectangles and call
 * initializeTransform2, and most operations return early until that has succeeded. Subclasses
 * supply the content drawing and the maximum size, and serialize and deserialize carry the
 * transform through a "Params" JSON object.
 */
package app.cutout.sticker;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.OvershootInterpolator;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import app.item.ItemInfo;
import app.layer.OverlayLayer;
import app.resources.ColorRes;
import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.ImageResIds;
import common.math.GeometryUtils;
import common.util.Element;
import common.util.ParseContext;
import geometry.RectConstants;

public abstract class TransformView implements StickerCallback<Element>, //
        GestureDetector.OnGestureListener {
    /**
     * Placement given as a percent position and a rotation. initializeTransform2 applies it once,
     * only when the matrix was not restored, and then clears it.
     */
    private ItemInfo pendingTransform;
    private float lastScale;
    private float touchAngle;
    private float scaleRatio;
    /**
     * Last touch point in view pixels. onDown sets it and each drag step updates it, but it stays
     * at the down point while the rotate handle is dragged, so rotation and scale are measured
     * from the press.
     */
    private int lastTouchX, lastTouchY;
    private Matrix externalMatrix;
    private int themeColor;
    /**
     * Deferred centre point, used together with the view size it was measured against;
     * layoutBounds rescales it to the new view when pendingResize is set.
     */
    private float pendingX;
    private float pendingRefWidth, pendingRefHeight;
    private float pendingY;
    private ValueAnimator bounceAnimator;
    /**
     * Container rectangle from the latest layout call. Centring, the scroll limits, the drag
     * guides and scaleBy's size ratio are all measured against it.
     */
    public RectF viewBounds = new RectF(RectConstants.EMPTY);
    public int layerId;
    /**
     * Set by the first layout call. initializeTransform2 leaves the matrix alone until then.
     */
    private boolean boundsInitialized;
    /**
     * Crop rectangles, set by layoutBounds when the matrix was not restored and by deserialize
     * otherwise. The size of croppedBounds relative to viewBounds gives the factor that maps
     * cropBaseBounds into view coordinates.
     */
    private RectF cropBaseBounds = new RectF(RectConstants.EMPTY);
    private RectF croppedBounds = new RectF(RectConstants.EMPTY);
    /**
     * cropBaseBounds as mapped into view coordinates by the previous initializeTransform2 pass. It
     * is empty before the first pass; if a later pass maps it differently, the matrix is rescaled
     * to match.
     */
    private RectF originMapBounds = new RectF(RectConstants.EMPTY);
    private RectF initialOriginBounds = new RectF(RectConstants.EMPTY);
    /**
     * Running totals of the translations posted to the matrix. They are serialized, and
     * pendingTranslate replays them onto the matrix.
     */
    protected float translateX = 0f;
    protected float translateY = 0f;
    protected float degree = 0f;
    /**
     * Accumulated scale: each applyScale adds the difference between its factor and the previous
     * one.
     */
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    /**
     * Factor passed to the previous applyScale. finishTouch resets it to 1, so the next gesture's
     * deltas start from 1.
     */
    private float scaleBaseX = 1f;
    private float scaleBaseY = 1f;
    /**
     * scaleBy refuses to scale once its estimated display-to-view width ratio drops to this value
     * or below.
     */
    private final float scaleThreshold = .15f;
    protected boolean needsCentering;
    /**
     * The matrix that will hold the transformations applied to the image
     */
    protected Matrix transformMatrix = new Matrix();
    /**
     * Copy of transformMatrix taken in onDown. applyScale with alter true restarts from it, so
     * scaling within a gesture is measured from the press instead of compounding.
     */
    private final Matrix startMatrix = new Matrix();
    /**
     * One-shot request, consumed in updateTransform with compareAndSet, to re-anchor the matrix
     * according to getAlignment after the content bounds change.
     */
    protected final AtomicBoolean needsAlignment = new AtomicBoolean();

    /**
     * These rect define the position and size of the transformed image in the
     * container's view coordinates
     */
    private final RectF displayRect = new RectF();

    /**
     * Mapped corners of the drawable image bounds
     */
    private final float[] mappedCorners = new float[8];

    /**
     * The corners of the original drawable
     */
    protected final float[] originalCorners = new float[8];
    /**
     * Set once initializeTransform2 has had bounds after a layout call. Nearly every transform,
     * draw and hit-test method returns early until then.
     */
    private boolean initialized;

    /**
     * Whether the matrix was restored from serialized data
     */
    private boolean matrixRestored;
    private boolean pendingFlag;

    /**
     * Layer state
     */
    private int state = 8;
    /**
     * Press flags set in onDown from the handle square the down point hit. They are cleared on up
     * or cancel, and the delete flag also on a long press or a scroll.
     */
    public boolean rotateHandlePressed;
    private boolean removeHandlePressed;
    /**
     * Set when the flip or edit handle is hit; consumeActionHandle reads it and clears it.
     */
    private boolean actionHandlePressed;
    private boolean pendingCenter;
    /**
     * True between onScaleBegin and onScaleEnd. While it is set, onTouchEvent reports the event as
     * consumed.
     */
    private boolean scaleGestureActive;
    private boolean controlsVisible = true;
    private boolean collageMode = true;
    private boolean hidden;
    private float rotationSlope;
    /**
     * Set while the rotate handle is dragged. drawGuides then draws a centre cross, but only when
     * the angle is within 5 degrees of level.
     */
    private boolean showAngleGuide;
    private boolean scrolling;
    private final int touchSlop = 5;
    /**
     * Distance in pixels between the item centre and the view centre below which a drag counts as
     * aligned and can snap onto the axis.
     */
    private final int smallTouchSlop = 3;
    private boolean alignedX;
    private boolean alignedY;
    private final float defaultMinScale = .5f;
    private final float defaultMaxScale = 3f;
    /**
     * Result of the latest onScroll edge test; a refused step does not move the item.
     */
    private boolean scrollAllowed;
    private boolean pendingTranslate;
    private boolean cornerHandlesHidden;
    private boolean frameHidden;
    /**
     * Set while animateBounce or animateScale runs. It blocks pinch scaling and a second bounce.
     */
    private boolean scaleAnimating;
    private boolean pendingResize;
    /**
     * Flip value. This class stores and serializes it but does not apply it to the matrix.
     */
    public int flip;
    private boolean deleteHandleVisible = true;
    private boolean flipHandleVisible = true;
    private boolean resizeHandleVisible = true;

    private int actionType = -1;
    protected final OverlayLayer host;
    private Paint framePaint;
    protected Resources resources;
    public int handleSize;
    private Rect deleteHandleRect, rotateHandleRect, flipHandleRect, editHandleRect;
    private Drawable flipIcon, deleteIcon, rotateIcon, dragIcon, editIcon;
    /**
     * Fraction of its own size that an item may pass beyond the view edges while being dragged;
     * see onScroll.
     */
    private float scrollMargin = .7f;
    /**
     * displayRect width when a scale animation started. The end listener compares against it to
     * remove any remaining enlargement.
     */
    private float animationStartWidth = 1f;
    private boolean showOutline = true;
    private int borderStrokeWidth=2;
    private boolean showBorder=false;
    private int borderColor = Color.WHITE;
    private boolean handlesVisible = true;
    private boolean showFrame = true;
    private boolean boundsCheckEnabled = true;

    private long timestamp;
    /**
     * Hit area: the rotated outline clipped to displayRect, rebuilt on each updateTransform.
     */
    private Region touchRegion;
    private Region clipRegion;
    private Path outlinePath;
    private PathEffect dashEffect;
    private Paint guidePaint;

    /**
     * Loads the theme colour, the handle size, the icons and the border width from the host's
     * resources. The handle squares start at the origin, and updateTransform moves them onto the
     * corners.
     */
    public TransformView(OverlayLayer host) {
        this.host = host;
        this.framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.resources = host.getContext().getResources();
        this.themeColor = this.resources.getColor(ColorRes.themeColor);
        this.framePaint.setColor(this.themeColor);
        this.handleSize = this.resources.getDimensionPixelSize(DimenRes.handleSize);

        deleteHandleRect = new Rect(0, 0, this.handleSize, this.handleSize);
        rotateHandleRect = new Rect(0, 0, this.handleSize, this.handleSize);
        flipHandleRect = new Rect(0, 0, this.handleSize, this.handleSize);
        editHandleRect = new Rect(0, 0, this.handleSize, this.handleSize);

        deleteIcon = resources.getDrawable(DrawableIds.deleteIcon);
        rotateIcon = resources.getDrawable(DrawableIds.rotateIcon);
        dragIcon = resources.getDrawable(DrawableIds.dragIcon);
        flipIcon = resources.getDrawable(DrawableIds.flipIcon);
        editIcon = resources.getDrawable(DrawableIds.editIcon);
        this.borderStrokeWidth = resources.getDimensionPixelSize(DimenRes.borderStrokeWidth);

        this.touchRegion = new Region();
        this.clipRegion = new Region();
        this.outlinePath = new Path();
        // Dash pattern of 5 pixels on and 5 pixels off, used for the unaligned guide lines.
        this.dashEffect = new DashPathEffect(new float[]{5f, 5f}, 5f);
        this.guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.guidePaint.setColor(Color.WHITE);
        this.guidePaint.setStrokeWidth(3f);
        this.guidePaint.setStrokeJoin(Paint.Join.ROUND);
        this.guidePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Rebuilds the local corner list from getBounds() as x/y pairs in the order top-left,
     * top-right, bottom-left, bottom-right, then maps it through the current matrix. It does
     * nothing when there are no bounds.
     */
    private void updateMappedCorners() {
        final RectF localBounds = this.getBounds();
        if (localBounds != null) {
            this.originalCorners[0] = localBounds.left;
            this.originalCorners[1] = localBounds.top;
            // 右上角
            this.originalCorners[2] = localBounds.right;
            this.originalCorners[3] = localBounds.top;
            // 左下角
            this.originalCorners[4] = localBounds.left;
            this.originalCorners[5] = localBounds.bottom;
            // 右下角
            this.originalCorners[6] = localBounds.right;
            this.originalCorners[7] = localBounds.bottom;
            this.transformMatrix.mapPoints(mappedCorners, originalCorners);
        }
    }

    /**
     * Strokes the quadrilateral through the mapped corners as top-left, top-right, bottom-right,
     * bottom-left, so the frame follows rotation. Nothing is drawn when showOutline is off.
     */
    private void drawFrame(Canvas canvas, int color, float[] corners) {
        if (this.showOutline) {
            this.framePaint.setStyle(Paint.Style.STROKE);
            this.framePaint.setStrokeJoin(Paint.Join.ROUND);
            this.framePaint.setStrokeCap(Paint.Cap.ROUND);
            this.framePaint.setStrokeWidth(this.borderStrokeWidth);
            this.framePaint.setColor(color);

            canvas.drawLine(corners[0], corners[1], corners[2], corners[3], this.framePaint);
            canvas.drawLine(corners[2], corners[3], corners[6], corners[7], this.framePaint);
            canvas.drawLine(corners[6], corners[7], corners[4], corners[5], this.framePaint);
            canvas.drawLine(corners[4], corners[5], corners[0], corners[1], this.framePaint);
        }

    }

    private void drawGuides(Canvas canvas) {
        // 图层中心点坐标为十字参考线
        if (Math.abs(this.degree) <= 5f && this.showAngleGuide) {
            this.guidePaint.setColor(Color.WHITE);
            this.guidePaint.setPathEffect(this.dashEffect);
            // Each arm of the centre cross is a third of the smaller display side: a 300 by 600
            // rect gives 100-pixel arms in each direction.
            float length = Math.min(this.displayRect.width(), this.displayRect.height()) / 3f;
            canvas.drawLine(displayRect.centerX() - length, displayRect.centerY(),
                    displayRect.centerX() + length, displayRect.centerY(), this.guidePaint);
            canvas.drawLine(displayRect.centerX(), displayRect.centerY() - length,
                    displayRect.centerX(), displayRect.centerY() + length, this.guidePaint);
        }

        // While dragging, a horizontal and a vertical line are drawn through the view's middle.
        // Each is solid theme colour when the item centre is within smallTouchSlop of that axis,
        // and dashed white otherwise.
        if (this.scrolling && this.viewBounds != null) {
            // 水平参考线
            if (this.alignedY) {
                this.guidePaint.setPathEffect(null);
                this.guidePaint.setColor(this.themeColor);
            } else {
                this.guidePaint.setPathEffect(this.dashEffect);
                this.guidePaint.setColor(Color.WHITE);
            }
            // Alpha is set after the colour because setColor replaces the alpha as well.
            this.guidePaint.setAlpha(125);

            canvas.drawLine(this.viewBounds.left, this.viewBounds.bottom / 2f,
                    this.viewBounds.right, this.viewBounds.bottom / 2f, this.guidePaint);
            // 垂直参考线
            if (this.alignedX) {
                this.guidePaint.setPathEffect(null);
                this.guidePaint.setColor(this.themeColor);
            } else {
                this.guidePaint.setPathEffect(this.dashEffect);
                this.guidePaint.setColor(Color.WHITE);
            }
            this.guidePaint.setAlpha(125);

            canvas.drawLine(this.viewBounds.right / 2f, this.viewBounds.top,
                    this.viewBounds.right / 2f, this.viewBounds.bottom, this.guidePaint);
        }
    }

    /**
     * Integer key frames are tenths: animateBounce(10, 12) animates 1.0 up to 1.2 and back. Each
     * frame goes to scaleBy, which scales from the startMatrix saved at the last onDown. The call
     * is ignored while another scale animation runs.
     */
    public void animateBounce(int startValue, int endValue) {
        if (scaleAnimating) {
            return;
        }
        this.bounceAnimator = ValueAnimator.ofInt(startValue, endValue, startValue);
        this.bounceAnimator.setDuration(300);
        this.bounceAnimator.setInterpolator(new OvershootInterpolator());
        this.bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float scale = (float) ((int) animator.getAnimatedValue()) / 10f;
                TransformView.this.scaleBy(scale, scale);
                TransformView.this.invalidateView();
            }

        });
        this.bounceAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                scaleAnimating = true;
                animationStartWidth = displayRect.width();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If the item ends wider than when the animation began, for example 120 against
                // 100, it is scaled by 1/1.2 from startMatrix to undo the overshoot.
                float widthRatio = displayRect.width() / animationStartWidth;
                if (widthRatio > 1f) {
                    applyScale(1f / widthRatio, 1f / widthRatio, true);
                    invalidateView();
                }
                scaleAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                scaleAnimating = false;
            }

        });
        this.bounceAnimator.start();
    }

    @Override
    public void onStateChanged(int newState) {
        // The view is redrawn only when the state really changes.
        if (this.state != newState) {
            this.state = newState;
            invalidateView();
        }
    }

    /**
     * The degree of rotate from this layer
     *
     * @return Returns the rotate degree
     */
    public float getDegree() {
        // A NaN angle is reset in the field itself, not only in the returned value.
        if (Float.isNaN(degree)) {
            degree = 0f;
        }
        return degree;
    }

    /**
     * Compute the rotate angle of this view
     *
     * @return The angle in degree
     */
    public float computeAngle() {
        // Starts from the top-edge angle and then uses whether the bottom-right corner lies to the
        // right of and below the top-left corner to tell the quadrants apart. For example, a
        // negative angle with bottom-right to the left and below gives -angle, while with
        // bottom-right above top-left it gives -angle - 180.
        float angle = this.calculateAngle(mappedCorners[0], mappedCorners[1], mappedCorners[2],
                mappedCorners[3]);
        if (Float.isNaN(angle)) {
            angle = 0f;
        }
        boolean flagA = mappedCorners[2 * 3] > mappedCorners[0 * 2];
        boolean flagB = mappedCorners[2 * 3 + 1] > mappedCorners[0 * 2 + 1];
        if (angle < 0f) {
            if (!flagA && flagB)
                return -angle;
            if (flagA && !flagB || (!flagA && !flagB))
                return -angle - 180f;
        } else {
            if (flagA && flagB)
                return -angle;
            if (!flagA && !flagB || (!flagA && flagB))
                return -angle - 180f;
        }
        return -angle;
    }

    @Override
    public void drawCanvas(Canvas canvas) {
        // Controls appear only while both this layer and its host are in state 8 and the layer is
        // not hidden.
        if (getState() != 8 || host.getState() != 8 || hidden) {
            return;
        }

        if (this.showFrame) {
            this.drawFrame(canvas, this.themeColor, this.mappedCorners);
        }
        // Icons draw at the bounds set by updateTransform. The rotate icon needs controlsVisible
        // and showOutline. The delete icon needs frameHidden off, and the other two corner icons
        // also need cornerHandlesHidden off; each icon also checks its own visibility flag.
        if (this.handlesVisible) {
            if (!this.frameHidden) {
                if (!this.cornerHandlesHidden) {
                    if (this.resizeHandleVisible) {
                        this.flipIcon.draw(canvas);
                    }
                    if (this.flipHandleVisible) {
                        this.editIcon.draw(canvas);
                    }
                }
                if (this.deleteHandleVisible) {
                    this.deleteIcon.draw(canvas);
                }
            }

            if (this.controlsVisible && this.showOutline) {
                this.rotateIcon.draw(canvas);
            }

        }
        // Guides are drawn even when the handles are turned off.
        this.drawGuides(canvas);
    }

    /**
     * Consume last detected action event for the caller
     *
     * @return Returns whether an action handle was pressed
     */
    public boolean consumeActionHandle() {
        // Read-and-clear, so each flip or edit press is reported once.
        boolean hit = this.actionHandlePressed;
        if (this.actionHandlePressed) {
            this.actionHandlePressed = false;
        }
        return hit;
    }

    /**
     * Check whether a screen point is included in the layer
     *
     * @param x The horizontal location
     * @param y The vertical position
     * @return Returns if the point is included
     */
    public boolean containsPoint(float x, float y) {
        // Coordinates are truncated to int. The rotated body counts only after initialization. In
        // state 8 the four handle squares also count, even when they stick out past the body.
        boolean hit = this.initialized && this.touchRegion.contains((int) x, (int) y);
        if (this.state == 8 && !hit) {
            hit = this.rotateHandleRect.contains((int) x, (int) y) //
                    || this.deleteHandleRect.contains((int) x, (int) y) //
                    || this.flipHandleRect.contains((int) x, (int) y) || this.editHandleRect.contains((int) x, (int) y);
        }
        return hit;
    }

    /**
     * Clears pendingCenter, so layoutBounds runs only one of the two deferred placements.
     */
    public void setPendingResize(boolean b, float x, float y, float width, float height) {
        this.pendingResize = b;
        this.pendingX = x;
        this.pendingY = y;
        this.pendingCenter = false;
        this.pendingRefWidth = width;
        this.pendingRefHeight = height;
    }

    /**
     * Only sets the bookkeeping totals; the matrix is not moved.
     */
    public void setTranslation(float x, float y) {
        this.translateX = x;
        this.translateY = y;
    }

    public void applyScale(float scaleX, float scaleY) {
        applyScale(scaleX, scaleY, false);
    }

    /**
     * Adds the change from the previous factor to scaleX/scaleY, even before initialization. With
     * alter true the matrix first returns to startMatrix, so the factor is relative to the gesture
     * start; with false it multiplies the current matrix.
     */
    public void applyScale(float scaleX, float scaleY, boolean alter) {
        if (this.startMatrix == null) {
            return;
        }
        float deltaX = scaleX - this.scaleBaseX;
        float deltaY = scaleY - this.scaleBaseY;
        this.scaleX += deltaX;
        this.scaleY += deltaY;
        if (this.transformMatrix == null) {
            this.transformMatrix = new Matrix();
        }
        if (this.initialized && this.transformMatrix != null) {
            if (alter) {
                this.transformMatrix.set(this.startMatrix);
            }
            RectF bounds = getBounds();
            // displayRect is refreshed after the optional reset so the scale pivots on the centre
            // of the restored matrix, and the item grows in place.
            this.transformMatrix.mapRect(this.displayRect, bounds);
            this.transformMatrix.postScale(scaleX, scaleY, this.displayRect.centerX(),
                    this.displayRect.centerY());
            // 变换矩阵改变后，重新计算图片中心点在显示屏幕中的坐标
            this.transformMatrix.mapRect(this.displayRect, bounds);
        }
        // Lets the next call compute its delta: factors 1.2 and then 1.5 add 0.2 and then 0.3 to
        // scaleX.
        this.scaleBaseX = scaleX;
        this.scaleBaseY = scaleY;
    }

    /**
     * Measures the rotated item's real edge lengths from the mapped corners (the top edge, and the
     * right edge from top-right to bottom-right). It centres an unrotated rect of that size on
     * displayRect, then scales it about the origin by croppedBounds over cropBaseBounds. For
     * example, 200 by 100 edges centred at (300,300) with a ratio of 0.5 give (100,125,200,175).
     * An empty cropBaseBounds makes the ratios infinite or NaN.
     */
    public RectF computeBoundingRect() {
        float scaleX = this.croppedBounds.width() / cropBaseBounds.width();
        float scaleY = this.croppedBounds.height() / cropBaseBounds.height();
        float widthTop = (float) (Math.sqrt((mappedCorners[2] - mappedCorners[0])
                * (mappedCorners[2] - mappedCorners[0])
                + (mappedCorners[3] - mappedCorners[1]) * (mappedCorners[3] - mappedCorners[1])));
        float heightLeft = (float) Math.sqrt(
                (mappedCorners[6] - mappedCorners[2]) * (mappedCorners[6] - mappedCorners[2])
                        + (mappedCorners[7] - mappedCorners[3])
                        * (mappedCorners[7] - mappedCorners[3]));
        RectF rotateRect = new RectF(0, 0, widthTop, heightLeft);
        rotateRect.offset(this.displayRect.centerX() - rotateRect.centerX(),
                this.displayRect.centerY() - rotateRect.centerY());
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(scaleX, scaleY);
        RectF scaledRect = new RectF();
        scaleMatrix.mapRect(scaledRect, rotateRect);
        return scaledRect;
    }

    /**
     * Calculate the angle of the line from point A to point B against the
     * horizontal (in degree, modulo 90)
     */
    public float calculateAngle(float xA, float yA, float xB, float yB) {
        // The numerator is yA - yA, so this slope is 0 whenever xA is non-zero and NaN (0/0) when
        // xA is 0. The result therefore reduces to atan(-slopeB) in degrees: A(100,100) and
        // B(200,200) give slopeB 1 and an angle of -45.
        double slopeA = (double) (yA - yA) / (2f * xA - xA);
        double slopeB = (double) (yB - yA) / (xB - xA);
        double product = slopeA * slopeB + 1d;
        // A NaN product returns 0. That covers xA of 0 and a vertical line, where 0 times infinity
        // is NaN.
        if (product != 0d && !Float.isNaN((float) product)) {
            return (float) (Math.atan((slopeA - slopeB) / product) / Math.PI * 180d) % 90f;
        }
        return 0f;
    }

    /**
     * Translate this view
     *
     * @param deltaX The horizontal motion
     * @param deltaY The vertical motion
     */
    public void translateBy(float deltaX, float deltaY) {
        // Unlike moveBy it does not call updateTransform, so the corners, handles and touch region
        // stay as they were until the next update.
        if (!this.initialized || this.state != 8) {
            return;
        }
        this.transformMatrix.postTranslate(deltaX, deltaY);
        this.transformMatrix.mapRect(this.displayRect, getBounds());
        this.translateX += deltaX;
        this.translateY += deltaY;
    }

    public void setPendingCenter(boolean b) {
        this.pendingCenter = b;
        this.pendingResize = false;
    }

    /**
     * Posts a translation in view pixels, refreshes displayRect and the cached geometry, and adds
     * the delta to translateX/Y. It does nothing before initialization, outside state 8, or
     * without bounds.
     */
    public void moveBy(float deltaX, float deltaY) {
        if (!this.initialized || this.state != 8 || this.transformMatrix == null
                || getBounds() == null) {
            return;
        }
        this.transformMatrix.postTranslate(deltaX, deltaY);
        this.transformMatrix.mapRect(this.displayRect, getBounds());
        this.translateX += deltaX;
        this.translateY += deltaY;
        this.updateTransform();
    }

    /**
     * Moves displayRect's centre onto viewBounds' centre. For example, a view centre of (500,400)
     * and an item centre of (300,350) give a move of (200,50).
     */
    public void centerInContainer() {
        float offsetX = this.viewBounds.centerX() - displayRect.centerX();
        float offsetY = this.viewBounds.centerY() - displayRect.centerY();
        if (!this.initialized || this.transformMatrix == null || getBounds() == null) {
            return;
        }
        this.transformMatrix.postTranslate(offsetX, offsetY);
        this.transformMatrix.mapRect(this.displayRect, getBounds());
        this.translateX += offsetX;
        this.translateY += offsetY;
        this.updateTransform();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.initialized) {
            return;
        }
        int saveCount = canvas.getSaveCount();
        this.drawBackground(canvas);
        canvas.setMatrix(transformMatrix);
        this.drawContent(canvas);
        canvas.setMatrix(null);
        canvas.restoreToCount(saveCount);

        if (this.showBorder) {
            // With a restored matrix the corners are remapped here so the border matches the
            // current matrix.
            if (this.matrixRestored) {
                this.updateMappedCorners();
            }
            this.drawFrame(canvas, this.borderColor, mappedCorners);
        }

    }

    protected abstract void drawBackground(Canvas canvas);

    protected abstract void drawContent(Canvas canvas);

    /**
     * Brings all derived geometry in line with transformMatrix. It optionally re-anchors first,
     * then updates displayRect, the corners, the handle squares and icons, the outline path and
     * the touch region, and finally the degree.
     */
    protected void updateTransform() {
        if (initialized && transformMatrix != null) {
            if (needsAlignment.compareAndSet(true, false)) {
                RectF bounds = getBounds();
                if (bounds != null) {
                    originalCorners[0] = bounds.left;
                    originalCorners[1] = bounds.top;
                    originalCorners[2] = bounds.right;
                    originalCorners[3] = bounds.top;
                    originalCorners[4] = bounds.left;
                    originalCorners[5] = bounds.bottom;
                    originalCorners[6] = bounds.right;
                    originalCorners[7] = bounds.bottom;
                }
                Paint.Align alignment = getAlignment();
                // CENTER keeps the previous centre. displayRect still holds the old mapping, so if
                // the new bounds map to a centre x of 340 while displayRect's was 300, the matrix
                // moves by -40.
                if (alignment == Paint.Align.CENTER) {
                    RectF mappedBounds = new RectF();
                    //获取变化中的mappedBounds，将其与最终的displayRect相减，实现要偏移的位置
                    transformMatrix.mapRect(mappedBounds, bounds);
                    float dx = this.displayRect.centerX() - mappedBounds.centerX();
                    float dy = this.displayRect.centerY() - mappedBounds.centerY();
                    transformMatrix.postTranslate(dx, dy);
                    translateX += dx;
                    translateY += dy;
                } else if (alignment == Paint.Align.LEFT) {
                    transformMatrix.mapRect(displayRect, bounds);
                } else if (alignment == Paint.Align.RIGHT) {
                    RectF mappedBounds = new RectF();
                    transformMatrix.mapRect(mappedBounds, bounds);
                    float dx = this.displayRect.right - mappedBounds.right;
                    transformMatrix.postTranslate(dx, 0f);
                    translateX += dx;
                }
            }
            if (getBounds() != null) {
                transformMatrix.mapRect(this.displayRect, getBounds());
            }
            // Each handle is centred on a corner: delete on top-left, rotate on bottom-right, flip
            // on top-right, edit on bottom-left.
            transformMatrix.mapPoints(mappedCorners, originalCorners);
            int centerX = (int) mappedCorners[0];
            int centerY = (int) mappedCorners[1];
            this.deleteHandleRect.offset(centerX - this.deleteHandleRect.centerX(),
                    centerY - this.deleteHandleRect.centerY());
            this.deleteIcon.setBounds(this.deleteHandleRect.left, this.deleteHandleRect.top,
                    this.deleteHandleRect.right, this.deleteHandleRect.bottom);

            centerX = (int) mappedCorners[6];
            centerY = (int) mappedCorners[7];
            this.rotateHandleRect.offset(centerX - this.rotateHandleRect.centerX(),
                    centerY - this.rotateHandleRect.centerY());
            this.rotateIcon.setBounds(this.rotateHandleRect.left, this.rotateHandleRect.top,
                    this.rotateHandleRect.right, this.rotateHandleRect.bottom);

            centerX = (int) mappedCorners[2];
            centerY = (int) mappedCorners[2 + 1];
            this.flipHandleRect.offset(centerX - this.flipHandleRect.centerX(),
                    centerY - this.flipHandleRect.centerY());
            this.flipIcon.setBounds(this.flipHandleRect);

            centerX = (int) mappedCorners[4];
            centerY = (int) mappedCorners[5];
            this.editHandleRect.offset(centerX - this.editHandleRect.centerX(),
                    centerY - this.editHandleRect.centerY());
            this.editIcon.setBounds(this.editHandleRect);

            // Region.setPath needs a clip region; the axis-aligned display rectangle, truncated to
            // ints, encloses the rotated outline.
            this.clipRegion.set((int) this.displayRect.left, (int) this.displayRect.top,
                    (int) this.displayRect.right, (int) this.displayRect.bottom);
            this.outlinePath.reset();
            this.outlinePath.moveTo(mappedCorners[0], mappedCorners[1]);
            this.outlinePath.lineTo(mappedCorners[2], mappedCorners[2 + 1]);
            this.outlinePath.lineTo(mappedCorners[6], mappedCorners[7]);
            this.outlinePath.lineTo(mappedCorners[4], mappedCorners[5]);

            this.outlinePath.lineTo(mappedCorners[0], mappedCorners[1]);
            this.outlinePath.close();
            // Touch area follows the rotated outline
            this.touchRegion.setPath(this.outlinePath, this.clipRegion);
        }
        // The degree is recomputed from the top edge on every call, even before initialization.
        updateDegree();
    }

    private void updateDegree() {
        this.degree = this.calculateAngle(mappedCorners[0], mappedCorners[1], mappedCorners[2],
                mappedCorners[3]);
    }

    /**
     * Returns whether the transform is ready; a restored, already initialized matrix is left as it
     * is. Otherwise, once a layout call has set boundsInitialized, it fits the content, maps the
     * crop into the view, applies any pending placement, centring or translation, and marks the
     * layer initialized.
     */
    protected final boolean initializeTransform2() {
        if (this.matrixRestored && this.initialized) {
            return true;
        }
        final int targetSize = getMaxSize();
        final RectF localBounds = getBounds();
        //第一次boundsInitialized初始化为false，因此没有计算localBounds，initialized初始化为false
        if (localBounds != null && this.boundsInitialized) {
            //重置所有值
            this.originalCorners[0] = localBounds.left;
            this.originalCorners[1] = localBounds.top;
            this.originalCorners[2] = localBounds.right;
            this.originalCorners[3] = localBounds.top;
            this.originalCorners[4] = localBounds.left;
            this.originalCorners[5] = localBounds.bottom;
            this.originalCorners[6] = localBounds.right;
            this.originalCorners[7] = localBounds.bottom;
            // Limit to layer's max dimension
            if (targetSize != -1 && !this.matrixRestored) {
                final float width = localBounds.width();
                final float height = localBounds.height();
                float pivotX = localBounds.centerX();
                float pivotY = localBounds.centerY();
                float scale = width > height ? (float) targetSize / (float) width : //
                        (float) targetSize / (float) height;
                this.transformMatrix.postScale(scale, scale, pivotX, pivotY);
            }
            //得到displayRect
            this.transformMatrix.mapRect(displayRect, localBounds);
            this.initialized = true;
        }
        if (this.initialized) {
            // A matrix that defines the mapping of croppedBounds from
            // cropBaseBounds
            //将croppedBounds，放置到viewBounds的位置
            Matrix scaleMatrix = new Matrix();
            // Example: croppedBounds of 100 by 100 in a 500 by 500 view gives a factor of 5.
            // cropBaseBounds is scaled by 5 and shifted so the cropped area's top-left corner
            // lands at the origin.
            scaleMatrix.postScale(viewBounds.width() / croppedBounds.width(),
                    viewBounds.height() / croppedBounds.height());
            RectF mappedBounds = new RectF();
            scaleMatrix.mapRect(mappedBounds, croppedBounds);
            //将mappedBounds平移到以viewBounds左上为0点的位置
            scaleMatrix.postTranslate(-mappedBounds.left, -mappedBounds.top);
            scaleMatrix.mapRect(mappedBounds, cropBaseBounds);
            //初始时originMapBounds是空的,
            // Need to align the crop asset with respect to originMapBounds
            if (!RectConstants.EMPTY.equals(this.originMapBounds)
                    && !mappedBounds.equals(this.originMapBounds)) {
                // When the mapped crop base differs from the previous pass, for example after a
                // resize, the matrix is rescaled uniformly by the ratio of the new height to the
                // old: 800 against 400 doubles it.
                scaleMatrix.reset();
                float scaleY = (float) mappedBounds.height() / originMapBounds.height();
                float scale = scaleY;
                // In collage mode the result is scaled about the old centre and then moved to the
                // view centre. Otherwise it is scaled about the origin and placed at the new
                // mapped top-left.
                if (this.collageMode) {
                    scaleMatrix.setScale(scale, scale, this.originMapBounds.centerX(), //
                            this.originMapBounds.centerY());
                    //originMapBounds在viewBounds中间，需要把它从左上角开始的位置，挪过来viewBounds中间
                    scaleMatrix.postTranslate(this.viewBounds.centerX() - originMapBounds.centerX(), //
                            this.viewBounds.centerY() - originMapBounds.centerY());
                } else {
                    scaleMatrix.postScale(scale, scale);
                    scaleMatrix.postTranslate(mappedBounds.left, mappedBounds.top);
                }
                // Rescale
                //originMapBounds在viewBounds中间，需要把它从左上角开始的位置，挪过来viewBounds中间
                transformMatrix.postTranslate(-originMapBounds.left, -originMapBounds.top);
                // Apply the scale matrix
                transformMatrix.postConcat(scaleMatrix);
            }
            originMapBounds.set(mappedBounds);

            if (pendingTransform != null //
                    && !matrixRestored && displayRect != null) {
                // The percent position becomes a view point, less half the content size and its
                // local left/top: percentX 50 in a 1000-wide view with 200-wide content at left 0
                // gives tx 400. The rotation is applied about displayRect's centre before the
                // shift, and translateX/Y are overwritten, not added to.
                float tx = pendingTransform.getPercentX() * viewBounds.width() / 100f;
                tx -= localBounds.width() / 2f;
                tx -= localBounds.left;
                float ty = pendingTransform.getPercentY() * viewBounds.height() / 100f;
                ty -= localBounds.height() / 2f;
                ty -= localBounds.top;
                transformMatrix.postRotate(pendingTransform.getRotation(), //
                        displayRect.centerX(), displayRect.centerY());
                transformMatrix.postTranslate(tx, ty);
                translateX = tx;
                translateY = ty;
                pendingTransform = null;
            }
            //将图片放置到viewBounds的中间
            if (this.needsCentering) {
                // centerAt throws unless needsCentering is still true, so the flag is cleared only
                // after the call.
                this.centerAt(viewBounds.width() / 2f, viewBounds.height() / 2f);
                this.needsCentering = false;
            }
            if (this.pendingTranslate) {
                // Replays the stored translation totals onto the matrix, once.
                this.moveBy(this.translateX, this.translateY);
                this.pendingTranslate = false;
            }
        }
        return this.initialized;
    }

    /**
     * Recomputes the cached geometry before asking the host to redraw, so drawing sees current
     * corners and handles.
     */
    public synchronized void invalidateView() {
        this.updateTransform();
        host.notifyChanged();
    }

    /**
     * Move the image so that it is in the center of the given window.
     *
     * @param x The center x coordinate
     * @param y The center y coordinate
     */
    public void centerAt(float x, float y) {
        // Throws IllegalStateException unless initialized and needsCentering are both true. It
        // clears the flag, so it works once per request.
        if (!this.initialized || !this.needsCentering) {
            throw new IllegalStateException("Please calls initializeTransform()");
        }
        this.needsCentering = false;
        this.moveBy(x - displayRect.centerX(), //
                y - displayRect.centerY());
    }

    public void setCenterTo(float x, float y) {
        // The deltas are taken before the guard. Before initialization or without bounds, nothing
        // moves.
        float deltaX = x - displayRect.centerX();
        float deltaY = y - displayRect.centerY();
        if (!this.initialized || this.transformMatrix == null || this.getBounds() == null) {
            return;
        }
        this.transformMatrix.postTranslate(deltaX, deltaY);
        this.transformMatrix.mapRect(this.displayRect, getBounds());
        this.translateX += deltaX;
        this.translateY += deltaY;
        this.updateTransform();
    }

    /**
     * Relies on moveBy's guards, so it is ignored outside state 8.
     */
    public void moveCenterTo(float x, float y) {
        this.moveBy(x - displayRect.centerX(), //
                y - displayRect.centerY());
    }

    @Override
    public boolean onDown(MotionEvent ev) {
        // The matrix is saved first because rotate-handle drags and scaleBy restart from this
        // copy.
        this.startMatrix.set(this.transformMatrix);
        final int x = (int) ev.getX(), y = (int) ev.getY();
        boolean handled = true;
        // In state 8 the rotate and delete squares are checked first, so where they overlap the
        // flip or edit square they win. Flip and edit fire on the down event itself. The return
        // value tells the gesture detector whether this layer takes the gesture.
        if (this.state == 8) {
            this.rotateHandlePressed = this.rotateHandleRect.contains(x, y);
            this.removeHandlePressed = this.deleteHandleRect.contains(x, y);
            if (this.rotateHandlePressed) {
                if(this.host!=null) {
                    // The host is marked not ready while rotating; the up/cancel branch of
                    // onTouchEvent sets it back.
                    this.host.setReady(false);
                }
                // Level 1 marks the pressed icon; release and cancel paths set level 0 again.
                this.rotateIcon.setLevel(1);
            } else if (this.removeHandlePressed) {
                this.deleteIcon.setLevel(1);
            } else if (this.flipHandleRect.contains(x, y)) {
                this.actionHandlePressed = true;
                this.flipLayer();
            } else if (this.editHandleRect.contains(x, y)) {
                this.actionHandlePressed = true;
                this.onEditRequested();
            } else {
                handled = this.containsPoint(x, y);
            }
        } else {
            handled = this.containsPoint(x, y);
        }
        this.lastTouchX = x;
        this.lastTouchY = y;
        return handled;
    }

    /** Frees what the view holds; onRelease is the subclasses' hook for it. */
    public void release() {
        onRelease();
    }

    public void onRelease() {
    }

    /** The kind of element, for the layer list; 0 unless a subclass says otherwise. */
    protected int getElementType() {
        return 0;
    }

    public void onEditRequested() {
        CanvasDrawers.editLayer(this);
    }

    public void flipLayer() {
        CanvasDrawers.flipLayer(this);
    }

    @Override
    public void onLongPress(MotionEvent ev) {
        // Cancels a pending delete, so lifting after a long press does not remove the layer.
        if (this.removeHandlePressed) {
            this.removeHandlePressed = false;
            this.deleteIcon.setLevel(0);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Skipped while a scale animation runs; each factor passes through scaleBy's threshold
        // check.
        float scale = detector.getScaleFactor();
        if (!this.scaleAnimating) {
            this.scaleBy(scale, scale);
            this.invalidateView();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (!this.scaleAnimating) {
            this.scaleGestureActive = true;
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float sx, float sy) {
        // Multi-finger scrolls are swallowed without moving the item.
        if (e2.getPointerCount() != 1) {
            return true;
        }
        float halfDrawableWidth = this.displayRect.width();
        float halfDrawableHeight = this.displayRect.height();

        // Prevent items from leaving the screen
        if (this.displayRect.left - sx < -halfDrawableWidth * this.scrollMargin
                || this.displayRect.top - sy < -halfDrawableHeight * this.scrollMargin
                || this.displayRect.right - sx > (halfDrawableWidth * this.scrollMargin
                + this.viewBounds.width())
                || this.displayRect.bottom - sy > (halfDrawableHeight * this.scrollMargin
                + this.viewBounds.height())) {
            this.scrollAllowed = false;
        } else {
            this.scrollAllowed = true;
        }
        if (this.removeHandlePressed) {
            this.removeHandlePressed = false;
            this.deleteIcon.setLevel(0);
        }
        this.scrolling = true;
        // The offset of the item centre from the view centre. Within 3 pixels the axis counts as
        // aligned, and a slow step (under 3 pixels) is replaced by that offset, so moveBy(-sx)
        // lands the centre on the axis: an offset of 2 moves by -2.
        float scaledX = this.displayRect.centerX() - this.viewBounds.centerX();
        float scaledY = this.displayRect.centerY() - this.viewBounds.centerY();
        this.alignedX = Math.abs(scaledX) < this.smallTouchSlop;
        this.alignedY = Math.abs(scaledY) < this.smallTouchSlop;
        // Enforce aligned while scrolling
        if (this.alignedX && Math.abs(scaledX) > 0f && Math.abs(sx) < this.smallTouchSlop) {
            sx = scaledX;
        }
        if (this.alignedY && Math.abs(scaledY) > 0f && Math.abs(sy) < this.smallTouchSlop) {
            sy = scaledY;
        }
        if (this.scrollAllowed) {
            // The detector's distances are positive when the finger moves left or up, so the item
            // moves by their negation.
            this.moveBy(-sx, -sy);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        // A tap released after pressing the visible delete handle removes this layer from the
        // host; other taps return false.
        if (!this.removeHandlePressed || !this.deleteHandleVisible) {
            return false;
        }
        this.removeHandlePressed = false;
        this.deleteIcon.setLevel(0);
        this.host.removeChild(this);
        return true;
    }

    /**
     * Handles raw events alongside the gesture detectors. A single-finger move either rotates and
     * scales about the centre through the rotate handle or drags the item; up and cancel reset the
     * press state.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = this.scaleGestureActive;
        int action = ev.getAction();
        final int x = (int) ev.getX(), y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE :
                if (ev.getPointerCount() == 1 && this.controlsVisible) {
                    if (this.rotateHandlePressed) {
                        this.showAngleGuide = true;
                        // Because lastTouch stays at the down point and applyScale with alter true
                        // restores startMatrix, each move computes scale and rotation from the
                        // gesture start instead of adding to them.
                        float scaleRatio = GeometryUtils.distance(displayRect.centerX(),
                                displayRect.centerY(), lastTouchX, lastTouchY, x, y);
                        this.touchAngle = GeometryUtils.angle(displayRect.centerX(),
                                displayRect.centerY(), lastTouchX, lastTouchY, x, y);
                        this.applyScale(scaleRatio, scaleRatio, true);
                        this.rotate(this.touchAngle);
                        // degree here is the top edge's slope passed through toDegrees. Below 5
                        // the item is turned back by that amount and levelled: a slope of 0.05
                        // gives about 2.86 and a rotation of -2.86.
                        float XBase = this.mappedCorners[0];
                        float Xa = this.mappedCorners[2] - XBase;
                        if (this.mappedCorners != null && Xa != 0) {
                            this.rotationSlope = (this.mappedCorners[1 * 2 + 1]
                                    - this.mappedCorners[0 * 2 + 1]) / Xa;
                        }
                        this.degree = (float) Math.toDegrees(this.rotationSlope);
                        if (Math.abs(degree) < 5f) {
                            this.rotate(-this.degree);
                            this.invalidateView();
                            this.degree = 0f;
                        } else if (this.degree >= 360f) {
                            // The stored degree is capped at 360.
                            this.degree = 360f;
                        }
                    } else {
                        this.moveBy(x - this.lastTouchX, y - this.lastTouchY);
                        this.lastTouchX = x;
                        this.lastTouchY = y;
                    }
                    this.invalidateView();
                    if (!consumed) {
                        consumed = true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP :
            {
                ev.getX(1);
                ev.getY(1);
                break;
            }
            case MotionEvent.ACTION_UP :
            case MotionEvent.ACTION_CANCEL : {
                this.showAngleGuide = false;
                this.lastTouchX = x;
                this.lastTouchY = y;

                if(this.host!=null)
                    this.host.setReady(true);
                // Up and cancel report consumed only when the finger lifts inside the rotate
                // square.
                consumed = this.rotateHandleRect.contains(x, y);
                if (this.rotateHandlePressed) {
                    this.rotateHandlePressed = false;
                    this.rotateIcon.setLevel(0);
                }
                if (this.removeHandlePressed) {
                    this.removeHandlePressed = false;
                    this.deleteIcon.setLevel(0);
                }
                break;
            }

        }
        return consumed;
    }

    /**
     * Reads the "Params" object written by serialize; without it nothing changes. Missing numeric
     * keys read as 0 through getFloatValue/getIntValue, so a missing ScaleX sets scaleX to 0. It
     * returns null.
     */
    public Element deserialize(com.alibaba.fastjson.JSONObject jsonObject, ParseContext context) {
        com.alibaba.fastjson.JSONObject paramsObject = jsonObject.getJSONObject("Params");
        if (paramsObject != null) {
            this.translateX = paramsObject.getFloatValue("TranslateX");
            this.translateY = paramsObject.getFloatValue("TranslateY");
            this.scaleX = paramsObject.getFloatValue("ScaleX");
            this.scaleY = paramsObject.getFloatValue("ScaleY");
            // Degree, isCollage and isShowBorder use boxed getters, so these keys must be present:
            // unboxing a null throws NullPointerException.
            this.degree = paramsObject.getFloat("Degree");
            this.collageMode = paramsObject.getBoolean("isCollage");
            this.layerId = paramsObject.getIntValue("layerId");
            this.showBorder = paramsObject.getBoolean("isShowBorder");
            this.flip = paramsObject.getIntValue("flip");
            com.alibaba.fastjson.JSONArray cropBaseArray = paramsObject.getJSONArray("CropBaseBounds");
            // Each rectangle is taken only with exactly four values, in the order left, top,
            // right, bottom.
            if (cropBaseArray != null && cropBaseArray.size() == 4) {
                float[] bounds = new float[4];
                for (int i = 0; i < bounds.length; i++) {
                    bounds[i] = cropBaseArray.getFloatValue(i);
                }
                this.cropBaseBounds.set(bounds[0], bounds[1], bounds[2], bounds[3]);
            }
            com.alibaba.fastjson.JSONArray croppedArray = paramsObject.getJSONArray("CroppedBounds");
            if (croppedArray != null && croppedArray.size() == 4) {
                float[] bounds = new float[4];
                for (int i = 0; i < bounds.length; i++) {
                    bounds[i] = croppedArray.getFloatValue(i);
                }
                this.croppedBounds.set(bounds[0], bounds[1], bounds[2], bounds[3]);
            }
            com.alibaba.fastjson.JSONArray originArray = paramsObject.getJSONArray("OriginMapViewBounds");
            if (originArray != null && originArray.size() == 4) {
                float[] bounds = new float[4];
                for (int i = 0; i < bounds.length; i++) {
                    bounds[i] = originArray.getFloatValue(i);
                }
                this.originMapBounds.set(bounds[0], bounds[1], bounds[2], bounds[3]);
                this.initialOriginBounds.set(this.originMapBounds);
            }
            com.alibaba.fastjson.JSONArray matrixArray = paramsObject.getJSONArray("TransformMatrix");
            // A nine-value matrix marks the layer as restored. layoutBounds then keeps the loaded
            // crop rectangles, and initializeTransform2 skips fitting and pending placement.
            if (matrixArray != null && matrixArray.size() == 9) {
                float[] values = new float[9];
                for (int i = 0; i < values.length; i++) {
                    values[i] = matrixArray.getFloatValue(i);
                }
                this.transformMatrix.setValues(values);
                this.matrixRestored = true;
            }
            // State becomes 0x10, so the controls are not drawn and moving, rotating and scaling
            // are ignored until onStateChanged(8).
            state = 0x10;
        }
        return null;
    }

    /**
     * Sets the view rectangle and, unless the matrix was restored, the crop rectangles. It then
     * initializes and refreshes the geometry before running at most one deferred placement.
     * Calling it again after a size change lets initializeTransform2 rescale the item for the new
     * crop mapping.
     */
    public void layoutBounds(RectF viewport, RectF cropBaseRect, RectF croppedRect, boolean noScale) {
        this.viewBounds.set(viewport);
        if (!this.matrixRestored) {
            this.cropBaseBounds.set(cropBaseRect);
            this.croppedBounds.set(croppedRect);
        }
        if (this.initialized && !this.boundsInitialized) {
            if (this.needsCentering) {
                this.centerAt(croppedBounds.width() / 2f, croppedBounds.height() / 2f);
            }
            this.needsCentering = false;
        }
        this.boundsInitialized = true;
        this.initializeTransform2();
        this.updateTransform();
        if (this.pendingCenter) {
            this.pendingCenter = false;
            this.centerInContainer();
        }
        if (this.pendingResize) {
            // A reference size of zero leaves the resize pending. For example, a point at
            // (200,100) measured in 400 by 200, laid out in 800 by 400, is scaled by 2 and the
            // item is centred at (400,200).
            if (this.pendingRefWidth != 0f && this.pendingRefHeight != 0f) {
                this.pendingResize = false;
                float scaleX = this.viewBounds.width() / this.pendingRefWidth;
                float scaleY = this.viewBounds.height() / this.pendingRefHeight;
                this.pendingX *= scaleX;
                this.pendingY *= scaleY;
                this.setCenterTo(pendingX, pendingY);
            }
        }
    }

    /**
     * Stores the external matrix, sets viewBounds from the given edges, then initializes and
     * refreshes the geometry; the crop rectangles are not touched.
     */
    public void layoutWithMatrix(boolean noScale, float left, float top, float right, float bottom,
            Matrix externalMatrix, boolean stretch) {
        this.externalMatrix = externalMatrix;
        if (this.initialized && !this.boundsInitialized) {
            if (this.needsCentering) {
                this.centerAt((right - left) / 2f, (bottom - top) / 2f);
            }
            this.needsCentering = false;
            if (externalMatrix != null) {
                this.transformMatrix.postConcat(externalMatrix);
            }
        }
        this.viewBounds.set(left, top, right, bottom);
        this.boundsInitialized = true;
        this.initializeTransform2();
        this.updateTransform();
    }

    /**
     * Ends a gesture: scale deltas restart from 1, and the drag guides disappear on the redraw. It
     * returns false.
     */
    public boolean finishTouch(MotionEvent ev) {
        this.setScaleBase(1f);
        this.scrolling = false;
        this.alignedX = false;
        this.alignedY = false;
        this.invalidateView();
        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.name("Params");
        writer.beginObject();
        writer.name("TranslateX");
        writer.value(this.translateX);
        writer.name("TranslateY");
        writer.value(this.translateY);
        writer.name("ScaleX");
        writer.value(this.scaleX);
        writer.name("ScaleY");
        writer.value(this.scaleY);
        writer.name("Degree");
        writer.value(this.degree);
        writer.name("isCollage");
        writer.value(this.collageMode);
        writer.name("layerId");
        writer.value(this.layerId);
        writer.name("isShowBorder");
        writer.value(this.showBorder);
        writer.name("flip");
        writer.value(this.flip);
        writer.name("CropBaseBounds");
        writer.beginArray();
        writer.value(this.cropBaseBounds.left);
        writer.value(this.cropBaseBounds.top);
        writer.value(this.cropBaseBounds.right);
        writer.value(this.cropBaseBounds.bottom);
        writer.endArray();
        writer.name("CroppedBounds");
        writer.beginArray();
        writer.value(this.croppedBounds.left);
        writer.value(this.croppedBounds.top);
        writer.value(this.croppedBounds.right);
        writer.value(this.croppedBounds.bottom);
        writer.endArray();
        writer.name("OriginMapViewBounds");
        writer.beginArray();
        writer.value(this.originMapBounds.left);
        writer.value(this.originMapBounds.top);
        writer.value(this.originMapBounds.right);
        writer.value(this.originMapBounds.bottom);
        writer.endArray();

        float values[] = new float[9];
        this.transformMatrix.getValues(values);
        writer.name("TransformMatrix");
        writer.beginArray();
        for (int i = 0; i < values.length; i++) {
            writer.value(values[i]);
        }
        writer.endArray();
        this.writeExtras(writer);
        writer.endObject();
    }

    protected abstract void writeExtras(JsonWriter writer) throws IOException;

    /**
     * Restore to previous transformations
     */
    public void restoreTransform(float scaleX, float scaleY, float degree, //
            float translateX, float translateY) {
        // The scale is applied on the current matrix. A non-zero degree also replays the
        // translation, without updateTransform, and then rotates; a degree of 0 ignores the
        // translation and centres the item in the view.
        this.applyScale(scaleX, scaleY, false);
        if (degree != 0f) {
            this.translateBy(translateX, translateY);
            this.rotate(degree);
        } else {
            // Move to center
            this.moveCenterTo(viewBounds.width() / 2f, viewBounds.height() / 2f);
        }
    }

    /**
     * Clears translation, rotation, scale and the matrix only when full is false. displayRect
     * stays zero until the next update.
     */
    public void resetTransform(boolean full) {
        if (!full) {
            this.translateX = 0f;
            this.translateY = 0f;
            this.degree = 0f;
            this.displayRect.set(0f, 0f, 0f, 0f);
            this.transformMatrix.reset();
            this.scaleX = 1f;
            this.scaleY = 1f;
        }
    }

    public void setScaleBase(float scaleBase) {
        this.scaleBaseX = scaleBase;
        this.scaleBaseY = scaleBase;
    }

    public void setPendingTransform(ItemInfo tf) {
        this.pendingTransform = tf;
    }

    public void ensureInitialized() {
        // A first corner x of 0 is taken to mean the layer is not set up yet, so content whose
        // left edge is exactly 0 also runs initializeTransform2 again.
        if (this.originalCorners[0] == 0f) {
            initializeTransform2();
        }
    }

    public void setEditIcon(Drawable handleDrawable) {
        this.editIcon = handleDrawable;
    }

    public RectF getCroppedBounds() {
        return this.croppedBounds;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    protected void setControlsVisible(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    public void setCollageMode(boolean collageMode) {
        this.collageMode = collageMode;
    }

    public void setBoundsCheckEnabled(boolean boundsCheckEnabled) {
        this.boundsCheckEnabled = boundsCheckEnabled;
    }

    /**
     * preRotate about the local bounds centre rotates in content coordinates, before all other
     * transforms, so the item turns about its own centre whatever its position or scale.
     */
    public void rotate(float degree) {
        if (this.initialized == false || this.getState() != 8) {
            return;
        }
        RectF bounds = getBounds();
        if (bounds != null) {
            float anchorX = bounds.centerX();
            float anchorY = bounds.centerY();
            this.transformMatrix.preRotate(degree, anchorX, anchorY);
            this.updateTransform();
        }
    }

    public void scaleBy(float sx, float sy) {
        if (!this.initialized || this.getState() != 8
                || this.transformMatrix == null) {
            return;
        }
        // Estimates the new size ratio as the current display width over the view width, plus the
        // change in factor since the last call. With width 100 in a 1000 view (0.1) and a factor
        // of 1.2 after 1.0, the estimate is 0.3, so scaling goes ahead. lastScale is updated even
        // when scaling is refused.
        this.scaleRatio = this.displayRect.width() / this.viewBounds.width();
        this.scaleRatio += sx - this.lastScale;
        if (this.scaleRatio > this.scaleThreshold) {
            this.applyScale(sx, sy, true);
            this.updateTransform();
        }
        this.lastScale = sx;
    }

    /**
     * Animates from scaleA to scaleB and back with a strong overshoot over 450 ms, post-scaling
     * the current matrix by each frame's value. The end listener scales from startMatrix by the
     * inverse width ratio if the item ended wider. Unlike animateBounce, it starts even while
     * another animation runs.
     */
    public void animateScale(float scaleA, float scaleB) {
        ValueAnimator animator;
        animator = ValueAnimator.ofFloat(scaleA, scaleB, scaleA);
        animator.setDuration(450);
        animator.setInterpolator(new OvershootInterpolator(3f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                applyScale(scale, scale, false);
                invalidateView();
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                scaleAnimating = true;
                animationStartWidth = displayRect.width();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                float widthRatio = displayRect.width() / animationStartWidth;
                if (widthRatio > 1f) {
                    applyScale(1f / widthRatio, 1f / widthRatio, true);
                    invalidateView();
                }
                scaleAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                scaleAnimating = false;
            }
        });
        animator.start();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    //反转图片
    public void setFlip(int flip) {
        this.flip = flip;
    }

    public int getFlip() {
        return this.flip;
    }

    public void setFrameColor(int color) {
        this.framePaint.setColor(color);
    }

    public void setActionType(int type) {
        this.actionType = type;
    }

    public int getActionType() {
        return this.actionType;
    }

    /**
     * Read by initializeTransform2, which then centres the item in the view once.
     */
    public final void setNeedsCentering(boolean needsCentering2) {
        this.needsCentering = needsCentering2;
    }

    /**
     * Makes the next initializeTransform2 pass move the matrix by the stored translation totals.
     */
    public void setPendingTranslate(boolean pendingTranslate) {
        this.pendingTranslate = pendingTranslate;
    }

    public void setFrameHidden(boolean frameHidden) {
        this.frameHidden = frameHidden;
    }

    public void setCornerHandlesHidden(boolean cornerHandlesHidden2) {
        this.cornerHandlesHidden = cornerHandlesHidden2;
    }

    /**
     * Longest side, in content units, that initializeTransform2 fits the content to; -1 skips the
     * fit.
     */
    protected abstract int getMaxSize();

    protected RectF getOriginMapBounds() {
        return this.originMapBounds;
    }

    @Override
    public void drawForeground(Canvas canvas) {
        CanvasDrawers.drawOverlay(this, canvas);
    }

    public void setFlipHandleVisible(boolean flipHandleVisible) {
        this.flipHandleVisible = flipHandleVisible;
    }

    public void setDeleteHandleVisible(boolean deleteHandleVisible) {
        this.deleteHandleVisible = deleteHandleVisible;
    }

    public void setResizeHandleVisible(boolean resizeHandleVisible) {
        this.resizeHandleVisible = resizeHandleVisible;
    }

    public void setHandlesVisible(boolean handlesVisible) {
        this.handlesVisible = handlesVisible;
    }

    public void setFlipIcon(Drawable handleDrawable) {
        this.flipIcon = handleDrawable;
    }

    /**
     * Anchor that updateTransform uses when needsAlignment is set. CENTER keeps the centre in
     * place, LEFT keeps the matrix, and RIGHT keeps the right edge.
     */
    public Paint.Align getAlignment() {
        return Paint.Align.CENTER;
    }

    /**
     * @return the scaleX
     */
    public float getScaleX() {
        return scaleX;
    }

    /**
     * @return the scaleY
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * @return the mappedCorners
     */
    public float[] getMappedCorners() {
        // Returns the live array, not a copy. It holds top-left, top-right, bottom-left,
        // bottom-right x/y pairs and is rewritten by each updateTransform.
        return mappedCorners;
    }

    /**
     * @return the displayRect
     */
    public RectF getDisplayRect() {
        // Returns the live rectangle, which the transform methods rewrite.
        return displayRect;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Ends the window in which onTouchEvent reports events as consumed.
        this.scaleGestureActive = false;
    }

    @Override
    public int getState() {
        return this.state;
    }

    /**
     * @return the controlsVisible
     */
    public boolean isControlsVisible() {
        return controlsVisible;
    }

    /**
     * @return the collageMode
     */
    public boolean isCollageMode() {
        return collageMode;
    }

    /**
     * @return the removeHandlePressed
     */
    public boolean isRemoveHandlePressed() {
        return removeHandlePressed;
    }

    /**
     * @return the scrolling
     */
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * @return the showAngleGuide
     */
    public boolean isShowAngleGuide() {
        return showAngleGuide;
    }

}
