/*
 * Carries the position, rotation and size shared by items placed in a splicing layout, plus a
 * label, and writes the geometric fields as JSON.
 */
package editor.splicing;

import android.util.JsonWriter;

import java.io.IOException;

import json.JsonSerializable;

public class SplicingItem implements JsonSerializable<Void> {

    private final String type = "SplicingItem";

    private int id;
    private float x;
    private float y;
    private float rotate;
    private float width;
    private float height;
    private String label;

    public SplicingItem() {

    }

    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.name("Id");
        out.value(getId());
        out.name("X");
        out.value(getX());
        out.name("Y");
        out.value(getY());
        out.name("Rotate");
        out.value(getRotate());
        out.name("Width");
        out.value(getWidth());
        out.name("Height");
        out.value(getHeight());
    }

    /**
     * Leaves the label null until setLabel is called.
     */
    public SplicingItem(int id, float x, float y, float rotate, float width, float height) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.rotate = rotate;
        this.width = width;
        this.height = height;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getHeight() {
        return height;
    }

    public float getRotate() {
        return rotate;
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getId() {
        return id;
    }
}
