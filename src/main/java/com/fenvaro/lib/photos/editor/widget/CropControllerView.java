/*
 * Keeps two view-space rectangles, the image area and the crop inside it, and draws the band
 * between them dimmed with a white frame round the crop. The host sets these rectangles through
 * the CropHost calls, a preset ratio reshapes the crop through fitCropToRatio, and touch drags
 * edit cropRect directly. notifyChanged is the common exit: it records the crop as the last one,
 * writes both rectangles into the CropParameter and passes copies to the listener. While locked,
 * touches are ignored.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.crop.CropParameter;
import app.crop.MirrorMode;
import app.editor.CropHost;
import app.editor.CropListener;
import common.util.AspectRatio;

/**
 * The crop frame drawn over the editor: the image area outside the crop is dimmed, and dragging a
 * corner or the inside resizes or moves the crop within the image area. Each finished drag is
 * reported to the listener as view (image) and crop rectangles.
 */
public class CropControllerView extends View implements CropHost {
    /**
     * Serves both as the smallest crop side a corner drag may leave and as the distance in pixels
     * that counts as touching a corner.
     */
    private static final float MIN_SIZE = 48f;

    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final RectF lastCropRect = new RectF();
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CropListener listener;
    private CropParameter parameter = new CropParameter();
    /** Fixed width / height of the crop, 0 for a free crop. */
    private float fixedRatio;
    private boolean locked;
    private int saveImageSize;
    private int dragCorner = -1;
    private float lastX, lastY;

    public CropControllerView(Context context) {
        this(context, null);
    }

    public CropControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(153, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
    }

    public void setOnCropParamsChangeListener(CropListener listener) {
        this.listener = listener;
    }

    public RectF getCropRectF() {
        return new RectF(cropRect);
    }

    /** The crop as it stood after the last finished change; empty before any. */
    public RectF getLastCropRect() {
        return new RectF(lastCropRect);
    }

    /** Width / height of the crop frame (the fixed ratio when one is set). */
    public float getCropRatio() {
        if (fixedRatio > 0) return fixedRatio;
        // Returns zero when the crop has no height, so an empty crop never causes a division by
        // zero.
        return cropRect.height() > 0 ? cropRect.width() / cropRect.height() : 0f;
    }

    public void setSaveImageSize(int size) {
        this.saveImageSize = size;
    }

    public int getSaveImageSize() {
        return saveImageSize;
    }

    @Override
    public void setCropPreset(AspectRatio preset) {
        // A missing preset, or one with a non-positive side, means a free crop. Otherwise the crop
        // is refitted and reported at once rather than waiting for a drag.
        fixedRatio = preset == null || preset.width <= 0 || preset.height <= 0 ? 0f : preset.ratio();
        fitCropToRatio();
        notifyChanged(false);
    }

