/*
 * Mutable holder of one stroke style, which StrokeConfig.strokeItems fills once per stroke type.
 * Beyond its plain fields it derives two values: the colour text from strokeColor, and the
 * Paint.Style from paintStyle.
 */
package editor;

import android.graphics.Paint;

/**
 * One stroke style offered for a cut-out: its type, colour, paint style and icon.
 */
public class BackgroundItem {
    private int strokeType;
    /**
     * -1 means no colour is set; StrokeConfig's items start with it, and getColorString then shows
     * colorName. As an ARGB int, -1 is also opaque white, so an explicitly set opaque white reads
     * the same way.
     */
    private int strokeColor;
    /**
     * Ordinal into Paint.Style, read back by getStyle.
     */
    private int paintStyle;
    private int index;
    private String colorName;
    private boolean custom;
    private int iconId;
    private int strokePosition;
    private boolean selected;
    private boolean keepRatio;
    private boolean locked;
    private int strokeLevel;
    private boolean dash;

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
        // Masks off the alpha byte and prints six hex digits, e.g. 0x80FF8800 gives "#FF8800";
        // only the exact value -1 returns colorName, which stays null if never set.
        return strokeColor == -1 ? colorName : String.format("#%06X", 0xFFFFFF & strokeColor);
    }

    public boolean isKeepRatio() { return keepRatio; }
    public void setKeepRatio(boolean keepRatio) { this.keepRatio = keepRatio; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    /** The stroke width in dp. */
    public int getStrokeLevel() { return strokeLevel; }
    public void setStrokeLevel(int strokeLevel) { this.strokeLevel = strokeLevel; }
    public boolean isDash() { return dash; }
    public void setDash(boolean dash) { this.dash = dash; }

    /** The paint style by its ordinal (STROKE, FILL, FILL_AND_STROKE). */
    public Paint.Style getStyle() {
        // In the platform's enum order, ordinal 0 is FILL, 1 is STROKE and 2 is FILL_AND_STROKE.
        Paint.Style[] styles = Paint.Style.values();
        // Any ordinal outside 0..2, such as -1 or 3, falls back to STROKE instead of throwing.
        return paintStyle >= 0 && paintStyle < styles.length ? styles[paintStyle] : Paint.Style.STROKE;
    }
}
