package viewmodel;

import android.graphics.RectF;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import java.util.Locale;

import app.item.ItemInfo;
import app.poster.PosterLayout;
import app.poster.PosterParser;
import app.poster.PosterPath;
import app.resources.ImageResIds;
import app.shape.TabItem2;
import device.navigation.IdMap;
import editor.splicing.PathShape;
import editor.splicing.SplicingLayout;
import model.ItemSet;

/**
 * Layout templates of the multi-image editor. A collage layout is a list of cells, each a
 * rectangle in fractions of the canvas (0..1), one cell per image.
 */
public class TemplateViewModel extends AndroidViewModel {
    /** Poster pages are 1080 x 1920; splicing strips and free canvases are 1080 wide. */
    private static final int PAGE_WIDTH = 1080;
    private static final int PAGE_HEIGHT = 1920;

    public TemplateViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The poster layouts for that many images: the layouts in the app's poster assets (the
     * domestic set when asked), else a page with the images in a grid.
     */
    public LiveData<IdMap<PosterLayout>> loadPosters(int imageCount, boolean domestic) {
        IdMap<PosterLayout> layouts = PosterParser.loadLayout(getApplication(), imageCount, domestic);
        if (layouts == null || layouts.size() == 0) {
            layouts = new IdMap<>();
            if (imageCount > 0) {
                int columns = (int) Math.ceil(Math.sqrt(imageCount));
                int rows = (int) Math.ceil(imageCount / (double) columns);
                List<RectF> cells = grid(imageCount, columns, rows);
                PosterLayout layout = new PosterLayout(0);
                layout.setWidth(PAGE_WIDTH);
                layout.setHeight(PAGE_HEIGHT);
                layout.setFolder(String.valueOf(imageCount));
                for (int i = 0; i < cells.size(); i++) {
                    PosterPath path = new PosterPath(i, rectPath(cells.get(i), PAGE_WIDTH, PAGE_HEIGHT), PAGE_WIDTH, PAGE_HEIGHT);
                    layout.addPath(path);
                    layout.putElement(i, path);
                }
                layouts.put(0, layout);
            }
        }
        MutableLiveData<IdMap<PosterLayout>> data = new MutableLiveData<>();
        data.setValue(layouts);
        return data;
    }

    /** The splicing layout for that many images: a strip of square frames, one under another. */
    public LiveData<IdMap<SplicingLayout>> loadSplicings(int imageCount) {
        IdMap<SplicingLayout> layouts = new IdMap<>();
        if (imageCount > 0) {
            int height = PAGE_WIDTH * imageCount;
            SplicingLayout layout = new SplicingLayout(0);
            layout.setWidth(PAGE_WIDTH);
            layout.setHeight(height);
            layout.setLocked(false);
            layout.setBackgroundColor("#FFFFFF");
            layout.setLabel(String.valueOf(imageCount));
            List<RectF> cells = grid(imageCount, 1, imageCount);
            for (int i = 0; i < cells.size(); i++) {
                PathShape path = new PathShape(i, rectPath(cells.get(i), PAGE_WIDTH, height), PAGE_WIDTH, height);
                layout.addPath(path);
                layout.putByClass(i, path);
            }
            layouts.put(0, layout);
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

    /** A cell (fractions of the page) as path data on a page of that size. */
    private static String rectPath(RectF cell, int width, int height) {
        float l = cell.left * width;
        float t = cell.top * height;
        float r = cell.right * width;
        float b = cell.bottom * height;
        return String.format(Locale.US, "M%.1f,%.1f L%.1f,%.1f L%.1f,%.1f L%.1f,%.1f Z", l, t, r, t, r, b, l, b);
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
