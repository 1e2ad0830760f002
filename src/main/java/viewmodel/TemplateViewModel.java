package viewmodel;

import android.app.Application;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.item.ItemInfo;
import app.poster.PosterLayout;
import app.poster.PosterParser;
import app.resources.ImageResIds;
import app.shape.TabItem2;
import device.navigation.IdMap;
import editor.splicing.PathShape;
import editor.splicing.SplicingLayout;
import model.ItemSet;
import util2.IoUtils;

/**
 * Layout templates of the multi-image editor. A collage layout is a list of cells, each a
 * rectangle in fractions of the canvas (0..1), one cell per image.
 */
public class TemplateViewModel extends AndroidViewModel {
    public TemplateViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The poster layouts for that many images, from the app's poster assets (the domestic set
     * when asked); none when the assets hold no layouts for that count.
     */
    public LiveData<IdMap<PosterLayout>> loadPosters(int imageCount, boolean domestic) {
        IdMap<PosterLayout> layouts = PosterParser.loadLayout(getApplication(), imageCount, domestic);
        MutableLiveData<IdMap<PosterLayout>> data = new MutableLiveData<>();
        data.setValue(layouts != null ? layouts : new IdMap<>());
        return data;
    }

    /**
     * The splicing layouts for that many images, from the app's splicing assets
     * (editor_splicing/layout&lt;count&gt;.json): each a strip of frames, with its icon and background
     * colour. None when the assets hold no layouts for that count.
     */
    public LiveData<IdMap<SplicingLayout>> loadSplicings(int imageCount) {
        IdMap<SplicingLayout> layouts = new IdMap<>();
        try (InputStream in = getApplication().getAssets().open("editor_splicing/layout" + imageCount + ".json")) {
            JSONArray array = JSON.parseObject(IoUtils.readString(in, "UTF-8")).getJSONArray("Layout");
            for (int i = 0; i < array.size(); i++) {
                JSONObject json = array.getJSONObject(i);
                int width = json.getIntValue("Width");
                int height = json.getIntValue("Height");
                SplicingLayout layout = new SplicingLayout(json.getIntValue("Id"));
                layout.setWidth(width);
                layout.setHeight(height);
                layout.setBackgroundColor(json.getString("BackgroundColor"));
                layout.setBackgroundImageFile(json.getString("Icon"));
                layout.setLabel(String.valueOf(imageCount));
                JSONArray shapes = json.getJSONArray("PathShape");
                for (int j = 0; j < shapes.size(); j++) {
                    JSONObject shape = shapes.getJSONObject(j);
                    PathShape path = new PathShape(shape.getIntValue("Id"), shape.getString("Path"), width, height);
                    layout.addPath(path);
                    layout.putByClass(path.getId(), path);
                }
                layouts.put(layout.getId(), layout);
            }
        } catch (IOException e) {
            Log.e("TemplateViewModel", "no splicing layouts for " + imageCount + " images", e);
        }
        MutableLiveData<IdMap<SplicingLayout>> data = new MutableLiveData<>();
        data.setValue(layouts);
        return data;
    }

    /**
     * The free layout for that many images: each photo centred on a grid cell, turned a little
     * left and right by turns.
     */
    public LiveData<IdMap<ItemSet>> loadFrees(int imageCount) {
        IdMap<ItemSet> layouts = new IdMap<>();
        if (imageCount > 0) {
            int columns = (int) Math.ceil(Math.sqrt(imageCount));
            int rows = (int) Math.ceil(imageCount / (double) columns);
            List<ItemInfo> infos = new ArrayList<>();
            List<RectF> cells = grid(imageCount, columns, rows);
            for (int i = 0; i < cells.size(); i++) {
                RectF cell = cells.get(i);
                infos.add(new ItemInfo(cell.centerX() * 100f, cell.centerY() * 100f, i % 2 == 0 ? -8f : 8f));
            }
            ItemSet set = new ItemSet(0, String.valueOf(imageCount), ImageResIds.collageLayoutGrid);
            set.setInfos(infos);
            layouts.put(0, set);
        }
        MutableLiveData<IdMap<ItemSet>> data = new MutableLiveData<>();
        data.setValue(layouts);
        return data;
    }

    /** The collage layouts for that many images: one row, one column, then a grid. */
    public LiveData<IdMap<TabItem2>> loadCollages(int imageCount) {
        IdMap<TabItem2> layouts = new IdMap<>();
        if (imageCount > 0) {
            int columns = (int) Math.ceil(Math.sqrt(imageCount));
            int rows = (int) Math.ceil(imageCount / (double) columns);
            layouts.put(0, collage(ImageResIds.collageLayoutRow, grid(imageCount, imageCount, 1)));
            if (imageCount > 1) {
                layouts.put(1, collage(ImageResIds.collageLayoutColumn, grid(imageCount, 1, imageCount)));
            }
            if (imageCount > 2) {
                layouts.put(2, collage(ImageResIds.collageLayoutGrid, grid(imageCount, columns, rows)));
            }
        }
        MutableLiveData<IdMap<TabItem2>> data = new MutableLiveData<>();
        data.setValue(layouts);
        return data;
    }

    private static TabItem2<List<RectF>> collage(int icon, List<RectF> cells) {
        TabItem2<List<RectF>> item = new TabItem2<>(icon);
        item.setData(cells);
        return item;
    }

    /** Cells filled row by row; the last row's cells share its width. */
    private static List<RectF> grid(int count, int columns, int rows) {
        List<RectF> cells = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            int inRow = Math.min(columns, count - row * columns);
            for (int col = 0; col < inRow; col++) {
                cells.add(new RectF(col / (float) inRow, row / (float) rows,
                        (col + 1) / (float) inRow, (row + 1) / (float) rows));
            }
        }
        return cells;
    }
}
