// Stand-in for the cutout SDK's ShapeView (com.fenvaro.cutout, not served by any registry): shows
// the picture with a shape laid over its centre and saves the part of the picture inside the
// shape as a PNG.
package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import model.ShapeInfo;

public class ShapeView extends View {

    /** What a shape view reports to its host; a host overrides the reports it needs. */
    public interface OnShapeListener {
        default void onShapeSaved(Bitmap bitmap, String path, ShapeInfo shapeInfo) {
        }

        default void onShapeReset(int position) {
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Path shapePath;
    private String saveName = "shape";
    private OnShapeListener listener;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeViewListener(OnShapeListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public void setShapePath(Path path) {
        this.shapePath = path == null ? null : new Path(path);
        invalidate();
    }

    public void restoreShape(ShapeInfo shapeInfo) {
        if (shapeInfo != null) {
            setShapePath(shapeInfo.getPath());
        }
    }

    /** The shape fitted to 80% of the picture's shorter side, centred, in picture pixels. */
    private Path shapeOnBitmap() {
        RectF src = new RectF();
        shapePath.computeBounds(src, true);
        float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8f;
        float scale = side / Math.max(1f, Math.max(src.width(), src.height()));
        Matrix m = new Matrix();
        m.postTranslate(-src.centerX(), -src.centerY());
        m.postScale(scale, scale);
        m.postTranslate(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Path out = new Path();
        shapePath.transform(m, out);
        return out;
    }

    /** Writes the picture inside the shape to a PNG and reports it on the next main-loop turn. */
    public void save() {
        post(() -> {
            if (bitmap == null || shapePath == null) return;
            Path path = shapeOnBitmap();
            Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            File file = new File(getContext().getCacheDir(), saveName + "_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream stream = new FileOutputStream(file)) {
                out.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (IOException e) {
                return;
            }
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            if (listener != null) {
                listener.onShapeSaved(out, file.getAbsolutePath(), new ShapeInfo(path, bounds));
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        canvas.save();
        canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (shapePath != null) {
            Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(3f / Math.max(scale, 0.01f));
            outline.setColor(Color.WHITE);
            canvas.drawPath(shapeOnBitmap(), outline);
        }
        canvas.restore();
    }
}
