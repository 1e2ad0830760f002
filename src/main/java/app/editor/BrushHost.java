/*
 * Brush contract: add, update and remove strokes, set size, color and eraser mode, clear, undo and
 * redo.
 */
package app.editor;

import app.cutout.sticker.TextElement;

public interface BrushHost {
    void clearBrush();

    void addBrushStroke(TextElement path);

    void setBrushSize(float size);

    void setBrushColor(int color);

    void setEraserMode(boolean eraser);

    void removeBrushStroke(TextElement path);

    void updateBrushStroke(TextElement path);

    void redoBrush();

    void undoBrush();
}
