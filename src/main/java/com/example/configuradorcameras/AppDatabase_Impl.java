/*
 * Defines the Room database that holds one notifications table and hands out its single data
 * access object. When the database is opened, Room uses the delegate from createOpenDelegate. The
 * delegate creates the table and the master row, starts invalidation tracking in onOpen, and
 * checks the table on disk against the expected column list in onValidateSchema. The invalidation
 * tracker watches only notifications. notificationDao lazily builds one NotificationDao_Impl bound
 * to this database, and every later call reuses it.
 */
package com.example.configuradorcameras;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {

    /**
     * Volatile so that a DAO assigned inside the synchronized block is visible to threads that
     * read it on the unlocked fast path in notificationDao.
     */
    private volatile NotificationDao _notificationDao;

    protected RoomOpenDelegate createOpenDelegate() {
        // The 5 is the schema version passed to Room, and the first string is the same value
        // createAllTables writes into room_master_table, so the two must change together.
        return new RoomOpenDelegate(5, "453ba4abc08211e48510b2586a826813", "f6ff5798776efdb8ce4fd05b13391a24") {
            public void createAllTables(SQLiteConnection connection) {
                // Only the columns from cameraIp onward lack NOT NULL, so they are the only ones
                // that may hold null; onValidateSchema repeats this split.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `notifications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `token` TEXT NOT NULL, `user` TEXT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `priority` INTEGER NOT NULL, `imageFileName` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `cameraIp` TEXT, `rawSettingsJson` TEXT, `latitude` REAL, `longitude` REAL, `azimuth` REAL)");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row for this fixed id, so running creation
                // again overwrites the stored hash instead of failing.
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '453ba4abc08211e48510b2586a826813')");
            }

            public void dropAllTables(SQLiteConnection connection) {
                // Only notifications is dropped; room_master_table and its row stay in place.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `notifications`");
            }

            public void onCreate(SQLiteConnection connection) {
            }

            public void onOpen(SQLiteConnection connection) {
                // Starts change tracking on every open, so observers of notifications are told
                // about writes made through this database.
                AppDatabase_Impl.this.internalInitInvalidationTracker(connection);
            }

            public void onPreMigrate(SQLiteConnection connection) {
                // Removes FTS sync triggers before any migration step runs.
                DBUtil.dropFtsSyncTriggers(connection);
            }

            public void onPostMigrate(SQLiteConnection connection) {
            }

            public ValidationResult onValidateSchema(SQLiteConnection connection) {
                // Each entry gives the name, the SQL type, the NOT NULL flag and the primary key
                // position. Only id has position 1, which makes it the sole key column, and the
                // true flags cover exactly the eight columns declared NOT NULL in createAllTables.
                Map _columnsNotifications = new HashMap(13);
                _columnsNotifications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsNotifications.put("token", new TableInfo.Column("token", "TEXT", true, 0, null, 1));
                _columnsNotifications.put("user", new TableInfo.Column("user", "TEXT", true, 0, null, 1));
                _columnsNotifications.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsNotifications.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, 1));
                _columnsNotifications.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, 1));
                _columnsNotifications.put("imageFileName", new TableInfo.Column("imageFileName", "TEXT", true, 0, null, 1));
                _columnsNotifications.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, 1));
                _columnsNotifications.put("cameraIp", new TableInfo.Column("cameraIp", "TEXT", false, 0, null, 1));
                _columnsNotifications.put("rawSettingsJson", new TableInfo.Column("rawSettingsJson", "TEXT", false, 0, null, 1));
                _columnsNotifications.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, 1));
                _columnsNotifications.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, 1));
                _columnsNotifications.put("azimuth", new TableInfo.Column("azimuth", "REAL", false, 0, null, 1));
                Set _foreignKeysNotifications = new HashSet(0);
                Set _indicesNotifications = new HashSet(0);
                TableInfo _infoNotifications = new TableInfo("notifications", _columnsNotifications, _foreignKeysNotifications, _indicesNotifications);
                // Reads the table as it exists on disk; any difference in columns, types,
                // nullability, keys or indices makes the comparison below fail.
                TableInfo _existingNotifications = TableInfo.read(connection, "notifications");
                if (_infoNotifications.equals(_existingNotifications)) {
                    return new ValidationResult(true, null);
                }
                // Prints the expected and found table descriptions one after the other so a
                // mismatch can be found by comparing them.
                return new ValidationResult(false, "notifications(com.example.configuradorcameras.Notification).\n Expected:\n" + _infoNotifications + "\n Found:\n" + _existingNotifications);
            }
        };
    }

    protected InvalidationTracker createInvalidationTracker() {
        Map _shadowTablesMap = new HashMap(0);
        Map _viewTables = new HashMap(0);
        // With no shadow or view tables, only writes to notifications invalidate queries.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notifications");
    }

    public void clearAllTables() {
        // Deletes every row of notifications, the only table listed; room_master_table is not
        // passed and keeps its row.
        super.performClear(false, "notifications");
    }

    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map _typeConvertersMap = new HashMap();
        // The DAO needs no type converters, because NotificationDao_Impl.getRequiredConverters
        // returns an empty list.
        _typeConvertersMap.put(NotificationDao.class, NotificationDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
        // No auto migrations are defined, and the spec map argument is not read.
        return new ArrayList();
    }

    @Override
    public NotificationDao notificationDao() {
        // Fast path with no locking once the DAO exists.
        if (this._notificationDao != null) {
            return this._notificationDao;
        }
        synchronized (this) {
            // Checked again under the lock because two threads can both pass the first test;
            // without this check each could build its own DAO.
            if (this._notificationDao == null) {
                this._notificationDao = new NotificationDao_Impl(this);
            }
            return this._notificationDao;
        }
    }
}
