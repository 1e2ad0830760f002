/*
 * Mutable holder for one tool-strip entry: an id, title and icon resource ids, an alternate icon
 * id, and selectable and premium flags. The four-argument constructor fills the ids only; both
 * flags start false and are set through their setters afterwards, and the no-argument constructor
 * leaves every field at zero or false.
 */
package common.util;

/**
 * One entry of a tool strip: a title string, an icon drawable, and whether it stays selected.
 */
public class CategoryItem {
    private int id;
    private int titleRes;
    private int iconRes;
    private int alternateIconRes;
    private boolean selectable;
    private boolean premium;

    public CategoryItem() {
    }

    public CategoryItem(int id, int titleRes, int iconRes, int alternateIconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.alternateIconRes = alternateIconRes;
    }

    public int getId() { return id; }
    public int getTitle() { return titleRes; }
    public int getIconRes() { return iconRes; }
    public int getAlternateIconRes() { return alternateIconRes; }
    public boolean isSelectable() { return selectable; }

    public void setIconId(int iconRes) { this.iconRes = iconRes; }
    public void setLabelId(int titleRes) { this.titleRes = titleRes; }
    public void setSelectable(boolean selectable) { this.selectable = selectable; }
    public boolean isPremium() { return premium; }
    public void setPremium(boolean premium) { this.premium = premium; }
}
