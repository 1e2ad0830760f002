package editor;

/**
 * The free-collage background as the background panel last applied it: a sticker path, a preset
 * or custom colour, or a custom image with its blur radius. The panel hands it back to the host
 * on cancel so the host can restore that background.
 */
public class FreeSettings {
    private int radius;
    private String path;
    private boolean customImage;
    private int position;
    private boolean showColor;
    private int colorPosition;
    private int color;
    private boolean customColor;
    private ColorItem colorItem;

    public int getRadius() { return radius; }
    public void setRadius(int radius) { this.radius = radius; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public boolean isCustomImage() { return customImage; }
    public void setCustomImage(boolean customImage) { this.customImage = customImage; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean isShowColor() { return showColor; }
    public void setShowColor(boolean showColor) { this.showColor = showColor; }
    public int getColorPosition() { return colorPosition; }
    public void setColorPosition(int colorPosition) { this.colorPosition = colorPosition; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isCustomColor() { return customColor; }
    public void setCustomColor(boolean customColor) { this.customColor = customColor; }
    public ColorItem getColorItem() { return colorItem; }
    public void setColorItem(ColorItem colorItem) { this.colorItem = colorItem; }
}
