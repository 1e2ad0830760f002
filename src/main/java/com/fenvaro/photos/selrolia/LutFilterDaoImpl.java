/*
 * Persists LUT filters and filter groups in two Room tables, lut_filters and lut_filter_groups,
 * through hand-written statement adapters and cursor reads. The constructor builds one insert, one
 * delete and one update adapter per table, and each write method wraps one adapter call in a
 * transaction so a batch commits or rolls back as a whole. Each read method acquires a pooled
 * query, runs it through DBUtil, maps rows to entities by column name, then closes the cursor
 * before releasing the query. Every method runs synchronously on the calling thread.
 */
package com.fenvaro.photos.selrolia;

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

public final class LutFilterDaoImpl
implements LutFilterDao {
    /**
     * Shared by all six adapters and every method; each transaction and query in this class runs
     * against it.
     */
    private final RoomDatabase database;
    /**
     * Insert adapters use INSERT OR REPLACE, so a new row that breaks a uniqueness constraint
     * replaces the conflicting row instead of raising an error.
     */
    private final EntityInsertionAdapter<LutFilterGroup> groupInsertAdapter;
    private final EntityInsertionAdapter<LutFilter> filterInsertAdapter;
    /**
     * Delete adapters bind only the entity's id, so every other field of the passed object is
     * ignored.
     */
    private final EntityDeletionOrUpdateAdapter<LutFilter> filterDeleteAdapter;
    private final EntityDeletionOrUpdateAdapter<LutFilterGroup> groupDeleteAdapter;
    /**
     * Update adapters rewrite every column of the row whose id matches, including id itself, which
     * is set to the same value.
     */
    private final EntityDeletionOrUpdateAdapter<LutFilter> filterUpdateAdapter;
    private final EntityDeletionOrUpdateAdapter<LutFilterGroup> groupUpdateAdapter;

    /**
     * Only builds the adapters; no SQL runs until a write method uses one of them.
     */
    public LutFilterDaoImpl(RoomDatabase db) {
        this.database = db;
        this.groupInsertAdapter = new EntityInsertionAdapter<LutFilterGroup>(db){

            @Override
            protected void bind(SupportSQLiteStatement statement, LutFilterGroup lutFilterGroup) {
                // Parameter indexes are 1-based and must follow the column order in createQuery
                // below; adding a column means changing both in step.
                statement.bindLong(1, lutFilterGroup.getId());
                statement.bindDouble(2, lutFilterGroup.getDefaultValue());
                // bindString does not accept null, so each nullable string is bound with bindNull
                // instead.
                if (lutFilterGroup.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, lutFilterGroup.getName());
                }
                statement.bindLong(4, lutFilterGroup.getTitleId());
                if (lutFilterGroup.getTitleDefault() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, lutFilterGroup.getTitleDefault());
                }
                if (lutFilterGroup.getIcon() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, lutFilterGroup.getIcon());
                }
                statement.bindLong(7, lutFilterGroup.getPriority());
                // Stored as 1 or 0; getRemoveLaterGroups matches on exactly 1, which is what true
                // becomes here.
                statement.bindLong(8, lutFilterGroup.isRemoveLater() ? 1L : 0L);
            }

            @Override
            protected String createQuery() {
                // Eight placeholders, one per listed column, in the same order as the bind calls
                // above.
                return "INSERT OR REPLACE INTO `lut_filter_groups` (`id`,`defaultValue`,`name`,`title_res_id`,`title_default`,`icon`,`priority`,`remove_later`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.filterInsertAdapter = new EntityInsertionAdapter<LutFilter>(db){

            @Override
            protected void bind(SupportSQLiteStatement statement, LutFilter lutFilter) {
                // Fifteen parameters in the same order as the column list in createQuery; index 8
                // holds the group default value.
                statement.bindLong(1, lutFilter.getId());
                if (lutFilter.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, lutFilter.getName());
                }
                statement.bindLong(3, lutFilter.getTitleId());
                if (lutFilter.getTitleDefault() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, lutFilter.getTitleDefault());
                }
                if (lutFilter.getIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, lutFilter.getIcon());
                }
                // The table column name is quoted with backticks in the SQL because TABLE is an
                // SQL keyword.
                if (lutFilter.getTable() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, lutFilter.getTable());
                }
                statement.bindLong(7, lutFilter.getGroupId());
                // The float widens to double exactly, so reading it back with getFloat returns the
                // same value that was stored.
                statement.bindDouble(8, lutFilter.getGroupDefaultValue());
                statement.bindLong(9, lutFilter.getPriority());
                // Five flags stored as 1 or 0; the read methods turn any non-zero stored value
                // back into true.
                statement.bindLong(10, lutFilter.isHot() ? 1L : 0L);
                statement.bindLong(11, lutFilter.isRecommend() ? 1L : 0L);
                statement.bindLong(12, lutFilter.isForCharge() ? 1L : 0L);
                statement.bindLong(13, lutFilter.isRemoveLater() ? 1L : 0L);
                statement.bindLong(14, lutFilter.isDownloaded() ? 1L : 0L);
                if (lutFilter.getRequestUUID() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, lutFilter.getRequestUUID());
                }
            }

            @Override
            protected String createQuery() {
                // Fifteen placeholders matching the fifteen bind calls; a row that conflicts is
                // replaced, not updated in place.
                return "INSERT OR REPLACE INTO `lut_filters` (`id`,`name`,`title_res_id`,`title_default`,`icon`,`table`,`group_id`,`groupDefaultValue`,`priority`,`hot`,`recommend`,`for_charge`,`remove_later`,`downloaded`,`request_uuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.filterDeleteAdapter = new EntityDeletionOrUpdateAdapter<LutFilter>(db){

            @Override
            protected String createQuery() {
                // Deletes by id only; an id with no stored row changes nothing and raises no
                // error.
                return "DELETE FROM `lut_filters` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, LutFilter lutFilter) {
                statement.bindLong(1, lutFilter.getId());
            }
        };
        this.groupDeleteAdapter = new EntityDeletionOrUpdateAdapter<LutFilterGroup>(db){

            @Override
            protected String createQuery() {
                // Same id-only delete as for filters, on the groups table.
                return "DELETE FROM `lut_filter_groups` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, LutFilterGroup lutFilterGroup) {
                statement.bindLong(1, lutFilterGroup.getId());
            }
        };
        this.filterUpdateAdapter = new EntityDeletionOrUpdateAdapter<LutFilter>(db){

            @Override
            protected void bind(SupportSQLiteStatement statement, LutFilter lutFilter) {
                // Indexes 1 to 15 set every column, mirroring the insert adapter; index 16 binds
                // the id again for the WHERE clause.
                statement.bindLong(1, lutFilter.getId());
                if (lutFilter.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, lutFilter.getName());
                }
                statement.bindLong(3, lutFilter.getTitleId());
                if (lutFilter.getTitleDefault() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, lutFilter.getTitleDefault());
                }
                if (lutFilter.getIcon() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, lutFilter.getIcon());
                }
                if (lutFilter.getTable() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, lutFilter.getTable());
                }
                statement.bindLong(7, lutFilter.getGroupId());
                statement.bindDouble(8, lutFilter.getGroupDefaultValue());
                statement.bindLong(9, lutFilter.getPriority());
                statement.bindLong(10, lutFilter.isHot() ? 1L : 0L);
                statement.bindLong(11, lutFilter.isRecommend() ? 1L : 0L);
                statement.bindLong(12, lutFilter.isForCharge() ? 1L : 0L);
                statement.bindLong(13, lutFilter.isRemoveLater() ? 1L : 0L);
                statement.bindLong(14, lutFilter.isDownloaded() ? 1L : 0L);
                if (lutFilter.getRequestUUID() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, lutFilter.getRequestUUID());
                }
                // Second use of the id, for WHERE; an entity whose id has no stored row updates
                // nothing and raises no error.
                statement.bindLong(16, lutFilter.getId());
            }

            @Override
            protected String createQuery() {
                // UPDATE OR ABORT: a constraint violation aborts this statement with an exception,
                // which then makes the calling method roll back its whole transaction.
                return "UPDATE OR ABORT `lut_filters` SET `id` = ?,`name` = ?,`title_res_id` = ?,`title_default` = ?,`icon` = ?,`table` = ?,`group_id` = ?,`groupDefaultValue` = ?,`priority` = ?,`hot` = ?,`recommend` = ?,`for_charge` = ?,`remove_later` = ?,`downloaded` = ?,`request_uuid` = ? WHERE `id` = ?";
            }
        };
        this.groupUpdateAdapter = new EntityDeletionOrUpdateAdapter<LutFilterGroup>(db){

            @Override
            protected void bind(SupportSQLiteStatement statement, LutFilterGroup lutFilterGroup) {
                // Indexes 1 to 8 set every group column in the insert adapter's order; index 9
                // repeats the id for the WHERE clause.
                statement.bindLong(1, lutFilterGroup.getId());
                statement.bindDouble(2, lutFilterGroup.getDefaultValue());
                if (lutFilterGroup.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, lutFilterGroup.getName());
                }
                statement.bindLong(4, lutFilterGroup.getTitleId());
                if (lutFilterGroup.getTitleDefault() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, lutFilterGroup.getTitleDefault());
                }
                if (lutFilterGroup.getIcon() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, lutFilterGroup.getIcon());
                }
                statement.bindLong(7, lutFilterGroup.getPriority());
                statement.bindLong(8, lutFilterGroup.isRemoveLater() ? 1L : 0L);
                statement.bindLong(9, lutFilterGroup.getId());
            }

            @Override
            protected String createQuery() {
                // Nine placeholders: eight SET values plus the id in WHERE, matching the nine bind
                // calls.
                return "UPDATE OR ABORT `lut_filter_groups` SET `id` = ?,`defaultValue` = ?,`name` = ?,`title_res_id` = ?,`title_default` = ?,`icon` = ?,`priority` = ?,`remove_later` = ? WHERE `id` = ?";
            }
        };
    }

    /**
     * Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
     */
    public static List<Class<?>> getEmptyClassList() {
        return Collections.emptyList();
    }

    @Override
    public void deleteFilters(List<LutFilter> list) {
        // Room check that fails fast if this blocking call is made from within a suspending
        // (coroutine) transaction.
        this.database.assertNotSuspendingTransaction();
        // Begin, mark successful, end: if handleMultiple throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every delete already done for this list.
        this.database.beginTransaction();
        try {
            // Runs the id-based DELETE once per element; an empty list runs no statement and
            // commits an empty transaction. The affected-row count it returns is discarded.
            this.filterDeleteAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        }
        finally {
            // Must run even on failure, otherwise the transaction stays open on this database.
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteGroups(List<LutFilterGroup> list) {
        // Same check and transaction pattern as deleteFilters, applied to group rows by id.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.groupDeleteAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<LutFilterGroup> getAllGroups() {
        // Highest priority first: priorities 5, 0 and -1 come back in that order; rows with equal
        // priority have no guaranteed order. The pooled query is released in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM lut_filter_groups ORDER BY priority DESC", 0);
        this.database.assertNotSuspendingTransaction();
        // false: the cursor is not copied into memory first; null: no cancellation signal is
        // passed.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        List<LutFilterGroup> result;
        try {
            // Columns are found by name, so the column order of SELECT * does not matter, but a
            // missing column throws IllegalArgumentException.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int defaultValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "defaultValue");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int titleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_res_id");
            int titleDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_default");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int removeLaterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remove_later");
            // getCount sizes the list to the row count up front; an empty table yields an empty
            // list, never null.
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor takes seven columns and not remove_later, which is set just
                // after; groups built this way keep isRemoted true. NULL text columns become null.
                LutFilterGroup lutFilterGroup = new LutFilterGroup(cursor.getInt(idIndex), cursor.getFloat(defaultValueIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(titleIdIndex), cursor.isNull(titleDefaultIndex) ? null : cursor.getString(titleDefaultIndex), cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex), cursor.getInt(priorityIndex));
                lutFilterGroup.setRemoveLater(cursor.getInt(removeLaterIndex) != 0);
                result.add(lutFilterGroup);
            }
        }
        finally {
            // The cursor closes before the query goes back to Room's pool; both steps run even
            // when a column lookup throws.
            cursor.close();
            query.release();
        }
        return result;
    }

    @Override
    public List<LutFilter> getFiltersByGroupId(int groupId) {
        // == is SQLite's equality operator, the same as =; with no ORDER BY the filters come back
        // in no guaranteed order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM lut_filters WHERE group_id == ?", 1);
        // Fills placeholder 1 of the pooled query; the 1 passed to acquire is the number of bind
        // arguments.
        query.bindLong(1, groupId);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        List<LutFilter> result;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int titleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_res_id");
            int titleDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_default");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            int tableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "table");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            int groupDefaultValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupDefaultValue");
            int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int hotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hot");
            int recommendIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recommend");
            int forChargeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "for_charge");
            int removeLaterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remove_later");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int requestUUIDIndex = CursorUtil.getColumnIndexOrThrow(cursor, "request_uuid");
            // An unknown group id yields an empty list, not null.
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // LutFilter's constructor takes group_id before title_res_id, unlike the table's
                // column order, so these two int arguments must not be swapped; remove_later,
                // downloaded and request_uuid are filled by the setters below.
                LutFilter lutFilter = new LutFilter(cursor.getInt(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(groupIdIndex), cursor.getInt(titleIdIndex), cursor.isNull(titleDefaultIndex) ? null : cursor.getString(titleDefaultIndex), cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex), cursor.isNull(tableIndex) ? null : cursor.getString(tableIndex), cursor.getFloat(groupDefaultValueIndex), cursor.getInt(priorityIndex), cursor.getInt(hotIndex) != 0, cursor.getInt(recommendIndex) != 0, cursor.getInt(forChargeIndex) != 0);
                // Any non-zero stored value reads back as true.
                lutFilter.setRemoveLater(cursor.getInt(removeLaterIndex) != 0);
                lutFilter.setDownloaded(cursor.getInt(downloadedIndex) != 0);
                lutFilter.setRequestUUID(cursor.isNull(requestUUIDIndex) ? null : cursor.getString(requestUUIDIndex));
                result.add(lutFilter);
            }
        }
        finally {
            cursor.close();
            query.release();
        }
        return result;
    }

    @Override
    public LutFilter getFilterById(int id) {
        // Looks up a single filter by id with the same column mapping as getFiltersByGroupId.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM lut_filters WHERE id = ?", 1);
        query.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        LutFilter lutFilter;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int titleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_res_id");
            int titleDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_default");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            int tableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "table");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            int groupDefaultValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupDefaultValue");
            int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int hotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hot");
            int recommendIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recommend");
            int forChargeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "for_charge");
            int removeLaterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remove_later");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int requestUUIDIndex = CursorUtil.getColumnIndexOrThrow(cursor, "request_uuid");
            // Only the first row is mapped; with no matching row the method returns null, so
            // callers must check for it.
            if (cursor.moveToFirst()) {
                lutFilter = new LutFilter(cursor.getInt(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(groupIdIndex), cursor.getInt(titleIdIndex), cursor.isNull(titleDefaultIndex) ? null : cursor.getString(titleDefaultIndex), cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex), cursor.isNull(tableIndex) ? null : cursor.getString(tableIndex), cursor.getFloat(groupDefaultValueIndex), cursor.getInt(priorityIndex), cursor.getInt(hotIndex) != 0, cursor.getInt(recommendIndex) != 0, cursor.getInt(forChargeIndex) != 0);
                lutFilter.setRemoveLater(cursor.getInt(removeLaterIndex) != 0);
                lutFilter.setDownloaded(cursor.getInt(downloadedIndex) != 0);
                lutFilter.setRequestUUID(cursor.isNull(requestUUIDIndex) ? null : cursor.getString(requestUUIDIndex));
            } else {
                lutFilter = null;
            }
        }
        finally {
            cursor.close();
            query.release();
        }
        return lutFilter;
    }

    @Override
    public String getGroupName(int id) {
        // Selects only the name column, which is then read by position 0 rather than by name.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT name FROM lut_filter_groups WHERE id = ?", 1);
        query.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Returns null both when no group has this id and when that group's name is NULL;
            // callers cannot tell the two cases apart.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<LutFilter> getRemoveLaterFilters() {
        // Matches only rows whose remove_later is exactly 1, the value the adapters write for
        // true; rows come back in no guaranteed order.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM lut_filters WHERE remove_later == 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        List<LutFilter> result;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int titleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_res_id");
            int titleDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_default");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            int tableIndex = CursorUtil.getColumnIndexOrThrow(cursor, "table");
            int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_id");
            int groupDefaultValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupDefaultValue");
            int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int hotIndex = CursorUtil.getColumnIndexOrThrow(cursor, "hot");
            int recommendIndex = CursorUtil.getColumnIndexOrThrow(cursor, "recommend");
            int forChargeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "for_charge");
            int removeLaterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remove_later");
            int downloadedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloaded");
            int requestUUIDIndex = CursorUtil.getColumnIndexOrThrow(cursor, "request_uuid");
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LutFilter lutFilter = new LutFilter(cursor.getInt(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(groupIdIndex), cursor.getInt(titleIdIndex), cursor.isNull(titleDefaultIndex) ? null : cursor.getString(titleDefaultIndex), cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex), cursor.isNull(tableIndex) ? null : cursor.getString(tableIndex), cursor.getFloat(groupDefaultValueIndex), cursor.getInt(priorityIndex), cursor.getInt(hotIndex) != 0, cursor.getInt(recommendIndex) != 0, cursor.getInt(forChargeIndex) != 0);
                lutFilter.setRemoveLater(cursor.getInt(removeLaterIndex) != 0);
                lutFilter.setDownloaded(cursor.getInt(downloadedIndex) != 0);
                lutFilter.setRequestUUID(cursor.isNull(requestUUIDIndex) ? null : cursor.getString(requestUUIDIndex));
                result.add(lutFilter);
            }
        }
        finally {
            cursor.close();
            query.release();
        }
        return result;
    }

    @Override
    public List<LutFilterGroup> getRemoveLaterGroups() {
        // Same flag match as getRemoveLaterFilters, for groups; unlike getAllGroups there is no
        // ORDER BY, so priority order is not kept.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM lut_filter_groups WHERE remove_later == 1", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        List<LutFilterGroup> result;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int defaultValueIndex = CursorUtil.getColumnIndexOrThrow(cursor, "defaultValue");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int titleIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_res_id");
            int titleDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title_default");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            int priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority");
            int removeLaterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "remove_later");
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LutFilterGroup lutFilterGroup = new LutFilterGroup(cursor.getInt(idIndex), cursor.getFloat(defaultValueIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(titleIdIndex), cursor.isNull(titleDefaultIndex) ? null : cursor.getString(titleDefaultIndex), cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex), cursor.getInt(priorityIndex));
                // Set after construction because remove_later is not a constructor parameter.
                lutFilterGroup.setRemoveLater(cursor.getInt(removeLaterIndex) != 0);
                result.add(lutFilterGroup);
            }
        }
        finally {
            cursor.close();
            query.release();
        }
        return result;
    }

    @Override
    public void insertFilters(List<LutFilter> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Inserts each filter with INSERT OR REPLACE inside one transaction; a failure midway
            // rolls back the filters already inserted.
            this.filterInsertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertGroups(List<LutFilterGroup> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Same all-or-nothing batch for groups; an empty list inserts nothing and still
            // commits.
            this.groupInsertAdapter.insert(list);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateFilters(List<LutFilter> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Rows are matched by id; a filter whose id has no stored row is skipped without
            // error, and the updated-row count is discarded.
            this.filterUpdateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateFilters(LutFilter ... lutFilterArray) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.filterUpdateAdapter.handleMultiple(lutFilterArray);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateGroups(List<LutFilterGroup> list) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Same id-matched, all-or-nothing update for groups.
            this.groupUpdateAdapter.handleMultiple(list);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }
}
