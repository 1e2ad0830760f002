/*
 * Base record of a poster element's id, position, rotation and size, filled only through the
 * constructor and written out as JSON fields by serialize. The tag and kind fields are not
 * written.
 */
package app.poster;

import android.util.JsonWriter;

import java.io.IOException;

import json.JsonSerializable;

public class PosterItem implements JsonSerializable<Void> {
    private int id;
    private float x;
    private float y;
    private float rotate;
    private float width;
    private float height;
    private String tag;
    private final String kind = "PosterItem";

    public PosterItem() {
    }

    /**
     * Writes only name/value pairs with no surrounding object, so callers such as PosterImage and
     * PosterText must call it between beginObject and endObject; the keys match the ones
     * PosterParser reads.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        try {
            writer.name("Id");
            // The cast selects JsonWriter's long overload for the int id.
            writer.value((long) PosterItem.this.getId());
            writer.name("X");
            writer.value(PosterItem.this.getX());
            writer.name("Y");
            writer.value(PosterItem.this.getY());
            writer.name("Rotate");
            writer.value(PosterItem.this.getRotate());
            writer.name("Width");
            writer.value(PosterItem.this.getWidth());
            writer.name("Height");
            writer.value(PosterItem.this.getHeight());
        } catch (IOException e) {
            throw e;
        }
    }

    public PosterItem(int id, float x, float y, float rotate, float width, float height) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.rotate = rotate;
        this.width = width;
        this.height = height;
    }

    public float getHeight() {
        return this.height;
    }

    public float getRotate() {
        return this.rotate;
    }

    public float getWidth() {
        return this.width;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    public int getId() {
        return this.id;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
