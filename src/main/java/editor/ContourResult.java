package editor;

import android.graphics.Path;

/**
 * The contour of a cutout: the outline drawn around it (offset outwards), the shape itself
 * (inner) and its exact edge.
 */
public class ContourResult {
    private final Path outlinePath;
    private final Path innerPath;
    private final Path edgePath;

    public ContourResult(Path outlinePath, Path innerPath, Path edgePath) {
        this.outlinePath = outlinePath;
        this.innerPath = innerPath;
        this.edgePath = edgePath;
    }

    public Path getOutlinePath() {
        return outlinePath;
    }

    public Path getInnerPath() {
        return innerPath;
    }

    public Path getEdgePath() {
        return edgePath;
    }
}
