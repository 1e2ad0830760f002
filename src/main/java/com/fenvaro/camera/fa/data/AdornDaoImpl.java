/*
 * Maps two SQLite tables, adorns_groups and adorns, to AdornGroup and Adorn objects for the
 * AdornDao interface through Room. Writes go through six adapters built once in the constructor.
 * Each adapter pairs a fixed SQL statement with a bind method that copies entity getters into
 * numbered placeholders. Every write method wraps its adapter call in a transaction, so a batch
 * commits whole or not at all. Reads acquire a pooled RoomSQLiteQuery, run it through
 * DBUtil.query, map each cursor row to a new entity by column name, then close the cursor and
 * release the query in a finally block. Booleans are stored as integers and read back as
 * nonzero-is-true, and nullable strings are bound and read with explicit null checks.
 */
package com.fenvaro.camera.fa.data;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds only the database and six write adapters fixed at construction. The read methods keep all
 * their state in locals, so no method depends on another having been called first.
 */
public final class AdornDaoImpl implements AdornDao {
    /**
     * Database that every adapter and query runs against; each write method begins and ends its
     * transaction on this one object.
     */
    private final RoomDatabase __db;

    /**
     * Writes AdornGroup rows with INSERT OR REPLACE and is used by insertAdornGroups. A group
     * whose id already exists replaces the stored row instead of failing.
     */
    private final EntityInsertionAdapter<AdornGroup> __insertionAdapterOfAdornGroup;

    /**
     * Writes Adorn rows with INSERT OR REPLACE. Both insertAdorns and replaceAdorns go through
     * this one adapter, so they behave the same when an id already exists.
     */
    private final EntityInsertionAdapter<Adorn> __insertionAdapterOfAdorn;

    /**
     * Deletes group rows matched by id alone; every other field of the passed AdornGroup is
     * ignored.
     */
    private final EntityDeletionOrUpdateAdapter<AdornGroup> __deletionAdapterOfAdornGroup;

    /**
     * Deletes adorn rows matched by id alone, in the same way as the group deletion adapter.
     */
    private final EntityDeletionOrUpdateAdapter<Adorn> __deletionAdapterOfAdorn;

    /**
     * Rewrites every column of an existing group row, found by id, with OR ABORT conflict
     * handling.
     */
    private final EntityDeletionOrUpdateAdapter<AdornGroup> __updateAdapterOfAdornGroup;

    /**
     * Rewrites every column of an existing adorn row, found by id, with OR ABORT conflict
     * handling.
     */
    private final EntityDeletionOrUpdateAdapter<Adorn> __updateAdapterOfAdorn;

