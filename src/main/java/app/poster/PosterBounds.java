/*
 * Mutable pair of a rectangle and the PosterText placed in it; both start null and are only stored
 * and returned.
 */
package app.poster;

import android.graphics.RectF;

public class PosterBounds {
    private RectF bounds;
    private PosterText text;

    public PosterText getText() {
        return this.text;
    }

    public RectF getBounds() {
        return this.bounds;
    }


    public void setText(PosterText text) {
        this.text = text;
    }

    public void setBounds(RectF rectF) {
        this.bounds = rectF;
    }
}
