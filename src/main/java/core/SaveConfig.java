package core;

import common.util.EditorImage;

/**
 * How a save runs: the image it produces, the largest size the device can render and the handler
 * that writes the file.
 */
public class SaveConfig {
    private final EditorImage image;
    private int maxWidth;
    private int maxHeight;
    private SaveHandler handler;

    public SaveConfig(EditorImage image) {
        this.image = image;
    }

    public EditorImage getImage() {
        return image;
    }

    public void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setHandler(SaveHandler handler) {
        this.handler = handler;
    }

    public SaveHandler getHandler() {
        return handler;
    }
}
