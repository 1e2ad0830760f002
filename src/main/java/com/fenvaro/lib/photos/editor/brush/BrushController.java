package com.fenvaro.lib.photos.editor.brush;

/**
 * The brush panel's controls as the editor forwards them from the splicing and doodle tools:
 * size, drawing on or off, colour, eraser, and clearing the strokes.
 */
public interface BrushController {
    void setBrushSize(int size);

    void setBrushActive(boolean active);

    void setBrushColor(int color);

    void setBrushEraser(boolean eraser);

    void clearBrush();
}
