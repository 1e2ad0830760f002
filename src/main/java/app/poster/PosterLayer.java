/*
 * Mutable description of one layer: the PosterLayout it belongs to, a style item, name, label and
 * level, plus visibility and order values. Every field stays null, zero or false until its setter
 * runs.
 */
package app.poster;

import poster.PosterItem;

public class PosterLayer {
    private PosterLayout layout;
    private PosterItem style;
    private String name;
    private int level;
    private String label;
    private boolean visible;
    private int order;

    public String getLabel() {
        return this.label;
    }

    public PosterLayout getLayout() {
        return this.layout;
    }

    public PosterItem getStyle() {
        return this.style;
    }

    public String getName() {
        return this.name;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * visible and order can be set but have no getter in this class.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setLayout(PosterLayout layout) {
        this.layout = layout;
    }

    public void setStyle(PosterItem style) {
        this.style = style;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
