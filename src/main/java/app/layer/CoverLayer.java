package app.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import app.image.ImageSource;
import app.resources.EditorConfig;

/**
 * A stencil's cover: its picture drawn fitted over the layers beneath it, with no colour of its
 * own. It can be hidden (View.INVISIBLE / GONE) without being removed, and never takes touches.
 */
public class CoverLayer extends BackgroundLayer {
    private int visibility = View.VISIBLE;

    public CoverLayer(Context context, EditorConfig host) {
        super(context, host);
        setShowColor(false);
    }

    /** Loads the cover picture at path; the returned request hands it to this layer. */
    public ImageSource loadCover(String path) {
        setShowColor(false);
        return loadFromPath(path);
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
        notifyChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        if (visibility == View.VISIBLE) {
            super.draw(canvas);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
}
