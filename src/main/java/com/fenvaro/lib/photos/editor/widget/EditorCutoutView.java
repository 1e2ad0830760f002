/*
 * Holds the source picture and a mask of the same size, and rebuilds the mask by replaying strokes
 * stored in bitmap coordinates. Every change (a touch event, undo, redo, reset or restore) clears
 * the mask to white and redraws all strokes, with erase strokes clearing pixels and repair strokes
 * painting white, then hands picture and mask to the parent view through setBitmaps. Touches are
 * mapped to bitmap space through the inverse of a fit-centre matrix rebuilt from the current
 * sizes, and onDraw draws through the same matrix. setBitmap must run first: before it, touches go
 * to the parent view, drawing and restoring do nothing, and saving reports failure.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutout.view.DetailView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The cutout canvas: the picture seen through its mask. In eraser mode (1) a finger stroke clears
 * the mask, in repair mode (3) it paints it back; cutout (0) and shape (2) modes draw nothing here.
 * Strokes can be undone and redone; the history code is 1 when only redo is possible, 2 when only
 * undo is, 3 when neither is, 0 when both are. Saving writes the masked picture as a PNG.
 */
public class EditorCutoutView extends DetailView {

    /**
     * One brush stroke: its path and width in bitmap pixels, its blur radius, and whether it
     * clears the mask or restores it.
     */
    private static final class Stroke {
        final Path path;
        final float size;
        final int gradient;
        final boolean erase;

        Stroke(Path path, float size, int gradient, boolean erase) {
            this.path = path;
            this.size = size;
            this.gradient = gradient;
            this.erase = erase;
        }
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Holds strokes taken off by undo, newest last. Any new stroke empties this list, so redo is
     * only possible straight after undo.
     */
    private final List<Stroke> undone = new ArrayList<>();
    /**
     * toView maps bitmap pixels to view pixels. toBitmap is its inverse and turns touch points
     * into mask coordinates.
     */
    private final Matrix toView = new Matrix();
    private final Matrix toBitmap = new Matrix();
    private Bitmap source;
    private Bitmap mask;
    private boolean showOriginal;
    private OnCutoutListener listener;
    private Path current;
    /**
     * The brush centre in view pixels for the preview ring. A negative x hides the ring.
     */
    private float pointX = -1f;
    private float pointY = -1f;
    private int operateMode;
    /**
     * The brush width as it appears on screen, in view pixels.
     */
    private float paintSize = 25f;
    private float offset;
    private int gradientWidth;
    private boolean showPoint;
    private boolean drawMode = true;
    private boolean useAi;
    private boolean saving;
    private int saveType;
    private String saveName = "cutout";
    private int shapePosition;
    private int shapeTitlePosition;

    public EditorCutoutView(Context context) {
        this(context, null);
    }

    public EditorCutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The canvas takes the height it is given rather than a fixed ratio.
        setRatio(0f);
    }

    public void setCutoutViewListener(OnCutoutListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        source = bitmap;
        // Each picture gets a fresh mask, and the history is cleared with it, so strokes from an
        // earlier picture cannot carry over.
        mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        strokes.clear();
        undone.clear();
        redrawMask();
    }

    public boolean isReady() {
        return source != null;
    }

    public void setOperateMode(int operateMode) {
        this.operateMode = operateMode;
        setMode(operateMode);
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setPaintSize(float paintSize) {
        this.paintSize = paintSize;
    }

    /** How far above the finger the brush draws, in pixels (negative moves it up). */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setGradientWidth(int gradientWidth) {
        this.gradientWidth = gradientWidth;
    }

    public void setShowPoint(boolean showPoint) {
        this.showPoint = showPoint;
        invalidate();
    }

    public void refreshPaint() {
        invalidate();
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setSave(boolean saving) {
        this.saving = saving;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }

    public void setShapePosition(int shapePosition) {
        this.shapePosition = shapePosition;
    }

    /**
     * The backdrop tiles are drawn by the view behind this one; showOriginal also shows the
     * erased parts faintly here.
     */
    public void setCutoutBackground(Bitmap background, boolean showOriginal) {
        this.showOriginal = showOriginal;
        invalidate();
    }

    public int undo() {
        if (!strokes.isEmpty()) {
            // Moves the newest stroke to the redo list and rebuilds the mask without it. The
            // returned code tells the caller which of undo and redo are still possible.
            undone.add(strokes.remove(strokes.size() - 1));
            redrawMask();
        }
        return historyState();
    }

    public int redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redrawMask();
        }
        return historyState();
    }

