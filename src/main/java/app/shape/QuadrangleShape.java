/*
 * Models a four-sided shape built from four edges keyed 0 to 3, where each corner is the cross
 * point of two neighbouring edges. Layout, edge changes, scaling and translation all end the same
 * way: the corners are recomputed or moved, each edge is handed its two end corners, and the
 * axis-aligned bounds used by hit-testing are refreshed. Scale and translation are applied as the
 * difference from the last stored value. Before the first layout they are only stored, and layout
 * then applies them once from zero. The anchor points, current corners and edges can be written
 * out as JSON.
 */
package app.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.JsonWriter;

import java.io.IOException;

import device.navigation.IdMap;

public class QuadrangleShape implements Shape, Edge.EdgeListener {

    private final int shapeId;

    /**
     * Keys are fixed by the constructor: 0 left, 1 top, 2 right, 3 down. The other methods look
     * edges up by these keys and depend on that order.
     */
    private final IdMap<Edge> edges = new IdMap<>();

    /**
     * Anchors 0 and 1 come from the left edge and anchors 2 and 3 from the right edge. They are
     * only read when serializing, where anchor i is paired with corners[i].
     */
    private final AnchorPoint[] points = new AnchorPoint[4];

    /**
     * Last applied scale and translation values. The next change passes them in as the baseline,
     * so only the difference is applied.
     */
    private float scale;
    private float translation;
    /**
     * Rect from the last layout call. scale() reads it for the size and the pivot.
     */
    private float left, top, right, bottom;

    private Path path;
    /**
     * Null until the first corner computation. After that, the same PointF objects are updated in
     * place and are also held by the edges.
     */
    private final PointF[] corners = new PointF[4];
    private RectF bounds = new RectF();
    /**
     * Scratch matrix that scale() overwrites each time it runs.
     */
    private Matrix transform = new Matrix();

    private ShapeListener<QuadrangleShape> listener;
    /**
     * True once corners[] holds PointF objects. Until then, setScale and setTranslation only store
     * their value.
     */
    private boolean initialized = false;
    /**
     * True after the first layout, or after setCorners. At that point pending scale and
     * translation have been applied, and a later layout with a matrix maps the existing corners
     * instead of laying out the edges again.
     */
    private boolean ready = false;

    /**
     * Corners are not computed here; they are first computed in layout. Registering as listener on
     * all four edges routes any edge change to onEdgeChanged.
     */
    public QuadrangleShape(int shapeId, Edge leftEdge, Edge topEdge, Edge rightEdge, Edge downEdge) {
        this.shapeId = shapeId;

        edges.put(0, leftEdge);
        edges.put(1, topEdge);
        edges.put(2, rightEdge);
        edges.put(3, downEdge);

        points[0] = leftEdge.getPoint(0);
        points[1] = leftEdge.getPoint(1);
        points[2] = rightEdge.getPoint(0);
        points[3] = rightEdge.getPoint(1);

        leftEdge.addListener(this);
        topEdge.addListener(this);
        rightEdge.addListener(this);
        downEdge.addListener(this);
    }

    /**
     * Takes min and max over all corners and stores them so that RectF top is the smallest y and
     * bottom the largest. For example, corners (0,0), (10,0), (10,5), (0,5) give RectF(0, 0, 10,
     * 5).
     */
    private static void updateBounds(PointF[] corners, RectF outBounds) {
        float left = Float.MAX_VALUE, top = -Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE;
        for (PointF corner : corners) {
            float px = corner.x;
            left = Math.min(left, px);
            right = Math.max(right, px);

            float py = corner.y;
            bottom = Math.min(bottom, py);
            top = Math.max(top, py);
        }
        outBounds.set(left, bottom, right, top);
    }

