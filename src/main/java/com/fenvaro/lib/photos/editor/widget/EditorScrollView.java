package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The editor's vertical scroller (used by the splicing strip). Scrolling can be switched off while
 * a layer is dragged, and the listener hears each scroll step and when scrolling has stopped.
 */
public class EditorScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

        void onScrollStopped();
    }

    private static final long STOP_DELAY = 100;

    private boolean canScroll = true;
    private OnScrollChangedListener listener;
    private final Runnable stopCheck = () -> {
        if (listener != null) listener.onScrollStopped();
    };

    public EditorScrollView(Context context) {
        super(context);
    }

    public EditorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    /** True when the content is scrolled to its bottom (or does not fill the view). */
    public boolean isAtEnd() {
        if (getChildCount() == 0) return true;
        return getScrollY() + getHeight() >= getChildAt(0).getHeight();
    }

    public void release() {
        removeCallbacks(stopCheck);
        listener = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
            removeCallbacks(stopCheck);
            postDelayed(stopCheck, STOP_DELAY);
        }
    }
}
