/*
 * An image slot of a poster layout: it adds nothing to PosterItem but wraps the inherited geometry
 * fields in their own JSON object.
 */
package app.poster;

import android.util.JsonWriter;

import java.io.IOException;

public class PosterImage extends PosterItem {

    private final String kind2 = "PosterImage";

    public PosterImage() {
        super();
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.endObject();
    }

    public PosterImage(int id, float x, float y, float rotate, float width, float height) {
        super(id, x, y, rotate,width, height);
    }
}