    @Override
    public void setCropArea(RectF rectF, boolean enabled) {
        // A null rectangle keeps both rectangles and only changes visibility. A new rectangle
        // makes the crop the whole image and then narrows it to any fixed ratio. Nothing is
        // reported to the listener here.
        if (rectF != null) {
            imageRect.set(rectF);
            cropRect.set(rectF);
            fitCropToRatio();
        }
        setVisibility(enabled ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    public void setCropFlip(boolean selected) {
        parameter.setMirror(selected ? MirrorMode.HORIZONTAL : MirrorMode.NONE);
        notifyChanged(false);
    }

    @Override
    public void resetCrop() {
        fixedRatio = 0f;
        cropRect.set(imageRect);
        // Reset drops the fixed ratio and sets both the view bounds and the crop bounds to the
        // full image, then reports with the reset flag set.
        parameter.initBounds(new RectF(imageRect), new RectF(imageRect));
        notifyChanged(true);
    }

    @Override
    public void setCropBounds(CropParameter parameter) {
        if (parameter == null) return;
        // Adopts the caller's object, so later notifyChanged calls write into it. lastCropRect and
        // the listener are left untouched here.
        this.parameter = parameter;
        imageRect.set(parameter.getView());
        cropRect.set(parameter.getCrop());
        invalidate();
    }

    @Override
    public void setCropRatio(CropParameter parameter) {
        if (parameter == null) return;
        this.parameter = parameter;
        if (listener != null) listener.onCropRatio(parameter);
        invalidate();
    }

    @Override
    public void setCropState(boolean selected) {
        locked = selected;
        if (listener != null) listener.onCropLock(selected);
    }

    @Override
    public void setCropRect(CropParameter parameter) {
        if (parameter == null) return;
        this.parameter = parameter;
        cropRect.set(parameter.getCrop());
        lastCropRect.set(cropRect);
        if (listener != null) listener.onCropSelected(parameter);
        invalidate();
    }

    private void fitCropToRatio() {
        // With no fixed ratio or no image yet, the crop is left as it is. Otherwise the crop
        // becomes the largest rectangle of that ratio that fits, centred in the image: for an 800
        // x 600 image at ratio 1, width 800 gives height 800, which is too tall, so the crop
        // becomes a centred 600 x 600 square.
        if (fixedRatio <= 0 || imageRect.isEmpty()) return;
        float w = imageRect.width();
        float h = w / fixedRatio;
        if (h > imageRect.height()) {
            h = imageRect.height();
            w = h * fixedRatio;
        }
        float cx = imageRect.centerX();
        float cy = imageRect.centerY();
        cropRect.set(cx - w / 2f, cy - h / 2f, cx + w / 2f, cy + h / 2f);
    }

    private void notifyChanged(boolean reset) {
        lastCropRect.set(cropRect);
        parameter.setBounds(new RectF(imageRect), new RectF(cropRect));
        if (listener != null) {
            listener.onCropChanged(new RectF(imageRect), new RectF(cropRect), parameter, reset, true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) return;
        Path outside = new Path();
        // Even-odd filling of the two nested rectangles fills only the band between them, so the
        // crop itself stays undimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(cropRect, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(cropRect, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked || cropRect.isEmpty()) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                // A down that misses both the corners and the inside is declined, so the rest of
                // that gesture never reaches this view.
                if (dragCorner < 0 && !cropRect.contains(x, y)) return false;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Each move is measured from the previous event. The last position is updated even
                // when drag rejects the step.
                drag(x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                // Every lifted or cancelled drag is reported, even one without any movement.
                notifyChanged(false);
                return true;
            default:
                return true;
        }
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none. */
    private int cornerAt(float x, float y) {
        // Corners are checked in index order. On a crop 96 px or less across, a touch can be near
        // two corners, and the lower index wins.
        float[][] corners = {{cropRect.left, cropRect.top}, {cropRect.right, cropRect.top},
                {cropRect.right, cropRect.bottom}, {cropRect.left, cropRect.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) <= MIN_SIZE && Math.abs(corners[i][1] - y) <= MIN_SIZE) {
                return i;
            }
        }
        return -1;
    }

    private void drag(float dx, float dy) {
        RectF r = new RectF(cropRect);
        if (dragCorner < 0) {
            // Clamps the move so the frame stays inside the image: with the crop's right edge at
            // 700, the image's right edge at 800 and dx of 150, dx becomes 100.
            dx = Math.max(imageRect.left - r.left, Math.min(dx, imageRect.right - r.right));
            dy = Math.max(imageRect.top - r.top, Math.min(dy, imageRect.bottom - r.bottom));
            r.offset(dx, dy);
        } else {
            if (dragCorner == 0 || dragCorner == 3) r.left += dx; else r.right += dx;
            if (dragCorner == 0 || dragCorner == 1) r.top += dy; else r.bottom += dy;
            if (fixedRatio > 0) {
                // Under a fixed ratio the height follows the new width, and the edge opposite the
                // dragged corner stays fixed.
                float h = r.width() / fixedRatio;
                if (dragCorner == 0 || dragCorner == 1) r.top = r.bottom - h; else r.bottom = r.top + h;
            }
            // A step that would make a side shorter than MIN_SIZE, or push the crop outside the
            // image, is dropped whole, and the crop stays where it was.
            if (r.width() < MIN_SIZE || r.height() < MIN_SIZE || !imageRect.contains(r)) return;
        }
        cropRect.set(r);
    }
}
