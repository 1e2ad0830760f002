package com.fenvaro.lib.photos.editor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A floating copy of a picked image that follows the finger while it is dragged onto another
 * cell. It sits on the activity's content frame, centred on the screen point it was made for, and
 * goes away when the finger lifts.
 */
public class ShapeView extends ImageView {

    /** Told when the finger lifts from the dragged shape. */
    public interface ShapeViewListener {
        void onUp();
    }

    private final RectF bounds;
    private final int statusBarHeight;
    private final float scale;
    private float centerX;
    private float centerY;
    private ShapeViewListener listener;

    public ShapeView(Context context, RectF bounds, float centerX, float centerY, int statusBarHeight, float scale) {
        super(context);
        this.bounds = new RectF(bounds);
        this.centerX = centerX;
        this.centerY = centerY;
        this.statusBarHeight = statusBarHeight;
        this.scale = scale;
        setScaleType(ScaleType.FIT_CENTER);
        setAlpha(0.8f);
    }

    public void setShapeViewListener(ShapeViewListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    /** Sizes the view to its bounds (times its scale) and places it on its centre point. */
    public void prepare() {
        int w = Math.max(1, (int) (bounds.width() * scale));
        int h = Math.max(1, (int) (bounds.height() * scale));
        setLayoutParams(new FrameLayout.LayoutParams(w, h));
        moveTo(centerX, centerY);
    }

    public void show() {
        attach();
    }

    /** Adds the view to the activity's content frame, once. */
    public void attach() {
        if (getParent() != null || !(getContext() instanceof Activity)) return;
        if (getLayoutParams() == null) prepare();
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        if (content != null) {
            content.addView(this);
        }
    }

    public void playEnterAnimation() {
        setScaleX(0.5f);
        setScaleY(0.5f);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    /**
     * Follows the finger. While a layer takes the event (consumed) the shape is dimmed further;
     * lifting the finger removes it and tells the listener.
     */
    public void handleTouch(MotionEvent event, boolean consumed) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getRawX(), event.getRawY());
                setAlpha(consumed ? 0.5f : 0.8f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dismiss();
                if (listener != null) listener.onUp();
                break;
            default:
                break;
        }
    }

    public void dismiss() {
        animate().cancel();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    private void moveTo(float x, float y) {
        centerX = x;
        centerY = y;
        ViewGroup.LayoutParams lp = getLayoutParams();
        int w = lp != null ? lp.width : (int) bounds.width();
        int h = lp != null ? lp.height : (int) bounds.height();
        setTranslationX(x - w / 2f);
        setTranslationY(y - statusBarHeight - h / 2f);
    }
}
