/*
 * Stores every downloadable material in one SQLite table keyed by the pair of a kind string and an
 * id. Each row's data column holds the whole item as JSON, while name, group, download path and
 * position are copied into columns so queries can filter and sort. Typed public methods pick a
 * kind constant and a class, then go through shared private helpers for insert, replace, update,
 * delete and query. Reads parse the stored JSON into whatever class the caller asks for. Writes
 * that reach the database notify the registered observers, which is how QueryLiveData knows to
 * reload.
 */
package repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import poster.CutoutBackground;
import poster.CutoutStencil;
import poster.DownloadableItem;
import poster.Font;
import poster.FreeBackground;
import poster.FreeGroup;
import poster.FreeSticker;
import poster.Mosaic;
import poster.PosterCover;
import poster.PosterGroup;
import poster.PosterItem;
import poster.PosterSticker;
import poster.SplicingGroup;
import poster.StickerGroup;
import poster.StickerItem;

/**
 * The material database: one row per item, keyed by its kind and id, with the name, group and
 * download path as lookup columns and the whole item as JSON.
 */
public class CutoutRepository {
    static final int DATABASE_VERSION = 1;
    private static final String TABLE = "items";

    /**
     * Values stored in the kind column. An id is unique only within its kind, so the same id can
     * appear under different kinds.
     */
    static final String STICKER = "sticker";
    static final String STICKER_GROUP = "sticker_group";
    static final String FREE_GROUP = "free_group";
    static final String FREE_BACKGROUND = "free_background";
    static final String POSTER_GROUP = "poster_group";
    static final String POSTER_COVER = "poster_cover";
    static final String SPLICING_GROUP = "splicing_group";
    static final String SPLICING_COVER = "splicing_cover";
    static final String CUTOUT_BACKGROUND = "cutout_background";
    static final String CUTOUT_STENCIL = "cutout_stencil";
    static final String MOSAIC = "mosaic";
    static final String FONT = "font";

    private final Context appContext;
    private final SQLiteOpenHelper helper;
    /**
     * CopyOnWriteArrayList lets changed() iterate while observers are added or removed from other
     * threads.
     */
    private final List<Runnable> observers = new CopyOnWriteArrayList<>();

