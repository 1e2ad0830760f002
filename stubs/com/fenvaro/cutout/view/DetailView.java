// Stand-in for the cutout SDK's DetailView (com.fenvaro.cutout, not served by any registry): the
// view that shows a picture through its cutout mask. There is no segmentation here: the mask is
// the one handed in, or the whole picture when none is, so the editor can run on it.
package com.fenvaro.cutout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class DetailView extends View {

    /** What a detail view is told by its host. */
    public interface Callback {
        void setBitmaps(Bitmap bitmap, Bitmap mask);

        void setMode(int mode);

        void setBitmapFromPath(Bitmap bitmap, String path);

        void loadImage(Bitmap bitmap, String path);

        void setEnabled(boolean enabled);

        void setColors(int red, int green, int blue);

        void setRatio(float ratio);
    }

    /** What a cutout view reports to its host; a host overrides the reports it needs. */
    public interface OnCutoutListener {
        default void onSaveFinished(boolean success) {
        }

        default void onSaveSuccess(Bitmap bitmap, String path) {
        }

        default void onHistoryChanged(int state, int undoSize, int redoSize) {
        }

        default void onProcessEnd() {
        }
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private Bitmap mask;
    private int mode;
    private int backgroundColor;
    private float ratio = 1f;

    public DetailView(Context context) {
        this(context, null);
    }

    public DetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmaps(Bitmap bitmap, Bitmap mask) {
        this.bitmap = bitmap;
        this.mask = mask;
        invalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setBitmapFromPath(Bitmap bitmap, String path) {
        setBitmaps(bitmap, null);
    }

    public void loadImage(Bitmap bitmap, String path) {
        setBitmaps(bitmap, null);
    }

    public void setColors(int red, int green, int blue) {
        backgroundColor = 0xFF000000 | (red << 16) | (green << 8) | blue;
        invalidate();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public int getMode() {
        return mode;
    }

    /** The picture cut out by its mask (the whole picture without one). */
    public Bitmap getCutout() {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        if (mask != null) {
            canvas.drawBitmap(mask, null, new Rect(0, 0, out.getWidth(), out.getHeight()), paint);
            Paint in = new Paint(paint);
            in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0, 0, in);
        } else {
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        return out;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = ratio > 0 ? Math.round(width / ratio) : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        Bitmap cutout = getCutout();
        if (cutout != null) {
            canvas.drawBitmap(cutout, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }
}
