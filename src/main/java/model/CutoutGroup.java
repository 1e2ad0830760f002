package model;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled group of cut-out shapes (base, animal, plant, letter, vehicle, fruit): its shapes'
 * preview images, its shapes, and where its first shape sits in the flat shape list.
 */
public class CutoutGroup {
    private int[] groupAttr = new int[0];
    private int startPosition;
    private List<CutoutShape> shapes = new ArrayList<>();

    public int[] getGroupAttr() { return groupAttr; }
    public void setGroupAttr(int[] groupAttr) { this.groupAttr = groupAttr; }
    public int startPosition() { return startPosition; }
    public void setStartPosition(int startPosition) { this.startPosition = startPosition; }
    public List<CutoutShape> shapes() { return shapes; }
    public void setCutoutShapeItem(List<CutoutShape> shapes) { this.shapes = shapes; }
}