    CutoutRepository(Context context) {
        // Kept so downloadMosaic can enqueue work without holding the caller's context.
        appContext = context.getApplicationContext();
        // SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or
        // getWritableDatabase call, and runs onCreate once when the file is new.
        helper = new SQLiteOpenHelper(context, "cutout_material.db", null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // PRIMARY KEY(kind, id) is what makes insertOrThrow fail on a repeated pair and
                // makes CONFLICT_REPLACE overwrite the older row.
                db.execSQL("CREATE TABLE " + TABLE + " (kind TEXT NOT NULL, id INTEGER NOT NULL,"
                        + " name TEXT, group_name TEXT, download_path TEXT, position INTEGER,"
                        + " data TEXT NOT NULL, PRIMARY KEY(kind, id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Runs after every write, so live queries can load again. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    /**
     * Observers run synchronously on the writing thread, in registration order. Inside updateAll
     * they run while its transaction is still open.
     */
    private void changed() {
        for (Runnable observer : observers) {
            observer.run();
        }
    }

    /**
     * The columns are copies taken at write time. Changing the item object afterwards alters
     * neither the columns nor the JSON until the item is written again.
     */
    private static ContentValues values(String kind, PosterItem item) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("id", item.getId());
        values.put("name", item.getName());
        values.put("group_name", item.getGroupName());
        values.put("download_path", item.getDownloadPath());
        values.put("position", item.getPosition());
        values.put("data", JSON.toJSONString(item));
        return values;
    }

    /** Throws when a row of that kind and id is stored already. */
    private void insert(String kind, PosterItem item) {
        // insertOrThrow raises SQLException when the kind and id pair is already stored; changed()
        // is then never reached.
        helper.getWritableDatabase().insertOrThrow(TABLE, null, values(kind, item));
        changed();
    }

    private void insertAll(String kind, List<? extends PosterItem> items) {
        // A null or empty list writes nothing and notifies no one.
        if (items == null || items.isEmpty()) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction makes the batch all-or-nothing. Observers hear once, after
        // endTransaction; if an insert throws, they are not notified at all.
        db.beginTransaction();
        try {
            for (PosterItem item : items) {
                // CONFLICT_REPLACE deletes any row with the same kind and id and inserts the new
                // one, so this acts as insert-or-update.
                db.insertWithOnConflict(TABLE, null, values(kind, item), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        changed();
    }

    private void update(String kind, PosterItem item) {
        // When no row has this kind and id, nothing changes, but observers are notified anyway.
        if (item == null) return;
        helper.getWritableDatabase().update(TABLE, values(kind, item), "kind = ? AND id = ?",
                new String[]{kind, String.valueOf(item.getId())});
        changed();
    }

    private void updateAll(String kind, List<? extends PosterItem> items) {
        if (items == null || items.isEmpty()) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (PosterItem item : items) {
                // Each update notifies observers by itself. A list of three items therefore
                // notifies three times, all inside this transaction, and nothing runs once the
                // transaction ends.
                update(kind, item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void deleteAll(String kind, List<? extends PosterItem> items) {
        // A null list is skipped, but an empty list still notifies. The deletes run as separate
        // statements, with no transaction around them.
        if (items == null) return;
        for (PosterItem item : items) {
            helper.getWritableDatabase().delete(TABLE, "kind = ? AND id = ?",
                    new String[]{kind, String.valueOf(item.getId())});
        }
        changed();
    }

    private <T extends PosterItem> List<T> query(String kind, Class<T> cls, String where, String... args) {
        // kind always becomes the first selection argument, followed by the caller's args in
        // order. For example, query(STICKER, StickerItem.class, "group_name = ?", "cats") selects
        // "kind = ? AND group_name = ?" with the arguments {"sticker", "cats"}.
        String[] selectionArgs = new String[args.length + 1];
        selectionArgs[0] = kind;
        System.arraycopy(args, 0, selectionArgs, 1, args.length);
        List<T> list = new ArrayList<>();
        // Only the data column is read. Rows come sorted by position, with ties broken by id, and
        // try-with-resources closes the cursor.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"data"},
                "kind = ?" + (where == null ? "" : " AND " + where), selectionArgs,
                null, null, "position, id")) {
            while (cursor.moveToNext()) {
                // Each row is parsed into cls, whatever class was passed when it was written.
                list.add(JSON.parseObject(cursor.getString(0), cls));
            }
        }
        return list;
    }

    private <T extends PosterItem> T byId(String kind, Class<T> cls, long id) {
        List<T> list = query(kind, cls, "id = ?", String.valueOf(id));
        // At most one row can match, because (kind, id) is the primary key; null means none does.
        return list.isEmpty() ? null : list.get(0);
    }

    /** By download path, else by name. */
    private <T extends PosterItem> T byKey(String kind, Class<T> cls, String key) {
        // A null key returns null without running a query.
        if (key == null) return null;
        // A row matches when either its download path or its name equals key. When several match,
        // the one earliest by position and then id is returned.
        List<T> list = query(kind, cls, "(download_path = ? OR name = ?)", key, key);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T extends PosterItem> T find(String kind, Class<T> cls, long id) {
        return byId(kind, cls, id);
    }

    /**
     * Every row of the kind, ordered by position and then id.
     */
    public <T extends PosterItem> List<T> getAll(String kind, Class<T> cls) {
        return query(kind, cls, null);
    }

    // stickers
    public StickerItem getSticker(long id) { return byId(STICKER, StickerItem.class, id); }
    /**
     * byKey also matches on name, so a sticker's name works here too.
     */
    public StickerItem getSticker(String downloadPath) { return byKey(STICKER, StickerItem.class, downloadPath); }
    public void insertSticker(StickerItem item) { insert(STICKER, item); }
    public void insertStickers(List<StickerItem> items) { insertAll(STICKER, items); }
    /**
     * Same as insertStickers: rows already stored under the same id are replaced.
     */
    public void saveStickerItems(List<StickerItem> items) { insertAll(STICKER, items); }
    public void updateSticker(StickerItem item) { update(STICKER, item); }
    public void updateStickers(List<StickerItem> items) { updateAll(STICKER, items); }
    public void deleteStickers(List<StickerItem> items) { deleteAll(STICKER, items); }
    public List<StickerItem> getStickersByGroup(String groupName) {
        return query(STICKER, StickerItem.class, "group_name = ?", groupName);
    }
    /**
     * Same query as getStickersByGroup.
     */
    public List<StickerItem> getStickerItemsByGroup(String groupName) { return getStickersByGroup(groupName); }

    public StickerGroup getStickerGroup(long id) { return byId(STICKER_GROUP, StickerGroup.class, id); }
    /**
     * Matches the name or the download path.
     */
    public StickerGroup getStickerGroup(String name) { return byKey(STICKER_GROUP, StickerGroup.class, name); }
    public List<StickerGroup> getStickerGroups() { return getAll(STICKER_GROUP, StickerGroup.class); }
    public void insertStickerGroups(List<StickerGroup> groups) { insertAll(STICKER_GROUP, groups); }
    public void updateStickerGroups(List<StickerGroup> groups) { updateAll(STICKER_GROUP, groups); }
    public void updateStickerGroup(StickerGroup group) { update(STICKER_GROUP, group); }

    // free-collage backgrounds
    public FreeGroup getFreeGroup(long id) { return byId(FREE_GROUP, FreeGroup.class, id); }
    /** Stores new free-collage groups. */
    public void resetPending(List<FreeGroup> groups) { insertAll(FREE_GROUP, groups); }
    /**
     * Updates run one by one, each notifying observers, inside a single transaction.
     */
    public void updateFreeGroups(List<FreeGroup> groups) { updateAll(FREE_GROUP, groups); }
    public FreeSticker getFreeSticker(long id) { return byId(FREE_BACKGROUND, FreeSticker.class, id); }
    public void addFreeSticker(FreeSticker item) { insert(FREE_BACKGROUND, item); }
    public void updateFreeSticker(FreeSticker item) { update(FREE_BACKGROUND, item); }
    public void updateFreeStickers(List<FreeSticker> items) { updateAll(FREE_BACKGROUND, items); }
    /**
     * Rows are parsed as FreeSticker, the same class getFreeBackgrounds uses, and returned as
     * their supertype FreeBackground.
     */
    public FreeBackground getFreeBackground(String downloadPath) { return byKey(FREE_BACKGROUND, FreeSticker.class, downloadPath); }
    public void updateFreeBackground(FreeBackground item) { update(FREE_BACKGROUND, item); }
    public List<FreeSticker> getFreeBackgrounds() { return getAll(FREE_BACKGROUND, FreeSticker.class); }

    // poster covers
    public PosterGroup getPosterGroup(long id) { return byId(POSTER_GROUP, PosterGroup.class, id); }
    public void insertPosterGroups(List<PosterGroup> groups) { insertAll(POSTER_GROUP, groups); }
    public void updatePosterGroups(List<PosterGroup> groups) { updateAll(POSTER_GROUP, groups); }
    public PosterSticker getPosterSticker(long id) { return byId(POSTER_COVER, PosterSticker.class, id); }
    public void addPosterSticker(PosterSticker item) { insert(POSTER_COVER, item); }
    public void updatePosterSticker(PosterSticker item) { update(POSTER_COVER, item); }
    public void updatePosterStickers(List<PosterSticker> items) { updateAll(POSTER_COVER, items); }
    /**
     * Rows are parsed as PosterSticker, a subclass of PosterCover.
     */
    public PosterCover getPosterCover(String downloadPath) { return byKey(POSTER_COVER, PosterSticker.class, downloadPath); }
    public void updatePosterCover(PosterCover item) { update(POSTER_COVER, item); }
    public List<PosterSticker> getPosterCovers(String groupName) {
        return query(POSTER_COVER, PosterSticker.class, "group_name = ?", groupName);
    }

    // splicing covers
    public SplicingGroup getSplicingGroup(long id) { return byId(SPLICING_GROUP, SplicingGroup.class, id); }
    public void insertSplicingGroups(List<SplicingGroup> groups) { insertAll(SPLICING_GROUP, groups); }
    public void updateSplicingGroups(List<SplicingGroup> groups) { updateAll(SPLICING_GROUP, groups); }
    /**
     * Splicing covers are always parsed as DownloadableItem, matching getSplicingCover and
     * getSplicingCovers.
     */
    public PosterItem getSplicingSticker(long id) { return byId(SPLICING_COVER, DownloadableItem.class, id); }
    public void addSplicingSticker(PosterItem item) { insert(SPLICING_COVER, item); }
    public void updateSplicingSticker(PosterItem item) { update(SPLICING_COVER, item); }
    public void updateSplicingStickers(List<PosterItem> items) { updateAll(SPLICING_COVER, items); }
    public DownloadableItem getSplicingCover(String downloadPath) { return byKey(SPLICING_COVER, DownloadableItem.class, downloadPath); }
    public void updateSplicingCover(PosterItem item) { update(SPLICING_COVER, item); }
    public List<DownloadableItem> getSplicingCovers(String groupName) {
        return query(SPLICING_COVER, DownloadableItem.class, "group_name = ?", groupName);
    }

    // cutout backgrounds and stencils, mosaics, fonts
    public CutoutBackground getCutoutBackground(String downloadPath) { return byKey(CUTOUT_BACKGROUND, CutoutBackground.class, downloadPath); }
    public void updateCutoutBackground(CutoutBackground item) { update(CUTOUT_BACKGROUND, item); }
    public List<CutoutBackground> getCutoutBackgrounds(String groupName) {
        return query(CUTOUT_BACKGROUND, CutoutBackground.class, "group_name = ?", groupName);
    }
    public List<CutoutStencil> getCutoutStencils(String groupName) {
        return query(CUTOUT_STENCIL, CutoutStencil.class, "group_name = ?", groupName);
    }
    /** Stencils whose hot flag equals hot (1 hot, 0 not). */
    public List<CutoutStencil> getCutoutStencilsByHot(int hot) {
        // Filtering happens in memory after loading every stencil, because the hot flag lives only
        // in the JSON. hot == 1 keeps hot stencils, and any other value, such as 2 or -1, keeps
        // the ones that are not hot.
        List<CutoutStencil> list = new ArrayList<>();
        for (CutoutStencil stencil : getAll(CUTOUT_STENCIL, CutoutStencil.class)) {
            if (stencil.isHot() == (hot == 1)) {
                list.add(stencil);
            }
        }
        return list;
    }
    public List<Mosaic> getDownloadedMosaics() {
        // Loads every mosaic and filters in memory, since the downloaded state is not a column.
        List<Mosaic> list = new ArrayList<>();
        for (Mosaic mosaic : getAll(MOSAIC, Mosaic.class)) {
            if (mosaic.isDownloaded()) {
                list.add(mosaic);
            }
        }
        return list;
    }
    /**
     * Matches the name or the download path.
     */
    public CutoutStencil getCutoutStencil(String name) { return byKey(CUTOUT_STENCIL, CutoutStencil.class, name); }
    public void updateCutoutStencil(CutoutStencil item) { update(CUTOUT_STENCIL, item); }
    public Mosaic getMosaic(String downloadPath) { return byKey(MOSAIC, Mosaic.class, downloadPath); }
    public void updateMosaic(Mosaic item) { update(MOSAIC, item); }
    /** Fetches a mosaic's file again: the row is saved as not downloaded and its download queued. */
    public void downloadMosaic(Mosaic item) {
        // This mutates the caller's object. The row is saved as not downloaded, and observers are
        // notified, before the download is queued, so getDownloadedMosaics already leaves it out
        // by then.
        item.setDownloaded(false);
        update(MOSAIC, item);
        DownLoadSingleFileWork.enqueueSingleFile(appContext, item);
    }
    public Font getFont(String downloadPath) { return byKey(FONT, Font.class, downloadPath); }
    public void updateFont(Font item) { update(FONT, item); }

    /** Inserts or replaces rows of any kind (used by the remote config parsers). */
    public void save(String kind, List<? extends PosterItem> items) { insertAll(kind, items); }
}
