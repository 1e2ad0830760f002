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

import migration.SchemaMigration;
import schema.SchemaUtils;
import schema.TableSchema;
import sqlite.SqlDatabase;
import sqlite.SqlOpenHelper;

/**
 * Room database over four tables: adorns_groups, adorns, lut_filters and lut_filter_groups. The
 * CREATE statements, the validation tables and the identity hash must all change together.
 */
public final class FaCameraDatabase_Impl extends FaCameraDatabase {
  /**
   * Volatile so the lazy double-checked initialisation below publishes a fully built DAO to other
   * threads.
   */
  private volatile AdornDao adornDao;

  private volatile LutFilterDao lutFilterDao;

  @Override
  public AdornDao adornDao() {
    // Fast path without locking once the DAO exists.
    if (adornDao != null) {
      return adornDao;
    } else {
      // The second check under the lock ensures only one DAO instance is ever created.
      synchronized(this) {
        if(adornDao == null) {
          adornDao = new AdornDaoImpl(this);
        }
        return adornDao;
      }
    }
  }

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
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views. Only the four named tables are observed for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "adorns_groups","adorns","lut_filters","lut_filter_groups");
  }

  @Override
  protected SqlOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate for schema version 1.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // Creates all tables and the index, then stores the identity hash in room_master_table.
      @Override
      public void a(SqlDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `adorns_groups` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `title` TEXT NOT NULL, `icon` TEXT NOT NULL, `priority` INTEGER NOT NULL, `date_created` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `remove_later` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Deleting or re-keying a group cascades to its adorns, but only while foreign keys are
        // enabled on the connection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `adorns` (`id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `title` TEXT, `icon` TEXT, `content` TEXT, `texture2d` TEXT, `texture3d` TEXT, `mesh3d` TEXT, `priority` INTEGER NOT NULL, `hot` INTEGER NOT NULL, `recommend` INTEGER NOT NULL, `for_charge` INTEGER NOT NULL, `date_created` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `remove_later` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `request_uuid` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`group_id`) REFERENCES `adorns_groups`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Validation expects exactly this index name, non-unique and ascending on group_id.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_adorns_group_id` ON `adorns` (`group_id`)");
        // lut_filters is created before lut_filter_groups. SQLite checks foreign key targets only
        // when rows are written, not at CREATE time.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lut_filters` (`id` INTEGER NOT NULL, `name` TEXT, `title_res_id` INTEGER NOT NULL, `title_default` TEXT, `icon` TEXT, `table` TEXT, `group_id` INTEGER NOT NULL, `groupDefaultValue` REAL NOT NULL, `priority` INTEGER NOT NULL, `hot` INTEGER NOT NULL, `recommend` INTEGER NOT NULL, `for_charge` INTEGER NOT NULL, `remove_later` INTEGER NOT NULL, `downloaded` INTEGER NOT NULL, `request_uuid` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`group_id`) REFERENCES `lut_filter_groups`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lut_filter_groups` (`id` INTEGER NOT NULL, `defaultValue` REAL NOT NULL, `name` TEXT, `title_res_id` INTEGER NOT NULL, `title_default` TEXT, `icon` TEXT, `priority` INTEGER NOT NULL, `remove_later` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string passed to RoomOpenHelper after the delegate;
        // otherwise opening the database fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '554529ae4313045bd316aef66ada9f13')");
      }

      @Override
      public void b(SqlDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `adorns_groups`");
        _db.execSQL("DROP TABLE IF EXISTS `adorns`");
        _db.execSQL("DROP TABLE IF EXISTS `lut_filters`");
        _db.execSQL("DROP TABLE IF EXISTS `lut_filter_groups`");
        if (FaCameraDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = FaCameraDatabase_Impl.this.h.size(); _i < _size; _i++) {
            FaCameraDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(SqlDatabase _db) {
        if (FaCameraDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = FaCameraDatabase_Impl.this.h.size(); _i < _size; _i++) {
            FaCameraDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(SqlDatabase _db) {
        FaCameraDatabase_Impl.this.a = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        FaCameraDatabase_Impl.this.v(_db);
        if (FaCameraDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = FaCameraDatabase_Impl.this.h.size(); _i < _size; _i++) {
            FaCameraDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(SqlDatabase _db) {
      }

      @Override
      public void f(SqlDatabase _db) {
        SchemaUtils.prepareMigration(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SqlDatabase _db) {
        final HashMap<String, TableSchema.Column> _columnsGroups = new HashMap<String, TableSchema.Column>(8);
        // The third argument mirrors NOT NULL in the CREATE statement. The fourth is 1 only for
        // the primary key column id.
        _columnsGroups.put("id", new TableSchema.Column("id", "INTEGER", true, 1, null, 1));
        _columnsGroups.put("name", new TableSchema.Column("name", "TEXT", true, 0, null, 1));
        _columnsGroups.put("title", new TableSchema.Column("title", "TEXT", true, 0, null, 1));
        _columnsGroups.put("icon", new TableSchema.Column("icon", "TEXT", true, 0, null, 1));
        _columnsGroups.put("priority", new TableSchema.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("date_created", new TableSchema.Column("date_created", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("date_modified", new TableSchema.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsGroups.put("remove_later", new TableSchema.Column("remove_later", "INTEGER", true, 0, null, 1));
        final HashSet<TableSchema.ForeignKey> _foreignKeysGroups = new HashSet<TableSchema.ForeignKey>(0);
        final HashSet<TableSchema.Index> _indicesGroups = new HashSet<TableSchema.Index>(0);
        final TableSchema _infoGroups = new TableSchema("adorns_groups", _columnsGroups, _foreignKeysGroups, _indicesGroups);
        final TableSchema _existingGroups = TableSchema.read(_db, "adorns_groups");
        // Any drift from the CREATE statement, in a column, key or index, fails here.
        if (! _infoGroups.equals(_existingGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "adorns_groups(com.fenvaro.camera.fa.data.AdornGroup).\n"
                  + " Expected:\n" + _infoGroups + "\n"
                  + " Found:\n" + _existingGroups);
        }
        // Capacity 17 equals the number of adorns columns.
        final HashMap<String, TableSchema.Column> _columnsAdorns = new HashMap<String, TableSchema.Column>(17);
        _columnsAdorns.put("id", new TableSchema.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAdorns.put("group_id", new TableSchema.Column("group_id", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("title", new TableSchema.Column("title", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("icon", new TableSchema.Column("icon", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("content", new TableSchema.Column("content", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("texture2d", new TableSchema.Column("texture2d", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("texture3d", new TableSchema.Column("texture3d", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("mesh3d", new TableSchema.Column("mesh3d", "TEXT", false, 0, null, 1));
        _columnsAdorns.put("priority", new TableSchema.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("hot", new TableSchema.Column("hot", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("recommend", new TableSchema.Column("recommend", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("for_charge", new TableSchema.Column("for_charge", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("date_created", new TableSchema.Column("date_created", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("date_modified", new TableSchema.Column("date_modified", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("remove_later", new TableSchema.Column("remove_later", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("downloaded", new TableSchema.Column("downloaded", "INTEGER", true, 0, null, 1));
        _columnsAdorns.put("request_uuid", new TableSchema.Column("request_uuid", "TEXT", false, 0, null, 1));
        final HashSet<TableSchema.ForeignKey> _foreignKeysAdorns = new HashSet<TableSchema.ForeignKey>(1);
        // Expects CASCADE for both update and delete, as written in the CREATE statement. Changing
        // one side alone fails validation.
        _foreignKeysAdorns.add(new TableSchema.ForeignKey("adorns_groups", "CASCADE", "CASCADE", Arrays.asList("group_id"), Arrays.asList("id")));
        final HashSet<TableSchema.Index> _indicesAdorns = new HashSet<TableSchema.Index>(1);
        _indicesAdorns.add(new TableSchema.Index("index_adorns_group_id", false, Arrays.asList("group_id"), Arrays.asList("ASC")));
        final TableSchema _infoAdorns = new TableSchema("adorns", _columnsAdorns, _foreignKeysAdorns, _indicesAdorns);
        final TableSchema _existingAdorns = TableSchema.read(_db, "adorns");
        if (! _infoAdorns.equals(_existingAdorns)) {
          return new RoomOpenHelper.ValidationResult(false, "adorns(com.fenvaro.camera.fa.data.Adorn).\n"
                  + " Expected:\n" + _infoAdorns + "\n"
                  + " Found:\n" + _existingAdorns);
        }
        // Capacity 15 equals the number of lut_filters columns.
        final HashMap<String, TableSchema.Column> _columnsLutFilters = new HashMap<String, TableSchema.Column>(15);
        _columnsLutFilters.put("id", new TableSchema.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLutFilters.put("name", new TableSchema.Column("name", "TEXT", false, 0, null, 1));
        _columnsLutFilters.put("title_res_id", new TableSchema.Column("title_res_id", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("title_default", new TableSchema.Column("title_default", "TEXT", false, 0, null, 1));
        _columnsLutFilters.put("icon", new TableSchema.Column("icon", "TEXT", false, 0, null, 1));
        _columnsLutFilters.put("table", new TableSchema.Column("table", "TEXT", false, 0, null, 1));
        _columnsLutFilters.put("group_id", new TableSchema.Column("group_id", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("groupDefaultValue", new TableSchema.Column("groupDefaultValue", "REAL", true, 0, null, 1));
        _columnsLutFilters.put("priority", new TableSchema.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("hot", new TableSchema.Column("hot", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("recommend", new TableSchema.Column("recommend", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("for_charge", new TableSchema.Column("for_charge", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("remove_later", new TableSchema.Column("remove_later", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("downloaded", new TableSchema.Column("downloaded", "INTEGER", true, 0, null, 1));
        _columnsLutFilters.put("request_uuid", new TableSchema.Column("request_uuid", "TEXT", false, 0, null, 1));
        final HashSet<TableSchema.ForeignKey> _foreignKeysLutFilters = new HashSet<TableSchema.ForeignKey>(1);
        _foreignKeysLutFilters.add(new TableSchema.ForeignKey("lut_filter_groups", "CASCADE", "CASCADE", Arrays.asList("group_id"), Arrays.asList("id")));
        // Unlike adorns, lut_filters declares no index on group_id, so none is expected.
        final HashSet<TableSchema.Index> _indicesLutFilters = new HashSet<TableSchema.Index>(0);
        final TableSchema _infoLutFilters = new TableSchema("lut_filters", _columnsLutFilters, _foreignKeysLutFilters, _indicesLutFilters);
        final TableSchema _existingLutFilters = TableSchema.read(_db, "lut_filters");
        if (! _infoLutFilters.equals(_existingLutFilters)) {
          return new RoomOpenHelper.ValidationResult(false, "lut_filters(com.fenvaro.photos.selrolia.LutFilter).\n"
                  + " Expected:\n" + _infoLutFilters + "\n"
                  + " Found:\n" + _existingLutFilters);
        }
        final HashMap<String, TableSchema.Column> _columnsLutFilterGroups = new HashMap<String, TableSchema.Column>(8);
        _columnsLutFilterGroups.put("id", new TableSchema.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLutFilterGroups.put("defaultValue", new TableSchema.Column("defaultValue", "REAL", true, 0, null, 1));
        _columnsLutFilterGroups.put("name", new TableSchema.Column("name", "TEXT", false, 0, null, 1));
        _columnsLutFilterGroups.put("title_res_id", new TableSchema.Column("title_res_id", "INTEGER", true, 0, null, 1));
        _columnsLutFilterGroups.put("title_default", new TableSchema.Column("title_default", "TEXT", false, 0, null, 1));
        _columnsLutFilterGroups.put("icon", new TableSchema.Column("icon", "TEXT", false, 0, null, 1));
        _columnsLutFilterGroups.put("priority", new TableSchema.Column("priority", "INTEGER", true, 0, null, 1));
        _columnsLutFilterGroups.put("remove_later", new TableSchema.Column("remove_later", "INTEGER", true, 0, null, 1));
        final HashSet<TableSchema.ForeignKey> _foreignKeysLutFilterGroups = new HashSet<TableSchema.ForeignKey>(0);
        final HashSet<TableSchema.Index> _indicesLutFilterGroups = new HashSet<TableSchema.Index>(0);
        final TableSchema _infoLutFilterGroups = new TableSchema("lut_filter_groups", _columnsLutFilterGroups, _foreignKeysLutFilterGroups, _indicesLutFilterGroups);
        final TableSchema _existingLutFilterGroups = TableSchema.read(_db, "lut_filter_groups");
        if (! _infoLutFilterGroups.equals(_existingLutFilterGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "lut_filter_groups(com.fenvaro.photos.selrolia.LutFilterGroup).\n"
                  + " Expected:\n" + _infoLutFilterGroups + "\n"
                  + " Found:\n" + _existingLutFilterGroups);
        }
        // All four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "554529ae4313045bd316aef66ada9f13", "f27c96e238280f12a249826a7709f29c");
    final SqlOpenHelper.Configuration _sqliteConfig = SqlOpenHelper.Configuration.builder(config.a).name(config.b).callback(_openCallback).build();
    final SqlOpenHelper _helper = config.c.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keyed by DAO interface, listing the type converters each DAO implementation requires.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AdornDao.class, AdornDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LutFilterDao.class, LutFilterDaoImpl.getEmptyClassList());
    return _typeConvertersMap;
  }

  @Override
  public List<SchemaMigration> getAutoMigrations(Map<Class<Object>, Object> autoMigrationSpecsMap) {
    // No automatic migrations are defined.
    return Arrays.asList();
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // No automatic migration specs are required, so the set stays empty.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }
}
