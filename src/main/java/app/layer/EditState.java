package app.layer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;
import java.util.Locale;

import app.cutout.sticker.PosterItem;
import app.editor.AdjustHost;
import app.editor.DrawListener;
import app.editor.TouchListener;
import app.poster.PosterLayout;
import app.poster.PosterPath;
import app.resources.EditorConfig;
import app.shape.ShapeType;
import app.shape.TabItem2;

/**
 * The collage layer the editor hands out through getZoomTool: one cell per picked image, placed by
 * the chosen collage layout (cells given as fractions of the canvas), with an outer border, the
 * spacing between cells and a corner rounding. Selection, swapping, mirroring, image replacement
 * and the preview requests are the multi-cell behaviour it shares with the poster layer.
 */
public class EditState extends PosterLayer implements AdjustHost {
    /** Cell paths are written on a canvas of this many units a side. */
    private static final int BASE = 1000;

    private int borderOuter;
    private int borderInner;
    private int borderFillet;
    private boolean borderVisible;
    private TabItem2<?> tabItem;
    private int layoutSerial;
    private boolean adjusting;

    public EditState(Context context, EditorConfig config) {
        super(context, config);
        // The border and spacing show the collage's background layer beneath.
        setFillColor(Color.TRANSPARENT);
    }

    public int getBorderOuter() {
        return borderOuter;
    }

    public int getBorderInner() {
        return borderInner;
    }

    public int getBorderFillet() {
        return borderFillet;
    }

    /** Rectangular layouts show the spacing and rounding controls beside the outer border. */
    public boolean isBorderVisible() {
        return borderVisible;
    }

    /** Lays the cells out by the given collage layout; the images stay in their cells. */
    public void setTabItem(TabItem2<?> item) {
        tabItem = item;
        borderVisible = item != null && item.getData() instanceof List;
        rebuildLayout();
    }

    /** The outer border width, in thousandths of the canvas. */
    public void setLevel(int outer) {
        borderOuter = outer;
        rebuildLayout();
    }

    /** The spacing between cells, in thousandths of the canvas. */
    public void setProgress(int inner) {
        borderInner = inner;
        rebuildLayout();
    }

    /** The corner rounding of the cells, in thousandths of the canvas. */
    public void setMode(int fillet) {
        borderFillet = fillet;
        rebuildLayout();
    }

    /** The border's width (outer border) and colour. */
    public void updateValue(int size, int color) {
        setFillColor(color);
        setLevel(size);
    }

    /** Cell selections are reported to the collage callbacks. */
    public void setListener(final TouchListener listener) {
        setListener(listener == null ? null : new DrawListener() {
            @Override
            public void onTouch(MotionEvent event) {
                listener.onTouch(event);
            }

            @Override
            public void onRelease() {
            }

            @Override
            public void onItemSelected(PosterItem view, boolean shown) {
                listener.onItemSelected(view, shown);
            }
        });
    }

    @Override
    public void onAdjustStart(int id) {
        adjusting = true;
        unlockLayers();
    }

    @Override
    public void onAdjustChanged(int value) {
        setProgress(value);
    }

    @Override
    public void onAdjustEnd(int id) {
        adjusting = false;
        finishLayers();
    }

    /** Collage cells are four-edged. */
    @Override
    public ShapeType getAdjustResult() {
        return ShapeType.QUADRANGLE;
    }

    public boolean isAdjusting() {
        return adjusting;
    }

    private void rebuildLayout() {
        if (tabItem == null || !(tabItem.getData() instanceof List)) {
            return;
        }
        List<?> cells = (List<?>) tabItem.getData();
        // A new id each time, so the poster layer takes the changed borders as a new layout.
        PosterLayout layout = new PosterLayout(++layoutSerial);
        layout.setWidth(BASE);
        layout.setHeight(BASE);
        layout.setFolder(String.valueOf(cells.size()));
        for (int i = 0; i < cells.size(); i++) {
            PosterPath path = new PosterPath(i, cellPath((RectF) cells.get(i)), BASE, BASE);
            layout.addPath(path);
            layout.putElement(i, path);
        }
        setLayout(layout);
        relayoutCells();
        notifyChanged();
    }

    /**
     * The cell as path data: an edge on the canvas edge is moved in by the outer border, an inner
     * edge by half the spacing, and the corners are rounded by the fillet (at most half the side).
     */
    private String cellPath(RectF cell) {
        float l = edge(cell.left, true);
        float t = edge(cell.top, true);
        float r = edge(cell.right, false);
        float b = edge(cell.bottom, false);
        float f = Math.max(0f, Math.min(borderFillet, Math.min(r - l, b - t) / 2f));
        return String.format(Locale.US,
                "M%.1f,%.1f L%.1f,%.1f Q%.1f,%.1f %.1f,%.1f L%.1f,%.1f Q%.1f,%.1f %.1f,%.1f"
                        + " L%.1f,%.1f Q%.1f,%.1f %.1f,%.1f L%.1f,%.1f Q%.1f,%.1f %.1f,%.1f Z",
                l + f, t, r - f, t, r, t, r, t + f, r, b - f, r, b, r - f, b,
                l + f, b, l, b, l, b - f, l, t + f, l, t, l + f, t);
    }

    private float edge(float fraction, boolean start) {
        float at = fraction * BASE;
        boolean outer = fraction <= 0f || fraction >= 1f;
        float inset = outer ? borderOuter : borderInner / 2f;
        return start ? at + inset : at - inset;
    }
}
