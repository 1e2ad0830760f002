package com.fenvaro.photos.selrolia;

import android.database.Cursor;

import androidx.room.h_2;
import androidx.room.i_2;
import androidx.room.k0_2;
import androidx.room.n0_2;

import c2.a_2;
import c2.b_2;

import d2.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps LutFilterGroup and LutFilter onto the lut_filter_groups and lut_filters tables. Reads look
 * columns up by name, so the names in the SQL strings and in the index lookups must stay
 * identical, including the camel-case defaultValue and groupDefaultValue.
 */
public final class LutFilterDaoImpl
implements LutFilterDao {
    private final k0_2 database;
    private final i_2<LutFilterGroup> groupInsertAdapter;
    private final i_2<LutFilter> filterInsertAdapter;
    private final h_2<LutFilter> filterDeleteAdapter;
    private final h_2<LutFilterGroup> groupDeleteAdapter;
    private final h_2<LutFilter> filterUpdateAdapter;
    private final h_2<LutFilterGroup> groupUpdateAdapter;

    public LutFilterDaoImpl(k0_2 db) {
        this.database = db;
        // Binding positions 1 to 8 follow the column list of the INSERT below, so reorder both
        // together. Null strings are bound explicitly as NULL, and booleans are stored as 1 or 0.
        this.groupInsertAdapter = new i_2<LutFilterGroup>(db){

            @Override
            public void i(k_2 statement, LutFilterGroup lutFilterGroup) {
                statement.N(1, lutFilterGroup.getId());
                statement.B(2, lutFilterGroup.getDefaultValue());
                if (lutFilterGroup.getName() == null) {
                    statement.s0(3);
                } else {
                    statement.q(3, lutFilterGroup.getName());
                }
                statement.N(4, lutFilterGroup.getTitleId());
                if (lutFilterGroup.getTitleDefault() == null) {
                    statement.s0(5);
                } else {
                    statement.q(5, lutFilterGroup.getTitleDefault());
                }
                if (lutFilterGroup.getIcon() == null) {
                    statement.s0(6);
                } else {
                    statement.q(6, lutFilterGroup.getIcon());
                }
                statement.N(7, lutFilterGroup.getPriority());
                statement.N(8, lutFilterGroup.isRemoveLater() ? 1L : 0L);
            }

            @Override
            public String e() {
                // OR REPLACE deletes and replaces a row that conflicts on a unique key instead of
                // failing the batch, so reinserting a conflicting group overwrites the stored row.
                return "INSERT OR REPLACE INTO `lut_filter_groups` (`id`,`defaultValue`,`name`,`title_res_id`,`title_default`,`icon`,`priority`,`remove_later`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        // Positions 1 to 15 follow the fifteen columns of the INSERT below. Name, titleDefault,
        // icon, table and requestUUID may be null, and every other column is always written.
        this.filterInsertAdapter = new i_2<LutFilter>(db){

            @Override
            public void i(k_2 statement, LutFilter lutFilter) {
                statement.N(1, lutFilter.getId());
                if (lutFilter.getName() == null) {
                    statement.s0(2);
                } else {
                    statement.q(2, lutFilter.getName());
                }
                statement.N(3, lutFilter.getTitleId());
                if (lutFilter.getTitleDefault() == null) {
                    statement.s0(4);
                } else {
                    statement.q(4, lutFilter.getTitleDefault());
                }
                if (lutFilter.getIcon() == null) {
                    statement.s0(5);
                } else {
                    statement.q(5, lutFilter.getIcon());
                }
                if (lutFilter.getTable() == null) {
                    statement.s0(6);
                } else {
                    statement.q(6, lutFilter.getTable());
                }
                statement.N(7, lutFilter.getGroupId());
                statement.B(8, lutFilter.getGroupDefaultValue());
                statement.N(9, lutFilter.getPriority());
                statement.N(10, lutFilter.isHot() ? 1L : 0L);
                statement.N(11, lutFilter.isRecommend() ? 1L : 0L);
                statement.N(12, lutFilter.isForCharge() ? 1L : 0L);
                statement.N(13, lutFilter.isRemoveLater() ? 1L : 0L);
                statement.N(14, lutFilter.isDownloaded() ? 1L : 0L);
                if (lutFilter.getRequestUUID() == null) {
                    statement.s0(15);
                } else {
                    statement.q(15, lutFilter.getRequestUUID());
                }
            }

            @Override
            public String e() {
                // Uses the same replace-on-conflict rule as the group insert.
                return "INSERT OR REPLACE INTO `lut_filters` (`id`,`name`,`title_res_id`,`title_default`,`icon`,`table`,`group_id`,`groupDefaultValue`,`priority`,`hot`,`recommend`,`for_charge`,`remove_later`,`downloaded`,`request_uuid`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Only the id is bound, so every other field of the passed filter is ignored when
        // deleting.
        this.filterDeleteAdapter = new h_2<LutFilter>(db){

            @Override
            public String e() {
                return "DELETE FROM `lut_filters` WHERE `id` = ?";
            }

            @Override
            public void i(k_2 statement, LutFilter lutFilter) {
                statement.N(1, lutFilter.getId());
            }
        };
        // Deletes by id alone, like the filter delete.
        this.groupDeleteAdapter = new h_2<LutFilterGroup>(db){

            @Override
            public String e() {
                return "DELETE FROM `lut_filter_groups` WHERE `id` = ?";
            }

            @Override
            public void i(k_2 statement, LutFilterGroup lutFilterGroup) {
                statement.N(1, lutFilterGroup.getId());
            }
        };
        // Binds sixteen values: the fifteen SET columns, then the id again at position 16 for the
        // WHERE clause. The id column is rewritten with its own value, so this update never moves
        // a row to another id.
        this.filterUpdateAdapter = new h_2<LutFilter>(db){

            @Override
            public void i(k_2 statement, LutFilter lutFilter) {
                statement.N(1, lutFilter.getId());
                if (lutFilter.getName() == null) {
                    statement.s0(2);
                } else {
                    statement.q(2, lutFilter.getName());
                }
                statement.N(3, lutFilter.getTitleId());
                if (lutFilter.getTitleDefault() == null) {
                    statement.s0(4);
                } else {
                    statement.q(4, lutFilter.getTitleDefault());
                }
                if (lutFilter.getIcon() == null) {
                    statement.s0(5);
                } else {
                    statement.q(5, lutFilter.getIcon());
                }
                if (lutFilter.getTable() == null) {
                    statement.s0(6);
                } else {
                    statement.q(6, lutFilter.getTable());
                }
                statement.N(7, lutFilter.getGroupId());
                statement.B(8, lutFilter.getGroupDefaultValue());
                statement.N(9, lutFilter.getPriority());
                statement.N(10, lutFilter.isHot() ? 1L : 0L);
                statement.N(11, lutFilter.isRecommend() ? 1L : 0L);
                statement.N(12, lutFilter.isForCharge() ? 1L : 0L);
                statement.N(13, lutFilter.isRemoveLater() ? 1L : 0L);
                statement.N(14, lutFilter.isDownloaded() ? 1L : 0L);
                if (lutFilter.getRequestUUID() == null) {
                    statement.s0(15);
                } else {
                    statement.q(15, lutFilter.getRequestUUID());
                }
                statement.N(16, lutFilter.getId());
            }

            @Override
            public String e() {
                // OR ABORT stops the statement on a constraint violation and backs out that
                // statement's changes.
                return "UPDATE OR ABORT `lut_filters` SET `id` = ?,`name` = ?,`title_res_id` = ?,`title_default` = ?,`icon` = ?,`table` = ?,`group_id` = ?,`groupDefaultValue` = ?,`priority` = ?,`hot` = ?,`recommend` = ?,`for_charge` = ?,`remove_later` = ?,`downloaded` = ?,`request_uuid` = ? WHERE `id` = ?";
            }
        };
        // Position 9 repeats the id for the WHERE clause after the eight SET values.
        this.groupUpdateAdapter = new h_2<LutFilterGroup>(db){

            @Override
            public void i(k_2 statement, LutFilterGroup lutFilterGroup) {
                statement.N(1, lutFilterGroup.getId());
                statement.B(2, lutFilterGroup.getDefaultValue());
                if (lutFilterGroup.getName() == null) {
                    statement.s0(3);
                } else {
                    statement.q(3, lutFilterGroup.getName());
                }
                statement.N(4, lutFilterGroup.getTitleId());
                if (lutFilterGroup.getTitleDefault() == null) {
                    statement.s0(5);
                } else {
                    statement.q(5, lutFilterGroup.getTitleDefault());
                }
                if (lutFilterGroup.getIcon() == null) {
                    statement.s0(6);
                } else {
                    statement.q(6, lutFilterGroup.getIcon());
                }
                statement.N(7, lutFilterGroup.getPriority());
                statement.N(8, lutFilterGroup.isRemoveLater() ? 1L : 0L);
                statement.N(9, lutFilterGroup.getId());
            }

            @Override
            public String e() {
                return "UPDATE OR ABORT `lut_filter_groups` SET `id` = ?,`defaultValue` = ?,`name` = ?,`title_res_id` = ?,`title_default` = ?,`icon` = ?,`priority` = ?,`remove_later` = ? WHERE `id` = ?";
            }
        };
    }

    /**
     * Returns an immutable empty list, so adding to it throws.
     */
    public static List<Class<?>> getEmptyClassList() {
        return Collections.emptyList();
    }

    @Override
    public void deleteFilters(List<LutFilter> list) {
        // Every write method makes the same four database calls. The last one sits in finally so
        // it runs even when the adapter call throws, and in that case the call just after the
        // adapter is skipped.
        this.database.d();
        this.database.e();
        try {
            this.filterDeleteAdapter.k(list);
            this.database.A();
        }
        finally {
            this.database.i();
        }
    }

    @Override
    public void deleteGroups(List<LutFilterGroup> list) {
        this.database.d();
        this.database.e();
        try {
            this.groupDeleteAdapter.k(list);
            this.database.A();
        }
        finally {
            this.database.i();
        }
    }

    @Override
    public List<LutFilterGroup> getAllGroups() {
        // Highest priority comes first. Rows with equal priority come back in no guaranteed order.
        n0_2 query = n0_2.e("SELECT * FROM lut_filter_groups ORDER BY priority DESC", 0);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        List<LutFilterGroup> result;
        try {
            int idIndex = a_2.e(cursor, "id");
            int defaultValueIndex = a_2.e(cursor, "defaultValue");
            int nameIndex = a_2.e(cursor, "name");
            int titleIdIndex = a_2.e(cursor, "title_res_id");
            int titleDefaultIndex = a_2.e(cursor, "title_default");
            int iconIndex = a_2.e(cursor, "icon");
            int priorityIndex = a_2.e(cursor, "priority");
            int removeLaterIndex = a_2.e(cursor, "remove_later");
            // Sized to the row count. An empty table yields an empty list, never null.
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The row constructor has no removeLater parameter, so the flag is set right
                // after. Groups read here report isRemoted as true.
                LutFilterGroup lutFilterGroup = new LutFilterGroup(cursor.getInt(idIndex), cursor.getFloat(defaultValueIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(titleIdIndex), cursor.isNull(titleDefaultIndex) ? null : cursor.getString(titleDefaultIndex), cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex), cursor.getInt(priorityIndex));
                lutFilterGroup.setRemoveLater(cursor.getInt(removeLaterIndex) != 0);
                result.add(lutFilterGroup);
            }
        }
        finally {
            // Closing in finally releases the cursor even when mapping a row throws.
            cursor.close();
            query.t();
        }
        return result;
    }

    @Override
    public List<LutFilter> getFiltersByGroupId(int groupId) {
        // In SQLite, == means the same as =. An unknown group id gives an empty list.
        n0_2 query = n0_2.e("SELECT * FROM lut_filters WHERE group_id == ?", 1);
        query.N(1, groupId);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        List<LutFilter> result;
        try {
            int idIndex = a_2.e(cursor, "id");
            int nameIndex = a_2.e(cursor, "name");
            int titleIdIndex = a_2.e(cursor, "title_res_id");
            int titleDefaultIndex = a_2.e(cursor, "title_default");
            int iconIndex = a_2.e(cursor, "icon");
            int tableIndex = a_2.e(cursor, "table");
            int groupIdIndex = a_2.e(cursor, "group_id");
            int groupDefaultValueIndex = a_2.e(cursor, "groupDefaultValue");
            int priorityIndex = a_2.e(cursor, "priority");
            int hotIndex = a_2.e(cursor, "hot");
            int recommendIndex = a_2.e(cursor, "recommend");
            int forChargeIndex = a_2.e(cursor, "for_charge");
            int removeLaterIndex = a_2.e(cursor, "remove_later");
            int downloadedIndex = a_2.e(cursor, "downloaded");
            int requestUUIDIndex = a_2.e(cursor, "request_uuid");
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor's argument order differs from the column order: group id comes
                // third, before title id. removeLater, downloaded and requestUUID are not
                // constructor parameters, so they are set afterwards.
                LutFilter lutFilter = new LutFilter(cursor.getInt(idIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(groupIdIndex), cursor.getInt(titleIdIndex), cursor.isNull(titleDefaultIndex) ? null : cursor.getString(titleDefaultIndex), cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex), cursor.isNull(tableIndex) ? null : cursor.getString(tableIndex), cursor.getFloat(groupDefaultValueIndex), cursor.getInt(priorityIndex), cursor.getInt(hotIndex) != 0, cursor.getInt(recommendIndex) != 0, cursor.getInt(forChargeIndex) != 0);
                lutFilter.setRemoveLater(cursor.getInt(removeLaterIndex) != 0);
                lutFilter.setDownloaded(cursor.getInt(downloadedIndex) != 0);
                lutFilter.setRequestUUID(cursor.isNull(requestUUIDIndex) ? null : cursor.getString(requestUUIDIndex));
                result.add(lutFilter);
            }
        }
        finally {
            cursor.close();
            query.t();
        }
        return result;
    }

    @Override
    public LutFilter getFilterById(int id) {
        n0_2 query = n0_2.e("SELECT * FROM lut_filters WHERE id = ?", 1);
        query.N(1, id);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        LutFilter lutFilter;
        try {
            int idIndex = a_2.e(cursor, "id");
            int nameIndex = a_2.e(cursor, "name");
            int titleIdIndex = a_2.e(cursor, "title_res_id");
            int titleDefaultIndex = a_2.e(cursor, "title_default");
            int iconIndex = a_2.e(cursor, "icon");
            int tableIndex = a_2.e(cursor, "table");
            int groupIdIndex = a_2.e(cursor, "group_id");
            int groupDefaultValueIndex = a_2.e(cursor, "groupDefaultValue");
            int priorityIndex = a_2.e(cursor, "priority");
            int hotIndex = a_2.e(cursor, "hot");
            int recommendIndex = a_2.e(cursor, "recommend");
            int forChargeIndex = a_2.e(cursor, "for_charge");
            int removeLaterIndex = a_2.e(cursor, "remove_later");
            int downloadedIndex = a_2.e(cursor, "downloaded");
            int requestUUIDIndex = a_2.e(cursor, "request_uuid");
            // Only the first row is mapped, and no match returns null.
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
            query.t();
        }
        return lutFilter;
    }

    @Override
    public String getGroupName(int id) {
        n0_2 query = n0_2.e("SELECT name FROM lut_filter_groups WHERE id = ?", 1);
        query.N(1, id);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        try {
            // Returns null both when no group has this id and when its name is NULL, so callers
            // cannot tell these cases apart.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        }
        finally {
            cursor.close();
            query.t();
        }
    }

    @Override
    public List<LutFilter> getRemoveLaterFilters() {
        // Matches only rows stored as exactly 1. The writers in this class store booleans as 1 or
        // 0.
        n0_2 query = n0_2.e("SELECT * FROM lut_filters WHERE remove_later == 1", 0);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        List<LutFilter> result;
        try {
            int idIndex = a_2.e(cursor, "id");
            int nameIndex = a_2.e(cursor, "name");
            int titleIdIndex = a_2.e(cursor, "title_res_id");
            int titleDefaultIndex = a_2.e(cursor, "title_default");
            int iconIndex = a_2.e(cursor, "icon");
            int tableIndex = a_2.e(cursor, "table");
            int groupIdIndex = a_2.e(cursor, "group_id");
            int groupDefaultValueIndex = a_2.e(cursor, "groupDefaultValue");
            int priorityIndex = a_2.e(cursor, "priority");
            int hotIndex = a_2.e(cursor, "hot");
            int recommendIndex = a_2.e(cursor, "recommend");
            int forChargeIndex = a_2.e(cursor, "for_charge");
            int removeLaterIndex = a_2.e(cursor, "remove_later");
            int downloadedIndex = a_2.e(cursor, "downloaded");
            int requestUUIDIndex = a_2.e(cursor, "request_uuid");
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
            query.t();
        }
        return result;
    }

    @Override
    public List<LutFilterGroup> getRemoveLaterGroups() {
        // Maps rows the same way as getAllGroups, but in no guaranteed order.
        n0_2 query = n0_2.e("SELECT * FROM lut_filter_groups WHERE remove_later == 1", 0);
        this.database.d();
        Cursor cursor = b_2.b(this.database, query, false, null);
        List<LutFilterGroup> result;
        try {
            int idIndex = a_2.e(cursor, "id");
            int defaultValueIndex = a_2.e(cursor, "defaultValue");
            int nameIndex = a_2.e(cursor, "name");
            int titleIdIndex = a_2.e(cursor, "title_res_id");
            int titleDefaultIndex = a_2.e(cursor, "title_default");
            int iconIndex = a_2.e(cursor, "icon");
            int priorityIndex = a_2.e(cursor, "priority");
            int removeLaterIndex = a_2.e(cursor, "remove_later");
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                LutFilterGroup lutFilterGroup = new LutFilterGroup(cursor.getInt(idIndex), cursor.getFloat(defaultValueIndex), cursor.isNull(nameIndex) ? null : cursor.getString(nameIndex), cursor.getInt(titleIdIndex), cursor.isNull(titleDefaultIndex) ? null : cursor.getString(titleDefaultIndex), cursor.isNull(iconIndex) ? null : cursor.getString(iconIndex), cursor.getInt(priorityIndex));
                lutFilterGroup.setRemoveLater(cursor.getInt(removeLaterIndex) != 0);
                result.add(lutFilterGroup);
            }
        }
        finally {
            cursor.close();
            query.t();
        }
        return result;
    }

    @Override
    public void insertFilters(List<LutFilter> list) {
        this.database.d();
        this.database.e();
        try {
            this.filterInsertAdapter.j(list);
            this.database.A();
        }
        finally {
            this.database.i();
        }
    }

    @Override
    public void insertGroups(List<LutFilterGroup> list) {
        this.database.d();
        this.database.e();
        try {
            this.groupInsertAdapter.j(list);
            this.database.A();
        }
        finally {
            this.database.i();
        }
    }

    @Override
    public void updateFilters(List<LutFilter> list) {
        this.database.d();
        this.database.e();
        try {
            this.filterUpdateAdapter.k(list);
            this.database.A();
        }
        finally {
            this.database.i();
        }
    }

    @Override
    public void updateFilters(LutFilter ... lutFilterArray) {
        this.database.d();
        this.database.e();
        try {
            // Performs the same update as the list overload, for callers holding individual
            // filters.
            this.filterUpdateAdapter.l(lutFilterArray);
            this.database.A();
        }
        finally {
            this.database.i();
        }
    }

    @Override
    public void updateGroups(List<LutFilterGroup> list) {
        this.database.d();
        this.database.e();
        try {
            this.groupUpdateAdapter.k(list);
            this.database.A();
        }
        finally {
            this.database.i();
        }
    }
}
