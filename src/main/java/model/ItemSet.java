package model;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.item.ItemInfo;

/**
 * One free-collage layout of a layout list: its id, name, the picture that stands for it and where
 * each of its photos goes.
 */
public class ItemSet {
    private int id;
    private String name;
    private Object imageSource;
    private List<ItemInfo> infos = new ArrayList<>();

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
    /** Where each photo of the layout goes, in photo order. */
    public List<ItemInfo> getInfos() { return infos; }
    public void setInfos(List<ItemInfo> infos) { this.infos = infos; }

    /** Writes the layout's id and name as name/value pairs of the caller's object. */
    public void serialize(JsonWriter writer) throws IOException {
        writer.name("ItemSetId").value(id);
        writer.name("ItemSetName").value(name);
    }
}
