/*
 * Holds the filter panels' preset data as parallel arrays, read through the single shared TABLE
 * instance. A category index picks the same slot in every one-dimensional array, and in the
 * two-dimensional arrays a second index picks an item within that category. Each getter returns
 * the field itself rather than a copy, so a caller that writes into an array changes what every
 * other reader of TABLE sees.
 */
package presets;

import app.resources.DrawableIds;
import app.resources.StringResIds;

/**
 * The filter panels' preset table, indexed in parallel by category. Category 0 is the original
 * image and holds no presets; the art category's items are the sketch and fog effects, whose codes
 * ("ART_101"...) the panels switch on; the other categories' items are LUT images.
 */
public final class ArtPresets {
    public static final ArtPresets TABLE = new ArtPresets();

    private final int[] categoryIds = {0, 1, 2, 3};
    /**
     * Category 0 is empty in every per-item table, and categories 1, 2 and 3 hold three, two and
     * three items. Every per-item row in the other tables must keep that same length.
     */
    private final int[][] itemIds = {{}, {101, 102, 103}, {201, 202}, {301, 302, 303}};
    /**
     * titleIds and labelIds differ only at category 2.
     */
    private final int[] titleIds = {StringResIds.filterOriginal, StringResIds.filterFilm,
            StringResIds.filterBwTitle, StringResIds.artCategory};
    private final int[] labelIds = {StringResIds.filterOriginal, StringResIds.filterFilm,
            StringResIds.blackWhite, StringResIds.artCategory};
    private final String[] codePrefixes = {"ORIGIN_", "FILM_", "BW_", "ART_"};
    private final String[][] itemLabels = {{}, {"F1", "F2", "F3"}, {"B1", "B2"},
            {"Colour sketch", "Sketch", "Fog"}};
    private final int[][] lutIds = {{}, {DrawableIds.lutFilmWarm, DrawableIds.lutFilmCool, DrawableIds.lutFilmFade},
            {DrawableIds.lutBwSoft, DrawableIds.lutBwHard}, {0, 0, 0}};
    /**
     * Only category 0 has its own icon; the other three categories share one.
     */
    private final int[] iconIds = {DrawableIds.originFilter, DrawableIds.filterCategoryIcon,
            DrawableIds.filterCategoryIcon, DrawableIds.filterCategoryIcon};
    private final String[][] fileNames = {{}, {"film_warm.png", "film_cool.png", "film_fade.png"},
            {"bw_soft.png", "bw_hard.png"}, {"", "", ""}};
    private final int[][] levels = {{}, {0, 0, 0}, {0, 0}, {0, 0, 0}};

    private ArtPresets() {
    }

    public int[] getCategoryIds() {
        return categoryIds;
    }

    public int[][] getItemIds() {
        return itemIds;
    }

    public int[] getTitleIds() {
        return titleIds;
    }

    public int[] getLabelIds() {
        return labelIds;
    }

    public String[] getCodePrefixes() {
        return codePrefixes;
    }

    public String[][] getItemLabels() {
        return itemLabels;
    }

    public int[][] getLutIds() {
        return lutIds;
    }

    public int[] getIconIds() {
        return iconIds;
    }

    public String[][] getFileNames() {
        return fileNames;
    }

    public int[][] getLevels() {
        return levels;
    }
}
