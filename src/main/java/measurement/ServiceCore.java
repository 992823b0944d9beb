/*
 * Holds the service's components, per-app state and database access. Components count themselves
 * into registeredComponents and initializedComponents as they are built and initialized, while
 * checkComponent and ensureInitialized stop use before set-up. The per-app maps are
 * ConcurrentHashMaps keyed by app id and filled from the AppInfo that each remote call carries;
 * conditional properties go straight to the conditional_properties table.
 */
package measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The measurement service. Its start (type 17 and 18 of MultiTaskRunnable) runs on its own worker. */
public final class ServiceCore {
    public final Context context;
    public final ConfigHost configHost;
    private final Worker worker = new Worker();
    private final MeasurementConfig config;
    private final Logger logger = new Logger();
    /**
     * A null list is treated as empty by processPendingTasks.
     */
    public List<Runnable> pendingTasks;
    public UploadMonitor uploadMonitor;
    public MeasurementDatabase database;
    public UploadPreferences uploadPreferences;
    public UploadComponent uploadComponent;
    public ProcessingComponent processingComponent;
    public AnalysisComponent analysisComponent;
    public QueueComponent queueComponent;
    public int registeredComponents;
    public int initializedComponents;
    public volatile boolean initialized;
    /** The last screen an app sent: id, name, class and package. */
    public volatile List<Object> currentScreen;
    private final Map<String, AppInfo> appInfos = new ConcurrentHashMap<>();
    /**
     * One random UUID per app id, made on the first request and reused afterwards.
     */
    private final Map<String, String> instanceIds = new ConcurrentHashMap<>();
    private final Map<String, Bundle> defaultParameters = new ConcurrentHashMap<>();

    public ServiceCore(Context context, ConfigHost configHost) {
        this.context = context;
        this.configHost = configHost;
        this.config = new MeasurementConfig(context);
    }

    public void ensureInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Service not initialized");
        }
    }

    public Worker getScheduler() {
        return worker;
    }

    public MeasurementConfig getConfig() {
        return config;
    }

    public Logger getLogger() {
        return logger;
    }

    public static void checkComponent(ServiceComponent component) {
        if (component == null || !component.initialized) {
            throw new IllegalStateException("Component not initialized");
        }
    }

    /** Runs the queued tasks in arrival order and empties the queue. */
    public void processPendingTasks() {
        while (pendingTasks != null && !pendingTasks.isEmpty()) {
            // Removing before running lets a task queue more work that this same loop still runs;
            // if a task throws, the rest stay queued.
            pendingTasks.remove(0).run();
        }
    }

    public AppInfo getAppInfo(String appId) {
        return appInfos.get(appId);
    }

    void recordAppInfo(AppInfo appInfo) {
        // ConcurrentHashMap rejects null keys, so an AppInfo without an app id is not recorded.
        if (appInfo.appId != null) {
            appInfos.put(appInfo.appId, appInfo);
        }
    }

    String getAppInstanceId(AppInfo appInfo) {
        recordAppInfo(appInfo);
        // String.valueOf maps a null app id to the key "null"; for app "a" the first call stores a
        // new UUID and every later call returns that same one.
        return instanceIds.computeIfAbsent(String.valueOf(appInfo.appId), appId -> UUID.randomUUID().toString());
    }

    void setDefaultParameters(Bundle parameters, AppInfo appInfo) {
        recordAppInfo(appInfo);
        // ConcurrentHashMap rejects null values, so parameters must be non-null.
        defaultParameters.put(String.valueOf(appInfo.appId), parameters);
    }

    public Bundle getDefaultParameters(String appId) {
        return defaultParameters.get(appId);
    }

    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) {
        // A new fixed-size list is published through the volatile field, so readers see all four
        // values together, with the id boxed as a Long.
        currentScreen = Arrays.asList(screenId, screenName, screenClass, packageName);
    }

    public void setProperty(ConditionalProperty property, AppInfo appInfo) {
        ContentValues values = new ContentValues();
        values.put("app_id", appInfo.appId);
        values.put("name", property.property.name);
        // The value is stored as text through String.valueOf, and set_timestamp is wall-clock
        // milliseconds.
        values.put("value", String.valueOf(property.property.getValue()));
        values.put("set_timestamp", System.currentTimeMillis());
        // CONFLICT_REPLACE overwrites any row that clashes on the table's unique constraints
        // instead of failing.
        database.getDatabase().insertWithOnConflict("conditional_properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clearProperty(ConditionalProperty property, AppInfo appInfo) {
        database.getDatabase().delete("conditional_properties", "app_id = ? AND name = ?",
                new String[]{appInfo.appId, property.property.name});
    }

    public void startUploading() {
        uploadComponent.uploadStartMillis = System.currentTimeMillis();
    }
}
