package app.shape;

/**
 * One entry of a collage tab list: an icon resource id (or a custom picture path), a title, and
 * the layout data it applies.
 */
public class TabItem2<T> {
    private final int id;
    private String name;
    private boolean enabled = true;
    private boolean custom;
    private String imagePath;
    private T data;

    public TabItem2(int id) {
        this.id = id;
    }

    /** The icon drawable id. */
    public int getId() { return id; }
    public String getName() { return name; }
    public void setTitle(String title) { this.name = title; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    /** A custom entry shows its picture path instead of the icon. */
    public boolean isCustom() { return custom; }
    public void setCustom(boolean custom) { this.custom = custom; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public T getData() { return data; }
    public void setData(T data) { this.data = data; }
}
