package app.shape;

import android.graphics.PointF;
import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import json.JsonSerializable;

/**
 * One side of a collage cell: the line through two anchor points given in 0..1 of the layout
 * rectangle. Its corners are where it meets the neighbouring sides, in pixels. Kind 1 is a
 * horizontal line, 2 a vertical one, 3 a sloped one (y = slope * x + intercept). An edge with a
 * layer is a divider that can be moved; one without is a fixed border.
 */
public class Edge implements JsonSerializable<Void> {
    public interface EdgeListener {
        void onEdgeChanged(Edge edge);
    }

    private final int id;
    private final AnchorPoint[] points;
    private final PointF[] corners = {new PointF(), new PointF()};
    private final List<EdgeListener> listeners = new ArrayList<>();
    private Object layer;

    public Edge(int id, AnchorPoint start, AnchorPoint end) {
        this.id = id;
        this.points = new AnchorPoint[]{start, end};
    }

    public int getId() {
        return id;
    }

    public AnchorPoint getPoint(int index) {
        return points[index];
    }

    public void addListener(EdgeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public int getKind() {
        if (points[0].pointY == points[1].pointY) return 1;
        if (points[0].pointX == points[1].pointX) return 2;
        return 3;
    }

    public PointF getCorner(int index) {
        return corners[index];
    }

    public float getSlope() {
        return (corners[1].y - corners[0].y) / (corners[1].x - corners[0].x);
    }

    public float getIntercept() {
        return corners[0].y - getSlope() * corners[0].x;
    }

    /** Takes the two corner points themselves (not copies). */
    public void setCorners(PointF start, PointF end) {
        corners[0] = start;
        corners[1] = end;
    }

    /** Copies the two points into the corners. */
    public void updateCorners(PointF start, PointF end) {
        corners[0].set(start);
        corners[1].set(end);
    }

    public Object getLayer() {
        return layer;
    }

    public void setLayer(Object layer) {
        this.layer = layer;
    }

    public void moveX(float dx, boolean notify) {
        corners[0].x += dx;
        corners[1].x += dx;
        if (notify) notifyChanged();
    }

    public void moveY(float dy, boolean notify) {
        corners[0].y += dy;
        corners[1].y += dy;
        if (notify) notifyChanged();
    }

    /** Places the anchor points in the rectangle. */
    public void layout(float left, float top, float right, float bottom) {
        float w = right - left;
        float h = bottom - top;
        corners[0].set(left + points[0].pointX * w, top + points[0].pointY * h);
        corners[1].set(left + points[1].pointX * w, top + points[1].pointY * h);
    }

    public void reset() {
        corners[0].set(0f, 0f);
        corners[1].set(0f, 0f);
    }

    private void notifyChanged() {
        for (EdgeListener listener : new ArrayList<>(listeners)) {
            listener.onEdgeChanged(this);
        }
    }

    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.beginObject();
        out.name("Id").value(id);
        out.name("Kind").value(getKind());
        out.name("Start").value(points[0].getPointId());
        out.name("End").value(points[1].getPointId());
        out.endObject();
    }
}
