package model;

import android.graphics.Path;

/**
 * One cut-out shape: its outline, its size parameters, and its place in the flat shape list.
 */
public class CutoutShape {
    private Path path;
    private float[] param;
    private int position;
    private int imageRes;

    public Path shapePath() { return path; }
    public Path getPath() { return path; }
    public void setPath(Path path) { this.path = path; }
    public float[] getParam() { return param; }
    public void setParam(float[] param) { this.param = param; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    /** The preview drawable, 0 when the shape is drawn from its outline only. */
    public int getImageRes() { return imageRes; }
    public void setImageRes(int imageRes) { this.imageRes = imageRes; }
}
