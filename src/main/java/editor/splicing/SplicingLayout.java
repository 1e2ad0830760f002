/*
 * Collects one splicing template and writes it as a nested JSON object: its size, top and bottom
 * heights, background color and image, and the image, text and path elements placed on it.
 * Elements are appended to three lists through the add methods and serialized in insertion order.
 * A separate per-class map, filled by putByClass, sits beside the lists and is not part of the
 * JSON. The getters hand out the live lists, so changes made through them show up in the next
 * serialize.
 */
package editor.splicing;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import device.navigation.IdMap;
import json.JsonSerializable;

public class SplicingLayout implements JsonSerializable<Void> {

    private final String layoutType = "SplicingLayout";

    private String label;
    private int id;
    private boolean locked = false;
    private int width;
    private int height;
    private float topHeight;
    private float bottomHeight;

    private String backgroundColor = "#ffffff";
    private String backgroundImage = "";
    private String backgroundImageFile;

    private List<ImageElement> images = new ArrayList<>();
    private List<SplicingText> texts = new ArrayList<>();
    private final ArrayList<PathShape> paths = new ArrayList<>();

    private final HashMap<Class, IdMap> drawablesByClass;

    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.name("Layout");
        out.beginObject();
        out.name("Id");
        out.value(id);
        out.name("Width");
        out.value(width);
        out.name("Height");
        out.value(height);
        out.name("BackgroundColor");
        out.value(backgroundColor);
        out.name("BackgroundImage");
        out.value(backgroundImage);
        out.name("TopHeight");
        out.value(topHeight);
        out.name("BottomHeight");
        out.value(bottomHeight);
        out.name("Image");
        out.beginArray();
        for (ImageElement img : images) {
            img.serialize(out);
        }
        out.endArray();
        out.name("Text");
        out.beginArray();
        for (SplicingText txt : texts) {
            txt.serialize(out);
        }
        out.endArray();
        out.name("PathShape");
        out.beginArray();
        for (PathShape path : paths) {
            path.serialize(out);
        }
        out.endArray();
        out.endObject();
    }

    public SplicingLayout(int id) {
        this.id = id;
        drawablesByClass = new HashMap<>();
    }

    /**
     * Items are grouped by runtime class, not by V, so two subclasses of one type land in separate
     * maps. The map for a class is created on first use, and the unchecked cast relies on each
     * class key only ever holding that class's items.
     */
    public <V> void putByClass(int id, V item) {
        Class clazz = item.getClass();
        IdMap<V> map = (IdMap<V>) this.drawablesByClass.get(clazz);
        if (map == null) {
            map = new IdMap<>();
            drawablesByClass.put(clazz, map);
        }
        map.put(id, item);
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBottomHeight(float bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBackgroundImageFile(String backgroundImageFile) {
        this.backgroundImageFile = backgroundImageFile;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTopHeight(float topHeight) {
        this.topHeight = topHeight;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void addImage(ImageElement image) {
        images.add(image);
    }

    public void addPath(PathShape path) {
        paths.add(path);
    }

    public void addText(SplicingText text) {
        texts.add(text);
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getLayoutPath() {
        return "editor_splicing/layouts2/" + backgroundImage;
    }

    public int getId() {
        return id;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public float getBottomHeight() {
        return bottomHeight;
    }

    public int getHeight() {
        return height;
    }

    public String getAssetUrl() {
        return "file:///android_asset/editor_splicing/layouts2/" + backgroundImageFile;
    }

    public List<ImageElement> getImages() {
        return images;
    }

    public List<PathShape> getPaths() {
        return paths;
    }

    public List<SplicingText> getTexts() {
        return texts;
    }

    public float getTopHeight() {
        return topHeight;
    }

    public int getWidth() {
        return width;
    }

    public boolean isLocked() {
        return locked;
    }
}
