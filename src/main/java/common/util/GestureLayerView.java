/*
 * Routes touch input for a stack of layers held in a LayerManager, treating layers.top() as the
 * current layer. dispatchTouch decides which layer a new gesture belongs to, then either hands
 * events straight to that layer or feeds them to the rotate, scale and plain gesture detectors.
 * The detectors' listeners forward to the top layer and request a redraw through the ViewCallback.
 * Layers carry integer states: 8 for the one a touch or tap selects, 0 for the others, and 4 for
 * every layer above index 0 while edit mode is on. Subclasses supply drawing and frame layout.
 */
package common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import json.JsonSerializable;
import gesture.GestureInfo;
import gesture.ScaleDetector;

public abstract class GestureLayerView implements LayerManager.ToolListChangeListener,
        JsonSerializable<Void> {
    private final LayerManager layers;
    private ViewCallback callback;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private GestureInfo rotateDetector;
    protected final Context context;
    private Layer currentLayer;
    private Layer previousLayer;
    /**
     * scaling and rotating are set by the detector listeners between begin and end; while either
     * is true, dispatchTouch does not feed the plain GestureDetector.
     */
    private boolean scaling, rotating, editMode;
    private boolean hasActiveLayer = false;
    /**
     * Gates only the layer hit test on ACTION_DOWN in dispatchTouch; single taps still select
     * layers.
     */
    private boolean layerTouchEnabled = true;

    public GestureLayerView(Context context) {
        this.context = context;
        this.layers = new LayerManager();
        layers.attach(this);
        this.gestureDetector =
                new GestureDetector(context, gestureListener);
        this.scaleDetector =
                new ScaleDetector(context, scaleListener);
        this.rotateDetector = new GestureInfo(context, rotateListener);
    }

    /**
     * Returns true when the argument is non-null and any layer in the manager has state 8. The
     * argument is only null-checked, so a null argument gives false even when another layer is in
     * state 8.
     */
    public boolean containsActive(Layer layer) {
        if (layer != null) {
            for (Layer item : layers) {
                if (item.getState() == 8) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns whether the event was consumed. canZoom and canRotate together let the view take
     * events itself when no layer is in state 8.
     */
    public boolean dispatchTouch(MotionEvent event,
                                 boolean canZoom, boolean canRotate) {
        this.previousLayer = currentLayer;
        this.currentLayer = layers.top();

        // A new gesture keeps the current layer when it is in state 8 and accepts onDown.
        // Otherwise layers are tested from the highest index down, and the first that accepts
        // becomes selected. Example: with layers 0..2 and a touch that only layer 1 accepts, layer
        // 2 declines, layer 1 accepts, the old top gets state 0, layer 1 is removed at its index,
        // and whatever top() then returns gets state 8.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            hasActiveLayer = false;
            if (!editMode && (currentLayer == null ||
                    currentLayer.getState() != 8 ||
                    !currentLayer.onDown(event))) {
                int count = layers.size();
                if (layerTouchEnabled) {
                    for (int i = count - 1; i >= 0; --i) {
                        Layer check = layers.get(i);
                        boolean res = check.onDown(event);
                        if (res) {
                            if (currentLayer != null) {
                                currentLayer.setState(0);
                            }
                            previousLayer = currentLayer;
                            currentLayer = check;
                            layers.remove(i);
                            currentLayer = layers.top();
                            currentLayer.setState(8);
                            break;
                        }
                    }
                }
            }
        }

        hasActiveLayer = containsActive(currentLayer);

        if (editMode) {
            layers.remove(1);
            currentLayer = layers.top();
        }

        if (currentLayer != null && event.getAction() == MotionEvent.ACTION_UP &&
                !editMode) {
            currentLayer.onTouchUp(event);
        }

        // An unfinished current layer takes the event directly, and the detectors below are not
        // fed. The exception is when no layer is in state 8 and both zoom and rotate are allowed:
        // then the event is consumed without reaching any layer.
        if (currentLayer != null && !currentLayer.isFinished()) {
            if (!hasActiveLayer && canZoom && canRotate) {
                return true;
            }
            if (editMode) {
                return currentLayer.onEditTouch(event);
            }
            return currentLayer.onTouchEvent(event);
        }

        // Rotation is fed before scale, so for one event the rotate callbacks run before the scale
        // callbacks.
        rotateDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);

        // Tap, scroll and long press are detected only while no pinch or rotation is in progress
        // and edit mode is off, so a two-finger gesture does not also scroll the layer.
        if (!scaling && !rotating && !editMode) {
            return gestureDetector.onTouchEvent(event);
        }

        if (!hasActiveLayer && canZoom && canRotate) {
            return true;
        }

        if (editMode && currentLayer != null) {
            return currentLayer.onEditTouch(event);
        }

        return true;
    }

    private GestureDetector.OnGestureListener
            gestureListener =
            new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    if (currentLayer != null && currentLayer.onDown(e)) {
                        currentLayer.onTouchEvent(e);
                    }
                    // Returning true from onDown keeps the GestureDetector tracking the gesture,
                    // so the later tap and scroll callbacks arrive.
                    return true;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                // Does nothing while the current layer is locked. Touchable layers are tried from
                // the highest index down. The first layer not in state 4 that accepts the tap gets
                // 8 and is removed, those above it that declined get 0, and every touchable layer
                // after the hit gets 0 whatever its state. Walking downward means removing at i
                // never shifts the indexes still to visit. Example: with layers 0..2 and only
                // layer 1 accepting, layer 2 becomes 0, layer 1 becomes 8 and layer 0 becomes 0.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    boolean res = false;
                    if (currentLayer == null ||
                            !currentLayer.isLocked()) {
                        int count = layers.size();

                        for (int i = count - 1; i >= 0; --i) {
                            Layer check = layers.get(i);
                            if (check.isTouchable()) {
                                if (!res &&
                                        check.getState() != 4) {
                                    boolean checkRes =
                                            check.onSingleTapUp(e);
                                    check.setState(checkRes ? 8 : 0);
                                    if (checkRes) {
                                        layers.remove(i);
                                    }
                                    res = res || checkRes;
                                    currentLayer = layers.top();
                                } else if (res) {
                                    check.setState(0);
                                }
                            }
                        }

                        if (res) {
                            notifyChanged();
                        }
                    }

                    return res;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long press goes only to the top layer.
                    GestureDetector.OnGestureListener listener = layers.top();

                    if (listener != null) {
                        listener.onLongPress(e);
                    }
                }

                @Override
                public boolean onScroll(MotionEvent e1,
                                        MotionEvent e2,
                                        float distanceX,
                                        float distanceY) {
                    // Scroll goes only to the top layer and triggers a redraw; it reports
                    // unhandled when the stack is empty.
                    GestureDetector.OnGestureListener listener = layers.top();

                    if (listener != null) {
                        listener.onScroll(e1, e2, distanceX, distanceY);
                        notifyChanged();
                        return true;
                    }

                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1,
                                       MotionEvent e2,
                                       float velocityX,
                                       float velocityY) {
                    return false;
                }
            };

    private ScaleGestureDetector.OnScaleGestureListener
            scaleListener =
            new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ScaleGestureDetector.OnScaleGestureListener listener =
                    layers.top();
            if (listener != null) {
                listener.onScale(detector);
                notifyChanged();
            }

            // Returning false tells ScaleGestureDetector the event was not handled, so it keeps
            // measuring from the last handled span, and each onScale sees the factor accumulated
            // since the pinch began.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Set before the layer is told, so dispatchTouch stops tap and scroll detection for
            // the rest of the pinch.
            scaling = true;

            Layer layer = layers.top();
            if (layer != null) {
                layer.onScaleBegin(detector);
            }

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
            Layer layer = layers.top();
            if (layer != null) {
                layer.onScaleEnd(detector);
            }
        }
    };

    private GestureInfo.Listener rotateListener =
            new GestureInfo.Listener() {
                @Override
                public boolean onRotate(GestureInfo details) {
                    GestureInfo.Listener listener = layers.top();

                    if (listener != null) {
                        listener.onRotate(details);
                        notifyChanged();
                    }

                    return false;
                }

                @Override
                public void onRotateEnd(GestureInfo details) {
                    rotating = false;
                    Layer layer = layers.top();
                    if (layer != null) {
                        layer.onRotateEnd(details);
                    }
                }

                @Override
                public boolean onRotateBegin(GestureInfo details) {
                    rotating = true;

                    Layer layer = layers.top();
                    if (layer != null) {
                        layer.onRotateBegin(details);
                    }
                    return true;
                }
            };

    public abstract void draw(Canvas canvas);

    public abstract void layoutFrame(RectF screenRegion,
                                     RectF frame,
                                     RectF originRegion,
                                     boolean updatePoint);
    public abstract void onFrameChanged(boolean detectFrame,
                                        float width,
                                        float height,
                                        float scale,
                                        float rotate,
                                        boolean matrixChanged);

    public void setLayerTouchEnabled(boolean touchEnabled) {
        this.layerTouchEnabled = touchEnabled;
    }

    public void setCallback(ViewCallback callback) {
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public ViewCallback getCallback() {
        return callback;
    }

    public final LayerManager getLayers() {
        return layers;
    }

    public final void addLayer(Layer layer) {
        layers.add(layer);
    }

    /**
     * Redraws through the ViewCallback; it does nothing until setCallback supplies one.
     */
    public void notifyChanged() {
        if (callback != null) {
            callback.invalidate();
        }
    }

    /**
     * Only layers from the highest index down to index 1 change state, so index 0 keeps its state.
     * Enabling marks them 4. Disabling marks them 0 and then removes the layer at the last index,
     * as counted before the loop.
     */
    public void setEditMode(boolean enable) {
        editMode = enable;
        int count = 0;
        for (int i = (count = layers.size()) - 1; i > 0; --i) {
            Layer layer = layers.get(i);
            if (enable) {
                layer.setState(4);
            } else {
                layer.setState(0);
             }
        }

        if (!enable) {
            layers.remove(count - 1);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }
}
