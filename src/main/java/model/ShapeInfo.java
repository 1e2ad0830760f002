package model;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * The shape a shape-mode cutout was cut with: its outline in the picture's pixels and the box it
 * fills there.
 */
public class ShapeInfo {
    private final Path path;
    private final RectF bounds;

    public ShapeInfo(Path path, RectF bounds) {
        this.path = new Path(path);
        this.bounds = new RectF(bounds);
    }

    public Path getPath() { return new Path(path); }
    public RectF getBounds() { return new RectF(bounds); }
}
