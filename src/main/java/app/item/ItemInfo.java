package app.item;

/**
 * Where a photo of a free collage is placed: its index, its centre in percent of the canvas, its
 * rotation in degrees, and the crop kept for it (null for none).
 */
public class ItemInfo {
    private int index;
    private float percentX;
    private float percentY;
    private float rotation;
    private Object cropInfo;

    public ItemInfo(float percentX, float percentY, float rotation) {
        this.percentX = percentX;
        this.percentY = percentY;
        this.rotation = rotation;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getPercentX() {
        return percentX;
    }

    public float getPercentY() {
        return percentY;
    }

    public float getRotation() {
        return rotation;
    }

    public Object getCropInfo() {
        return cropInfo;
    }

    public void setCropInfo(Object cropInfo) {
        this.cropInfo = cropInfo;
    }
}
