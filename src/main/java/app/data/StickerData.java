package app.data;

import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * A sticker's source: the path (file, asset or url) its picture is loaded from and the sticker
 * type. Saved under "EditorSticker".
 */
public class StickerData {
    private final String path;
    private final int type;

    public StickerData(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public static StickerData fromJson(JSONObject json) {
        if (json == null) return new StickerData(null, 0);
        return new StickerData(json.getString("Path"), json.getIntValue("Type"));
    }

    public void serialize(JsonWriter out) throws IOException {
        out.name("EditorSticker");
        out.beginObject();
        out.name("Path").value(path);
        out.name("Type").value(type);
        out.endObject();
    }
}
