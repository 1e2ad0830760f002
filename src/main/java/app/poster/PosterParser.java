/*
 * Builds PosterLayout models from JSON template files in the app's assets using fastjson.
 * loadLayout opens the asset chosen by buildAssetPath, reads it as text and hands each entry of
 * its Layout array to parseLayout. parseLayout uses parseImage and parseText for each element and
 * builds PosterPath objects directly. The result is an IdMap from layout id to layout.
 */
package app.poster;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import device.navigation.IdMap;
import util2.IoUtils;

public class PosterParser {

    /**
     * getIntValue and getFloatValue give 0 for missing keys, so an entry without geometry yields
     * an image at the origin with zero size.
     */
    public static PosterImage parseImage(JSONObject json) {
        int id = json.getIntValue("Id");
        float x = json.getFloatValue("X");
        float y = json.getFloatValue("Y");
        float rotate = json.getFloatValue("Rotate");
        float width = json.getFloatValue("Width");
        float height = json.getFloatValue("Height");
        return new PosterImage(id, x, y, rotate, width, height);
    }

    /**
     * Missing numeric keys become 0, missing booleans false and missing strings null; the text
     * length comes from the key TextLong.
     */
    public static PosterText parseText(JSONObject json) {
        int id = json.getIntValue("Id");
        float x = json.getFloatValue("X");
        float y = json.getFloatValue("Y");
        float rotate = json.getFloatValue("Rotate");
        float width = json.getFloatValue("Width");
        float height = json.getFloatValue("Height");
        String color = json.getString("Color");
        int size = json.getIntValue("Size");
        String font = json.getString("TextFont");
        String content = json.getString("Content");
        int contentType = json.getIntValue("ContentType");
        String timeType = json.getString("TimeType");
        int textLong = json.getIntValue("TextLong");
        String align = json.getString("Align");
        boolean isEdit = json.getBooleanValue("IsEdit");
        boolean isChange = json.getBooleanValue("IsChange");
        int maxWidth = json.getIntValue("MaxWidth");
        return new PosterText(id, x, y, rotate, width, height, size, color, font, content, contentType, timeType, textLong, align, isEdit, isChange, maxWidth);
    }

    public static PosterLayout parseLayout(JSONObject json) {
        // getInteger returns null for a missing key, so a layout without Id, ParentWidth or
        // ParentHeight fails with a NullPointerException on unboxing, which loadLayout does not
        // catch.
        int id = json.getInteger("Id");
        String iconFileName = json.getString("Icon");
        JSONArray cards = json.getJSONArray("Image");
        JSONArray texts = json.getJSONArray("Text");
        int width = json.getInteger("ParentWidth");
        int height = json.getInteger("ParentHeight");
        JSONArray paths = json.getJSONArray("PathShape");
        // A layout with no Image array is dropped: returning null here makes loadLayout skip it.
        if (cards == null) {
            return null;
        }
        PosterLayout layout = new PosterLayout(id);
        layout.setFileName(iconFileName);
        layout.setWidth(width);
        layout.setHeight(height);
        // The folder name is the image count, so a layout with three images resolves its icon
        // under layouts3.
        layout.setFolder(String.valueOf(cards.size()));
        int index = 0;
        for (int i = 0; i < cards.size(); i++) {
            PosterImage card = PosterParser.parseImage(cards.getJSONObject(i));
            layout.addImage(card);
            layout.putElement(card.getId(), card);
        }
        // Text and PathShape arrays are optional; a missing one just adds no elements.
        for (int i = 0; texts != null && i < texts.size(); i++) {
            PosterText text = PosterParser.parseText(texts.getJSONObject(i));
            layout.addText(text);
            layout.putElement(text.getId(), text);
        }
        if (paths != null) {
            while (index < paths.size()) {
                JSONObject jPath = paths.getJSONObject(index);
                int pathId = jPath.getIntValue("Id");
                String path = jPath.getString("Path");
                // Paths are scaled against the layout's ParentWidth and ParentHeight, which
                // PosterPath uses as its base size.
                PosterPath shape = new PosterPath(pathId, path, width, height);
                layout.addPath(shape);
                layout.putElement(pathId, shape);
                index++;
            }
        }
        return layout;
    }

    /**
     * Layout id 5 maps to editor_poster/layout5.json, or to editor_poster/layout5_cn.json when cn
     * is true.
     */
    private static  String buildAssetPath( int layoutId,  boolean cn) {
        if (cn) {
            return "editor_poster/layout" + layoutId + "_cn.json";
        } else {
            return "editor_poster/layout" + layoutId + ".json";
        }
    }

    /**
     * Returns null when there is no AssetManager, the asset cannot be opened or read, or the JSON
     * is null or lacks a Layout array.
     */
    public static IdMap<PosterLayout> loadLayout(Context context,  int id, boolean cn) {
        AssetManager assets = context.getAssets();
        if (assets == null) {
            return null;
        }
        String assetPath = PosterParser.buildAssetPath(id, cn);
        try {
            InputStream inputStream = assets.open(assetPath);
            String json;
            try {
                json = IoUtils.readString(inputStream, "UTF-8");
            } catch (NoClassDefFoundError e) {
                // Read the stream by hand when the IO helper is not available
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Copies the stream in 1 KB chunks until read returns -1; toString then decodes
                // the bytes with the platform default charset.
                byte[] bytes = new byte[1024];
                while (true) {
                    int len = inputStream.read(bytes);
                    if (len == -1) {
                        break;
                    }
                    stream.write(bytes, 0, len);
                }
                json = stream.toString();
            }
            // Malformed JSON makes parseObject throw a JSONException, which escapes this method
            // since the outer handler catches only IOException.
            JSONObject obj = JSON.parseObject(json);
            if (obj == null) {
                return null;
            }
            JSONArray layouts = obj.getJSONArray("Layout");
            if (layouts == null) {
                return null;
            }
            IdMap<PosterLayout> result = new IdMap<>();
            int size = layouts.size();
            for (int i = 0; i < size; i++) {
                // A JSONException inside one entry is logged and only that entry is skipped, so
                // the other layouts still load.
                try {
                    JSONObject joItem = layouts.getJSONObject(i);
                    PosterLayout it = PosterParser.parseLayout(joItem);
                    if (it != null) {
                        result.put(it.getId(), it);
                    }
                } catch (JSONException ex) {
                    String message = ex.getMessage();
                    Log.e("PosterHelper", message);
                }
            }
            return result;
        } catch (IOException err) {
            err.printStackTrace();
            return null;
        }
    }
}
