package editor;

/**
 * A colour chosen in a colour picker, with the hue and the picker's marker position it came from.
 */
public class ColorItem {
    private int color;
    private float hue;
    private float moveX;
    private float moveY;

    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public float getHue() { return hue; }
    public void setHue(float hue) { this.hue = hue; }
    public float getMoveX() { return moveX; }
    public void setMoveX(float moveX) { this.moveX = moveX; }
    public float getMoveY() { return moveY; }
    public void setMoveY(float moveY) { this.moveY = moveY; }
}
