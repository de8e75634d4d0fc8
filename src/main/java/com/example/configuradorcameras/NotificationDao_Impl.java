/*
 * Reads and writes Notification rows in the notifications table. Each public method takes a
 * coroutine Continuation and passes DBUtil.performSuspending a callback. That callback receives a
 * SQLiteConnection and forwards it to a matching package-private helper that runs the SQL. Reads
 * are marked read-only and run outside a transaction, while insert and deleteById are marked
 * writable and run inside one. Inserts go through insertAdapterOfNotification, whose bind step
 * fills the thirteen placeholders in the same column order that readAll uses to rebuild objects.
 */
package com.example.configuradorcameras;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class NotificationDao_Impl implements NotificationDao {
    /**
     * The database every call runs against, set once in the constructor.
     */
    private final RoomDatabase db;
    private final EntityInsertAdapter<Notification> insertAdapterOfNotification = new EntityInsertAdapter<Notification>() {
        protected String createQuery() {
            // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT picks the next id. For
            // example, a Notification with id 0 gets a fresh id, while one with id 7 is stored as
            // 7 and, under OR ABORT, fails with a constraint error if row 7 already exists.
            return "INSERT OR ABORT INTO `notifications` (`id`,`token`,`user`,`title`,`message`,`priority`,`imageFileName`,`timestamp`,`cameraIp`,`rawSettingsJson`,`latitude`,`longitude`,`azimuth`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
        }

        // Placeholder numbers 1 to 13 follow the column list in createQuery, so reordering either
        // one silently moves values into the wrong columns.
        protected void bind(SQLiteStatement statement, Notification entity) {
            statement.bindLong(1, entity.getId());
            // A null string binds SQL NULL, but the table declares token through timestamp NOT
            // NULL, so a null in any of those makes the insert fail; among the text columns only
            // cameraIp and rawSettingsJson accept null.
            if (entity.getToken() == null) {
                statement.bindNull(2);
            } else {
                statement.bindText(2, entity.getToken());
            }
            if (entity.getUser() == null) {
                statement.bindNull(3);
            } else {
                statement.bindText(3, entity.getUser());
            }
            if (entity.getTitle() == null) {
                statement.bindNull(4);
            } else {
                statement.bindText(4, entity.getTitle());
            }
            if (entity.getMessage() == null) {
                statement.bindNull(5);
            } else {
                statement.bindText(5, entity.getMessage());
            }
            statement.bindLong(6, entity.getPriority());
            if (entity.getImageFileName() == null) {
                statement.bindNull(7);
            } else {
                statement.bindText(7, entity.getImageFileName());
            }
            if (entity.getTimestamp() == null) {
                statement.bindNull(8);
            } else {
                statement.bindText(8, entity.getTimestamp());
            }
            if (entity.getCameraIp() == null) {
                statement.bindNull(9);
            } else {
                statement.bindText(9, entity.getCameraIp());
            }
            if (entity.getRawSettingsJson() == null) {
                statement.bindNull(10);
            } else {
                statement.bindText(10, entity.getRawSettingsJson());
            }
            // Latitude and longitude are boxed Doubles and are bound as NULL when absent.
            if (entity.getLatitude() == null) {
                statement.bindNull(11);
            } else {
                statement.bindDouble(11, entity.getLatitude());
            }
            if (entity.getLongitude() == null) {
                statement.bindNull(12);
            } else {
                statement.bindDouble(12, entity.getLongitude());
            }
            if (entity.getAzimuth() == null) {
                statement.bindNull(13);
            } else {
                // The float azimuth is widened to double when bound, so 123.4f is stored as
                // 123.40000152587890625; readAll narrows it back to the same float.
                statement.bindDouble(13, entity.getAzimuth().floatValue());
            }
        }
    };

    public NotificationDao_Impl(RoomDatabase __db) {
        this.db = __db;
    }

    public Object insert(final Notification notification, Continuation<? super Unit> continuation) {
        // Calling getClass on a null notification throws NullPointerException here, before any
        // database work starts.
        notification.getClass();
        // false, true: the block is not read-only and runs inside a transaction, so a failed
        // insert is rolled back.
        return DBUtil.performSuspending(this.db, false, true, new Function1() {
            public final Object invoke(Object obj) {
                return NotificationDao_Impl.this.performInsert(notification, (SQLiteConnection) obj);
            }
        }, continuation);
    }

    final Object performInsert(Notification notification, SQLiteConnection _connection) {
        // Returns Unit because the suspending caller expects a value even though an insert
        // produces none.
        this.insertAdapterOfNotification.insert(_connection, notification);
        return Unit.INSTANCE;
    }

    public Object getAll(Continuation<? super List<Notification>> continuation) {
        // true, false: read-only and outside an explicit transaction.
        return DBUtil.performSuspending(this.db, true, false, new Function1() {
            public final Object invoke(Object obj) {
                return NotificationDao_Impl.this.readAll((SQLiteConnection) obj);
            }
        }, continuation);
    }

    final Object readAll(SQLiteConnection _connection) {
        // Selects every column, so the indexes below are looked up by name and do not depend on
        // the column order in the table.
        SQLiteStatement _stmt = _connection.prepare("SELECT * FROM notifications");
        try {
            // Each lookup throws if the column is missing from the result, so a renamed column
            // fails before any row is read.
            int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
            int _columnIndexOfToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "token");
            int _columnIndexOfUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user");
            int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
            int _columnIndexOfMessage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "message");
            int _columnIndexOfPriority = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "priority");
            int _columnIndexOfImageFileName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "imageFileName");
            int _columnIndexOfTimestamp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "timestamp");
            int _columnIndexOfCameraIp = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cameraIp");
            int _columnIndexOfRawSettingsJson = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rawSettingsJson");
            int _columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latitude");
            int _columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "longitude");
            int _columnIndexOfAzimuth = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "azimuth");
            List<Notification> _result = new ArrayList();
            while (true) {
                Double _tmpLatitude;
                Double _tmpLongitude;
                Float _tmpAzimuth;
                // step returns false after the last row, so an empty table yields an empty list,
                // never null.
                if (!_stmt.step()) {
                    return _result;
                }
                // The stored long is cast to int, so an id beyond int range would wrap.
                int _tmpId = (int) _stmt.getLong(_columnIndexOfId);
                String _tmpToken;
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _tmpToken = null;
                } else {
                    _tmpToken = _stmt.getText(_columnIndexOfToken);
                }
                String _tmpUser;
                if (_stmt.isNull(_columnIndexOfUser)) {
                    _tmpUser = null;
                } else {
                    _tmpUser = _stmt.getText(_columnIndexOfUser);
                }
                String _tmpTitle;
                if (_stmt.isNull(_columnIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle);
                }
                String _tmpMessage;
                if (_stmt.isNull(_columnIndexOfMessage)) {
                    _tmpMessage = null;
                } else {
                    _tmpMessage = _stmt.getText(_columnIndexOfMessage);
                }
                int _tmpPriority = (int) _stmt.getLong(_columnIndexOfPriority);
                String _tmpImageFileName;
                if (_stmt.isNull(_columnIndexOfImageFileName)) {
                    _tmpImageFileName = null;
                } else {
                    _tmpImageFileName = _stmt.getText(_columnIndexOfImageFileName);
                }
                String _tmpTimestamp;
                if (_stmt.isNull(_columnIndexOfTimestamp)) {
                    _tmpTimestamp = null;
                } else {
                    _tmpTimestamp = _stmt.getText(_columnIndexOfTimestamp);
                }
                String _tmpCameraIp;
                if (_stmt.isNull(_columnIndexOfCameraIp)) {
                    _tmpCameraIp = null;
                } else {
                    _tmpCameraIp = _stmt.getText(_columnIndexOfCameraIp);
                }
                String _tmpRawSettingsJson;
                if (_stmt.isNull(_columnIndexOfRawSettingsJson)) {
                    _tmpRawSettingsJson = null;
                } else {
                    _tmpRawSettingsJson = _stmt.getText(_columnIndexOfRawSettingsJson);
                }
                if (_stmt.isNull(_columnIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude);
                }
                if (_stmt.isNull(_columnIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude);
                }
                if (_stmt.isNull(_columnIndexOfAzimuth)) {
                    _tmpAzimuth = null;
                } else {
                    // Azimuth is read as a double and narrowed to float to match the entity field.
                    _tmpAzimuth = (float) _stmt.getDouble(_columnIndexOfAzimuth);
                }
                // Arguments must follow the Notification constructor order; swapping neighboring
                // String arguments would still compile but store values in the wrong fields.
                _result.add(new Notification(_tmpId, _tmpToken, _tmpUser, _tmpTitle, _tmpMessage, _tmpPriority, _tmpImageFileName, _tmpTimestamp, _tmpCameraIp, _tmpRawSettingsJson, _tmpLatitude, _tmpLongitude, _tmpAzimuth));
            }
        } finally {
            // Closing in finally releases the statement even when a lookup or read throws.
            _stmt.close();
        }
    }

    public Object getCount(Continuation<? super Integer> continuation) {
        return DBUtil.performSuspending(this.db, true, false, new Function1() {
            public final Object invoke(Object obj) {
                return NotificationDao_Impl.this.readCount((SQLiteConnection) obj);
            }
        }, continuation);
    }

    final Object readCount(SQLiteConnection _connection) {
        Integer _result;
        SQLiteStatement _stmt = _connection.prepare("SELECT COUNT(*) FROM notifications");
        try {
            // COUNT(*) always yields one non-null row, so the null result is reached only if step
            // finds no row; callers receive an Integer they may need to unbox.
            if (!_stmt.step() || _stmt.isNull(0)) {
                _result = null;
            } else {
                _result = (int) _stmt.getLong(0);
            }
            return _result;
        } finally {
            _stmt.close();
        }
    }

    /**
     * Runs in a writable transaction, like insert.
     */
    public Object deleteById(final int id, Continuation<? super Unit> continuation) {
        return DBUtil.performSuspending(this.db, false, true, new Function1() {
            public final Object invoke(Object obj) {
                return NotificationDao_Impl.this.performDeleteById(id, (SQLiteConnection) obj);
            }
        }, continuation);
    }

    final Object performDeleteById(int id, SQLiteConnection _connection) {
        SQLiteStatement _stmt = _connection.prepare("DELETE FROM notifications WHERE id = ?");
        try {
            _stmt.bindLong(1, id);
            // One step executes the delete; an id with no matching row deletes nothing and raises
            // no error.
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // An empty list, which AppDatabase_Impl registers as this DAO's required converters.
        return Collections.emptyList();
    }
}
