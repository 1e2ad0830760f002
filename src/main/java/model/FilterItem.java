/*
 * Holds one filter panel entry as plain mutable fields with getters and setters; nothing is
 * computed or checked. The five-argument constructor builds the original-image entry, sets its
 * code and name to "ORIGIN" and starts it visible exactly when it is enabled. The no-argument
 * constructor leaves every field at its default (null text, 0 numbers, false flags) for the
 * setters to fill.
 */
package model;

/**
 * One entry of a filter panel: a LUT or art style with its code, label, icon and level.
 */
public class FilterItem {
    private int id;
    private String code;
    private String label;
    /**
     * The ORIGIN constructor never sets lut, styleId, id or fileName, so on that entry they stay 0
     * or null.
     */
    private int lut;
    private int titleId;
    private boolean enabled;
    private int styleId;
    private String name;
    private String fileName;
    private int level;
    private int icon;
    private boolean visible;

    public FilterItem() {
    }

    /** A category's leading entry, the original image: its code and name are "ORIGIN". */
    public FilterItem(int icon, String label, int titleId, boolean enabled, int level) {
        this.code = "ORIGIN";
        this.name = "ORIGIN";
        this.icon = icon;
        this.label = label;
        this.titleId = titleId;
        this.enabled = enabled;
        // Visibility starts equal to enabled, so a disabled original entry also starts hidden;
        // setVisible and setEnabled can later make the two differ.
        this.visible = enabled;
        this.level = level;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public int getLut() { return lut; }
    public void setLut(int lut) { this.lut = lut; }
    public int getTitleId() { return titleId; }
    public void setTitleId(int titleId) { this.titleId = titleId; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getStyleId() { return styleId; }
    public void setStyleId(int styleId) { this.styleId = styleId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
}
