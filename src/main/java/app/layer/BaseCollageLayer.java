/*
 * Base for collage layers that stores the host view, context, scale mode, integer state and ready
 * flag. It hands gestures and scale begin/end to LayerUtils, and passes change notices on to the
 * host view.
 */
package app.layer;

import android.content.Context;
import android.view.ScaleGestureDetector;

import app.cutout.sticker.StickerCallback;
import common.request.Request;
import common.util.GestureLayerView;
import common.util.Layer;
import common.util.LayerUtils;
import gesture.GestureInfo;

public abstract class BaseCollageLayer<T extends StickerCallback, Req> implements Layer<Request, Req> {
    protected final GestureLayerView layerHost;
    private final Context context;
    private int scaleMode = 0;
    private int state = 0;
    private boolean ready = false;

    public BaseCollageLayer(Context context, GestureLayerView layerHost) {
        this.context = context;
        this.layerHost = layerHost;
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
    public void notifyChanged() {
        // A layer built with a null host drops change notices without error instead of failing.
        if (layerHost != null) layerHost.notifyChanged();
    }

    @Override
    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public int getScaleMode() {
        return this.scaleMode;
    }

    /**
     * Final, so subclasses cannot change how readiness is stored; FreeSplicingLayer marks itself
     * ready in its constructor.
     */
    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public final boolean isReady() {
        return ready;
    }

    @Override
    public void onEvent(GestureInfo event) {
        // The layer passes itself along, so LayerUtils can read and update this layer's state and
        // scale mode while it handles the event.
        LayerUtils.handleEvent(this, event);
    }

    public final Context getContext() {
        return context;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return LayerUtils.handleScaleBegin(this, detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        LayerUtils.handleScaleEnd(this, detector);
    }

    /**
     * Collage layers report type 3 unless they override it.
     */
    @Override
    public int getLayerType() {
        return 3;
    }
}
