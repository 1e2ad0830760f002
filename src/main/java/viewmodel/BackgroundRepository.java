package viewmodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import editor.BackgroundItem;

/**
 * The editor's background colours. The list the resource loader found is kept on the device, so
 * later editor screens see it without loading again; each item is loaded by resolving its colour
 * from its name ("#rrggbb" or a colour name Color knows). An item not loaded yet has colour 0
 * (transparent; opaque white is -1).
 */
public class BackgroundRepository {
    private static final String PREFS = "editor_backgrounds";
    private static final String KEY_ITEMS = "items";

    private final SharedPreferences preferences;
    private final List<BackgroundItem> items = new ArrayList<>();
    private final MutableLiveData<List<BackgroundItem>> itemsData = new MutableLiveData<>();

    public BackgroundRepository(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        JSONArray saved = JSON.parseArray(preferences.getString(KEY_ITEMS, "[]"));
        for (int i = 0; i < saved.size(); i++) {
            JSONObject entry = saved.getJSONObject(i);
            BackgroundItem item = new BackgroundItem();
            item.setIndex(entry.getIntValue("index"));
            item.setColorName(entry.getString("name"));
            item.setStrokeColor(entry.getIntValue("color"));
            items.add(item);
        }
        itemsData.setValue(new ArrayList<>(items));
    }

    public LiveData<List<BackgroundItem>> getItems() {
        return itemsData;
    }

    /** Replaces the list and keeps it. */
    public void setItems(List<BackgroundItem> newItems) {
        items.clear();
        items.addAll(newItems);
        save();
    }

    /** Resolves the colour of the items of that name; a name that is no colour leaves them as they are. */
    public void load(String name) {
        int color;
        try {
            color = Color.parseColor(name);
        } catch (RuntimeException e) {
            return;
        }
        for (BackgroundItem item : items) {
            if (name.equals(item.getColorName())) {
                item.setStrokeColor(color);
            }
        }
        save();
    }

    private void save() {
        JSONArray array = new JSONArray();
        for (BackgroundItem item : items) {
            JSONObject entry = new JSONObject();
            entry.put("index", item.getIndex());
            entry.put("name", item.getColorName());
            entry.put("color", item.getStrokeColor());
            array.add(entry);
        }
        preferences.edit().putString(KEY_ITEMS, array.toJSONString()).apply();
        itemsData.setValue(new ArrayList<>(items));
    }
}