    /**
     * Builds all six adapters against the given database. An adapter compiles its createQuery SQL
     * into one statement and reuses it for every entity in a call. That is why each bind sets
     * every placeholder, so no value from the previous entity is left behind.
     */
    public AdornDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfAdornGroup = new EntityInsertionAdapter<AdornGroup>(__db) {
            @Override
            protected String createQuery() {
                // The column order fixes the placeholder numbers below: id 1, name 2, title 3,
                // icon 4, priority 5, date_created 6, date_modified 7, remove_later 8. Adding or
                // moving a column means changing this string, these bind indices and every read
                // path together. On an id conflict, OR REPLACE removes the old row and inserts the
                // new one.
                return "INSERT OR REPLACE INTO `adorns_groups` (`id`,`name`,`title`,`icon`,`priority`,`date_created`,`date_modified`,`remove_later`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final AdornGroup entity) {
                // The id is bound as a plain long with no null branch, so every group is written
                // with a concrete id. That value also decides which existing row, if any, gets
                // replaced.
                statement.bindLong(1, entity.getId());
                // Strings need an explicit bindNull branch because the library's bindString
                // rejects null. A null name is stored as SQL NULL and reads back as a Java null.
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getIcon());
                }
                // Priority and both dates have no null branch and go straight from their getters
                // into placeholders 5, 6 and 7.
                statement.bindLong(5, entity.getPriority());
                statement.bindLong(6, entity.getDateCreated());
                statement.bindLong(7, entity.getDateModified());
                // SQLite has no boolean type, so remove_later is stored as 1 for true and 0 for
                // false. The read paths turn it back with != 0, and the remove_later == 1 queries
                // match rows written this way.
                final int _tmp = entity.isRemoveLater() ? 1 : 0;
                statement.bindLong(8, _tmp);
            }
        };
        this.__insertionAdapterOfAdorn = new EntityInsertionAdapter<Adorn>(__db) {
            @Override
            protected String createQuery() {
                // Seventeen columns map to placeholders 1 to 17 in this order. id is 1, group_id
                // 2, the six strings 3 to 8 and priority 9. The flags hot, recommend and
                // for_charge are 10 to 12, the dates 13 and 14, remove_later 15, downloaded 16 and
                // request_uuid 17.
                return "INSERT OR REPLACE INTO `adorns` (`id`,`group_id`,`title`,`icon`,`content`,`texture2d`,`texture3d`,`mesh3d`,`priority`,`hot`,`recommend`,`for_charge`,`date_created`,`date_modified`,`remove_later`,`downloaded`,`request_uuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Adorn entity) {
                statement.bindLong(1, entity.getId());
                // group_id is bound as a long with no null branch, so each adorn is stored with a
                // concrete group id. Nothing here checks that a group with that id exists.
                statement.bindLong(2, entity.getGroupId());
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getIcon());
                }
                // content, texture2d, texture3d and mesh3d follow the same null-or-string pattern
                // as title and icon, so any of them may be stored as NULL.
                if (entity.getContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getContent());
                }
                if (entity.getTexture2d() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTexture2d());
                }
                if (entity.getTexture3d() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getTexture3d());
                }
                if (entity.getMesh3d() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getMesh3d());
                }
                statement.bindLong(9, entity.getPriority());
                // Each flag is converted to 1 or 0 in its own local. For example, isHot true binds
                // 1 into placeholder 10, and isRecommend false binds 0 into placeholder 11.
                final int _tmp = entity.isHot() ? 1 : 0;
                statement.bindLong(10, _tmp);
                final int _tmp_1 = entity.isRecommend() ? 1 : 0;
                statement.bindLong(11, _tmp_1);
                final int _tmp_2 = entity.isForCharge() ? 1 : 0;
                statement.bindLong(12, _tmp_2);
                statement.bindLong(13, entity.getDateCreated());
                statement.bindLong(14, entity.getDateModified());
                // remove_later and downloaded use the same 1/0 encoding. getLocalAdorns and
                // getDownloadedAdorns select rows where these columns equal exactly 1.
                final int _tmp_3 = entity.isRemoveLater() ? 1 : 0;
                statement.bindLong(15, _tmp_3);
                final int _tmp_4 = entity.isDownloaded() ? 1 : 0;
                statement.bindLong(16, _tmp_4);
                // request_uuid is the last placeholder, 17. A null value is stored as NULL and
                // reads back as null in every query below.
                if (entity.getRequestUUID() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getRequestUUID());
                }
            }
        };
        this.__deletionAdapterOfAdornGroup = new EntityDeletionOrUpdateAdapter<AdornGroup>(__db) {
            @Override
            protected String createQuery() {
                // Only the id placeholder is bound. Deleting an entity whose id has no row removes
                // nothing and raises no error.
                return "DELETE FROM `adorns_groups` WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final AdornGroup entity) {
                // The id is all the delete matches on, so name, title and the other fields may
                // differ from the stored row without affecting the result.
                statement.bindLong(1, entity.getId());
            }
        };
        this.__deletionAdapterOfAdorn = new EntityDeletionOrUpdateAdapter<Adorn>(__db) {
            @Override
            protected String createQuery() {
                // Same id-only match as the group delete, applied to the adorns table.
                return "DELETE FROM `adorns` WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Adorn entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__updateAdapterOfAdornGroup = new EntityDeletionOrUpdateAdapter<AdornGroup>(__db) {
            @Override
            protected String createQuery() {
                // The id appears twice, as placeholder 1 in SET and placeholder 9 in WHERE, and
                // both come from the same getId, so the row keeps its id. With OR ABORT, a
                // constraint violation stops the statement and throws. If no row has the id,
                // nothing changes and no row is inserted.
                return "UPDATE OR ABORT `adorns_groups` SET `id` = ?,`name` = ?,`title` = ?,`icon` = ?,`priority` = ?,`date_created` = ?,`date_modified` = ?,`remove_later` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final AdornGroup entity) {
                // Placeholders 1 to 8 are bound exactly as in the insertion adapter, so the two
                // bind bodies must change together when columns change.
                statement.bindLong(1, entity.getId());
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getIcon());
                }
                statement.bindLong(5, entity.getPriority());
                statement.bindLong(6, entity.getDateCreated());
                statement.bindLong(7, entity.getDateModified());
                final int _tmp = entity.isRemoveLater() ? 1 : 0;
                statement.bindLong(8, _tmp);
                // Placeholder 9 is the WHERE id that picks the row to overwrite. It carries the
                // same value as placeholder 1, which is what keeps the stored id unchanged.
                statement.bindLong(9, entity.getId());
            }
        };
        this.__updateAdapterOfAdorn = new EntityDeletionOrUpdateAdapter<Adorn>(__db) {
            @Override
            protected String createQuery() {
                // Eighteen placeholders: 1 to 17 follow the insert column order, and 18 is the
                // WHERE id. As with groups, the id is written back unchanged, and an id with no
                // row updates nothing.
                return "UPDATE OR ABORT `adorns` SET `id` = ?,`group_id` = ?,`title` = ?,`icon` = ?,`content` = ?,`texture2d` = ?,`texture3d` = ?,`mesh3d` = ?,`priority` = ?,`hot` = ?,`recommend` = ?,`for_charge` = ?,`date_created` = ?,`date_modified` = ?,`remove_later` = ?,`downloaded` = ?,`request_uuid` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Adorn entity) {
                // Placeholders 1 to 17 repeat the insertion adapter's bindings one for one, so
                // changes to either bind body must be mirrored in the other.
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getGroupId());
                if (entity.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getTitle());
                }
                if (entity.getIcon() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getIcon());
                }
                if (entity.getContent() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getContent());
                }
                if (entity.getTexture2d() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getTexture2d());
                }
                if (entity.getTexture3d() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getTexture3d());
                }
                if (entity.getMesh3d() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getMesh3d());
                }
                statement.bindLong(9, entity.getPriority());
                final int _tmp = entity.isHot() ? 1 : 0;
                statement.bindLong(10, _tmp);
                final int _tmp_1 = entity.isRecommend() ? 1 : 0;
                statement.bindLong(11, _tmp_1);
                final int _tmp_2 = entity.isForCharge() ? 1 : 0;
                statement.bindLong(12, _tmp_2);
                statement.bindLong(13, entity.getDateCreated());
                statement.bindLong(14, entity.getDateModified());
                final int _tmp_3 = entity.isRemoveLater() ? 1 : 0;
                statement.bindLong(15, _tmp_3);
                final int _tmp_4 = entity.isDownloaded() ? 1 : 0;
                statement.bindLong(16, _tmp_4);
                if (entity.getRequestUUID() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getRequestUUID());
                }
                // Placeholder 18 selects the row by the entity's own id.
                statement.bindLong(18, entity.getId());
            }
        };
    }

    /**
     * Inserts or replaces any number of adorns in one transaction. With zero arguments, the
     * transaction opens and commits without writing a row.
     */
    @Override
    public void insertAdorns(final Adorn... adorns) {
        // Room's guard against blocking calls made from a context tied to a suspending
        // transaction. It throws before any work starts, instead of letting the call run outside
        // that transaction.
        __db.assertNotSuspendingTransaction();
        // The explicit transaction makes the batch atomic. If binding or executing any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rows this call
        // already wrote. Room also applies its main-thread check here.
        __db.beginTransaction();
        try {
            // The adapter acquires its statement once, binds and executes it for each element in
            // array order, then releases it. With duplicate ids in one call, the later element
            // replaces the earlier one.
            __insertionAdapterOfAdorn.insert(adorns);
            // Marks the transaction for commit; it is reached only when every row succeeded.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on both success and exception, committing or rolling back. Without it the
            // transaction would stay open on this thread.
            __db.endTransaction();
        }
    }

    /**
     * Inserts or replaces a list of groups atomically, in the list's iteration order, with the
     * same commit and rollback rules as insertAdorns.
     */
    @Override
    public void insertAdornGroups(final List<AdornGroup> groups) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAdornGroup.insert(groups);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes each listed group by id in one transaction. Only group rows are removed; this code
     * does not touch adorn rows whose group_id points at them.
     */
    @Override
    public void deleteAdornGroups(final List<AdornGroup> groups) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the delete once per element and returns the total number of
            // affected rows. This method discards that count, so callers cannot tell how many ids
            // matched.
            __deletionAdapterOfAdornGroup.handleMultiple(groups);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes each listed adorn by id in one transaction, all or nothing.
     */
    @Override
    public void deleteAdorns(final List<Adorn> adorns) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfAdorn.handleMultiple(adorns);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Overwrites each listed group, found by id, in one transaction. A group with no stored row is
     * skipped silently and is not inserted.
     */
    @Override
    public void updateAdornGroups(final List<AdornGroup> groups) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // An OR ABORT failure on any element throws out of handleMultiple before
            // setTransactionSuccessful. Earlier updates from the same call are then rolled back
            // too.
            __updateAdapterOfAdornGroup.handleMultiple(groups);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Overwrites each listed adorn, found by id, in one transaction. It follows the same
     * skip-if-missing and roll-back-on-failure rules as updateAdornGroups.
     */
    @Override
    public void updateAdorns(final List<Adorn> adorns) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfAdorn.handleMultiple(adorns);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns every group, highest priority first, as a new list; the list is empty when the table
     * has no rows.
     */
    @Override
    public List<AdornGroup> getAdornGroups() {
        // DESC puts larger priority values first, so priorities 5, 20 and 10 come back as 20, 10,
        // 5. Rows with equal priority have no defined order relative to each other.
        final String _sql = "SELECT * FROM adorns_groups ORDER BY priority DESC";
        // acquire takes a pooled query object sized for zero bound arguments. It must be released
        // exactly once after use, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // false returns the cursor as is rather than a copy. The null means no cancellation
        // signal, so the query runs to completion once started.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, not position, because SELECT * returns them in
            // table-schema order. A missing column throws before any row is read, and the finally
            // block still closes the cursor.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfRemoveLater = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_later");
            // The list is presized to the row count so that adding rows never has to grow it.
            final List<AdornGroup> _result = new ArrayList<AdornGroup>(_cursor.getCount());
            // The cursor starts before the first row, so this loop visits each row once and does
            // not run at all on an empty result.
            while (_cursor.moveToNext()) {
                final AdornGroup _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                // isNull is checked before getString so that a NULL name becomes a Java null in
                // the entity.
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final long _tmpDateCreated;
                _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                // This constructor takes seven values and remove_later is not one of them. The
                // setter call just after applies it, and both steps are needed to fill the object
                // completely.
                _item = new AdornGroup(_tmpId,_tmpName,_tmpTitle,_tmpIcon,_tmpPriority,_tmpDateCreated,_tmpDateModified);
                final boolean _tmpRemoveLater;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRemoveLater);
                // Any nonzero integer reads as true: a stored 1 gives true and a stored 0 gives
                // false.
                _tmpRemoveLater = _tmp != 0;
                _item.setRemoveLater(_tmpRemoveLater);
                _result.add(_item);
            }
            // The list holds plain objects built from the row values, so it stays usable after the
            // finally block closes the cursor.
            return _result;
        } finally {
            // The cursor is closed before the query is released. After release, the pooled query
            // may be handed to another call and must not be touched again.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same mapping and order as getAdornGroups, but the group whose name is 'popular' is left out.
     */
    @Override
    public List<AdornGroup> getVisibleAdornGroups() {
        // Under SQL comparison rules, NULL != 'popular' is not true, so groups whose name is NULL
        // are excluded as well. The sort is the same highest-priority-first order.
        final String _sql = "SELECT * FROM adorns_groups WHERE name != 'popular' ORDER BY priority DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfRemoveLater = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_later");
            // Each row is mapped exactly as in getAdornGroups, including the separate
            // setRemoveLater step after construction.
            final List<AdornGroup> _result = new ArrayList<AdornGroup>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AdornGroup _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final long _tmpDateCreated;
                _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                _item = new AdornGroup(_tmpId,_tmpName,_tmpTitle,_tmpIcon,_tmpPriority,_tmpDateCreated,_tmpDateModified);
                final boolean _tmpRemoveLater;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRemoveLater);
                _tmpRemoveLater = _tmp != 0;
                _item.setRemoveLater(_tmpRemoveLater);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns only adorns whose hot column equals 1, oldest date_created first. A row whose hot
     * holds any other value is not selected, even a nonzero value that would read back as true.
     */
    @Override
    public List<Adorn> getAdorns() {
        // ASC puts smaller date_created values first. Rows with equal values have no defined order
        // relative to each other.
        final String _sql = "SELECT * FROM adorns WHERE hot ==1 ORDER BY date_created ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTexture2d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture2d");
            final int _cursorIndexOfTexture3d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture3d");
            final int _cursorIndexOfMesh3d = CursorUtil.getColumnIndexOrThrow(_cursor, "mesh3d");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "hot");
            final int _cursorIndexOfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend");
            final int _cursorIndexOfForCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "for_charge");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfRemoveLater = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_later");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            final int _cursorIndexOfRequestUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "request_uuid");
            // Presized like the group lists; each row becomes one Adorn built from all seventeen
            // columns.
            final List<Adorn> _result = new ArrayList<Adorn>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Adorn _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpGroupId;
                _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final String _tmpTexture2d;
                if (_cursor.isNull(_cursorIndexOfTexture2d)) {
                    _tmpTexture2d = null;
                } else {
                    _tmpTexture2d = _cursor.getString(_cursorIndexOfTexture2d);
                }
                final String _tmpTexture3d;
                if (_cursor.isNull(_cursorIndexOfTexture3d)) {
                    _tmpTexture3d = null;
                } else {
                    _tmpTexture3d = _cursor.getString(_cursorIndexOfTexture3d);
                }
                final String _tmpMesh3d;
                if (_cursor.isNull(_cursorIndexOfMesh3d)) {
                    _tmpMesh3d = null;
                } else {
                    _tmpMesh3d = _cursor.getString(_cursorIndexOfMesh3d);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpHot;
                final int _tmp;
                // hot, recommend and for_charge are each decoded with != 0. In this query hot
                // always comes back true, since only rows with hot == 1 are selected.
                _tmp = _cursor.getInt(_cursorIndexOfHot);
                _tmpHot = _tmp != 0;
                final boolean _tmpRecommend;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRecommend);
                _tmpRecommend = _tmp_1 != 0;
                final boolean _tmpForCharge;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfForCharge);
                _tmpForCharge = _tmp_2 != 0;
                final long _tmpDateCreated;
                _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final boolean _tmpRemoveLater;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRemoveLater);
                _tmpRemoveLater = _tmp_3 != 0;
                final boolean _tmpDownloaded;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_4 != 0;
                final String _tmpRequestUUID;
                if (_cursor.isNull(_cursorIndexOfRequestUUID)) {
                    _tmpRequestUUID = null;
                } else {
                    _tmpRequestUUID = _cursor.getString(_cursorIndexOfRequestUUID);
                }
                // The Adorn constructor takes all seventeen values in column order, so unlike
                // AdornGroup no setter step follows.
                _item = new Adorn(_tmpId,_tmpGroupId,_tmpTitle,_tmpIcon,_tmpContent,_tmpTexture2d,_tmpTexture3d,_tmpMesh3d,_tmpPriority,_tmpHot,_tmpRecommend,_tmpForCharge,_tmpDateCreated,_tmpDateModified,_tmpRemoveLater,_tmpDownloaded,_tmpRequestUUID);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns downloaded adorns, oldest date_modified first, leaving out adorns whose group is
     * named 'popular'.
     */
    @Override
    public List<Adorn> getDownloadedAdorns() {
        // The subquery collects the ids of every group named 'popular', and NOT IN drops adorns in
        // those groups. If no group has that name, the subquery is empty and every downloaded
        // adorn is returned. An adorn whose group_id matches no group row at all is also kept.
        final String _sql = "SELECT * FROM adorns WHERE downloaded ==1  AND group_id not in (SELECT id FROM adorns_groups WHERE name == 'popular') ORDER BY date_modified ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTexture2d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture2d");
            final int _cursorIndexOfTexture3d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture3d");
            final int _cursorIndexOfMesh3d = CursorUtil.getColumnIndexOrThrow(_cursor, "mesh3d");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "hot");
            final int _cursorIndexOfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend");
            final int _cursorIndexOfForCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "for_charge");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfRemoveLater = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_later");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            final int _cursorIndexOfRequestUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "request_uuid");
            // Rows are mapped exactly as in getAdorns; downloaded always decodes to true here
            // because of the filter.
            final List<Adorn> _result = new ArrayList<Adorn>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Adorn _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpGroupId;
                _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final String _tmpTexture2d;
                if (_cursor.isNull(_cursorIndexOfTexture2d)) {
                    _tmpTexture2d = null;
                } else {
                    _tmpTexture2d = _cursor.getString(_cursorIndexOfTexture2d);
                }
                final String _tmpTexture3d;
                if (_cursor.isNull(_cursorIndexOfTexture3d)) {
                    _tmpTexture3d = null;
                } else {
                    _tmpTexture3d = _cursor.getString(_cursorIndexOfTexture3d);
                }
                final String _tmpMesh3d;
                if (_cursor.isNull(_cursorIndexOfMesh3d)) {
                    _tmpMesh3d = null;
                } else {
                    _tmpMesh3d = _cursor.getString(_cursorIndexOfMesh3d);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpHot;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHot);
                _tmpHot = _tmp != 0;
                final boolean _tmpRecommend;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRecommend);
                _tmpRecommend = _tmp_1 != 0;
                final boolean _tmpForCharge;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfForCharge);
                _tmpForCharge = _tmp_2 != 0;
                final long _tmpDateCreated;
                _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final boolean _tmpRemoveLater;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRemoveLater);
                _tmpRemoveLater = _tmp_3 != 0;
                final boolean _tmpDownloaded;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_4 != 0;
                final String _tmpRequestUUID;
                if (_cursor.isNull(_cursorIndexOfRequestUUID)) {
                    _tmpRequestUUID = null;
                } else {
                    _tmpRequestUUID = _cursor.getString(_cursorIndexOfRequestUUID);
                }
                _item = new Adorn(_tmpId,_tmpGroupId,_tmpTitle,_tmpIcon,_tmpContent,_tmpTexture2d,_tmpTexture3d,_tmpMesh3d,_tmpPriority,_tmpHot,_tmpRecommend,_tmpForCharge,_tmpDateCreated,_tmpDateModified,_tmpRemoveLater,_tmpDownloaded,_tmpRequestUUID);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns adorns whose remove_later is 1. There is no ORDER BY, so the list order is whatever
     * SQLite produces and callers should not rely on it.
     */
    @Override
    public List<Adorn> getLocalAdorns() {
        final String _sql = "SELECT * FROM adorns WHERE remove_later == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTexture2d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture2d");
            final int _cursorIndexOfTexture3d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture3d");
            final int _cursorIndexOfMesh3d = CursorUtil.getColumnIndexOrThrow(_cursor, "mesh3d");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "hot");
            final int _cursorIndexOfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend");
            final int _cursorIndexOfForCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "for_charge");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfRemoveLater = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_later");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            final int _cursorIndexOfRequestUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "request_uuid");
            final List<Adorn> _result = new ArrayList<Adorn>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Adorn _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpGroupId;
                _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final String _tmpTexture2d;
                if (_cursor.isNull(_cursorIndexOfTexture2d)) {
                    _tmpTexture2d = null;
                } else {
                    _tmpTexture2d = _cursor.getString(_cursorIndexOfTexture2d);
                }
                final String _tmpTexture3d;
                if (_cursor.isNull(_cursorIndexOfTexture3d)) {
                    _tmpTexture3d = null;
                } else {
                    _tmpTexture3d = _cursor.getString(_cursorIndexOfTexture3d);
                }
                final String _tmpMesh3d;
                if (_cursor.isNull(_cursorIndexOfMesh3d)) {
                    _tmpMesh3d = null;
                } else {
                    _tmpMesh3d = _cursor.getString(_cursorIndexOfMesh3d);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpHot;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHot);
                _tmpHot = _tmp != 0;
                final boolean _tmpRecommend;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRecommend);
                _tmpRecommend = _tmp_1 != 0;
                final boolean _tmpForCharge;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfForCharge);
                _tmpForCharge = _tmp_2 != 0;
                final long _tmpDateCreated;
                _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final boolean _tmpRemoveLater;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRemoveLater);
                // remove_later always decodes to true in this query, since only rows storing 1 are
                // selected.
                _tmpRemoveLater = _tmp_3 != 0;
                final boolean _tmpDownloaded;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_4 != 0;
                final String _tmpRequestUUID;
                if (_cursor.isNull(_cursorIndexOfRequestUUID)) {
                    _tmpRequestUUID = null;
                } else {
                    _tmpRequestUUID = _cursor.getString(_cursorIndexOfRequestUUID);
                }
                _item = new Adorn(_tmpId,_tmpGroupId,_tmpTitle,_tmpIcon,_tmpContent,_tmpTexture2d,_tmpTexture3d,_tmpMesh3d,_tmpPriority,_tmpHot,_tmpRecommend,_tmpForCharge,_tmpDateCreated,_tmpDateModified,_tmpRemoveLater,_tmpDownloaded,_tmpRequestUUID);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every adorn whose group_id equals the argument, in no defined order. An id that
     * matches nothing yields an empty list.
     */
    @Override
    public List<Adorn> getAdornsByGroup(final long groupId) {
        final String _sql = "SELECT * FROM adorns WHERE group_id == ?";
        // The 1 is the argument count and must match the single ? in the SQL. Bind indices start
        // at 1, not 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound rather than joined into the SQL text, so the same query string serves
        // every groupId.
        _statement.bindLong(_argIndex, groupId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTexture2d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture2d");
            final int _cursorIndexOfTexture3d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture3d");
            final int _cursorIndexOfMesh3d = CursorUtil.getColumnIndexOrThrow(_cursor, "mesh3d");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "hot");
            final int _cursorIndexOfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend");
            final int _cursorIndexOfForCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "for_charge");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfRemoveLater = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_later");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            final int _cursorIndexOfRequestUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "request_uuid");
            final List<Adorn> _result = new ArrayList<Adorn>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Adorn _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpGroupId;
                _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final String _tmpTexture2d;
                if (_cursor.isNull(_cursorIndexOfTexture2d)) {
                    _tmpTexture2d = null;
                } else {
                    _tmpTexture2d = _cursor.getString(_cursorIndexOfTexture2d);
                }
                final String _tmpTexture3d;
                if (_cursor.isNull(_cursorIndexOfTexture3d)) {
                    _tmpTexture3d = null;
                } else {
                    _tmpTexture3d = _cursor.getString(_cursorIndexOfTexture3d);
                }
                final String _tmpMesh3d;
                if (_cursor.isNull(_cursorIndexOfMesh3d)) {
                    _tmpMesh3d = null;
                } else {
                    _tmpMesh3d = _cursor.getString(_cursorIndexOfMesh3d);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpHot;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHot);
                _tmpHot = _tmp != 0;
                final boolean _tmpRecommend;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRecommend);
                _tmpRecommend = _tmp_1 != 0;
                final boolean _tmpForCharge;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfForCharge);
                _tmpForCharge = _tmp_2 != 0;
                final long _tmpDateCreated;
                _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final boolean _tmpRemoveLater;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRemoveLater);
                _tmpRemoveLater = _tmp_3 != 0;
                final boolean _tmpDownloaded;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_4 != 0;
                final String _tmpRequestUUID;
                if (_cursor.isNull(_cursorIndexOfRequestUUID)) {
                    _tmpRequestUUID = null;
                } else {
                    _tmpRequestUUID = _cursor.getString(_cursorIndexOfRequestUUID);
                }
                _item = new Adorn(_tmpId,_tmpGroupId,_tmpTitle,_tmpIcon,_tmpContent,_tmpTexture2d,_tmpTexture3d,_tmpMesh3d,_tmpPriority,_tmpHot,_tmpRecommend,_tmpForCharge,_tmpDateCreated,_tmpDateModified,_tmpRemoveLater,_tmpDownloaded,_tmpRequestUUID);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns only groups whose remove_later is 1, in no defined order; groups storing 0 in that
     * column are not included.
     */
    @Override
    public List<AdornGroup> getAllAdornGroups() {
        final String _sql = "SELECT * FROM adorns_groups WHERE remove_later == 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfRemoveLater = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_later");
            final List<AdornGroup> _result = new ArrayList<AdornGroup>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AdornGroup _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpName;
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _tmpName = null;
                } else {
                    _tmpName = _cursor.getString(_cursorIndexOfName);
                }
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final long _tmpDateCreated;
                _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                // Same seven-value construction followed by the remove_later setter as in the
                // other group queries; here the flag always decodes to true.
                _item = new AdornGroup(_tmpId,_tmpName,_tmpTitle,_tmpIcon,_tmpPriority,_tmpDateCreated,_tmpDateModified);
                final boolean _tmpRemoveLater;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfRemoveLater);
                _tmpRemoveLater = _tmp != 0;
                _item.setRemoveLater(_tmpRemoveLater);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one group's name by id. It returns null both when no group has the id and when the
     * name is NULL, so the result alone cannot tell these cases apart.
     */
    @Override
    public String getGroupName(final long groupId) {
        final String _sql = "SELECT name FROM adorns_groups WHERE id == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, groupId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final String _result;
            // moveToFirst is false on an empty result, which takes the else branch. When several
            // rows match, only the first is read.
            if (_cursor.moveToFirst()) {
                // The query selects a single column, so the name is read at index 0 instead of
                // being looked up by name.
                if (_cursor.isNull(0)) {
                    _result = null;
                } else {
                    _result = _cursor.getString(0);
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the adorn with the given id, or null when no row matches.
     */
    @Override
    public Adorn getAdornById(final long id) {
        final String _sql = "SELECT * FROM adorns WHERE id == ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfTexture2d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture2d");
            final int _cursorIndexOfTexture3d = CursorUtil.getColumnIndexOrThrow(_cursor, "texture3d");
            final int _cursorIndexOfMesh3d = CursorUtil.getColumnIndexOrThrow(_cursor, "mesh3d");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfHot = CursorUtil.getColumnIndexOrThrow(_cursor, "hot");
            final int _cursorIndexOfRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend");
            final int _cursorIndexOfForCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "for_charge");
            final int _cursorIndexOfDateCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "date_created");
            final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
            final int _cursorIndexOfRemoveLater = CursorUtil.getColumnIndexOrThrow(_cursor, "remove_later");
            final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "downloaded");
            final int _cursorIndexOfRequestUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "request_uuid");
            final Adorn _result;
            // Only the first matching row is mapped. With no row, the result is null rather than
            // an exception.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpGroupId;
                _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpIcon;
                if (_cursor.isNull(_cursorIndexOfIcon)) {
                    _tmpIcon = null;
                } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                }
                final String _tmpContent;
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _tmpContent = null;
                } else {
                    _tmpContent = _cursor.getString(_cursorIndexOfContent);
                }
                final String _tmpTexture2d;
                if (_cursor.isNull(_cursorIndexOfTexture2d)) {
                    _tmpTexture2d = null;
                } else {
                    _tmpTexture2d = _cursor.getString(_cursorIndexOfTexture2d);
                }
                final String _tmpTexture3d;
                if (_cursor.isNull(_cursorIndexOfTexture3d)) {
                    _tmpTexture3d = null;
                } else {
                    _tmpTexture3d = _cursor.getString(_cursorIndexOfTexture3d);
                }
                final String _tmpMesh3d;
                if (_cursor.isNull(_cursorIndexOfMesh3d)) {
                    _tmpMesh3d = null;
                } else {
                    _tmpMesh3d = _cursor.getString(_cursorIndexOfMesh3d);
                }
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                final boolean _tmpHot;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHot);
                _tmpHot = _tmp != 0;
                final boolean _tmpRecommend;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfRecommend);
                _tmpRecommend = _tmp_1 != 0;
                final boolean _tmpForCharge;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfForCharge);
                _tmpForCharge = _tmp_2 != 0;
                final long _tmpDateCreated;
                _tmpDateCreated = _cursor.getLong(_cursorIndexOfDateCreated);
                final long _tmpDateModified;
                _tmpDateModified = _cursor.getLong(_cursorIndexOfDateModified);
                final boolean _tmpRemoveLater;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfRemoveLater);
                _tmpRemoveLater = _tmp_3 != 0;
                final boolean _tmpDownloaded;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfDownloaded);
                _tmpDownloaded = _tmp_4 != 0;
                final String _tmpRequestUUID;
                if (_cursor.isNull(_cursorIndexOfRequestUUID)) {
                    _tmpRequestUUID = null;
                } else {
                    _tmpRequestUUID = _cursor.getString(_cursorIndexOfRequestUUID);
                }
                // Same seventeen-value construction as the list queries, applied to this one row.
                _result = new Adorn(_tmpId,_tmpGroupId,_tmpTitle,_tmpIcon,_tmpContent,_tmpTexture2d,_tmpTexture3d,_tmpMesh3d,_tmpPriority,_tmpHot,_tmpRecommend,_tmpForCharge,_tmpDateCreated,_tmpDateModified,_tmpRemoveLater,_tmpDownloaded,_tmpRequestUUID);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Writes the list through the same INSERT OR REPLACE adapter as insertAdorns, in one
     * transaction. Stored rows with a listed id are replaced in full, and rows whose id is not in
     * the list are left as they are.
     */
    @Override
    public void replaceAdorns(final List<Adorn> ads) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The list is walked in order, so when it holds duplicate ids the last element is the
            // one that stays stored.
            __insertionAdapterOfAdorn.insert(ads);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reports that this DAO needs no Room type converters. Every field is stored directly as a
     * long, a 0/1 integer or a string.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
