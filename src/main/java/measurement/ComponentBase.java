/*
 * Base class for the client's parts. Each part keeps its MeasurementCore owner and reads the
 * shared context, logger, config, preferences, session tracker and utils from the owner's fields.
 * App metadata and the service client go through owner getters, which throw until those parts
 * exist and are registered. register marks a part once, and ensureRegistered guards later calls.
 */
package measurement;

import android.content.Context;

import session.SessionTracker;

/** A part of the measurement client; it reaches the other parts through its owner. */
public class ComponentBase {
    public final MeasurementCore owner;
    /**
     * Read by MeasurementCore.checkReady; nothing in this class sets it.
     */
    public boolean initialized;
    /**
     * Set by register; a second register throws, so a part can be registered at most once.
     */
    public boolean registered;

    public ComponentBase(MeasurementCore owner) {
        this.owner = owner;
    }

    public void register() {
        if (registered) {
            throw new IllegalStateException("Can't initialize twice");
        }
        registered = true;
    }

    public void ensureRegistered() {
        // Throws for any part whose register was never called on this instance.
        if (!registered) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkOnWorkerThread() {
        // Delegates to the owner's single worker, so every part checks against the same thread.
        owner.worker.checkOnWorkerThread();
    }

    public Context getContext() {
        return owner.context;
    }

    public Logger getLogger() {
        return owner.logger;
    }

    public MeasurementConfig getConfig() {
        return owner.config;
    }

    public AppMetadata getAppMetadata() {
        return owner.getAppMetadata();
    }

    public PreferencesStore getPreferencesStore() {
        return owner.preferences;
    }

    public ServiceClient getServiceClient() {
        return owner.getServiceClient();
    }

    public SessionTracker getSessionTracker() {
        return owner.sessionTracker;
    }

    public MeasurementUtils getUtils() {
        return owner.utils;
    }
}
