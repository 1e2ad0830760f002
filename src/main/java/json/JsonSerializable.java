package json;

import android.util.JsonWriter;

import java.io.IOException;

/**
 * Writes itself into a project JSON document.
 */
public interface JsonSerializable<T> {
    void serialize(JsonWriter writer) throws IOException;
}
