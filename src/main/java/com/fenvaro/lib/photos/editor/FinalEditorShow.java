package com.fenvaro.lib.photos.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import app.resources.EditorConfig;
import common.util.EditorImage;

/**
 * Renders an editor's layers into a picture of the export size, fitted into the room the editor
 * view has.
 */
public class FinalEditorShow {
    private final EditorImage options;
    private EditorConfig editor;
    private int maxWidth;
    private int maxHeight;

    public FinalEditorShow(EditorImage options) {
        this.options = options;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setEditor(EditorConfig editor) {
        this.editor = editor;
    }

    /** Lays the editor's layers out in a frame of the export size. */
    public void requestLayout() {
        if (editor == null) return;
        RectF frame = new RectF(0, 0, getWidth(), getHeight());
        editor.layoutFrame(new RectF(frame), new RectF(frame), new RectF(frame), true);
        editor.onFrameChanged(true, frame.width(), frame.height(), 1f, 0f, true);
    }

    /** The export size, shrunk to fit the room given by setMaxSize when that is set. */
    private float fitScale() {
        if (maxWidth <= 0 || maxHeight <= 0) return 1f;
        return Math.min(1f, Math.min(1f * maxWidth / options.getWidth(), 1f * maxHeight / options.getHeight()));
    }

    private int getWidth() {
        return Math.max(1, Math.round(options.getWidth() * fitScale()));
    }

    private int getHeight() {
        return Math.max(1, Math.round(options.getHeight() * fitScale()));
    }

    /** The layers drawn into a new picture of the export size. */
    public Bitmap getFinalBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, options.getWidth()), Math.max(1, options.getHeight()),
                Bitmap.Config.ARGB_8888);
        if (editor != null) {
            Canvas canvas = new Canvas(bitmap);
            float scale = 1f / fitScale();
            canvas.scale(scale, scale);
            editor.draw(canvas);
        }
        return bitmap;
    }
}
