/*
 * Holds an ordered list of TransformView children and passes gestures to one selected child.
 * Children are drawn in list order, so the last one is on top, and hit tests walk the list from
 * its end. Adding, tapping or pressing a child sets child states to 8 or 32, and updateState
 * mirrors the selected child's state onto this layer. Bounds from onBoundsChanged and onLayout are
 * kept and passed to every child, and a child added after the first layout gets them at once. A
 * LayerListener hears about selections, touches and removals, and removing the last child takes
 * the layer off its host.
 */
package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.cutout.sticker.StickerCallback;
import app.cutout.sticker.TransformView;
import common.util.GestureLayerView;
import common.util.Layer;
import geometry.RectConstants;
import gesture.GestureInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class OverlayLayer<T extends TransformView, Req>
        extends BaseCollageLayer<T, Req> {

    private final String layerName = "BaseOverlayLayer";
    protected RectF bounds = new RectF(RectConstants.DEFAULT_BOUNDS);
    protected RectF innerBounds = new RectF(bounds);
    protected RectF outerBounds = new RectF(bounds);
    public boolean visible = true;
    public LayerListener listener;
    /**
     * The scale reading from the previous update. canScale resets it to 0, so the first delta
     * equals the whole reading.
     */
    private float lastScale = 0;
    private boolean locked = false;
    protected List<T> children = new ArrayList<>();
    /**
     * Whether the last touch fell inside the selected child's display rect. It keeps its old value
     * when that rect is null.
     */
    private boolean inside = true;
    private boolean suppressListener = false;
    /**
     * Until this is set, the first onLayout or onBoundsChanged applies bounds even when nothing
     * changed.
     */
    private boolean initialized;
    private boolean scrollable = false;
    private T selected;

    public OverlayLayer(Context context, GestureLayerView group) {
        super(context, group);
    }

    /** Lets the children be dragged even while this layer is not the active one. */
    public void setMovable(boolean movable) {
        this.scrollable = movable;
    }

    // When the selected child is active, this layer becomes the only active layer
    private void updateState() {
        // Callers check that selected is non-null before calling. Any other layer of the host in
        // state 8 is reset to 0 first.
        if (selected.getState() == 8 && layerHost != null) {
            for (Layer layer : layerHost.getLayers()) {
                if (layer.getState() == 8) {
                    layer.setState(0);
                }
            }
            setState(8);
        } else {
            setState(0);
        }
    }

    @Override
    public void setState(int state) {
        // A hidden layer ignores state changes and keeps its last state.
        if (visible) {
            super.setState(state);
        }
    }

    protected abstract void drawExtras(Canvas canvas);

    @Override
    public void drawLayer(Canvas canvas) {
        // Draws through each child's drawCanvas and skips drawExtras, unlike draw.
        if (visible) {
            for (StickerCallback child : children) {
                child.drawCanvas(canvas);
            }
        }
    }

    @Override
    public boolean onScaleUpdate(GestureInfo gestureInfo) {
        if (selected != null) {
            // The change in the gesture's scale value is applied as a rotation. Readings of 10 and
            // then 25 rotate the child by 10 and then by 15.
            float scale = gestureInfo.getScale();
            float delta = scale - lastScale;
            selected.rotate(delta);
            lastScale = scale;
            return true;
        }
        return false;
    }

    @Override
    public boolean isTouchable() {
        T info = getSelected();
        if (info != null) {
            return info.consumeActionHandle();
        }
        return false;
    }

    public void bringToFront(StickerCallback childView) {
        // Matches by identity and moves the child to the end of the list, so it is drawn last and
        // hit-tested first. An unknown child is ignored.
        if (children != null && children.size() > 0) {
            T child = null;
            int index = 0;
            for (int i = 0; i < children.size(); i++) {
                if (childView == children.get(i)) {
                    child = children.get(i);
                    index = i;
                    break;
                }
            }
            if (child != null) {
                children.remove(index);
                children.add(child);
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        notifyChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn in state 4. Restoring to the saved count undoes any canvas saves left
        // open by the children or the extras.
        if (getState() != 4) {
            if (visible) {
                int savedCount = canvas.getSaveCount();
                for (TransformView child : children) {
                    child.draw(canvas);
                }
                drawExtras(canvas);
                canvas.restoreToCount(savedCount);
            }
        }
    }

    @Override
    public boolean onLayout(boolean changed, float left, float top, float right, float bottom, Matrix groundMatrix, boolean force) {
        // Bounds are passed on when the first layout arrives or the rectangle changes.
        if (!initialized || changed) {
            initialized = true;
            bounds.set(left, top, right, bottom);
            for (T child : children) {
                child.layoutWithMatrix(changed, left, top, right, bottom, groundMatrix, force);
            }
        }
        return false;
    }

    public void addChild(T child) {
        // Duplicates are not checked. The new child is selected in state 8, and the previous
        // selection drops to 32.
        children.add(child);
        if (initialized) {
            child.layoutBounds(bounds, innerBounds, outerBounds, false);
        }
        child.onStateChanged(8);
        if (selected != null) {
            selected.onStateChanged(32);
        }
        selected = child;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A locked layer takes the press without passing it on.
        if (locked) {
            return true;
        }
        // Once a child is selected, presses go only to it. The hit search below runs only when
        // nothing is selected. It picks the topmost child that accepts the press and sets every
        // other child to 32.
        if (selected != null) {
            updateState();
            return selected.onDown(e);
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            T child = children.get(i);
            if (selected == null && child.onDown(e)) {
                selected = child;
                child.onStateChanged(8);
            } else {
                child.onStateChanged(32);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (selected != null) {
            selected.onLongPress(e);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (selected != null) {
            // The listener is told to reset when the selected child is not in state 8.
            if (selected.getState() != 8 && listener != null) {
                listener.onLayerReset();
            }
            float scale = detector.getScaleFactor();
            selected.scaleBy(scale, scale);
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling is ignored unless the layer is in state 8 or movable. A drag keeps moving the
        // child once it is scrolling, even after the finger leaves the child's rect.
        if (getState() != 8 && !scrollable) {
            return false;
        }
        if (selected != null) {
            RectF rectF = selected.getDisplayRect();
            if (rectF != null) {
                inside = rectF.contains(e2.getX(), e2.getY());
            }
            if (listener != null) {
                listener.onLayerTouched(e2, selected, inside);
            }
            if (inside || selected.isScrolling()) {
                selected.onScroll(e1, e2, distanceX, distanceY);
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (locked) {
            return true;
        }
        boolean found = false;
        float currentX = e.getX();
        float currentY = e.getY();
        // The selected child gets the first chance. If it declines, children are tested from the
        // top down by point. If none contains the tap, the old selection is kept and false is
        // returned.
        if (selected != null) {
            found = selected.onSingleTapUp(e);
        }
        if (!found) {
            for (int i = children.size() - 1; i >= 0; i--) {
                T child = children.get(i);
                if (!found) {
                    found = child.containsPoint(currentX, currentY);
                    child.onStateChanged(found ? 8 : 32);
                    if (found) {
                        selected = child;
                    }
                } else {
                    child.onStateChanged(32);
                }
            }
        }
        // suppressListener silences only onLayerSelected; onLayerTouched is still sent.
        if (listener != null && !suppressListener) {
            listener.onLayerSelected(found, selected);
        }
        if (listener != null) {
            if (selected != null) {
                RectF rectF = selected.getDisplayRect();
                if (rectF != null) {
                    inside = rectF.contains(e.getX(), e.getY());
                }
            }
            listener.onLayerTouched(e, selected, inside);
        }
        return found;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (selected != null) {
            if (listener != null) {
                if (selected != null) {
                    RectF rectF = selected.getDisplayRect();
                    if (rectF != null) {
                        inside = rectF.contains(event.getX(), event.getY());
                    }
                }
                listener.onLayerTouched(event, selected, inside);
            }
            // The layer state is synced before the event is forwarded. The return value only
            // reports whether a child is selected.
            updateState();
            selected.onTouchEvent(event);
        }
        return selected != null;
    }

    @Override
    public boolean canScale(GestureInfo info) {
        if (selected != null) {
            // Starts a new gesture, so rotation deltas are measured from zero.
            lastScale = 0F;
            return true;
        }
        return false;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Each child writes itself in list order, with no surrounding array or object.
        for (T child : children) {
            child.serialize(writer);
        }
    }

    public void removeChild(T child) {
        // Removing a child that is not in the list does nothing. Removing the last child clears
        // the selection and takes the empty layer off its host.
        if (children.remove(child)) {
            if (child == selected) {
                selected = null;
            }
            if (children.isEmpty()) {
                selected = null;
                layerHost.getLayers().removeLayer(this);
            }
            // The listener hears about every successful removal, not only the last one.
            if (listener != null) {
                listener.remove();
            }
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {
        if (selected != null) {
            selected.finishTouch(event);
        }
    }

    @Override
    public boolean onBoundsChanged(RectF bounds, RectF innerBounds, RectF outerBounds, boolean changed) {
        // A change to innerBounds alone does not trigger a new layout.
        if (!initialized || !this.bounds.equals(bounds) || !this.outerBounds.equals(outerBounds)) {
            this.bounds.set(bounds);
            this.innerBounds.set(innerBounds);
            this.outerBounds.set(outerBounds);
            for (T child : children) {
                child.layoutBounds(bounds, innerBounds, outerBounds, changed);
            }
            initialized = true;
        }
        return false;
    }

    public void setSuppressListener(boolean suppressListener) {
        this.suppressListener = suppressListener;
    }

    public List<T> getChildren() {
        return children;
    }

    public void setListener(LayerListener listener) {
        // Only the first listener is kept, and later calls are ignored.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    public T getSelected() {
        return selected;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSelected(T selected) {
        // Child states are left as they are. Only the reference changes.
        this.selected = selected;
    }

    @Override
    public float getWidth() {
        return bounds.width();
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public GestureLayerView getGroup() {
        return layerHost;
    }

    @Override
    public float getHeight() {
        return bounds.height();
    }
}
