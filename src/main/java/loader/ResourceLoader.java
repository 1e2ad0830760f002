package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.callback.EditorHost;
import editor.BackgroundItem;
import util2.IoUtils;

/**
 * Reads the editor's bundled background colours (assets/editor_color.json: "color0", "color1" ...
 * in order) off the main thread and hands them to the editor screen on the main thread, as items
 * named by their colour and not loaded yet (colour 0). An unreadable file gives an empty list.
 */
public class ResourceLoader {
    private final Context context;
    private final EditorHost host;

    public ResourceLoader(Context context, EditorHost host) {
        this.context = context.getApplicationContext();
        this.host = host;
    }

    public void load() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BackgroundItem> items = readColors();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        host.onBackgroundItemsChanged(items);
                    }
                });
            }
        }, "ResourceLoader").start();
    }

    private List<BackgroundItem> readColors() {
        List<BackgroundItem> items = new ArrayList<>();
        JSONObject colors;
        try {
            colors = JSON.parseObject(IoUtils.readToString(context.getAssets().open("editor_color.json"), "UTF-8"));
        } catch (IOException | RuntimeException e) {
            return items;
        }
        for (int i = 0; colors != null && colors.containsKey("color" + i); i++) {
            BackgroundItem item = new BackgroundItem();
            item.setIndex(i);
            item.setColorName(colors.getString("color" + i));
            item.setStrokeColor(0);
            items.add(item);
        }
        return items;
    }
}
