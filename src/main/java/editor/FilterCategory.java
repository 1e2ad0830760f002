package editor;

import java.util.List;

import model.FilterItem;

/**
 * One filter category of a filter panel: its ids, the resources it shows, and its filter items.
 */
public class FilterCategory {
    private int categoryId;
    private int labelId;
    private int titleId;
    private int iconId;
    private List<FilterItem> items;
    private List<FilterItem> filterItems;
    private int[] itemIds;
    private int[] styleIds;

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getLabelId() { return labelId; }
    public void setLabelId(int labelId) { this.labelId = labelId; }
    public int getTitleId() { return titleId; }
    public void setTitleId(int titleId) { this.titleId = titleId; }
    public int getIconId() { return iconId; }
    public void setIconId(int iconId) { this.iconId = iconId; }
    public List<FilterItem> getItems() { return items; }
    public void setItems(List<FilterItem> items) { this.items = items; }
    public List<FilterItem> getFilterItems() { return filterItems; }
    public void setFilterItems(List<FilterItem> filterItems) { this.filterItems = filterItems; }
    public int[] getItemIds() { return itemIds; }
    public void setItemIds(int[] itemIds) { this.itemIds = itemIds; }
    public int[] getStyleIds() { return styleIds; }
    public void setStyleIds(int[] styleIds) { this.styleIds = styleIds; }

    /** The category's icon. */
    public int getImageRes() { return iconId; }

    /** The category's name string. */
    public int getName() { return labelId; }

    /** The category's colour; the panels set none, so every category has the same one. */
    public int getColorRes() { return app.resources.ColorRes.filterCategoryColor; }
}