    /** Drops every stroke: the whole picture is kept again. */
    public void reset() {
        strokes.clear();
        undone.clear();
        redrawMask();
        reportHistory();
    }

    /** Restores a previous session's mode, shape and strokes (strokes come back as eraser strokes). */
    public void setCutoutParameter(CutoutParameter parameter) {
        if (parameter == null || source == null) return;
        operateMode = parameter.getOperateMode();
        useAi = parameter.isUseAi();
        shapePosition = parameter.getShapePosition();
        shapeTitlePosition = parameter.getShapeTitlePosition();
        strokes.clear();
        for (Path path : parameter.getPathList()) {
            // Restored paths are taken as bitmap coordinates and are drawn as erase strokes with
            // the current brush width and blur.
            strokes.add(new Stroke(new Path(path), paintSize, gradientWidth, true));
        }
        redrawMask();
    }

    public CutoutParameter createParameter(String path, String maskPath, boolean shapeCutout, boolean showBackground) {
        CutoutParameter parameter = new CutoutParameter(true);
        // Uses maskPath when no path is given.
        parameter.setPath(path != null ? path : maskPath);
        parameter.setOperateMode(operateMode);
        parameter.setShapePosition(shapePosition);
        parameter.setShapeTitlePosition(shapeTitlePosition);
        List<Path> paths = new ArrayList<>();
        for (Stroke stroke : strokes) {
            // The paths are copies, so later strokes on this view cannot change a parameter that
            // has already been handed out.
            paths.add(new Path(stroke.path));
        }
        parameter.setPathList(paths);
        parameter.setUseAi(useAi);
        parameter.setShapeCutout(shapeCutout);
        parameter.setShowBackground(showBackground);
        return parameter;
    }

    /**
     * Writes the masked picture to a PNG named after the save name and reports it; when async is
     * true the work and the reports run on the next main-loop turn.
     */
    public void save(boolean async) {
        if (async) {
            // View.post runs the synchronous branch later on the main thread.
            post(() -> save(false));
            return;
        }
        Bitmap out = source == null ? null : getCutout();
        boolean success = false;
        String path = null;
        if (out != null) {
            // The save name plus the current time in milliseconds, placed in the cache directory,
            // so repeated saves go to new files.
            File file = new File(getContext().getCacheDir(), saveName + "_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                success = out.compress(Bitmap.CompressFormat.PNG, 100, stream);
                path = file.getAbsolutePath();
            } catch (IOException e) {
                success = false;
            }
        }
        // The saving flag is cleared whether or not the save worked. onSaveSuccess follows only a
        // successful write, while onSaveFinished always runs when a listener is set.
        saving = false;
        if (listener != null) {
            if (success) {
                listener.onSaveSuccess(out, path);
            }
            listener.onSaveFinished(success);
        }
    }

    public void release() {
        listener = null;
        strokes.clear();
        undone.clear();
        if (mask != null) {
            // Only the mask, which this view created, is recycled. After this, redrawMask returns
            // at once.
            mask.recycle();
            mask = null;
        }
    }

    /**
     * For example, two strokes with nothing undone give 2; after undoing both, 1; with one of
     * each, 0; with none of either, 3.
     */
    private int historyState() {
        boolean canUndo = !strokes.isEmpty();
        boolean canRedo = !undone.isEmpty();
        if (canUndo && canRedo) return 0;
        if (canRedo) return 1;
        if (canUndo) return 2;
        return 3;
    }

