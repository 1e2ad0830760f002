/*
 * Describes one image-processing request. Its type and parse context are fixed at construction;
 * everything else (source uri, filter list, history steps, target layer, flags, bitmap and size
 * limits) is set through setters. Sizing is either fixed, with width and height starting at 4096,
 * or relative to the screen through scale, and whichever of setScale and setMaxSize was called
 * last decides isScaleRelative. Only the type and the filters round-trip through JSON, via
 * serialize and parseParams.
 */
package common.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.filter.SketchFilterItem;
import common.request.Request;
import editor.history.HistoryStep;
import json.JsonSerializable;

/**
 * One processing request for one image. Types: 1 load the image (replaying its history), 2 apply
 * filters, 3 final render of the given history with the given bitmap, 4 preview of a history.
 * Sizes: a fixed width/height, or (scaleRelative) a scale of the screen's shorter side.
 */
public class EditResult extends Request implements JsonSerializable<Void> {
    private final ParseContext context;
    private final int type;
    private Uri uri;
    /**
     * Starts empty, and setFilters swaps a null argument for a new empty list, so getFilters never
     * returns null.
     */
    private List<SketchFilterItem> filters = new ArrayList<>();
    private List<HistoryStep> history = new ArrayList<>();
    private Object layer;
    private String tag;
    private boolean addHistory;
    private boolean preview;
    private boolean resetProcess;
    private boolean needClear;
    /**
     * Set only through setHasHistory; setHistory leaves it unchanged, so it can disagree with the
     * list's contents.
     */
    private boolean hasHistory;
    private boolean skipCache;
    private boolean useUriSource;
    private boolean scaleRelative;
    private float scale = 1f;
    private Bitmap bitmap;
    private boolean bitmapReset;
    private int width = 4096;
    private int height = 4096;
    /**
     * Both stay 0 until setSingleSize is called.
     */
    private int singleWidth;
    private int singleHeight;

    public EditResult(ParseContext context, int type) {
        this.context = context;
        this.type = type;
    }

    public ParseContext getParseContext() {
        return context;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public List<SketchFilterItem> getFilters() {
        return filters;
    }

    public void setFilters(List<SketchFilterItem> filters) {
        this.filters = filters == null ? new ArrayList<>() : filters;
    }

    public List<HistoryStep> getHistory() {
        return history;
    }

    public void setHistory(List<HistoryStep> history) {
        // Unlike setFilters, the list is stored as given, so a null argument makes getHistory
        // return null.
        this.history = history;
    }

    public boolean hasHistory() {
        return hasHistory;
    }

    public void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
    }

    /** The layer or item the result is shown in. */
    public Object getLayer() {
        return layer;
    }

    public void setLayer(Object layer) {
        this.layer = layer;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isAddHistory() {
        return addHistory;
    }

    public void setAddHistory(boolean addHistory) {
        this.addHistory = addHistory;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    public boolean isResetProcess() {
        return resetProcess;
    }

    public void setResetProcess(boolean resetProcess) {
        this.resetProcess = resetProcess;
    }

    public boolean isNeedClear() {
        return needClear;
    }

    public void setNeedClear(boolean needClear) {
        this.needClear = needClear;
    }

    public boolean isSkipCache() {
        return skipCache;
    }

    public void setSkipCache(boolean skipCache) {
        this.skipCache = skipCache;
    }

    public boolean isUseUriSource() {
        return useUriSource;
    }

    public void setUseUriSource(boolean useUriSource) {
        this.useUriSource = useUriSource;
    }

    public boolean isScaleRelative() {
        return scaleRelative;
    }

    public float getScale() {
        return scale;
    }

    /** Loads at scale times the screen's shorter side instead of a fixed size. */
    public void setScale(float scale) {
        this.scale = scale;
        // Switching to relative sizing leaves width and height as they were; for example after
        // setMaxSize(1080, 1080) then setScale(0.5f), getWidth still returns 1080 while
        // isScaleRelative is true.
        this.scaleRelative = true;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isBitmapReset() {
        return bitmapReset;
    }

    public void setBitmap(Bitmap bitmap, boolean reset) {
        this.bitmap = bitmap;
        // The bitmap and its reset flag are always replaced together.
        this.bitmapReset = reset;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setMaxSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Clears relative mode but keeps the last scale, so a later getScale still returns the
        // value setScale stored.
        this.scaleRelative = false;
    }

    public int getSingleWidth() {
        return singleWidth;
    }

    public int getSingleHeight() {
        return singleHeight;
    }

    public void setSingleSize(int width, int height) {
        this.singleWidth = width;
        this.singleHeight = height;
    }

    /** Writes {"ProcessType": type, "FILTERS": [...]}, the form parseParams reads back. */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("ProcessType").value(type);
        writer.name("FILTERS");
        writer.beginArray();
        // Each filter is handed to writeFilter with the name FILTER; an empty list still writes an
        // empty FILTERS array.
        for (SketchFilterItem item : filters) {
            item.writeFilter(writer, "FILTER");
        }
        writer.endArray();
        writer.endObject();
    }

    public void parseParams(JSONObject node, ParseContext ctx) {
        // A missing FILTERS key gives a null array, which leaves the new list empty.
        JSONArray array = node.getJSONArray("FILTERS");
        List<SketchFilterItem> items = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject filter = array.getJSONObject(i);
                SketchFilterItem item = new SketchFilterItem();
                // Each array element is read as an object, and only its PARAMETER member reaches
                // the new item.
                item.readParameters(filter.getJSONObject("PARAMETER"));
                items.add(item);
            }
        }
        // The parsed list replaces the previous filters instead of adding to them, even when it is
        // empty.
        filters = items;
    }
}