    /**
     * Computes the cross point of two edges.
     *
     * <p> Kind 1 edges take {@code y} from a corner, kind 2 edges take {@code x} from a corner,
     * kind 3 edges follow {@code y = slope * x + intercept}.
     *
     * @return the cross point as {@code {x, y}}
     */
    public static float[] intersect(Edge e1, Edge e2) {
        // Any kind other than 1, 2 or 3 falls through the branches and leaves the result at (0,
        // 0).
        float px = 0, py = 0;
        if (e1.getKind() == 1) {
            py = e1.getCorner(1).y;
            if (e2.getKind() == 2) {
                px = e2.getCorner(0).x;
            } else if (e2.getKind() == 3) {
                float k = e2.getSlope();
                px = (py - e2.getIntercept()) / k;
            } else {
                // Both edges of kind 1, or both of kind 2, are treated as parallel.
                throw new IllegalArgumentException("Parallel lines have no cross point.");
            }
        } else if (e1.getKind() == 3) {
            if (e2.getKind() == 3) {
                float k1 = e1.getSlope(), a1 = e1.getIntercept();
                float k2 = e2.getSlope(), a2 = e2.getIntercept();
                // For y = 2x + 1 and y = -x + 4: px = (4 - 1) / (2 + 1) = 1 and py = (1 * -1 - 4 *
                // 2) / (-1 - 2) = 3. Equal slopes divide by zero and give infinite or NaN floats.
                px = (a2 - a1) / (k1 - k2);
                py = (a1 * k2 - a2 * k1) / (k2 - k1);
            } else if (e2.getKind() == 1) {
                py = e2.getCorner(0).y;
                float k = e1.getSlope();
                px = (py - e1.getIntercept()) / k;
            } else if (e2.getKind() == 2) {
                px = e2.getCorner(0).x;
                float k = e1.getSlope();
                py = k * px + e1.getIntercept();
            }
        } else if (e1.getKind() == 2) {
            px = e1.getCorner(1).x;
            if (e2.getKind() == 1) {
                py = e2.getCorner(0).y;
            } else if (e2.getKind() == 3) {
                float k = e2.getSlope();
                py = k * px + e2.getIntercept();
            } else {
                throw new IllegalArgumentException("Parallel lines have no cross point.");
            }
        }
        return new float[]{px, py};
    }

    /**
     * Allocates a new PointF. intersectInto below writes into an existing one instead.
     */
    private static PointF intersectPoint(Edge e1, Edge e2) {
        float[] matrix = intersect(e1, e2);
        PointF pointF = new PointF();
        pointF.set(matrix[0], matrix[1]);
        return pointF;
    }

    private static void intersectInto(Edge e1, Edge e2, PointF outPoint) {
        float[] matrix = intersect(e1, e2);
        outPoint.set(matrix[0], matrix[1]);
    }

    /**
     * Each caller passes the edges as keys 3, 0, 1, 2, so corner i becomes the cross point of
     * edges (i+3)%4 and i.
     */
    private void updateCorners(Edge leftEdge, Edge topEdge, Edge rightEdge, Edge downEdge) {
        // The first pass creates the PointF objects and sets initialized. Later passes overwrite
        // them in place, so the objects the edges already hold stay current.
        if (!initialized) {
            corners[0] = intersectPoint(leftEdge, topEdge);
            corners[1] = intersectPoint(topEdge, rightEdge);
            corners[2] = intersectPoint(rightEdge, downEdge);
            corners[3] = intersectPoint(downEdge, leftEdge);
            initialized = true;
        } else {
            intersectInto(leftEdge, topEdge, corners[0]);
            intersectInto(topEdge, rightEdge, corners[1]);
            intersectInto(rightEdge, downEdge, corners[2]);
            intersectInto(downEdge, leftEdge, corners[3]);
        }
        // With the rotated arguments, the edge keyed k gets corners k and (k+1)%4, the same
        // pairing that scale() and layout use.
        topEdge.setCorners(corners[0], corners[1]);
        rightEdge.setCorners(corners[1], corners[2]);
        downEdge.setCorners(corners[2], corners[3]);
        leftEdge.setCorners(corners[3], corners[0]);
    }

