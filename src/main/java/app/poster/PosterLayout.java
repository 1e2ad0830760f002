/*
 * Model of one poster template: its id and pixel size, plus every image, text and path element,
 * which PosterParser adds both to ordered lists and to drawableMap. The lists drive serialize and
 * the getters in insertion order, while drawableMap groups the same objects by concrete class and
 * then by id for lookup. getImageUrl joins the folder and file name set by the parser into an
 * asset URL.
 */
package app.poster;

import android.util.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import device.navigation.IdMap;
import json.JsonSerializable;

public class PosterLayout implements JsonSerializable<Void> {
    private int width;
    private int height;
    private int layoutId;
    private String fileName;
    private String folder;
    private List<PosterImage> images = new ArrayList();
    private List<PosterText> texts = new ArrayList();
    private final ArrayList<PosterPath> pathShapes = new ArrayList<>();
    /**
     * Keyed by the element's runtime class, so a PosterImage and a PosterText with the same id
     * land in different IdMaps and do not collide.
     */
    private final HashMap<Class<?>, IdMap<Object>> drawableMap;

    public PosterLayout(int id) {
        this.layoutId = id;
        this.drawableMap = new HashMap<>();
    }


    // Elements are kept in one id map per element class
    public <V> void putElement(int id, V element) {
        // getClass gives the concrete type, so a null element throws here before anything is
        // stored.
        Class<?> clazz = element.getClass();
        IdMap<Object> idMap = drawableMap.get(clazz);
        if (idMap == null) {
            idMap = new IdMap<>();
            drawableMap.put(clazz, idMap);
        }
        idMap.put(id, element);
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        try {
            // Starts with a name, so the writer must already be inside an open object.
            writer.name("Layout");
            writer.beginObject();
            writer.name("Id");
            writer.value(PosterLayout.this.layoutId);
            writer.name("Width");
            writer.value(PosterLayout.this.width);
            writer.name("Height");
            writer.value(PosterLayout.this.height);
            // Text and PathShape arrays are written only inside this block, so a layout with no
            // images serializes as just Id, Width and Height.
            if (PosterLayout.this.images.size() > 0) {
                writer.name("Image");
                writer.beginArray();
                for (PosterImage it : PosterLayout.this.images) {
                    it.serialize(writer);
                }
                writer.endArray();
                writer.name("Text");
                writer.beginArray();
                for (PosterText it2 : PosterLayout.this.texts) {
                    it2.serialize(writer);
                }
                writer.endArray();
                writer.name("PathShape");
                writer.beginArray();
                for (PosterPath it3 : PosterLayout.this.pathShapes) {
                    it3.serialize(writer);
                }
                writer.endArray();
            }
            writer.endObject();
        } catch (IOException e) {
            throw e;
        }
    }


    public void addImage(PosterImage image) {
        this.images.add(image);
    }


    public void addPath(PosterPath shape) {
        this.pathShapes.add(shape);
    }


    public void addText(PosterText text) {
        this.texts.add(text);
    }

    public int getHeight() {
        return this.height;
    }

    public String getImageUrl() {
        return "file:///android_asset/editor_poster/layouts" + folder + "/" + fileName;
    }

    public int getId() {
        return this.layoutId;
    }

    public List<PosterPath> getPathShapes() {
        return this.pathShapes;
    }

    public List<PosterText> getTexts() {
        return this.texts;
    }

    public int getWidth() {
        return this.width;
    }

    public void setHeight(int height) {
        this.height = height;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
