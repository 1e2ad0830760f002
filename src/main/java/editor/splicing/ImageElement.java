package editor.splicing;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * An image cell of a splicing layout: a positioned item plus the vertical offset by which the
 * image is shifted inside its cell.
 */
public class ImageElement extends SplicingItem {
    private float offset;

    public ImageElement(int id, float x, float y, float rotate, float width, float height, float offset) {
        super(id, x, y, rotate, width, height);
        this.offset = offset;
    }

    public float getOffset() {
        return offset;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public void serialize(JsonWriter out) throws IOException {
        out.beginObject();
        super.serialize(out);
        out.name("Offset");
        out.value(offset);
        out.endObject();
    }
}
