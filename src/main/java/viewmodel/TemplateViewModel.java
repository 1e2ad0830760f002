package viewmodel;

import android.graphics.RectF;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import app.resources.ImageResIds;
import app.shape.TabItem2;
import device.navigation.IdMap;

/**
 * Layout templates of the multi-image editor. A collage layout is a list of cells, each a
 * rectangle in fractions of the canvas (0..1), one cell per image.
 */
public class TemplateViewModel extends ViewModel {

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
