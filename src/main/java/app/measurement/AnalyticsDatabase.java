/*
 * Keeps measurement data in a SQLite database, opened through SQLiteOpenHelper with the context's
 * Android context, and maps model objects to rows and back. onCreate builds the schema once. Each
 * store method fills ContentValues and writes through the writable database, and each read method
 * queries and rebuilds model objects, closing cursors with try-with-resources. Rows are keyed by
 * app id, and in tables keyed on (app_id, name) a later write for the same name replaces the
 * earlier row. Values are stored as text, so typed values come back as strings.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local analytics store: apps, events (with their parameters), user attributes and
 * conditional properties, each row under its app id.
 */
public final class AnalyticsDatabase extends SQLiteOpenHelper {
    public final MeasurementContext context;

    public AnalyticsDatabase(MeasurementContext context) {
        // Database file name and schema version 1; a change to the version would call onUpgrade.
        super(context.context, "google_app_measurement.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The apps primary key allows one row per app_id; events and main_event_params are linked
        // by the event's row id, stored as event_id.
        db.execSQL("CREATE TABLE apps (app_id TEXT PRIMARY KEY, gmp_app_id TEXT, app_instance_id TEXT, version TEXT,"
                + " version_code INTEGER, installer TEXT, install_time INTEGER)");
        db.execSQL("CREATE TABLE events (app_id TEXT NOT NULL, name TEXT NOT NULL, origin TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE user_attributes (app_id TEXT NOT NULL, name TEXT NOT NULL, origin TEXT,"
                + " set_timestamp INTEGER, value BLOB, PRIMARY KEY (app_id, name))");
        db.execSQL("CREATE TABLE conditional_properties (app_id TEXT NOT NULL, name TEXT NOT NULL, origin TEXT,"
                + " value BLOB, active INTEGER, trigger_event_name TEXT, creation_timestamp INTEGER, PRIMARY KEY (app_id, name))");
        db.execSQL("CREATE TABLE raw_events (app_id TEXT NOT NULL, name TEXT NOT NULL, timestamp INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE raw_events_metadata (app_id TEXT NOT NULL, metadata BLOB)");
        db.execSQL("CREATE TABLE queue (app_id TEXT NOT NULL, data BLOB)");
        db.execSQL("CREATE TABLE audience_filter_values (app_id TEXT NOT NULL, audience_id INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE main_event_params (app_id TEXT NOT NULL, event_id INTEGER, event_name TEXT NOT NULL, param TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Hands the thread check to the shared executor.
     */
    public void checkOnWorkerThread() {
        context.executor.checkOnWorkerThread();
    }

    public void checkReady() {
    }

    public AppLogger getLogger() {
        return context.logger;
    }

    /**
     * The three transaction methods act on the same writable database, so they form one
     * transaction: callers pair beginTransaction with endTransaction and call
     * setTransactionSuccessful in between to commit.
     */
    public void beginTransaction() {
        getWritableDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getWritableDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getWritableDatabase().endTransaction();
    }

    public void storeApp(AppMetadata app) {
        ContentValues values = new ContentValues();
        values.put("app_id", app.appId);
        values.put("gmp_app_id", app.gmpAppId);
        values.put("app_instance_id", app.instanceId);
        values.put("version", app.versionName);
        values.put("version_code", app.versionCode);
        values.put("installer", app.installerName);
        values.put("install_time", app.installTime);
        // Replacing on conflict means a second store for the same app_id overwrites the whole row.
        getWritableDatabase().insertWithOnConflict("apps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The app's stored metadata, or null. */
    public AppMetadata readApp(String appId) {
        try (Cursor cursor = getReadableDatabase().query("apps",
                new String[] {"gmp_app_id", "app_instance_id", "version", "version_code", "installer", "install_time"},
                "app_id=?", new String[] {appId}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Column indexes follow the projection: 0 gmp_app_id, 1 app_instance_id, 2 version, 3
            // version_code, 4 installer, 5 install_time. Fields with no column come back as fixed
            // values: sdkVersion 13001, zero numbers, null texts, false for forceCollection and
            // firstOpen, and true for the three enabled flags.
            return new AppMetadata(appId, cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4),
                    13001L, 0, null, false, false, cursor.getString(0), 0, cursor.getLong(5), 0, true, true, true, null);
        }
    }

    /** Stores an event with its parameters. */
    public void storeEvent(String appId, UserProperty event) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("name", event.name);
        values.put("origin", event.origin);
        values.put("timestamp", event.timestamp);
        // insert returns the new row id, or -1 on failure; that id becomes event_id on each
        // parameter row so readEvents can find them.
        long eventId = db.insert("events", null, values);
        for (String key : event.params) {
            ContentValues param = new ContentValues();
            param.put("app_id", appId);
            param.put("event_id", eventId);
            param.put("event_name", event.name);
            param.put("param", key);
            // Each value is stored as its String.valueOf text, so a null value becomes the text
            // null and a number becomes its digits.
            param.put("value", String.valueOf(event.params.params.get(key)));
            db.insert("main_event_params", null, param);
        }
    }

    /** The stored events of an app, oldest first, each as "name" and its parameters. */
    public List<UserProperty> readEvents(String appId) {
        List<UserProperty> events = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by rowid returns events in insertion order.
        try (Cursor cursor = db.query("events", new String[] {"name", "origin", "timestamp", "rowid"}, "app_id=?",
                new String[] {appId}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                android.os.Bundle params = new android.os.Bundle();
                // Parameters are matched on the event's rowid from column 3. Every value returns
                // as a string, so an int parameter stored as 5 reads back as the string 5.
                try (Cursor values = db.query("main_event_params", new String[] {"param", "value"},
                        "event_id=?", new String[] {cursor.getString(3)}, null, null, null)) {
                    while (values.moveToNext()) {
                        params.putString(values.getString(0), values.getString(1));
                    }
                }
                events.add(new UserProperty(cursor.getString(0), new EventParams(params), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return events;
    }

    public void storeUserProperty(UserPropertyRecord property) {
        ContentValues values = new ContentValues();
        values.put("app_id", property.appId);
        values.put("name", property.name);
        values.put("origin", property.origin);
        values.put("set_timestamp", property.creationTime);
        // The value is stored as text, and readUserProperty returns that text, not the original
        // type.
        values.put("value", String.valueOf(property.value));
        getWritableDatabase().insertWithOnConflict("user_attributes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public UserPropertyRecord readUserProperty(String appId, String name) {
        try (Cursor cursor = getReadableDatabase().query("user_attributes", new String[] {"origin", "set_timestamp", "value"},
                "app_id=? AND name=?", new String[] {appId, name}, null, null, null)) {
            // Returns null when no attribute has this app id and name.
            return cursor.moveToFirst()
                    ? new UserPropertyRecord(appId, cursor.getString(0), name, cursor.getLong(1), cursor.getString(2)) : null;
        }
    }

    public void deleteUserProperty(String appId, String name) {
        getWritableDatabase().delete("user_attributes", "app_id=? AND name=?", new String[] {appId, name});
    }

    /** The user attributes of an app. */
    public List<UserPropertyRecord> query(String appId) {
        List<UserPropertyRecord> properties = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query("user_attributes", new String[] {"name", "origin", "set_timestamp", "value"},
                "app_id=?", new String[] {appId}, null, null, "name")) {
            while (cursor.moveToNext()) {
                properties.add(new UserPropertyRecord(appId, cursor.getString(1), cursor.getString(0), cursor.getLong(2), cursor.getString(3)));
            }
        }
        return properties;
    }

    public void storeConditionalProperty(RawEvent event) {
        ContentValues values = new ContentValues();
        values.put("app_id", event.appId);
        values.put("name", event.property.name);
        values.put("origin", event.origin);
        values.put("value", String.valueOf(event.property.getValue()));
        // The boolean is stored as 1 or 0.
        values.put("active", event.active ? 1 : 0);
        values.put("trigger_event_name", event.triggerEventName);
        values.put("creation_timestamp", event.creationTimestamp);
        // Replacing on the (app_id, name) key keeps one row per property name.
        getWritableDatabase().insertWithOnConflict("conditional_properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteConditionalProperty(String appId, String name) {
        getWritableDatabase().delete("conditional_properties", "app_id=? AND name=?", new String[] {appId, name});
    }

    /** The names of an app's conditional properties. */
    public List<String> conditionalPropertyNames(String appId) {
        List<String> names = new ArrayList<>();
        // Names come back sorted; an app with none gives an empty list.
        try (Cursor cursor = getReadableDatabase().query("conditional_properties", new String[] {"name"}, "app_id=?",
                new String[] {appId}, null, null, "name")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
