/*
 * Holds the service's SQLite database, created in onInitialize. The trigger URI and conditional
 * property tables are made the first time the file is created. cleanupOldData drops properties
 * past the retention period. onInitialize must run before getDatabase, because the helper is null
 * until then.
 */
package measurement;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The service's SQLite database. */
public final class MeasurementDatabase extends ServiceComponent {
    static final String NAME = "measurement.db";
    // Properties are kept 60 days after they were last set.
    private static final long RETENTION_MILLIS = 5184000000L;
    private SQLiteOpenHelper helper;

    public MeasurementDatabase(ServiceCore core) {
        super(core);
    }

    @Override
    protected void onInitialize() {
        // onCreate runs only when the file does not exist yet, so an existing file keeps its
        // current tables.
        helper = new SQLiteOpenHelper(core.context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE trigger_uris (uri TEXT NOT NULL, source INTEGER NOT NULL,"
                        + " timestamp_millis INTEGER NOT NULL)");
                // The composite key allows one row per app and property name; a plain insert of
                // the same pair again is rejected.
                db.execSQL("CREATE TABLE conditional_properties (app_id TEXT NOT NULL, name TEXT NOT NULL,"
                        + " value TEXT, set_timestamp INTEGER NOT NULL, PRIMARY KEY (app_id, name))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        // The helper opens the file on first call and reuses the connection afterwards.
        return helper.getWritableDatabase();
    }

    public void cleanupOldData() {
        // Deletes rows whose set_timestamp is below now minus the retention. At now 6,000,000,000
        // the cutoff is 816,000,000.
        getDatabase().delete("conditional_properties", "set_timestamp < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - RETENTION_MILLIS)});
    }

    public void checkOnWorkerThread() {
        core.getScheduler().checkOnWorkerThread();
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public boolean databaseExists() {
        // Checks only the file path, so it can be true before onInitialize has run.
        return core.context.getDatabasePath(NAME).exists();
    }

    public Logger getLogger() {
        return core.getLogger();
    }
}
