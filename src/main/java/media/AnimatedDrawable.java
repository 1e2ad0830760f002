/*
 * The current frame is computed from the clock rather than stepped. start() records an uptime
 * origin, and each draw picks the frame for the time elapsed since then. While running, draw
 * invalidates itself so it is drawn again. After stop(), the first frame shows, and a later
 * start() plays from it.
 */
package media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A drawable that plays frames in a loop, each shown for its duration; getBitmap() is the frame
 * due now.
 */
public class AnimatedDrawable extends Drawable implements Animatable {
    private final Bitmap[] frames;
    private final int frameDuration;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long startTime;
    private boolean running;

    public AnimatedDrawable(Bitmap[] frames, int frameDuration) {
        this.frames = frames;
        // Clamped to at least 1 ms so the division in getBitmap never divides by zero.
        this.frameDuration = Math.max(1, frameDuration);
    }

    public Bitmap getBitmap() {
        if (frames == null || frames.length == 0) return null;
        if (!running) return frames[0];
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // For example, with 4 frames of 100 ms each and 650 ms elapsed, 650 / 100 = 6 and 6 % 4 =
        // 2, which selects the third frame.
        return frames[(int) ((elapsed / frameDuration) % frames.length)];
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap frame = getBitmap();
        if (frame != null) canvas.drawBitmap(frame, null, getBounds(), paint);
        if (running) invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 reports no intrinsic size when there are no frames; otherwise the first frame's size
        // stands for all frames.
        return frames != null && frames.length > 0 ? frames[0].getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return frames != null && frames.length > 0 ? frames[0].getHeight() : -1;
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