    /**
     * delta is the change since the last translation. Going from 10 to 15 gives delta 5, which
     * moves edge 0 by +5 in y, edge 1 by -5 in x, edge 2 by -5 in y and edge 3 by +5 in x.
     */
    private void translate(float translation, float diff) {
        final float delta = translation - diff;

        for (int i = 0; i < edges.size(); i++) {
            Edge e = edges.valueAt(i);
            // Edges without a layer are left where they are, but their corners are still
            // recomputed below.
            if (e.getLayer() == null) {
                continue;
            }

            int edgeId = edges.keyAt(i);
            switch (edgeId) {
                case 0:
                    e.moveY(delta, false);
                    break;

                case 1:
                    e.moveX(-delta, false);
                    break;

                case 2:
                    e.moveY(-delta, false);
                    break;

                case 3:
                    e.moveX(delta, false);
                    break;
            }
        }

        // Corners are recomputed from the moved edges rather than shifted directly.
        updateCorners(edges.get(3), edges.get(0), edges.get(1), edges.get(2));
        updateBounds(corners, bounds);
    }

    /**
     * The scale value is a length taken off the layout width and height, and the factor is new
     * size over previous size. With width 100, going from 0 to 20 gives 80/100 = 0.8, then going
     * from 20 to 30 gives 70/80 = 0.875.
     */
    private void scale(float scale, float diff) {
        final float width = right - left;
        final float height = bottom - top;
        final float scaleX = (width - scale) / (width - diff);
        final float scaleY = (height - scale) / (height - diff);
        final float pivotX = (right + left) / 2;
        final float pivotY = (bottom + top) / 2;
        // The pivot is the centre of the last layout rect, not the centre of the current corners.
        transform.setScale(scaleX, scaleY, pivotX, pivotY);
        final float[] src = new float[8];
        src[0] = this.corners[0].x;
        src[1] = this.corners[0].y;

        src[2] = this.corners[1].x;
        src[3] = this.corners[1].y;

        src[4] = this.corners[2].x;
        src[5] = this.corners[2].y;

        src[6] = this.corners[3].x;
        src[7] = this.corners[3].y;

        final float[] dst = new float[8];
        transform.mapPoints(dst, src);

        // Corners are written back into the same PointF objects, so edges holding them see the new
        // values.
        this.corners[0].x = dst[0];
        this.corners[0].y = dst[1];

        this.corners[1].x = dst[2];
        this.corners[1].y = dst[3];

        this.corners[2].x = dst[4];
        this.corners[2].y = dst[5];

        this.corners[3].x = dst[6];
        this.corners[3].y = dst[7];

        Edge leftEdge = edges.get(0);
        Edge topEdge = edges.get(1);
        Edge rightEdge = edges.get(2);
        Edge downEdge = edges.get(3);

        leftEdge.updateCorners(this.corners[0], this.corners[1]);
        topEdge.updateCorners(this.corners[1], this.corners[2]);
        rightEdge.updateCorners(this.corners[2], this.corners[3]);
        downEdge.updateCorners(this.corners[3], this.corners[0]);

        updateBounds(this.corners, bounds);
    }

