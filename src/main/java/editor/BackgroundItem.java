package editor;

/**
 * One stroke style offered for a cut-out: its type, colour, paint style and icon.
 */
public class BackgroundItem {
    private int strokeType;
    private int strokeColor;
    private int paintStyle;
    private int index;
    private String colorName;
    private boolean custom;
    private int iconId;
    private int strokePosition;
    private boolean selected;

    public int getStrokeType() { return strokeType; }
    public void setStrokeType(int strokeType) { this.strokeType = strokeType; }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; }
    public int getPaintStyle() { return paintStyle; }
    public void setPaintStyle(int paintStyle) { this.paintStyle = paintStyle; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getColorName() { return colorName; }
    public void setColorName(String colorName) { this.colorName = colorName; }
    public boolean isCustom() { return custom; }
    public void setCustom(boolean custom) { this.custom = custom; }
    public int getIconId() { return iconId; }
    public void setIconId(int iconId) { this.iconId = iconId; }
    public int getStrokePosition() { return strokePosition; }
    public void setStrokePosition(int strokePosition) { this.strokePosition = strokePosition; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    /** What the list shows: the style's icon. */
    public Object getSource() { return iconId; }

    /** The colour as "#RRGGBB"; the colour name when no colour is set. */
    public String getColorString() {
        return strokeColor == -1 ? colorName : String.format("#%06X", 0xFFFFFF & strokeColor);
    }
}
