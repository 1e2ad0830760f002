package editor.splicing;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads an image cell of a splicing layout from the keys ImageElement.serialize writes.
 */
public final class ElementParser {
    private ElementParser() {
    }

    public static ImageElement parse(JSONObject json) {
        return new ImageElement(json.getIntValue("Id"), json.getFloatValue("X"), json.getFloatValue("Y"),
                json.getFloatValue("Rotate"), json.getFloatValue("Width"), json.getFloatValue("Height"),
                json.getFloatValue("Offset"));
    }
}