    /**
     * Ray casting test against the four corners.
     *
     * @param x 待检测点的横坐标
     * @param y 待检测点的纵坐标
     * @return 待检测点是否在本 Shape 内
     */
    @Override
    public boolean containsPoint(final float x, final float y) {
        // Cheap rejection. RectF.contains excludes points on the right and bottom sides.
        if (!bounds.contains(x, y)) {
            return false;
        }

        // Counts crossings of a ray from the point toward +x; an odd count means inside.
        int count = 0;
        float x1, y1, x2, y2;
        float ptX = x, ptY = y;

        final int cornerSize = corners.length;
        for (int i = 0, j = cornerSize - 1; i < cornerSize; j = i++) {
            x1 = corners[i].x;
            y1 = corners[i].y;
            x2 = corners[j].x;
            y2 = corners[j].y;

            // Horizontal edges never cross a horizontal ray, and skipping them also avoids
            // dividing by zero below.
            if (y1 == y2) continue;

            // The point has to lie left of the edge's right end.
            float minX;
            if (x1 < x2) {
                if (ptX >= x2) {
                    continue;
                }
                minX = x1;
            } else {
                if (ptX >= x1) {
                    continue;
                }
                minX = x2;
            }

            double dx;
            float dy;
            if (y1 < y2) {
                // The half-open range [low y, high y) counts a shared vertex for only one of its
                // two edges.
                if (ptY < y1 || ptY >= y2) {
                    continue;
                }
                // The whole edge lies to the right of the point, so the ray crosses it without
                // interpolating.
                if (ptX < minX) {
                    count++;
                    continue;
                }
                dx = ptX - x1;
                dy = ptY - y1;
            } else {
                if (ptY < y2 || ptY >= y1) {
                    continue;
                }
                if (ptX < minX) {
                    count++;
                    continue;
                }
                dx = ptX - x2;
                dy = ptY - y2;
            }

            // The edge's x at height ptY, measured from its lower end, is dy / (y2 - y1) * (x2 -
            // x1). The ray crosses the edge when the point lies left of it. For the square
            // (0,0)-(10,10) and the point (5,5), only the edge at x = 10 counts, so the count is 1
            // and the point is inside.
            if (dx < (double) dy / (y2 - y1) * (x2 - x1)) {
                count++;
            }
        }

        return (count & 1) != 0;
    }

    @Override
    public void setScale(float scale) {
        // Before corners exist, the value is only stored; layout later applies it from zero.
        if (initialized) {
            scale(scale, this.scale);

            if (listener != null) {
                listener.onChanged(this);
            }
        }
        this.scale = scale;
    }

    @Override
    public void setTranslation(float translation) {
        if (initialized) {
            translate(translation, this.translation);

            if (listener != null) {
                listener.onChanged(this);
            }
        }
        this.translation = translation;
    }

    @Override
    public void setInset(float inset) {
        // Intentionally empty.
    }

    @Override
    public int getId() {
        return shapeId;
    }

    @Override
    public void onEdgeChanged(Edge edge) {
        Edge leftEdge = edges.get(0);
        Edge topEdge = edges.get(1);
        Edge rightEdge = edges.get(2);
        Edge downEdge = edges.get(3);
        updateCorners(downEdge, leftEdge, topEdge, rightEdge);
        updateBounds(corners, bounds);

        if (listener != null) {
            listener.onChanged(this);
        }
    }

    @Override
    public Path getPath() {
        // One Path object is reused and reset on every call, so an earlier result changes when
        // getPath is called again.
        if (path == null) {
            path = new Path();
        }
        path.reset();
        // Before corners exist, this returns an empty path.
        if (initialized) {
            path.moveTo(corners[0].x, corners[0].y);
            path.lineTo(corners[1].x, corners[1].y);
            path.lineTo(corners[2].x, corners[2].y);
            path.lineTo(corners[3].x, corners[3].y);
            path.lineTo(corners[0].x, corners[0].y);
            path.close();
        }
        return path;
    }

