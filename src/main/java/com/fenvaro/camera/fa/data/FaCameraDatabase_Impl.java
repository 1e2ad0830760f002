/*
 * Room database implementation for four tables: adorns_groups with adorns, and lut_filter_groups
 * with lut_filters, where each child table's group_id cascades updates and deletes from its group
 * table. createOpenHelper supplies the create, drop, open and schema-check steps that the open
 * helper runs against the file. onOpen turns on foreign keys and starts the invalidation tracker.
 * The two DAOs are created lazily on first request and then reused. clearAllTables empties every
 * table in one transaction and then compacts the file.
 */
package com.fenvaro.camera.fa.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.fenvaro.photos.selrolia.LutFilterDao;
import com.fenvaro.photos.selrolia.LutFilterDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class FaCameraDatabase_Impl extends FaCameraDatabase {
  /**
   * Cached DAO instances; volatile, so a thread that sees a field non-null also sees a fully built
   * object.
   */
  private volatile AdornDao adornDao;

  private volatile LutFilterDao lutFilterDao;

  /**
   * Double-checked locking: the unlocked read serves the common case, and the second check under
   * the lock makes two racing first callers share one AdornDaoImpl.
   */
  @Override
  public AdornDao adornDao() {
    if (adornDao != null) {
      return adornDao;
    } else {
      synchronized(this) {
        if(adornDao == null) {
          adornDao = new AdornDaoImpl(this);
        }
        return adornDao;
      }
    }
  }

  /**
   * Same lazy pattern for the filter DAO, locking on the same monitor as adornDao.
   */
  @Override
  public LutFilterDao selroLiaDao() {
    if (lutFilterDao != null) {
      return lutFilterDao;
    } else {
      synchronized(this) {
        if(lutFilterDao == null) {
          lutFilterDao = new LutFilterDaoImpl(this);
        }
        return lutFilterDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    // Uses the writable database from the open helper, which opens or creates the file if needed.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign key checks are deferred to commit, so the delete order below need not follow the
      // parent-child order of the tables.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `adorns_groups`");
      _db.execSQL("DELETE FROM `adorns`");
      _db.execSQL("DELETE FROM `lut_filters`");
      _db.execSQL("DELETE FROM `lut_filter_groups`");
      // Marked successful only after all four deletes; if one throws, endTransaction rolls every
      // delete back.
      super.setTransactionSuccessful();
    } finally {
      // These steps run even when a delete fails: the transaction is closed, the write-ahead log
      // is checkpointed, and VACUUM runs only when no enclosing transaction is still open, since
      // SQLite refuses VACUUM inside one.
      super.endTransaction();
      // The checkpoint runs as a query whose cursor is closed at once; only its effect on the log
      // matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow or view tables exist, so both maps stay empty; the listed names are the tables
    // whose changes observers are told about.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "adorns_groups","adorns","lut_filters","lut_filter_groups");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Schema version 1; the first hash passed after the delegate equals the one createAllTables
    // writes into room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Group table for adorns; every column is NOT NULL and id is the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `adorns_groups` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `title` TEXT NOT NULL, `icon` TEXT NOT NULL, `priority` INTEGER NOT NULL, `date_created` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `remove_later` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Each adorn row must name an existing group; changing or deleting a group's id cascades
        // to its adorns, and group_id is indexed for that lookup.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `adorns` (`id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `title` TEXT, `icon` TEXT, `content` TEXT, `texture2d` TEXT, `texture3d` TEXT, `mesh3d` TEXT, `priority` INTEGER NOT NULL, `hot` INTEGER NOT NULL, `recommend` INTEGER NOT NULL, `for_charge` INTEGER NOT NULL, `date_created` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `remove_later` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `request_uuid` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`group_id`) REFERENCES `adorns_groups`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_adorns_group_id` ON `adorns` (`group_id`)");
        // Same cascade rule against lut_filter_groups, but with no index on group_id;
        // onValidateSchema expects none.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lut_filters` (`id` INTEGER NOT NULL, `name` TEXT, `title_res_id` INTEGER NOT NULL, `title_default` TEXT, `icon` TEXT, `table` TEXT, `group_id` INTEGER NOT NULL, `groupDefaultValue` REAL NOT NULL, `priority` INTEGER NOT NULL, `hot` INTEGER NOT NULL, `recommend` INTEGER NOT NULL, `for_charge` INTEGER NOT NULL, `remove_later` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `request_uuid` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`group_id`) REFERENCES `lut_filter_groups`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lut_filter_groups` (`id` INTEGER NOT NULL, `defaultValue` REAL NOT NULL, `name` TEXT, `title_res_id` INTEGER NOT NULL, `title_default` TEXT, `icon` TEXT, `priority` INTEGER NOT NULL, `remove_later` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single row holding the schema hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '554529ae4313045bd316aef66ada9f13')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the tables, then tells every registered callback about the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `adorns_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `adorns`");
        _db.execSQL("DROP TABLE IF EXISTS `lut_filters`");
        _db.execSQL("DROP TABLE IF EXISTS `lut_filter_groups`");
        if (FaCameraDatabase_Impl.this.mCallbacks != null) {
          // The size is read once before the loop, and callbacks are called in list order.
          for (int _i = 0, _size = FaCameraDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FaCameraDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Each registered callback is called in list order with the newly created database.
        if (FaCameraDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FaCameraDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FaCameraDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        FaCameraDatabase_Impl.this.mDatabase = _db;
        // SQLite leaves foreign keys off on each new connection, so without this the cascades
        // declared above would not run.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // The invalidation tracker is set up on this connection before the registered callbacks
        // see it.
        FaCameraDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (FaCameraDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = FaCameraDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            FaCameraDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text-search sync triggers before a migration; none of these four tables is a
        // full-text table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected shape of each table with what is found in the file, in the order
      // adorns_groups, adorns, lut_filters, lut_filter_groups. It returns a failure for the first
      // mismatch, and later tables are then not checked.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsGroups = new HashMap<String, TableInfo.Column>(8);
        // Column arguments are name, type, not-null flag, primary key position (1 for id, 0 for
        // every other column) and default value, null here.
        _columnsGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsGroups.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsGroups.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, 1));
        _columnsGroups.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("remove_later", new TableInfo.Column("remove_later", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroups = new TableInfo("adorns_groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
        // TableInfo.read describes the table as stored in the file; equality covers columns,
        // foreign keys and indices.
        final TableInfo _existingGroups = TableInfo.read(_db, "adorns_groups");
        if (! _infoGroups.equals(_existingGroups)) {
          // The message names the table and its entity class, then gives the expected and found
          // descriptions side by side.
          return new RoomOpenHelper.ValidationResult(false, "adorns_groups(com.fenvaro.camera.fa.data.AdornGroup).\n"
                  + " Expected:\n" + _infoGroups + "\n"
                  + " Found:\n" + _existingGroups);
        }
        final HashMap<String, TableInfo.Column> _columnsAdorns = new HashMap<String, TableInfo.Column>(17);
        _columnsAdorns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAdorns.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, 1));
        // Nullable here because the CREATE statement gives title no NOT NULL; the two must agree
        // or validation fails.
        _columnsAdorns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("texture2d", new TableInfo.Column("texture2d", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("texture3d", new TableInfo.Column("texture3d", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("mesh3d", new TableInfo.Column("mesh3d", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("hot", new TableInfo.Column("hot", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("recommend", new TableInfo.Column("recommend", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("for_charge", new TableInfo.Column("for_charge", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("date_created", new TableInfo.Column("date_created", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("remove_later", new TableInfo.Column("remove_later", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("request_uuid", new TableInfo.Column("request_uuid", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdorns = new HashSet<TableInfo.ForeignKey>(1);
        // Expected foreign key: group_id to adorns_groups.id with CASCADE on update and delete,
        // matching the CREATE statement.
        _foreignKeysAdorns.add(new TableInfo.ForeignKey("adorns_groups", "CASCADE", "CASCADE", Arrays.asList("group_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAdorns = new HashSet<TableInfo.Index>(1);
        // The expected index is the non-unique, ascending one that CREATE INDEX builds on
        // group_id.
        _indicesAdorns.add(new TableInfo.Index("index_adorns_group_id", false, Arrays.asList("group_id"), Arrays.asList("ASC")));
        final TableInfo _infoAdorns = new TableInfo("adorns", _columnsAdorns, _foreignKeysAdorns, _indicesAdorns);
        final TableInfo _existingAdorns = TableInfo.read(_db, "adorns");
        if (! _infoAdorns.equals(_existingAdorns)) {
          return new RoomOpenHelper.ValidationResult(false, "adorns(com.fenvaro.camera.fa.data.Adorn).\n"
                  + " Expected:\n" + _infoAdorns + "\n"
                  + " Found:\n" + _existingAdorns);
        }
        final HashMap<String, TableInfo.Column> _columnsLutFilters = new HashMap<String, TableInfo.Column>(15);
        _columnsLutFilters.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLutFilters.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsLutFilters.put("title_res_id", new TableInfo.Column("title_res_id", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("title_default", new TableInfo.Column("title_default", "TEXT", false, 0, null, 1));
        _columnsLutFilters.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsLutFilters.put("table", new TableInfo.Column("table", "TEXT", false, 0, null, 1));
        _columnsLutFilters.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("groupDefaultValue", new TableInfo.Column("groupDefaultValue", "REAL", true, 0, null, 1));
        _columnsLutFilters.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("hot", new TableInfo.Column("hot", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("recommend", new TableInfo.Column("recommend", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("for_charge", new TableInfo.Column("for_charge", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("remove_later", new TableInfo.Column("remove_later", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("request_uuid", new TableInfo.Column("request_uuid", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLutFilters = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysLutFilters.add(new TableInfo.ForeignKey("lut_filter_groups", "CASCADE", "CASCADE", Arrays.asList("group_id"), Arrays.asList("id")));
        // No index is expected, matching the lut_filters CREATE statement.
        final HashSet<TableInfo.Index> _indicesLutFilters = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLutFilters = new TableInfo("lut_filters", _columnsLutFilters, _foreignKeysLutFilters, _indicesLutFilters);
        final TableInfo _existingLutFilters = TableInfo.read(_db, "lut_filters");
        if (! _infoLutFilters.equals(_existingLutFilters)) {
          return new RoomOpenHelper.ValidationResult(false, "lut_filters(com.fenvaro.photos.selrolia.LutFilter).\n"
                  + " Expected:\n" + _infoLutFilters + "\n"
                  + " Found:\n" + _existingLutFilters);
        }
        final HashMap<String, TableInfo.Column> _columnsLutFilterGroups = new HashMap<String, TableInfo.Column>(8);
        _columnsLutFilterGroups.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLutFilterGroups.put("defaultValue", new TableInfo.Column("defaultValue", "REAL", true, 0, null, 1));
        _columnsLutFilterGroups.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsLutFilterGroups.put("title_res_id", new TableInfo.Column("title_res_id", "INTEGER", true, 0, null, 1));
        _columnsLutFilterGroups.put("title_default", new TableInfo.Column("title_default", "TEXT", false, 0, null, 1));
        _columnsLutFilterGroups.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, 1));
        _columnsLutFilterGroups.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsLutFilterGroups.put("remove_later", new TableInfo.Column("remove_later", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLutFilterGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLutFilterGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLutFilterGroups = new TableInfo("lut_filter_groups", _columnsLutFilterGroups, _foreignKeysLutFilterGroups, _indicesLutFilterGroups);
        final TableInfo _existingLutFilterGroups = TableInfo.read(_db, "lut_filter_groups");
        if (! _infoLutFilterGroups.equals(_existingLutFilterGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "lut_filter_groups(com.fenvaro.photos.selrolia.LutFilterGroup).\n"
                  + " Expected:\n" + _infoLutFilterGroups + "\n"
                  + " Found:\n" + _existingLutFilterGroups);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "554529ae4313045bd316aef66ada9f13", "f27c96e238280f12a249826a7709f29c");
    // The helper gets the configured file name and this callback, and the factory from the
    // configuration builds it; the delegate steps above run when that helper opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists, per DAO interface, the type converter classes its implementation needs, as reported by
   * each implementation class.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AdornDao.class, AdornDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LutFilterDao.class, LutFilterDaoImpl.getEmptyClassList());
    return _typeConvertersMap;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations exist, so the spec map is not read.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // A new empty set: no auto-migration specs are required.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
