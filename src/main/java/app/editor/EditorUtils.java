/*
 * Static helper whose resolveFilter returns null for every AdjustHost.
 */
package app.editor;

import app.shape.ShapeType;

public final class EditorUtils {

    public static ShapeType resolveFilter(AdjustHost host) {
        return null;
    }
}
