package element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.cutout.sticker.PlaceholderSticker;
import app.layer.PlaceholderLayer;

/**
 * A picture placed on a placeholder layer: a width by height frame that shows the placeholder
 * outline until the image of its uri has loaded, then the image scaled into the frame.
 */
public class ImageElement extends PlaceholderSticker {
    private final RectF frame;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Uri uri;
    private Bitmap bitmap;

    public ImageElement(int width, int height, PlaceholderLayer layer) {
        super(layer);
        frame = new RectF(0, 0, width, height);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0x80FFFFFF);
    }

    /** Loads the image, decoded no larger than the frame, and shows it once it has arrived. */
    public void setUri(Uri uri) {
        this.uri = uri;
        Glide.with(host.getContext()).asBitmap().load(uri)
                .override(Math.max(1, (int) frame.width()), Math.max(1, (int) frame.height()))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (uri != ImageElement.this.uri) return;
                        bitmap = resource;
                        invalidateView();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        bitmap = null;
                    }
                });
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * On a free-collage canvas the element keeps its place from the top-left when the view is
     * re-laid out; otherwise it is centred like the collage cells.
     */
    public void setDoodleEnabled(boolean enabled) {
        setCollageMode(!enabled);
    }

    @Override
    public RectF getBounds() {
        return frame;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (bitmap == null) {
            canvas.drawRect(frame, outlinePaint);
        } else {
            canvas.drawBitmap(bitmap, null, frame, bitmapPaint);
        }
    }
}
