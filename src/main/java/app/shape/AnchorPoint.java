/*
 * Holds one immutable anchor point, its integer id and x/y coordinates, tagged with the JSON field
 * names Id, X and Y.
 */
package app.shape;

public class AnchorPoint {

    @serialization.JsonField(name = "Id")
    private final int pointId;

    @serialization.JsonField(name = "X")
    final float pointX;

    @serialization.JsonField(name = "Y")
    final float pointY;

    public AnchorPoint(int id, float x, float y) {
        pointId = id;
        pointX = x;
        pointY = y;
    }

    public int getPointId() {
        return pointId;
    }
}