    @Override
    public void layout(float left, float top, float right, float bottom, Matrix transform) {
        Edge leftEdge = edges.get(0);
        Edge topEdge = edges.get(1);
        Edge rightEdge = edges.get(2);
        Edge downEdge = edges.get(3);

        // On the first layout, or when no matrix is given, each edge is laid out in the rect and
        // the corners come from edge intersections. Otherwise the current corners are mapped
        // through the matrix.
        if (!ready || transform == null) {
            for (Edge edge : edges) {
                edge.layout(left, top, right, bottom);
            }
            updateCorners(downEdge, leftEdge, topEdge, rightEdge);
            updateBounds(this.corners, bounds);
        } else {
            final float[] src = new float[8];
            src[0] = this.corners[0].x;
            src[1] = this.corners[0].y;

            src[2] = this.corners[1].x;
            src[3] = this.corners[1].y;

            src[4] = this.corners[2].x;
            src[5] = this.corners[2].y;

            src[6] = this.corners[3].x;
            src[7] = this.corners[3].y;

            final float[] dst = new float[8];
            transform.mapPoints(dst, src);

            this.corners[0].x = dst[0];
            this.corners[0].y = dst[1];

            this.corners[1].x = dst[2];
            this.corners[1].y = dst[3];

            this.corners[2].x = dst[4];
            this.corners[2].y = dst[5];

            this.corners[3].x = dst[6];
            this.corners[3].y = dst[7];

            // Pairs each edge key k with corners k and (k+1)%4, as updateCorners does.
            leftEdge.updateCorners(this.corners[0], this.corners[1]);
            topEdge.updateCorners(this.corners[1], this.corners[2]);
            rightEdge.updateCorners(this.corners[2], this.corners[3]);
            downEdge.updateCorners(this.corners[3], this.corners[0]);

            updateBounds(corners, bounds);

            // Set here because setCorners can make ready true without corners having been
            // computed.
            this.initialized = true;
        }

        // Stored after the branches above and before the pending scale below, which reads them.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        // Pending values are applied once, measured from zero: scale first, then translation, and
        // only when they are positive.
        if (!ready) {
            if (scale > 0) {
                scale(scale, 0);
            }
            if (translation > 0) {
                translate(translation, 0);
            }
            ready = true;
        }
    }

    @Override
    public void setListener(ShapeListener listener) {
        this.listener = listener;
    }

    @Override
    public RectF getBounds() {
        // Returns a copy so callers cannot alter the bounds that containsPoint uses.
        return new RectF(bounds);
    }

    public IdMap<Edge> getEdges() {
        return edges;
    }

    public int edgeTypeOf(Edge edge) {
        // Returns the edge's key (0 to 3), or -1 when the edge is not one of this shape's edges.
        int index = edges.indexOf(edge);
        return index != -1 ? edges.keyAt(index) : -1;
    }

    void setCorners(PointF[] corners) {
        // ready is set before the argument is checked. The given PointF references are stored
        // without copying, and initialized is left unchanged.
        ready = true;
        if (corners == null || this.corners.length != corners.length) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < this.corners.length; i++) {
            this.corners[i] = corners[i];
        }
    }

    @Override
    public void reset() {
        // Zeroing the values and clearing both flags makes the next layout lay out the edges again
        // and create new corner objects.
        scale = translation = left = top = right = bottom = 0;
        transform.reset();
        initialized = ready = false;
        if (path != null) {
            path.reset();
        }

        for (Edge edge : edges) {
            if (edge != null) {
                edge.reset();
            }
        }
    }

    @Override
    public void serialize(JsonWriter out) throws IOException {
        // Writes the shape Id, a Point array and a Line array. Corners must already exist, because
        // they are read for each point.
        out.beginObject();

        // Shape ID
        out.name("Id");
        out.value(shapeId);
        // 4 Points
        out.name("Point");
        out.beginArray();
        // Each entry combines anchor i's id and X/Y with the current coordinates of corners[i] as
        // PointX/PointY.
        for (int i = 0; i < this.points.length; i++) {
            AnchorPoint p = this.points[i];
            out.beginObject();

            out.name("Id");
            out.value(p.getPointId());

            out.name("X");
            out.value(p.pointX);

            out.name("Y");
            out.value(p.pointY);

            out.name("PointX");
            // A NaN x is written as integer 0. For y, both NaN and infinite values are written as
            // 0.
            if (Float.isNaN(corners[i].x)) {
                out.value((long) 0);
            } else {
                out.value(corners[i].x);
            }


            out.name("PointY");
            if (Float.isNaN(corners[i].y) || Float.isInfinite(corners[i].y)) {
                out.value((long) 0);
            } else {
                out.value(corners[i].y);
            }

            out.endObject();
        }
        out.endArray();

        out.name("Line");
        out.beginArray();
        // Each edge writes its own entry, in the map's iteration order.
        for (Edge edge : edges) {
            edge.serialize(out);
        }
        out.endArray();

        out.endObject();
    }


}
