package model;

/**
 * One free-collage layout of a layout list: its id, name and the picture that stands for it.
 */
public class ItemSet {
    private int id;
    private String name;
    private Object imageSource;

    public ItemSet() {
    }

    public ItemSet(int id, String name, Object imageSource) {
        this.id = id;
        this.name = name;
        this.imageSource = imageSource;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    /** A drawable id, a path or a bitmap, for the thumbnail loader. */
    public Object getImageSource() { return imageSource; }
    public void setImageSource(Object imageSource) { this.imageSource = imageSource; }
}