    private void reportHistory() {
        if (listener != null) {
            listener.onHistoryChanged(historyState(), strokes.size(), undone.size());
        }
    }

    private void redrawMask() {
        if (mask == null) return;
        // White marks the kept state, so with no strokes the whole picture shows.
        mask.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(mask);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, strokePaint(stroke));
        }
        setBitmaps(source, mask);
    }

    private Paint strokePaint(Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke.size);
        paint.setColor(Color.WHITE);
        if (stroke.erase) {
            // CLEAR ignores the paint colour and writes transparent pixels, which marks those
            // parts as cut away. Repair strokes paint opaque white back.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (stroke.gradient > 0) {
            // Blurring by the gradient width gives the stroke a soft edge of that radius.
            paint.setMaskFilter(new BlurMaskFilter(stroke.gradient, BlurMaskFilter.Blur.NORMAL));
        }
        return paint;
    }

    private void updateMatrices() {
        toView.reset();
        if (source == null || getWidth() == 0 || getHeight() == 0) return;
        // Fit-centre: the smaller ratio keeps the whole picture visible. A 2000 x 1000 picture in
        // a 1000 x 800 view scales by 0.5 and moves down 150 px.
        float scale = Math.min(getWidth() / (float) source.getWidth(), getHeight() / (float) source.getHeight());
        toView.postScale(scale, scale);
        toView.postTranslate((getWidth() - source.getWidth() * scale) / 2f, (getHeight() - source.getHeight() * scale) / 2f);
        toView.invert(toBitmap);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only eraser and repair modes draw here, and only with drawing on and a picture set. All
        // other touches go to the parent view.
        if (source == null || !drawMode || (operateMode != 1 && operateMode != 3)) {
            return super.onTouchEvent(event);
        }
        updateMatrices();
        // The offset moves the brush away from the finger. The same shifted point is kept in view
        // space for the preview ring.
        float[] point = {event.getX(), event.getY() + offset};
        toBitmap.mapPoints(point);
        pointX = event.getX();
        pointY = event.getY() + offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Path();
                current.moveTo(point[0], point[1]);
                // The width is divided by the view scale so the stroke looks paintSize wide on
                // screen: 25 px at scale 0.5 becomes 50 bitmap pixels. The stroke joins the list
                // at once, so the mask shows it while the finger moves.
                strokes.add(new Stroke(current, paintSize / scaleOf(), gradientWidth, operateMode == 1));
                // A new stroke ends the redo branch.
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) current.lineTo(point[0], point[1]);
                current = null;
                pointX = -1f;
                // History is reported once per finished stroke rather than on every move.
                reportHistory();
                break;
            default:
                break;
        }
        // The whole mask is replayed on every event, so the cost grows with the number of strokes.
        redrawMask();
        return true;
    }

    private float scaleOf() {
        float[] values = new float[9];
        toView.getValues(values);
        // Falling back to 1 keeps the division in onTouchEvent away from a zero or negative scale.
        return values[Matrix.MSCALE_X] > 0 ? values[Matrix.MSCALE_X] : 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null) return;
        updateMatrices();
        if (showOriginal) {
            // The full picture, drawn faintly at 60 of 255 under the cutout, shows what was
            // erased. The alpha is restored afterwards because the paint is shared with the next
            // draw.
            bitmapPaint.setAlpha(60);
            canvas.drawBitmap(source, toView, bitmapPaint);
            bitmapPaint.setAlpha(255);
        }
        Bitmap cutout = getCutout();
        if (cutout != null) {
            canvas.drawBitmap(cutout, toView, bitmapPaint);
        }
        if (showPoint && pointX >= 0) {
            Paint point = new Paint(Paint.ANTI_ALIAS_FLAG);
            point.setStyle(Paint.Style.STROKE);
            point.setColor(Color.WHITE);
            // The radius is half of paintSize in view pixels, matching the width a stroke takes on
            // screen.
            canvas.drawCircle(pointX, pointY, paintSize / 2f, point);
        }
    }
}
