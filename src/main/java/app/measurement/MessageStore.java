/*
 * Lazily opens the local SQLite database and keeps typed blob entries in its messages table. The
 * initialized flag, set by initialize(), is what checkReady tests. Thread checks and the logger
 * come from the owning MeasurementContext.
 */
package app.measurement;

import android.database.sqlite.SQLiteDatabase;

/** The local store of messages waiting for the service ("messages" table). */
public final class MessageStore {
    public final MeasurementContext owner;
    public boolean initialized;
    private SQLiteDatabase database;

    public MessageStore(MeasurementContext owner) {
        this.owner = owner;
    }

    public void initialize() {
        initialized = true;
    }

    public void checkReady() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkOnWorkerThread() {
        owner.executor.checkOnWorkerThread();
    }

    /**
     * Synchronized so that concurrent first callers open the file and create the table only once;
     * later calls get the same handle. IF NOT EXISTS makes reopening an existing file harmless.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(owner.context.getDatabasePath("google_app_measurement_local.db"), null);
            database.execSQL("CREATE TABLE IF NOT EXISTS messages (type INTEGER NOT NULL, entry BLOB NOT NULL)");
        }
        return database;
    }

    public AppLogger getLogger() {
        return owner.logger;
    }
}
