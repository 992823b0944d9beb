/*
 * Owns the client's parts and the shared worker, and each ComponentBase reaches context, config,
 * logger, preferences and the rest through its fields. The constructor sets the static ConfigHost
 * and builds preferences, utils, recorder, activity monitor and session tracker, registering only
 * the last three. Environment, app metadata, local store and service client stay null until
 * assigned elsewhere. The check methods turn use of a missing, unregistered or uninitialized part
 * into an IllegalStateException.
 */
package measurement;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

import session.SessionTracker;

/**
 * The measurement client. The constructor creates the parts that exist from the start; the start
 * task (type 7 of MultiTaskRunnable, run on the worker) creates and initializes the rest.
 */
public final class MeasurementCore implements SchedulerProvider {
    public final Context context;
    public final long startTimeMillis;
    public String appIdOverride;
    public final MeasurementConfig config;
    public final Logger logger = new Logger();
    public final Worker worker = new Worker();
    public final PreferencesStore preferences;
    public final MeasurementUtils utils;
    public final EventRecorder recorder;
    public final ActivityMonitor activityMonitor;
    public final SessionTracker sessionTracker;
    public EnvironmentInfo environment;
    public AppMetadata appMetadata;
    public LocalStore localStore;
    public ServiceClient serviceClient;
    public final AtomicInteger initializedComponents = new AtomicInteger();
    // Counts the components whose initialization the start counts.
    public int expectedComponents;
    /**
     * verifyReady throws until this is true; the constructor leaves it false.
     */
    public boolean initialized;

    public MeasurementCore(Context context, ConfigHost host, long startTimeMillis) {
        this.context = context;
        this.startTimeMillis = startTimeMillis;
        // This is a static field, so a later core replaces the host for every ConfigFlag in the
        // process.
        MeasurementConfig.host = host;
        config = new MeasurementConfig(context);
        // PreferencesStore and MeasurementUtils each add one to expectedComponents, so it is 2
        // when the constructor returns.
        preferences = new PreferencesStore(this);
        utils = new MeasurementUtils(this);
        recorder = new EventRecorder(this);
        // Only recorder, activity monitor and session tracker are registered here;
        // ensureRegistered on preferences or utils would throw unless they are registered
        // elsewhere.
        recorder.register();
        activityMonitor = new ActivityMonitor(this);
        activityMonitor.register();
        sessionTracker = new SessionTracker(this);
        sessionTracker.register();
    }

    /** The component has been created. */
    public static void checkRegistered(Object component) {
        // checkReady and checkActive both start with this check, so a null part always fails with
        // "Component not created" first.
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    /** The component has been initialized by the start. */
    public static void checkReady(ComponentBase component) {
        checkRegistered(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    /** The component has been registered with the client. */
    public static void checkActive(ComponentBase component) {
        checkRegistered(component);
        if (!component.registered) {
            throw new IllegalStateException("Component not registered: " + component.getClass());
        }
    }

    public AppMetadata getAppMetadata() {
        // Throws while appMetadata is null or unregistered, so early callers fail fast.
        checkActive(appMetadata);
        return appMetadata;
    }

    public ServiceClient getServiceClient() {
        checkActive(serviceClient);
        return serviceClient;
    }

    /** The app's stored choice; measurement is on until it is turned off. */
    public boolean isEnabled() {
        // Defaults to true when the key was never written or was removed by
        // setMeasurementEnabled(null, true).
        return preferences.getPreferences().getBoolean("measurement_enabled", true);
    }

    public boolean isCollectionEnabled() {
        // Off only when that meta-data key is explicitly true; absent or false leaves collection
        // on.
        return !Boolean.TRUE.equals(config.getBooleanMeta("firebase_analytics_collection_deactivated"));
    }

    public void verifyReady() {
        if (!initialized) {
            throw new IllegalStateException("AppMeasurement is not initialized");
        }
    }

    @Override
    public void ensureReady() {
        // The worker is a final field set at construction, so this check passes for any
        // constructed core.
        checkRegistered(worker);
    }

    @Override
    public Worker getScheduler() {
        return worker;
    }
}
