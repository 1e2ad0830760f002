package device.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

import editor.ContourResult;

/**
 * Traces the opaque part of a bitmap (alpha above zero): the region is built from the opaque runs
 * of each row; its boundary is the edge, the region itself the inner path, and the region grown by
 * offset pixels on every side the outline.
 */
public final class ContourExtractor {
    private ContourExtractor() {
    }

    public static ContourResult extract(Context context, Bitmap bitmap, int offset) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] row = new int[w];
        Region inner = new Region();
        Region outline = new Region();
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            int x = 0;
            while (x < w) {
                while (x < w && (row[x] >>> 24) == 0) x++;
                int start = x;
                while (x < w && (row[x] >>> 24) != 0) x++;
                if (x > start) {
                    inner.op(new Rect(start, y, x, y + 1), Region.Op.UNION);
                    outline.op(new Rect(start - offset, y - offset, x + offset, y + 1 + offset), Region.Op.UNION);
                }
            }
        }
        if (inner.isEmpty()) return null;
        Path edge = inner.getBoundaryPath();
        Path innerPath = new Path(edge);
        return new ContourResult(outline.getBoundaryPath(), innerPath, edge);
    }
}
