/*
 * A base layer that stores a context, an optional host config, a bounds rectangle, a
 * bounds-changed flag, an int state and a ready flag. Drawing, visibility and the scale-gesture
 * hooks are passed to static LayerUtils helpers along with this layer. Subclasses feed in bounds
 * through onBoundsChanged or onLayout, and the size getters read them back. Change notices go
 * through notifyChanged to the host.
 */
package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.ScaleGestureDetector;

import common.request.Request;
import app.resources.EditorConfig;
import common.util.Layer;
import common.util.LayerUtils;
import geometry.RectConstants;
import gesture.GestureInfo;

public abstract class AbstractLayer<FirstReq extends Request, Req>
        implements Layer<FirstReq, Req> {

    protected final Context context;
    protected final EditorConfig host;
    /**
     * Copied from the shared default rectangle, so the later set calls change only this layer's
     * copy.
     */
    private RectF bounds = new RectF(RectConstants.DEFAULT_BOUNDS);
    /**
     * Set to true each time the stored bounds take a new value. This class never sets it back to
     * false.
     */
    private boolean boundsChanged;
    private int state = 0;

    public AbstractLayer(Context context, EditorConfig host) {
        this.context = context;
        this.host = host;
        boundsChanged = false;
    }

    @Override
    public boolean onBoundsChanged(RectF bounds, RectF innerBounds, RectF outerBounds, boolean changed) {
        // Only the outer rectangle is compared and kept; innerBounds, outerBounds and changed are
        // ignored. The method always returns false.
        if (!this.bounds.equals(bounds)) {
            this.bounds.set(bounds);
            boundsChanged = true;
        }
        return false;
    }

    private boolean ready = false;

    @Override
    public boolean onLayout(boolean changed, float left, float top, float right, float bottom, Matrix groundMatrix, boolean force) {
        // The rectangle is taken only when changed is true. groundMatrix and force play no part
        // here.
        if (changed) {
            bounds.set(left, top, right, bottom);
            boundsChanged = true;
        }
        return false;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public float getHeight() {
        return bounds.height();
    }

    @Override
    public float getWidth() {
        return bounds.width();
    }

    protected final void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public final boolean isReady() {
        return ready;
    }

    @Override
    public void notifyChanged() {
        // Without a host the notice is dropped.
        if (host != null) {
            host.notifyChanged();
        }
    }

    @Override
    public boolean isVisible() {
        return LayerUtils.isVisible(this);
    }

    public boolean isBoundsChanged() {
        return boundsChanged;
    }

    public Context getContext() {
        return context;
    }

    public EditorConfig getHost() {
        return host;
    }

    @Override
    public void drawLayer(Canvas canvas) {
        LayerUtils.drawLayer(this, canvas);
    }

    @Override
    public void onScaleEvent(GestureInfo gestureInfo) {
        LayerUtils.onScaleEvent(this, gestureInfo);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return LayerUtils.onScaleBegin(this, detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        LayerUtils.onScaleEnd(this, detector);
    }

    @Override
    public boolean isTouchable() {
        // By default a layer does not claim touches.
        return false;
    }

    @Override
    public boolean canScale(GestureInfo gestureInfo) {
        return LayerUtils.canScale(this, gestureInfo);
    }
}
