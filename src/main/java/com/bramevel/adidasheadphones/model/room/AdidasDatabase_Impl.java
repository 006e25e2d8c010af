/*
 * Room database with two tables, recent and solarGain, whose schema is created, dropped and
 * checked by the RoomOpenHelper delegate built in createOpenHelper(). createInvalidationTracker() registers both tables with an
 * InvalidationTracker so observers learn of writes to them. The two DAO getters lazily build one
 * shared RecentDeviceDaoImpl and SolarGainDaoImpl bound to this database. clearAllTables() deletes every row
 * from both tables, then runs a WAL checkpoint and, depending on inTransaction(), a VACUUM. No
 * auto-migrations are declared, and getRequiredTypeConverters() reports which converter classes each DAO depends on.
 */
package com.bramevel.adidasheadphones.model.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bramevel.adidasheadphones.model.room.dao.RecentDeviceDao;
import com.bramevel.adidasheadphones.model.room.dao.RecentDeviceDaoImpl;
import com.bramevel.adidasheadphones.model.room.dao.SolarGainDao;
import com.bramevel.adidasheadphones.model.room.dao.SolarGainDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AdidasDatabase_Impl extends AdidasDatabase {
  /**
   * Volatile so that the unsynchronized null check in the getter sees a fully built DAO once
   * another thread has published it.
   */
  private volatile RecentDeviceDao _recentDeviceDao;

  private volatile SolarGainDao _solarGainDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no shadow tables or views, so only the two real tables
    // are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "recent","solarGain");
  }

  @Override
  public void clearAllTables() {
    // Clears the rows of both tables but keeps the schema, so the database stays usable
    // afterwards.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `recent`");
      _db.execSQL("DELETE FROM `solarGain`");
      super.setTransactionSuccessful();
    } finally {
      // Runs whether or not a DELETE threw, so endTransaction() always follows the beginTransaction() call above and the
      // checkpoint and VACUUM are always attempted.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM runs only when inTransaction() returns false; otherwise the file keeps its current size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecentDeviceDao getRecentDeviceDao() {
    // Fast path with no locking once the DAO exists. The second null check under
    // synchronized(this) stops two racing threads from each creating an instance, so every caller
    // gets the same object.
    if (_recentDeviceDao != null) {
      return _recentDeviceDao;
    } else {
      synchronized(this) {
        if(_recentDeviceDao == null) {
          _recentDeviceDao = new RecentDeviceDaoImpl(this);
        }
        return _recentDeviceDao;
      }
    }
  }

  @Override
  public SolarGainDao getSolarGainDao() {
    // Same double-checked pattern as getRecentDeviceDao, applied to the solar gain DAO.
    if (_solarGainDao != null) {
      return _solarGainDao;
    } else {
      synchronized(this) {
        if(_solarGainDao == null) {
          _solarGainDao = new SolarGainDaoImpl(this);
        }
        return _solarGainDao;
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(
      DatabaseConfiguration config) {
      // The delegate holds all schema knowledge: createAllTables creates, dropAllTables drops, onValidateSchema validates. The first string
      // argument after it equals the identity_hash that createAllTables writes into room_master_table, so a
      // freshly created file carries the identity this helper expects.
      RoomOpenHelper delegate = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
          @Override
          public void createAllTables(SupportSQLiteDatabase db) {
              // Columns and primary keys here must match the TableInfo built in onValidateSchema, or validation
              // fails. recent allows one row per address; solarGain allows one row per timestamp,
              // so a second entry with the same timestamp cannot coexist with the first.
              db.execSQL("CREATE TABLE IF NOT EXISTS `recent` (`address` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `color` TEXT NOT NULL, `lastActivity` INTEGER NOT NULL, PRIMARY KEY(`address`))");
              db.execSQL("CREATE TABLE IF NOT EXISTS `solarGain` (`timestamp` INTEGER NOT NULL, `gain` REAL NOT NULL, `timeDelta` INTEGER NOT NULL, `serial` TEXT NOT NULL, PRIMARY KEY(`timestamp`))");
              db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
              db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ac02c037801eb76196912c64a5faf526')");
          }

          @Override
          public void dropAllTables(SupportSQLiteDatabase db) {
              db.execSQL("DROP TABLE IF EXISTS `recent`");
              db.execSQL("DROP TABLE IF EXISTS `solarGain`");
              // mCallbacks may be null, hence the guard; each entry is cast to RoomDatabase.Callback and
              // its onDestructiveMigration receives the database after both tables are dropped.
              if (AdidasDatabase_Impl.this.mCallbacks != null) {
                  int _size = AdidasDatabase_Impl.this.mCallbacks.size();
                  for (int _i = 0; _i < _size; _i++) {
                      ((RoomDatabase.Callback) AdidasDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(db);
                  }
              }
          }

          @Override
          public void onCreate(SupportSQLiteDatabase db) {
              // Forwards the database to onCreate of every registered callback in list order; a null mCallbacks
              // means there is nothing to notify.
              if (AdidasDatabase_Impl.this.mCallbacks != null) {
                  int _size = AdidasDatabase_Impl.this.mCallbacks.size();
                  for (int _i = 0; _i < _size; _i++) {
                      ((RoomDatabase.Callback) AdidasDatabase_Impl.this.mCallbacks.get(_i)).onCreate(db);
                  }
              }
          }

          @Override
          public void onOpen(SupportSQLiteDatabase db) {
              // Field mDatabase is set before internalInitInvalidationTracker(db) and the callbacks run, so they all see it already
              // assigned.
              AdidasDatabase_Impl.this.mDatabase = db;
              AdidasDatabase_Impl.this.internalInitInvalidationTracker(db);
              if (AdidasDatabase_Impl.this.mCallbacks != null) {
                  int _size = AdidasDatabase_Impl.this.mCallbacks.size();
                  for (int _i = 0; _i < _size; _i++) {
                      ((RoomDatabase.Callback) AdidasDatabase_Impl.this.mCallbacks.get(_i)).onOpen(db);
                  }
              }
          }

          @Override
          public void onPreMigrate(SupportSQLiteDatabase db) {
          }

          @Override
          public void onPostMigrate(SupportSQLiteDatabase db) {
              androidx.room.util.DBUtil.dropFtsSyncTriggers(db);
          }

          @Override
          public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
              // Expected shape of recent: every column NOT NULL (third argument true), address
              // alone at primary key position 1, and no foreign keys or indices. It is compared
              // with what TableInfo.read returns for the live database.
              final HashMap<String, TableInfo.Column> _columnsRecent =
                      new HashMap<String, TableInfo.Column>(5);
              _columnsRecent.put("address", new TableInfo.Column("address", "TEXT", true, 1, null, 1));
              _columnsRecent.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
              _columnsRecent.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
              _columnsRecent.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
              _columnsRecent.put("lastActivity", new TableInfo.Column("lastActivity", "INTEGER", true, 0, null, 1));
              final HashSet<TableInfo.ForeignKey> _foreignKeysRecent = new HashSet<TableInfo.ForeignKey>(0);
              final HashSet<TableInfo.Index> _indicesRecent = new HashSet<TableInfo.Index>(0);
              final TableInfo _infoRecent = new TableInfo("recent", _columnsRecent, _foreignKeysRecent, _indicesRecent);
              final TableInfo _existingRecent = TableInfo.read(db, "recent");
              // Checking stops at the first mismatch, so when recent differs, solarGain is never
              // inspected; the message includes both the expected and found forms for diagnosis.
              if (!_infoRecent.equals(_existingRecent)) {
                  return new RoomOpenHelper.ValidationResult(false, "recent(com.bramevel.adidasheadphones.model.room.entity.RecentDevice).\n"
                          + " Expected:\n" + _infoRecent + "\n"
                          + " Found:\n" + _existingRecent);
              }
              final HashMap<String, TableInfo.Column> _columnsSolarGain =
                      new HashMap<String, TableInfo.Column>(4);
              // timestamp is the only column with a non-zero key position, matching PRIMARY
              // KEY(`timestamp`) in createAllTables.
              _columnsSolarGain.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 1, null, 1));
              _columnsSolarGain.put("gain", new TableInfo.Column("gain", "REAL", true, 0, null, 1));
              _columnsSolarGain.put("timeDelta", new TableInfo.Column("timeDelta", "INTEGER", true, 0, null, 1));
              _columnsSolarGain.put("serial", new TableInfo.Column("serial", "TEXT", true, 0, null, 1));
              final HashSet<TableInfo.ForeignKey> _foreignKeysSolarGain = new HashSet<TableInfo.ForeignKey>(0);
              final HashSet<TableInfo.Index> _indicesSolarGain = new HashSet<TableInfo.Index>(0);
              final TableInfo _infoSolarGain = new TableInfo("solarGain", _columnsSolarGain, _foreignKeysSolarGain, _indicesSolarGain);
              final TableInfo _existingSolarGain = TableInfo.read(db, "solarGain");
              if (!_infoSolarGain.equals(_existingSolarGain)) {
                  return new RoomOpenHelper.ValidationResult(false, "solarGain(com.bramevel.adidasheadphones.model.room.entity.SolarGainEntry).\n"
                          + " Expected:\n" + _infoSolarGain + "\n"
                          + " Found:\n" + _existingSolarGain);
              }
              // Reached only when both tables match their expected shape.
              return new RoomOpenHelper.ValidationResult(true, null);
          }
      }, "ac02c037801eb76196912c64a5faf526", "aea084d507c0ee5b08377140374bde04");
      SupportSQLiteOpenHelper.Configuration builder = SupportSQLiteOpenHelper.Configuration.builder(config.context)
              .name(config.name)
              .callback(delegate)
              .build();
      return config.sqliteOpenHelperFactory.create(builder);
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist, so the specs map is ignored and an empty list is returned.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty because no auto-migration spec classes are needed.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Keys are DAO interfaces, values the converter classes they require; RecentDeviceDaoImpl
    // contributes an empty list because its enum conversions are private methods of its own.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecentDeviceDao.class, RecentDeviceDaoImpl.getDependencies());
    _typeConvertersMap.put(SolarGainDao.class, SolarGainDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
