/*
 * Bundles one task id and two untyped operands into a single Runnable, so one class can be handed
 * to an executor, scheduler or new Thread for many unrelated jobs. run() switches on taskType and
 * casts primary and secondary to the types each case expects. The jobs cover messenger connection
 * binding and request timeouts, API client sign-in and error resolution, app set ID storage,
 * measurement and upload start-up with consent handling, trigger URI bookkeeping, chaining of
 * async results, and event relaying. The only contract is that the taskType matches the runtime
 * operand types; a mismatch fails with ClassCastException when run() reaches the cast. Many cases
 * assert the worker thread before touching shared component state.
 */
package app.dispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.internal.ads.DefaultParametersTask;
import com.google.android.gms.internal.ads.ValueEntry;
import com.google.android.gms.internal.auth.DialogDismisser;
import com.google.android.gms.internal.measurement.BinderMessenger;
import com.google.android.gms.internal.measurement.BundleReceiver;
import com.google.android.gms.internal.measurement.InitOptions;
import com.google.android.gms.internal.measurement.MeasurementApi;
import com.google.android.gms.internal.measurement.TcfPreferenceListener;
import com.google.android.gms.internal.measurement.TriggerRegistrationCallback;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import adbridge.AdEventRelay;

import api.ClientHolder;
import api.ErrorResolutionCallback;
import api.LifecycleHost;
import api.PackageAddedReceiver;
import api.PendingFailure;
import api.SignInCoordinator;

import appinfo.AppPackageInfo;

import appset.AppSetIdException;
import appset.AppSetIdStore;

import appsetapi.AppSetIdInfo;

import checks.Checks;

import client.ApiClient;

import common.AccountAccessor;
import common.BinderProxy;
import common.ErrorMessages;
import common.EventInterceptor;
import common.ResolveAccountResponse;

import content.ReceiverRegistration;

import eventdata.EventPayload;

import events.Event;
import events.EventSink;

import flags.RolloutResetCheck;

import futureimpl.BaseFuture;
import futureimpl.FailedState;
import futureimpl.TrustedBaseFuture;

import futures.TrackedFuture;

import futureutil.FutureUtil;

import ipc.RequestException;

import measurement.ActivityMonitor;
import measurement.AnalysisComponent;
import measurement.AppInfo;
import measurement.AppMetadata;
import measurement.ComponentBase;
import measurement.ConditionalProperty;
import measurement.ConfigFlag;
import measurement.ConfigFlags;
import measurement.ConfigHost;
import measurement.ConsentState;
import measurement.ConsentType;
import measurement.ConsentValue;
import measurement.DelayedTask;
import measurement.DmaConsent;
import measurement.EnvironmentInfo;
import measurement.EventRecorder;
import measurement.InitParams;
import measurement.LocalStore;
import measurement.LogChannel;
import measurement.Logger;
import measurement.LongPreference;
import measurement.MeasurementBinder;
import measurement.MeasurementConfig;
import measurement.MeasurementCore;
import measurement.MeasurementDatabase;
import measurement.MeasurementUtils;
import measurement.PreferencesStore;
import measurement.ProcessingComponent;
import measurement.QueueComponent;
import measurement.RecorderRunnable;
import measurement.RecorderTask;
import measurement.RemoteService;
import measurement.SchedulerProvider;
import measurement.ScreenInfo;
import measurement.ServiceClient;
import measurement.ServiceClientTask;
import measurement.ServiceConnectionHandler;
import measurement.ServiceCore;
import measurement.TriggerUri;
import measurement.UploadComponent;
import measurement.UploadMonitor;
import measurement.UploadPreferences;
import measurement.Worker;

import playservices.AvailabilityChecker;
import playservices.ConnectionStatus;
import playservices.PackageStatus;

import prefs.StringPreference;

import session.SessionTracker;

import signin.ClientSignInState;

import signinresult.SignInResponse;

import support.InlineExecutor;
import support.SwitchingReceiver;

import tasks.AsyncResult;
import tasks.AsyncResultImpl;
import tasks.ChainedContinuation;
import tasks.CompleteListener;
import tasks.CompletionHandler;
import tasks.CompletionListener;
import tasks.ContinuationException;
import tasks.DefaultExecutors;
import tasks.FailureListener;
import tasks.ResultSink;
import tasks.SuccessContinuation;
import tasks.SuccessListener;

import threading.ThreadChecks;

import tostring.ToStringHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Runnable that performs one of several tasks, selected by {@link #taskType}. */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run(). Values 0 to 28 have their own case, and any other value takes
     * the default branch, which treats primary as an EventSink and secondary as an EventPayload.
     */
    public final int taskType;
    /**
     * Second operand, cast per case: the IBinder in case 0, the ChainedContinuation in cases 19
     * and 20, the CompletionListener in cases 21 to 24, and so on.
     */
    public final Object secondary;
    /**
     * First operand, cast per case. Some cases accept null here, such as the EventInterceptor of
     * case 14 (null clears it) and the ScreenInfo of case 15 (null sends an empty screen).
     */
    public final Object primary;

    /**
     * Fixes taskType to 17, so run() appends the runnable to the core's pending-task list and then
     * drains that list.
     */
    public MultiTaskRunnable(ServiceCore core, Runnable runnable) {
        this.taskType = 17;
        this.primary = core;
        this.secondary = runnable;
    }

    @Override
    public final String toString() {
        // Only task 26 gets a custom description, naming its trigger registration callback. Every
        // other task falls back to Object's default class@hash form.
        switch (this.taskType) {
            case 26: {
                ToStringHelper helper = new ToStringHelper(MultiTaskRunnable.class.getSimpleName(), 0);
                TriggerRegistrationCallback callback = (TriggerRegistrationCallback) this.secondary;
                ValueEntry entry = new ValueEntry(6, 0);
                // The new entry is linked after the current tail and then becomes the tail, so the
                // helper renders the callback as its single value.
                helper.last.next = entry;
                helper.last = entry;
                entry.value = callback;
                return helper.toString();
            }
            default:
                return super.toString();
        }
    }

    /** Stores the bound messenger and starts processing the queued requests. */
    private final void onServiceBound() {
        // Case 0: primary is the connection being advanced and secondary is the binder delivered
        // when the service bound.
        MessengerConnection connection = (MessengerConnection) this.primary;
        IBinder binder = (IBinder) this.secondary;
        // The messenger and state are updated while holding the connection's monitor, the same
        // lock the timeout in case 1 takes. Other code locking the connection therefore sees both
        // fields change together.
        synchronized (connection) {
            // A null binder yields no messenger; the connection is failed with code 0 and a fixed
            // message instead.
            if (binder != null) {
                try {
                    // Wrapping the binder can throw RemoteException. The connection is then failed
                    // with that message, and state and executor submission are skipped.
                    connection.messenger = new BinderMessenger(binder);
                } catch (RemoteException e) {
                    connection.fail(0, e.getMessage());
                    return;
                }
                // State becomes 2 before ConnectionTask is submitted to the client's executor, so
                // the task never runs while the state still holds its pre-bind value.
                connection.state = 2;
                connection.client.executor.execute(new ConnectionTask(connection, 0));
                return;
            }
            connection.fail(0, "Null service connection");
        }
    }

    /** Creates the remaining measurement components and applies the startup consent and app id state. */
    private final void initializeMeasurement() {
        // Case 7: secondary is the core being started and primary carries the init timestamp and
        // optional options. The first phase builds and initializes components; the second applies
        // triggers, consent, app ids and collection. Both phases assert the core's worker thread.
        MeasurementCore core = (MeasurementCore) this.secondary;
        InitParams params = (InitParams) this.primary;
        Worker worker = core.worker;
        MeasurementCore.checkRegistered(worker);
        worker.checkOnWorkerThread();
        // Components are created and stored on the core in a fixed order: environment, app
        // metadata, local store, then service client. Later steps read them back through the core
        // rather than through these locals.
        EnvironmentInfo environment = new EnvironmentInfo(core);
        environment.initializeEnvironment();
        core.environment = environment;
        long initTimestamp = params.initTimestamp;
        AppMetadata metadata = new AppMetadata(core);
        // Fresh metadata starts with a zero reset counter and no tracked id. Case 10 later
        // replaces trackedId.
        metadata.resetCounter = 0L;
        metadata.trackedId = null;
        metadata.initTimestamp = initTimestamp;
        metadata.register();
        core.appMetadata = metadata;
        LocalStore localStore = new LocalStore(core);
        localStore.register();
        core.localStore = localStore;
        ServiceClient serviceClient = new ServiceClient(core);
        serviceClient.register();
        core.serviceClient = serviceClient;
        MeasurementUtils utils = core.utils;
        // Utils, preferences and app metadata each follow the same once-only pattern. The code
        // throws if the component is already initialized, runs its init, bumps the owner's
        // initialized-component counter, then sets the flag. Running this task twice on one core
        // throws IllegalStateException at utils.
        if (utils.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        utils.initializeUtils();
        utils.owner.initializedComponents.incrementAndGet();
        utils.initialized = true;
        PreferencesStore preferences = core.preferences;
        if (preferences.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        preferences.initializePreferences();
        preferences.owner.initializedComponents.incrementAndGet();
        preferences.initialized = true;
        AppMetadata registeredMetadata = core.appMetadata;
        if (registeredMetadata.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        registeredMetadata.initializeMetadata();
        registeredMetadata.owner.initializedComponents.incrementAndGet();
        registeredMetadata.initialized = true;
        // Every logger use is preceded by checkRegistered, which asserts the logger is set up
        // before a channel is touched.
        Logger logger = core.logger;
        MeasurementCore.checkRegistered(logger);
        LogChannel infoChannel = logger.info;
        infoChannel.logValue(106000L, "App measurement initialized, version");
        MeasurementCore.checkRegistered(logger);
        infoChannel.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
        String packageName = metadata.getPackageName();
        // The debug-mode hint is printed only when the core has no app id override. Its wording
        // depends on whether utils reports the package as the configured debug package; otherwise
        // the message embeds the package name.
        if (TextUtils.isEmpty(core.appIdOverride)) {
            String message;
            if (utils.isDebugApp(packageName, core.config.debugPackage)) {
                MeasurementCore.checkRegistered(logger);
                message = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
            } else {
                MeasurementCore.checkRegistered(logger);
                message = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                        + packageName;
            }
            infoChannel.log(message);
        }
        MeasurementCore.checkRegistered(logger);
        logger.debug.log("Debug-level message logging enabled");
        // A mismatch between the expected component count and the counter bumped above is only
        // logged as an error. The core is still marked initialized immediately after.
        int expectedComponents = core.expectedComponents;
        AtomicInteger initializedComponents = core.initializedComponents;
        if (expectedComponents != initializedComponents.get()) {
            MeasurementCore.checkRegistered(logger);
            logger.error.logValues(core.expectedComponents, initializedComponents.get(), "Not all components initialized");
        }
        core.initialized = true;
        // The second phase re-reads the same core and params through fresh locals and asserts the
        // worker thread again before touching triggers and consent.
        MeasurementCore activeCore = (MeasurementCore) this.secondary;
        InitOptions options = ((InitParams) this.primary).options;
        Worker activeWorker = activeCore.worker;
        MeasurementCore.checkRegistered(activeWorker);
        activeWorker.checkOnWorkerThread();
        MeasurementApi.isAvailable();
        // The trigger broadcast receiver is registered only when the trigger-receiver flag is on
        // and the trigger API status reads exactly 1. With any other status no receiver is added.
        ConfigFlag triggerReceiverFlag = ConfigFlags.TRIGGER_RECEIVER_ENABLED;
        MeasurementConfig config = activeCore.config;
        boolean triggerReceiverEnabled = config.isEnabled(null, triggerReceiverFlag);
        MeasurementUtils coreUtils = activeCore.utils;
        if (triggerReceiverEnabled) {
            MeasurementCore.checkReady(coreUtils);
            coreUtils.checkOnWorkerThread();
            if (coreUtils.getTriggerApiStatus() == 1L) {
                coreUtils.checkOnWorkerThread();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                MeasurementCore utilsOwner = coreUtils.owner;
                SwitchingReceiver receiver = new SwitchingReceiver(utilsOwner, 14, 0);
                // The receiver is bound to the utils owner and registered against the utils
                // context for the single TRIGGERS_AVAILABLE action in the filter.
                ReceiverRegistration.register(coreUtils.getContext(), receiver, intentFilter);
                coreUtils.getLogger().debug.log("Registered app receiver");
            }
        }
        PreferencesStore corePreferences = activeCore.preferences;
        MeasurementCore.checkReady(corePreferences);
        // consent starts as the stored consent state. It is replaced only if startupConsent ends
        // up non-null further down.
        ConsentState consent = corePreferences.getConsentState();
        ConsentValue adStorageDefault = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
        ConsentValue analyticsStorageDefault = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
        ConsentValue uninitialized = ConsentValue.UNINITIALIZED;
        ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
        long startTime = activeCore.startTimeMillis;
        EventRecorder recorder = activeCore.recorder;
        ConsentState startupConsent;
        // Manifest storage defaults are tried first. If either the ad or analytics default is set,
        // and source -10 may override the stored consent_source (read as 100 when the key is
        // absent), startupConsent holds exactly those two values at source -10.
        if ((adStorageDefault != uninitialized || analyticsStorageDefault != uninitialized)
                && ConsentState.canOverride(-10, corePreferences.getPreferences().getInt("consent_source", 100))) {
            EnumMap enumMap = new EnumMap<>(ConsentType.class);
            enumMap.put(ConsentType.AD_STORAGE, adStorageDefault);
            enumMap.put(analyticsStorage, analyticsStorageDefault);
            startupConsent = new ConsentState(enumMap, -10);
        } else {
            startupConsent = null;
            boolean appliedDefaultConsent = false;
            // Otherwise, if an app id exists and the stored source is 0, 10, 30 or 40, a default
            // ConsentState at source -10 is applied at once with false as the last argument.
            // startupConsent stays null in that case.
            if (!TextUtils.isEmpty(activeCore.getAppMetadata().getAppId())) {
                int source = consent.source;
                if (source == 0 || source == 30 || source == 10 || source == 40) {
                    MeasurementCore.checkActive(recorder);
                    recorder.applyConsent(new ConsentState(-10), startTime, false);
                    appliedDefaultConsent = true;
                }
            }
            // The options bundle is consulted only when no default was just applied, no app id is
            // set and options were passed. Its values count at source 30, and only if that source
            // may override the stored one.
            if (!appliedDefaultConsent && TextUtils.isEmpty(activeCore.getAppMetadata().getAppId()) && options != null) {
                Bundle bundle = options.bundle;
                if (bundle != null && ConsentState.canOverride(30, corePreferences.getPreferences().getInt("consent_source", 100))) {
                    ConsentState bundleConsent = ConsentState.fromBundle(30, bundle);
                    // The bundle only counts when it sets at least one consent value.
                    for (Object value : bundleConsent.consents.values()) {
                        if (value != uninitialized) {
                            startupConsent = bundleConsent;
                            break;
                        }
                    }
                }
            }
        }
        // A chosen startup consent is applied with true and then also becomes the state handed to
        // setInitialConsent. Otherwise the stored state is passed through unchanged.
        if (startupConsent != null) {
            MeasurementCore.checkActive(recorder);
            recorder.applyConsent(startupConsent, startTime, true);
            consent = startupConsent;
        }
        MeasurementCore.checkActive(recorder);
        recorder.setInitialConsent(consent);
        corePreferences.checkOnWorkerThread();
        // dmaSource is the source field of the stored DMA consent settings. It decides below
        // whether manifest or bundle values may replace them.
        int dmaSource = DmaConsent.parse(corePreferences.getPreferences().getString("dma_consent_settings", null)).source;
        // The ad personalization manifest default is only logged here; no stored state in this
        // method depends on it.
        ConsentValue personalizationDefault = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
        Logger coreLogger = activeCore.logger;
        if (personalizationDefault != uninitialized) {
            MeasurementCore.checkRegistered(coreLogger);
            coreLogger.verbose.logValue(personalizationDefault, "Default ad personalization consent from Manifest");
        }
        ConsentValue adUserDataDefault = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
        // DMA consent mirrors the storage-consent precedence. First comes a manifest ad-user-data
        // default at source -10 when that source may override dmaSource. Next, with an app id and
        // dmaSource 0 or 30, a default DmaConsent at -10. Last, with no app id, any
        // non-uninitialized values from the options bundle at source 30.
        if (adUserDataDefault != uninitialized && ConsentState.canOverride(-10, dmaSource)) {
            MeasurementCore.checkActive(recorder);
            EnumMap enumMap = new EnumMap<>(ConsentType.class);
            enumMap.put(ConsentType.AD_USER_DATA, adUserDataDefault);
            recorder.applyDmaConsent(new DmaConsent(enumMap, -10, null, null), true);
        } else if (!TextUtils.isEmpty(activeCore.getAppMetadata().getAppId()) && (dmaSource == 0 || dmaSource == 30)) {
            MeasurementCore.checkActive(recorder);
            recorder.applyDmaConsent(new DmaConsent(-10, null, null, null), true);
        } else {
            if (TextUtils.isEmpty(activeCore.getAppMetadata().getAppId()) && options != null) {
                Bundle bundle = options.bundle;
                if (bundle != null && ConsentState.canOverride(30, dmaSource)) {
                    DmaConsent bundleDmaConsent = DmaConsent.fromBundle(30, bundle);
                    for (Object value : bundleDmaConsent.consents.values()) {
                        if (value != uninitialized) {
                            MeasurementCore.checkActive(recorder);
                            recorder.applyDmaConsent(bundleDmaConsent, true);
                            break;
                        }
                    }
                }
            }
            // Still in the last branch, allow_personalized_ads is set as a user property only when
            // no personalization preference is stored yet and the bundle yields a non-null
            // Boolean.
            if (TextUtils.isEmpty(activeCore.getAppMetadata().getAppId()) && options != null) {
                Bundle bundle = options.bundle;
                if (bundle != null && corePreferences.adPersonalization.get() == null) {
                    Boolean allowPersonalizedAds = DmaConsent.personalizationFromBundle(bundle);
                    if (allowPersonalizedAds != null) {
                        MeasurementCore.checkActive(recorder);
                        String value = allowPersonalizedAds.toString();
                        String origin = options.origin;
                        // The property is stamped with wall-clock time, unlike the consent calls
                        // above, which use the core's start time.
                        recorder.setUserProperty(origin, "allow_personalized_ads", value, false, System.currentTimeMillis());
                    }
                }
            }
        }
        // A missing meta value counts as enabled, so the TCF listener is set up unless the meta
        // data is explicitly false.
        Boolean tcfEnabled = config.getBooleanMeta("google_analytics_tcf_data_enabled");
        if (tcfEnabled == null || tcfEnabled) {
            MeasurementCore.checkRegistered(coreLogger);
            coreLogger.debug.log("TCF client enabled.");
            MeasurementCore.checkActive(recorder);
            recorder.checkOnWorkerThread();
            recorder.getLogger().debug.log("Register tcfPrefChangeListener.");
            // The handler and listener are created once per recorder. Later registrations reuse
            // the same listener object on the default shared preferences.
            if (recorder.tcfListener == null) {
                MeasurementCore recorderOwner = recorder.owner;
                recorder.tcfHandler = new RecorderTask(recorder, recorderOwner, 1);
                recorder.tcfListener = new TcfPreferenceListener(1, recorder);
            }
            recorder.getPreferencesStore().getDefaultPreferences().registerOnSharedPreferenceChangeListener(recorder.tcfListener);
            MeasurementCore.checkActive(recorder);
            // The current TCF data is read right after registering rather than waiting for the
            // first preference change event.
            recorder.refreshTcfData();
        }
        LongPreference firstOpenTime = corePreferences.firstOpenTime;
        // First open time is written only while it still reads 0, so later starts keep the first
        // value. The app-id-change branch below is the one place that overwrites it.
        if (firstOpenTime.get() == 0L) {
            MeasurementCore.checkRegistered(coreLogger);
            coreLogger.verbose.logValue(startTime, "Persisting first open");
            firstOpenTime.set(startTime);
        }
        MeasurementCore.checkActive(recorder);
        RolloutResetCheck resetCheck = recorder.rolloutCheck;
        // When the rollout check is enabled and asks for a reset, the owner's pending reset
        // preference is cleared.
        if (resetCheck.isEnabled() && resetCheck.shouldReset()) {
            PreferencesStore ownerPreferences = resetCheck.owner.preferences;
            MeasurementCore.checkReady(ownerPreferences);
            ownerPreferences.pendingReset.set(null);
        }
        // With measurement disabled, the method only diagnoses. If collection is enabled, it logs
        // each missing permission and each unregistered receiver or service, then logs that
        // uploading is impossible; no state changes in this branch.
        if (!activeCore.isEnabled()) {
            if (activeCore.isCollectionEnabled()) {
                MeasurementCore.checkReady(coreUtils);
                if (!coreUtils.hasPermission("android.permission.INTERNET")) {
                    MeasurementCore.checkRegistered(coreLogger);
                    coreLogger.error.log("App is missing INTERNET permission");
                }
                if (!coreUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                    MeasurementCore.checkRegistered(coreLogger);
                    coreLogger.error.log("App is missing ACCESS_NETWORK_STATE permission");
                }
                Context context = activeCore.context;
                // The component registration checks are skipped for instant apps and when config
                // reports the check as skipped.
                if (!AppPackageInfo.of(context).isInstantApp() && !config.isComponentCheckSkipped()) {
                    if (!MeasurementUtils.isReceiverRegistered(context)) {
                        MeasurementCore.checkRegistered(coreLogger);
                        coreLogger.error.log("AppMeasurementReceiver not registered/enabled");
                    }
                    if (!MeasurementUtils.isServiceRegistered(context)) {
                        MeasurementCore.checkRegistered(coreLogger);
                        coreLogger.error.log("AppMeasurementService not registered/enabled");
                    }
                }
                MeasurementCore.checkRegistered(coreLogger);
                coreLogger.error.log("Uploading is not possible. App measurement disabled");
            }
        } else {
            // hasAnyAppId is true when either getAppId() or admobAppId is non-empty. admobAppId is
            // read only when the first is empty.
            boolean appIdEmpty = TextUtils.isEmpty(activeCore.getAppMetadata().getAppId());
            StringPreference instanceId = corePreferences.instanceId;
            boolean hasAnyAppId = true;
            if (appIdEmpty) {
                AppMetadata admobMetadata = activeCore.getAppMetadata();
                admobMetadata.ensureRegistered();
                hasAnyAppId = !TextUtils.isEmpty(admobMetadata.admobAppId);
            }
            if (hasAnyAppId) {
                activeCore.verifyReady();
                String appId = activeCore.getAppMetadata().getAppId();
                corePreferences.checkOnWorkerThread();
                String storedAppId = corePreferences.getPreferences().getString("gmp_app_id", null);
                AppMetadata currentMetadata = activeCore.getAppMetadata();
                currentMetadata.ensureRegistered();
                String admobAppId = currentMetadata.admobAppId;
                corePreferences.checkOnWorkerThread();
                // When hasAppIdChanged reports a change against the stored gmp_app_id and
                // admob_app_id, the reset runs in order. Preferences are wiped except
                // measurement_enabled, the local store is cleared, the service client disconnects
                // and reconnects, first open time restarts at startTime, and the instance id is
                // cleared.
                if (MeasurementUtils.hasAppIdChanged(appId, storedAppId, admobAppId, corePreferences.getPreferences().getString("admob_app_id", null))) {
                    MeasurementCore.checkRegistered(coreLogger);
                    coreLogger.info.log("Rechecking which service to use due to a GMP App Id change");
                    corePreferences.checkOnWorkerThread();
                    Boolean measurementEnabled;
                    // measurement_enabled is captured before clear() and rewritten only if it
                    // existed, so an absent key stays absent instead of turning into the default
                    // true.
                    if (corePreferences.getPreferences().contains("measurement_enabled")) {
                        measurementEnabled = corePreferences.getPreferences().getBoolean("measurement_enabled", true);
                    } else {
                        measurementEnabled = null;
                    }
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so the reads and writes that follow already see the cleared map.
                    SharedPreferences.Editor edit = corePreferences.getPreferences().edit();
                    edit.clear();
                    edit.apply();
                    if (measurementEnabled != null) {
                        corePreferences.checkOnWorkerThread();
                        SharedPreferences.Editor edit2 = corePreferences.getPreferences().edit();
                        edit2.putBoolean("measurement_enabled", measurementEnabled);
                        edit2.apply();
                    }
                    MeasurementCore.checkActive(activeCore.localStore);
                    activeCore.localStore.clearAll();
                    activeCore.serviceClient.disconnect();
                    activeCore.serviceClient.connectIfNeeded();
                    firstOpenTime.set(startTime);
                    instanceId.set(null);
                }
                // Whenever some app id exists, both current ids are stored afterwards, changed or
                // not, so the next start compares against them.
                String newAppId = activeCore.getAppMetadata().getAppId();
                corePreferences.checkOnWorkerThread();
                SharedPreferences.Editor edit3 = corePreferences.getPreferences().edit();
                edit3.putString("gmp_app_id", newAppId);
                edit3.apply();
                AppMetadata updatedMetadata = activeCore.getAppMetadata();
                updatedMetadata.ensureRegistered();
                String newAdmobAppId = updatedMetadata.admobAppId;
                corePreferences.checkOnWorkerThread();
                SharedPreferences.Editor edit4 = corePreferences.getPreferences().edit();
                edit4.putString("admob_app_id", newAdmobAppId);
                edit4.apply();
            }
            // Without analytics storage consent, the stored instance id is cleared before the
            // recorder receives it.
            if (!corePreferences.getConsentState().isGranted(analyticsStorage)) {
                instanceId.set(null);
            }
            MeasurementCore.checkActive(recorder);
            recorder.setInstanceId(instanceId.get());
            MeasurementCore.checkReady(coreUtils);
            // The remote config class is looked up by name. If it cannot be loaded and feature
            // rollouts are stored, the rollouts are dropped with a warning.
            try {
                coreUtils.getContext().getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
            } catch (ClassNotFoundException e) {
                StringPreference featureRollouts = corePreferences.featureRollouts;
                if (!TextUtils.isEmpty(featureRollouts.get())) {
                    MeasurementCore.checkRegistered(coreLogger);
                    coreLogger.warning.log("Remote config removed with active feature rollouts");
                    featureRollouts.set(null);
                }
            }
            // canCollect repeats the same either-id test as hasAnyAppId. With neither id,
            // collection, session timing and default parameters are all skipped.
            boolean canCollect = true;
            if (TextUtils.isEmpty(activeCore.getAppMetadata().getAppId())) {
                AppMetadata collectionMetadata = activeCore.getAppMetadata();
                collectionMetadata.ensureRegistered();
                canCollect = !TextUtils.isEmpty(collectionMetadata.admobAppId);
            }
            if (canCollect) {
                boolean collectionEnabled = activeCore.isCollectionEnabled();
                SharedPreferences sharedPreferences = corePreferences.sharedPreferences;
                // deferred_analytics_collection is written only when no value is stored yet and
                // collection is not explicitly deactivated in meta data. Its value is the inverse
                // of collectionEnabled, for example true when collection is off.
                if (sharedPreferences == null || !sharedPreferences.contains("deferred_analytics_collection")) {
                    Boolean collectionDeactivated = config.getBooleanMeta("firebase_analytics_collection_deactivated");
                    if (collectionDeactivated == null || !collectionDeactivated) {
                        corePreferences.setDeferredCollection(!collectionEnabled);
                    }
                }
                // Only recorder start depends on collectionEnabled. The session timer restart, app
                // instance id request and default-parameter task run whenever canCollect holds.
                if (collectionEnabled) {
                    MeasurementCore.checkActive(recorder);
                    recorder.startCollection();
                }
                ActivityMonitor activityMonitor = activeCore.activityMonitor;
                MeasurementCore.checkActive(activityMonitor);
                activityMonitor.sessionTimer.restart();
                // The AtomicReference passed here is a fresh local that nothing else in this
                // method reads.
                activeCore.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                ServiceClient client = activeCore.getServiceClient();
                Bundle defaultParams = corePreferences.defaultParams.getBundle();
                client.checkOnWorkerThread();
                client.ensureRegistered();
                // App info is built on the worker thread after the client is registered. The
                // default-parameter task is queued to run once the service connection is
                // available.
                AppInfo appInfo = client.buildAppInfo(false);
                client.runOnConnection(new DefaultParametersTask(client, appInfo, defaultParams, 10, 0));
            }
        }
        // The trigger flag and API status are checked a second time after all state above is
        // settled. When both hold, trigger work starts on a new plain Thread rather than on the
        // worker.
        MeasurementApi.isAvailable();
        if (config.isEnabled(null, ConfigFlags.TRIGGER_RECEIVER_ENABLED)) {
            MeasurementCore.checkReady(coreUtils);
            coreUtils.checkOnWorkerThread();
            if (coreUtils.getTriggerApiStatus() == 1L) {
                MeasurementCore.checkActive(recorder);
                RecorderRunnable triggerRunnable = new RecorderRunnable(recorder, 0);
                new Thread(triggerRunnable).start();
            }
        }
        // The launch flag is set last, after every branch above, including the
        // disabled-measurement branch.
        corePreferences.launchFlag.set(true);
    }

    @Override
    public final void run() {
        // Each case casts only the operands it needs and returns. No case falls through to the
        // next.
        switch (this.taskType) {
            case 0:
                onServiceBound();
                return;
            case 1: {
                // Case 1 times out a pending request. If the id is still pending, the entry is
                // removed, failed with a RequestException, and the connection is asked to release
                // itself when idle. If the entry is already gone, nothing happens.
                MessengerConnection connection = (MessengerConnection) this.primary;
                // Only the id is taken from the request object; the live entry is looked up again
                // under the connection lock, so the lookup and removal are atomic and a request is
                // failed at most once here.
                int requestId = ((PendingRequest) this.secondary).requestId;
                synchronized (connection) {
                    PendingRequest request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        connection.pendingRequests.remove(requestId);
                        request.fail(new RequestException("Timed out waiting for response", null));
                        connection.releaseIfIdle();
                    }
                }
                return;
            }
            case 2: {
                // Case 2: primary is the connection result for the client whose sign-in state is
                // in secondary. Nothing runs if the manager no longer holds a client for that API
                // key.
                ClientSignInState signInState = (ClientSignInState) this.secondary;
                ClientHolder holder = signInState.manager.clients.get(signInState.apiKey);
                if (holder != null) {
                    ConnectionStatus status;
                    // Error code 0 marks the client signed in. A client that requires sign-in
                    // fetches its remote service only once an account accessor has been stored,
                    // which case 3 does; until then it simply returns.
                    if (((ConnectionStatus) this.primary).errorCode == 0) {
                        ClientSignInState signedInState = (ClientSignInState) this.secondary;
                        signedInState.signedIn = true;
                        if (signedInState.client.requiresSignIn()) {
                            ClientSignInState accessorState = (ClientSignInState) this.secondary;
                            if (accessorState.signedIn) {
                                AccountAccessor accessor = accessorState.accountAccessor;
                                if (accessor != null) {
                                    accessorState.client.getRemoteService(accessor, accessorState.scopes);
                                    return;
                                }
                            }
                            return;
                        }
                        // A client without sign-in fetches the service with no accessor and its
                        // default scopes. A SecurityException disconnects it and is reported to
                        // the holder as a ConnectionStatus with code 10.
                        try {
                            ApiClient apiClient = ((ClientSignInState) this.secondary).client;
                            apiClient.getRemoteService(null, apiClient.getDefaultScopes());
                            return;
                        } catch (SecurityException e) {
                            Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                            ((ClientSignInState) this.secondary).client.disconnectWithReason("Failed to get service from broker.");
                            status = new ConnectionStatus(10);
                        }
                    } else {
                        // Any non-zero error code is passed to the holder unchanged, with null as
                        // the second argument.
                        status = (ConnectionStatus) this.primary;
                    }
                    holder.onConnectionFailed(status, null);
                }
                return;
            }
            case 3: {
                // Case 3 handles a sign-in response. Both the outer status and the nested account
                // response status need error code 0 before an accessor is built. Every path ends
                // by disconnecting the sign-in client, since no branch returns early.
                SignInCoordinator coordinator = (SignInCoordinator) this.secondary;
                SignInResponse response = (SignInResponse) this.primary;
                ConnectionStatus status = response.status;
                if (status.errorCode == 0) {
                    ResolveAccountResponse accountResponse = response.accountResponse;
                    Checks.checkNotNull(accountResponse);
                    status = accountResponse.status;
                    if (status.errorCode == 0) {
                        ClientSignInState signInState = coordinator.signInState;
                        IBinder binder = accountResponse.accessorBinder;
                        AccountAccessor accessor = null;
                        if (binder != null) {
                            // A binder that lives in this process already implements the accessor
                            // interface and is used directly. A remote binder is wrapped in a
                            // BinderProxy with the same descriptor.
                            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (localInterface instanceof AccountAccessor) {
                                accessor = (AccountAccessor) localInterface;
                            } else {
                                accessor = new BinderProxy(binder, "com.google.android.gms.common.internal.IAccountAccessor", 4);
                            }
                        }
                        Set scopes;
                        // Both an accessor and the coordinator's scopes are required; if either is
                        // null, sign-in fails with ConnectionStatus code 4. Both are stored even
                        // before signedIn is true, which lets case 2 use them later.
                        if (accessor != null && (scopes = coordinator.scopes) != null) {
                            signInState.accountAccessor = accessor;
                            signInState.scopes = scopes;
                            if (signInState.signedIn) {
                                signInState.client.getRemoteService(accessor, scopes);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            signInState.onSignInFailed(new ConnectionStatus(4));
                        }
                    } else {
                        // A nested failure after an outer success is logged through Log.wtf with a
                        // fresh Exception for the stack trace, then reported like any other
                        // sign-in failure.
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: " + status, new Exception());
                        coordinator.signInState.onSignInFailed(status);
                    }
                } else {
                    coordinator.signInState.onSignInFailed(status);
                }
                coordinator.signInClient.disconnect();
                return;
            }
            case 4:
                // Case 4 does nothing unless the resolution callback is started. A failure
                // carrying a resolution PendingIntent is launched through GoogleApiActivity with
                // request code 1. Otherwise the availability helper shows its error dialog when it
                // has a resolution intent for the code.
                if (((ErrorResolutionCallback) this.secondary).started) {
                    ConnectionStatus status = ((PendingFailure) this.primary).status;
                    if (status.errorCode != 0 && status.resolution != null) {
                        LifecycleCallback callback = (ErrorResolutionCallback) this.secondary;
                        LifecycleHost host = callback.host;
                        Activity activity = callback.getActivity();
                        PendingIntent pendingIntent = status.resolution;
                        Checks.checkNotNull(pendingIntent);
                        int clientId = ((PendingFailure) this.primary).clientId;
                        // The extras carry the pending intent, the failing client id and
                        // notify_manager set to false for the activity that handles the
                        // resolution.
                        Intent intent = new Intent(activity, GoogleApiActivity.class);
                        intent.putExtra("pending_intent", pendingIntent);
                        intent.putExtra("failing_client_id", clientId);
                        intent.putExtra("notify_manager", false);
                        host.startActivityForResult(intent, 1);
                    } else {
                        ErrorResolutionCallback resolver = (ErrorResolutionCallback) this.secondary;
                        Activity activity = resolver.getActivity();
                        int errorCode = status.errorCode;
                        if (resolver.availability.getErrorResolutionIntent(errorCode, activity, null) != null) {
                            resolver.availability.showErrorDialog(activity, resolver.host, errorCode, resolver);
                        } else if (status.errorCode == 18) {
                            ErrorResolutionCallback updatingResolver = (ErrorResolutionCallback) this.secondary;
                            Activity dialogActivity = updatingResolver.getActivity();
                            ProgressBar progressBar = new ProgressBar(dialogActivity, null, android.R.attr.progressBarStyleLarge);
                            progressBar.setIndeterminate(true);
                            progressBar.setVisibility(View.VISIBLE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                            builder.setView(progressBar);
                            builder.setMessage(ErrorMessages.getMessage(dialogActivity, 18));
                            builder.setPositiveButton("", null);
                            AlertDialog dialog = builder.create();
                            AvailabilityChecker.showDialogFragment(dialogActivity, dialog, "GooglePlayServicesUpdatingDialog", updatingResolver);
                            Context applicationContext = dialogActivity.getApplicationContext();
                            DialogDismisser dismisser = new DialogDismisser(this, dialog);
                            IntentFilter intentFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                            intentFilter.addDataScheme("package");
                            PackageAddedReceiver receiver = new PackageAddedReceiver(dismisser);
                            int sdkInt = Build.VERSION.SDK_INT;
                            // From TIRAMISU on, registerReceiver takes an export flag, and the
                            // receiver is registered as exported. Older releases use the
                            // two-argument overload.
                            if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
                                applicationContext.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
                            } else {
                                applicationContext.registerReceiver(receiver, intentFilter);
                            }
                            // The receiver records the context it was registered with, and the
                            // unregister step below reads it from there.
                            receiver.context = applicationContext;
                            // If the package is not updating by the time the receiver is in place,
                            // the dialog is dismissed at once and the receiver is unregistered.
                            // The null check and reset run under the receiver's own lock, so this
                            // unregister happens at most once.
                            if (!PackageStatus.isUpdating(applicationContext)) {
                                dismisser.dismiss();
                                synchronized (receiver) {
                                    Context registeredContext = receiver.context;
                                    if (registeredContext != null) {
                                        registeredContext.unregisterReceiver(receiver);
                                    }
                                    receiver.context = null;
                                }
                            }
                        } else {
                            ErrorResolutionCallback failedResolver = (ErrorResolutionCallback) this.secondary;
                            int clientId = ((PendingFailure) this.primary).clientId;
                            failedResolver.pendingFailure.set(null);
                            failedResolver.manager.onResolutionFailed(status, clientId);
                        }
                    }
                }
                return;
            case 5: {
                // Case 5 delivers an app set ID to the sink. A stored ID is reused while the
                // current time has not passed the last-used time plus a fixed offset; otherwise a
                // random UUID replaces it.
                AppSetIdStore store = (AppSetIdStore) this.primary;
                ResultSink sink = (ResultSink) this.secondary;
                Context context = store.context;
                String appSetId = context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).getString("app_set_id", null);
                long lastUsedTime = store.context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE)
                        .getLong("app_set_id_last_used_time", -1L);
                // A missing last-used time (-1) gives an expiry of -1, which any current time
                // exceeds, so a new ID is made. For example, with lastUsedTime 1000 the stored ID
                // stays valid until 33696001000 ms.
                long expiryTime = lastUsedTime != -1L ? 33696000000L + lastUsedTime : -1L;
                if (appSetId != null && System.currentTimeMillis() <= expiryTime) {
                    try {
                        // Reusing the ID refreshes its last-used time. If that store fails, the
                        // sink receives the exception and no result is set.
                        AppSetIdStore.updateLastUsedTime(context);
                    } catch (AppSetIdException e) {
                        sink.setException(e);
                        return;
                    }
                } else {
                    appSetId = UUID.randomUUID().toString();
                    try {
                        // commit() is used so each write's outcome is known right away; a false
                        // return becomes an AppSetIdException that fails the sink.
                        if (!AppSetIdStore.getPreferences(context).edit().putString("app_set_id", appSetId).commit()) {
                            Log.e("AppSet", "Failed to store app set ID generated for App " + context.getPackageName());
                            throw new AppSetIdException("Failed to store the app set ID.");
                        }
                        // The ID is stored first, then its last-used time, then its creation time.
                        // If a later write fails, the ID already written stays, but the sink gets
                        // the exception.
                        AppSetIdStore.updateLastUsedTime(context);
                        SharedPreferences preferences = AppSetIdStore.getPreferences(context);
                        long currentTimeMillis = System.currentTimeMillis();
                        if (!preferences.edit().putLong("app_set_id_creation_time", currentTimeMillis).commit()) {
                            Log.e("AppSet", "Failed to store app set ID creation time for App " + context.getPackageName());
                            throw new AppSetIdException("Failed to store the app set ID creation time.");
                        }
                    } catch (AppSetIdException e) {
                        sink.setException(e);
                        return;
                    }
                }
                // The reused and the newly made ID both end here in the same AppSetIdInfo, built
                // with the constant 1.
                sink.setResult(new AppSetIdInfo(appSetId, 1));
                return;
            }
            // Case 6 keeps delayed work off the main thread. On the main thread it reposts this
            // same runnable to the provider's scheduler; on any other thread it runs the delayed
            // task.
            case 6: {
                ((SchedulerProvider) this.primary).ensureReady();
                if (ThreadChecks.isMainThread()) {
                    ((SchedulerProvider) this.primary).getScheduler().post(this);
                } else {
                    // scheduledTime is read and reset to 0 before onRun, so a task whose time
                    // already reads 0 does nothing, and running the same runnable twice calls
                    // onRun once.
                    boolean wasScheduled = ((DelayedTask) this.secondary).scheduledTime != 0L;
                    ((DelayedTask) this.secondary).scheduledTime = 0L;
                    if (wasScheduled) {
                        ((DelayedTask) this.secondary).onRun();
                    }
                }
                return;
            }
            case 7:
                initializeMeasurement();
                return;
            case 8:
                ((MeasurementBinder) this.secondary).core.ensureInitialized();
                // Case 8 sets or clears a conditional property on the service core. A null
                // property value clears it, anything else sets it. Both paths need a non-null app
                // id and are skipped when the core has no AppInfo for that id.
                if (((ConditionalProperty) this.primary).property.getValue() == null) {
                    ServiceCore core = ((MeasurementBinder) this.secondary).core;
                    ConditionalProperty property = (ConditionalProperty) this.primary;
                    String appId = property.appId;
                    Checks.checkNotNull(appId);
                    AppInfo appInfo = core.getAppInfo(appId);
                    if (appInfo != null) {
                        core.clearProperty(property, appInfo);
                    }
                } else {
                    ServiceCore core = ((MeasurementBinder) this.secondary).core;
                    ConditionalProperty property = (ConditionalProperty) this.primary;
                    String appId = property.appId;
                    Checks.checkNotNull(appId);
                    AppInfo appInfo = core.getAppInfo(appId);
                    if (appInfo != null) {
                        core.setProperty(property, appInfo);
                    }
                }
                return;
            case 9: {
                // Case 9 queues trigger URIs on the worker thread, only on Android R and later; on
                // older releases the list is ignored.
                EventRecorder recorder = (EventRecorder) this.primary;
                List triggers = (List) this.secondary;
                recorder.checkOnWorkerThread();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray registeredTimestamps = recorder.getPreferencesStore().getTriggerTimestamps();
                    // Triggers are compared with the stored per-source timestamps. For example,
                    // with 500 stored for a source, a trigger at 500 is skipped and one at 501 is
                    // queued; a source with nothing stored is always queued.
                    for (TriggerUri trigger : (List<TriggerUri>) triggers) {
                        // Skip triggers that are not newer than the one already registered for this source.
                        if (registeredTimestamps.contains(trigger.source) && (Long) registeredTimestamps.get(trigger.source) >= trigger.timestamp) {
                            continue;
                        }
                        recorder.getPendingTriggers().add(trigger);
                    }
                    // Processing runs even when every trigger was skipped, so triggers already
                    // pending still move forward.
                    recorder.processTriggers();
                }
                return;
            }
            case 10: {
                // Case 10 stores a new tracked id and calls onTrackedIdChanged only when a
                // previous non-null id differs. For example, null to "a" is silent, while "a" to
                // "b" or "a" to null notifies.
                ComponentBase component = (EventRecorder) this.primary;
                String newId = (String) this.secondary;
                AppMetadata metadata = component.getAppMetadata();
                String currentId = metadata.trackedId;
                boolean changed = currentId != null && !currentId.equals(newId);
                metadata.trackedId = newId;
                if (changed) {
                    component.getAppMetadata().onTrackedIdChanged();
                }
                return;
            }
            case 11: {
                // Case 11 answers a session id request over the BundleReceiver. It sends the
                // stored id only with analytics storage consent, an unexpired session and a
                // non-zero id; every other outcome sends null.
                SessionTracker tracker = ((EventRecorder) this.secondary).getSessionTracker();
                Long sessionId;
                if (!tracker.getPreferencesStore().getConsentState().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    tracker.getLogger().notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    PreferencesStore preferences = tracker.getPreferencesStore();
                    if (!preferences.isSessionExpired(System.currentTimeMillis()) && tracker.getPreferencesStore().sessionId.get() != 0L) {
                        sessionId = tracker.getPreferencesStore().sessionId.get();
                    } else {
                        sessionId = null;
                    }
                }
                if (sessionId != null) {
                    MeasurementUtils utils = ((EventRecorder) this.secondary).owner.utils;
                    MeasurementCore.checkReady(utils);
                    utils.deliverLong((BundleReceiver) this.primary, sessionId);
                } else {
                    // Sending null still answers the caller. A RemoteException from the send is
                    // logged and not rethrown.
                    try {
                        ((BundleReceiver) this.primary).send(null);
                    } catch (RemoteException e) {
                        Logger logger = ((EventRecorder) this.secondary).owner.logger;
                        MeasurementCore.checkRegistered(logger);
                        logger.error.logValue(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            case 12:
                ((EventRecorder) this.secondary).setMeasurementEnabled((Boolean) this.primary, true);
                return;
            case 13: {
                // Case 13 stores a proposed DMA consent only when its source may override the
                // stored source. The serialized form replaces dma_consent_settings, and the
                // service side is then updated.
                PreferencesStore preferences = ((EventRecorder) this.secondary).getPreferencesStore();
                DmaConsent proposed = (DmaConsent) this.primary;
                preferences.checkOnWorkerThread();
                DmaConsent stored = DmaConsent.parse(preferences.getPreferences().getString("dma_consent_settings", null));
                if (ConsentState.canOverride(proposed.source, stored.source)) {
                    SharedPreferences.Editor edit = preferences.getPreferences().edit();
                    edit.putString("dma_consent_settings", proposed.serialized);
                    edit.apply();
                    Logger logger = ((EventRecorder) this.secondary).getLogger();
                    logger.verbose.logValue(proposed, "Setting DMA consent(FE)");
                    ServiceClient client = ((EventRecorder) this.secondary).getServiceClient();
                    client.checkOnWorkerThread();
                    client.ensureRegistered();
                    // When the service is unavailable, or its reported version is at least 241200,
                    // a ServiceClientTask is queued on the connection; otherwise
                    // refreshConsent(false) is called directly.
                    if (!client.isServiceAvailable() || client.getUtils().getServiceVersion() >= 241200) {
                        ServiceClient taskClient = ((EventRecorder) this.secondary).getServiceClient();
                        taskClient.checkOnWorkerThread();
                        taskClient.ensureRegistered();
                        taskClient.runOnConnection(new ServiceClientTask(taskClient, 1));
                    } else {
                        ((EventRecorder) this.secondary).getServiceClient().refreshConsent(false);
                    }
                } else {
                    // A proposal whose source may not override is dropped; only its source is
                    // logged, and nothing is written.
                    Logger logger = ((EventRecorder) this.secondary).getLogger();
                    logger.info.logValue(proposed.source, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            case 14: {
                // Case 14 sets or clears the recorder's event interceptor on the worker thread
                // after the recorder is registered.
                EventRecorder recorder = ((AppMeasurementDynamiteService) this.secondary).core.recorder;
                MeasurementCore.checkActive(recorder);
                EventInterceptor interceptor = (EventInterceptor) this.primary;
                recorder.checkOnWorkerThread();
                recorder.ensureRegistered();
                // A non-null interceptor may replace only null or itself. Installing a different
                // one while another is set fails checkState. Passing null always clears the slot.
                if (interceptor != null) {
                    EventInterceptor currentInterceptor = recorder.eventInterceptor;
                    if (interceptor != currentInterceptor) {
                        Checks.checkState("EventInterceptor already set.", currentInterceptor == null);
                    }
                }
                recorder.eventInterceptor = interceptor;
                return;
            }
            case 15: {
                ServiceClient client = (ServiceClient) this.secondary;
                // Case 15 sends the current screen to the bound service; with no service bound it
                // only logs an error.
                RemoteService service = client.service;
                if (service == null) {
                    client.getLogger().error.log("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screen = (ScreenInfo) this.primary;
                        long screenId;
                        String screenName;
                        String screenClass;
                        String packageName;
                        // A null ScreenInfo sends screen id 0 with null name and class. Both paths
                        // send this app's package name.
                        if (screen == null) {
                            screenId = 0L;
                            screenName = null;
                            screenClass = null;
                            packageName = client.getContext().getPackageName();
                        } else {
                            screenId = screen.screenId;
                            screenName = screen.screenName;
                            screenClass = screen.screenClass;
                            packageName = client.getContext().getPackageName();
                        }
                        service.setCurrentScreen(screenId, screenName, screenClass, packageName);
                        // onScreenSent is called only after setCurrentScreen returned without a
                        // RemoteException.
                        client.onScreenSent();
                    } catch (RemoteException e) {
                        client.getLogger().error.logValue(e, "Failed to send current screen to the service");
                    }
                }
                return;
            }
            case 16: {
                // Case 16 handles a service disconnect. Only when a service was held is it
                // dropped, logged and a reconnect attempted; a disconnect with no service held is
                // ignored.
                ServiceClient client = ((ServiceConnectionHandler) this.secondary).client;
                ComponentName componentName = (ComponentName) this.primary;
                client.checkOnWorkerThread();
                if (client.service != null) {
                    client.service = null;
                    client.getLogger().verbose.logValue(componentName, "Disconnected from device MeasurementService");
                    client.checkOnWorkerThread();
                    client.connectIfNeeded();
                }
                return;
            }
            case 17: {
                ((ServiceCore) this.primary).ensureInitialized();
                ServiceCore core = (ServiceCore) this.primary;
                Runnable runnable = (Runnable) this.secondary;
                core.getScheduler().checkOnWorkerThread();
                if (core.pendingTasks == null) {
                    core.pendingTasks = new ArrayList<>();
                }
                core.pendingTasks.add(runnable);
                ((ServiceCore) this.primary).processPendingTasks();
                return;
            }
            case 18: {
                // Case 18 builds the upload-side components in order: monitor, database, config
                // host, upload preferences, upload, processing, analysis and queue. It then runs
                // start-up maintenance and starts uploading.
                ServiceCore core = (ServiceCore) this.secondary;
                core.getScheduler().checkOnWorkerThread();
                core.uploadMonitor = new UploadMonitor(core);
                MeasurementDatabase database = new MeasurementDatabase(core);
                database.initialize();
                core.database = database;
                MeasurementConfig config = core.getConfig();
                ConfigHost configHost = core.configHost;
                Checks.checkNotNull(configHost);
                config.host = configHost;
                UploadPreferences uploadPreferences = new UploadPreferences(core);
                uploadPreferences.initialize();
                core.uploadPreferences = uploadPreferences;
                UploadComponent uploadComponent = new UploadComponent(core);
                uploadComponent.initialize();
                core.uploadComponent = uploadComponent;
                ProcessingComponent processingComponent = new ProcessingComponent(core);
                processingComponent.initialize();
                core.processingComponent = processingComponent;
                AnalysisComponent analysisComponent = new AnalysisComponent(core);
                analysisComponent.initialize();
                core.analysisComponent = analysisComponent;
                core.queueComponent = new QueueComponent(core);
                // A count mismatch between registered and initialized components is only logged.
                // The core is still marked initialized, so later steps and callers proceed.
                if (core.registeredComponents != core.initializedComponents) {
                    Logger logger = core.getLogger();
                    logger.error.logValues(core.registeredComponents, core.initializedComponents, "Not all upload components initialized");
                }
                core.initialized = true;
                ServiceCore startedCore = (ServiceCore) this.secondary;
                startedCore.getScheduler().checkOnWorkerThread();
                MeasurementDatabase cleanupDatabase = startedCore.database;
                ServiceCore.checkComponent(cleanupDatabase);
                // Old data is cleaned before stale trigger URIs are removed and before uploading
                // starts.
                cleanupDatabase.cleanupOldData();
                MeasurementDatabase triggerDatabase = startedCore.database;
                ServiceCore.checkComponent(triggerDatabase);
                triggerDatabase.checkOnWorkerThread();
                triggerDatabase.checkInitialized();
                // Stale trigger URIs are deleted only when the database exists and the max-age
                // flag is non-zero; a max age of 0 disables this cleanup.
                if (triggerDatabase.databaseExists()) {
                    ConfigFlag maxAgeFlag = ConfigFlags.TRIGGER_URI_MAX_AGE;
                    if (((Long) maxAgeFlag.get(null)).longValue() != 0L) {
                        SQLiteDatabase sqLiteDatabase = triggerDatabase.getDatabase();
                        // A row is deleted when its timestamp is more than the max age away from
                        // now in either direction, because of abs(). For example, with max age
                        // 1000 and now 10000, rows at 8999 or 11001 go, and rows from 9000 to
                        // 11000 stay.
                        int deleted = sqLiteDatabase.delete("trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[]{String.valueOf(System.currentTimeMillis()),
                                String.valueOf(maxAgeFlag.get(null))});
                        if (deleted > 0) {
                            Logger logger = triggerDatabase.getLogger();
                            logger.verbose.logValue(deleted, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }
                // First run time is set once, while it still reads 0.
                if (startedCore.uploadPreferences.firstRunTime.get() == 0L) {
                    LongPreference firstRunTime = startedCore.uploadPreferences.firstRunTime;
                    firstRunTime.set(System.currentTimeMillis());
                }
                startedCore.startUploading();
                return;
            }
            case 19:
                // Case 19 runs a continuation that returns a plain value. A canceled source
                // cancels the chained result; otherwise the returned value becomes the result,
                // even if it is null.
                if (((AsyncResultImpl) this.primary).canceled) {
                    ((ChainedContinuation) this.secondary).result.setCanceled();
                } else {
                    Object value;
                    try {
                        value = ((ChainedContinuation) this.secondary).continuation.apply((AsyncResult) this.primary);
                    } catch (ContinuationException e) {
                        // A ContinuationException is unwrapped when its cause is an Exception, so
                        // the chained result fails with the original error. A non-Exception cause
                        // leaves the wrapper itself as the failure.
                        if (e.getCause() instanceof Exception) {
                            ((ChainedContinuation) this.secondary).result.setException((Exception) e.getCause());
                            return;
                        }
                        ((ChainedContinuation) this.secondary).result.setException(e);
                        return;
                    } catch (Exception e) {
                        ((ChainedContinuation) this.secondary).result.setException(e);
                        return;
                    }
                    ((ChainedContinuation) this.secondary).result.setResult(value);
                }
                return;
            case 20: {
                AsyncResult next;
                try {
                    // Case 20 runs a continuation that returns another async result and forwards
                    // that result's outcome to the chained continuation. Exceptions from the
                    // continuation are handled as in case 19; a canceled source is not checked
                    // here.
                    next = (AsyncResult) ((ChainedContinuation) this.secondary).continuation.apply((AsyncResult) this.primary);
                } catch (ContinuationException e) {
                    if (e.getCause() instanceof Exception) {
                        ((ChainedContinuation) this.secondary).result.setException((Exception) e.getCause());
                        return;
                    }
                    ((ChainedContinuation) this.secondary).result.setException(e);
                    return;
                } catch (Exception e) {
                    ((ChainedContinuation) this.secondary).result.setException(e);
                    return;
                }
                // A null returned result fails the chain with a NullPointerException instead of
                // leaving it incomplete forever.
                if (next == null) {
                    ((ChainedContinuation) this.secondary).onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    ChainedContinuation continuation = (ChainedContinuation) this.secondary;
                    // The continuation subscribes to success, failure and cancellation on next
                    // through DefaultExecutors.IMMEDIATE. The cancel listener is enqueued straight
                    // on next's listener queue, followed by a flush.
                    InlineExecutor executor = DefaultExecutors.IMMEDIATE;
                    next.addSuccessListener(executor, continuation);
                    next.addFailureListener(executor, (ChainedContinuation) this.secondary);
                    ChainedContinuation cancelHandler = (ChainedContinuation) this.secondary;
                    AsyncResultImpl nextImpl = (AsyncResultImpl) next;
                    CompletionListener cancelListener = new CompletionListener(executor, (CompletionHandler) cancelHandler);
                    nextImpl.listenerQueue.enqueue(cancelListener);
                    nextImpl.flushListeners();
                }
                return;
            }
            case 21:
                // Cases 21 to 23 deliver a completed result to one listener under the lock of the
                // listener holder's target. A null listener field skips delivery.
                synchronized (((CompletionListener) this.secondary).target) {
                    Object listener = ((CompletionListener) this.secondary).listener;
                    if (listener != null) {
                        ((CompleteListener) listener).onComplete((AsyncResult) this.primary);
                    }
                }
                return;
            case 22:
                synchronized (((CompletionListener) this.secondary).target) {
                    Object listener = ((CompletionListener) this.secondary).listener;
                    if (listener != null) {
                        FailureListener failureListener = (FailureListener) listener;
                        Exception exception = ((AsyncResult) this.primary).getException();
                        // A failure listener must only see a result that holds an exception; a
                        // null exception fails checkNotNull instead of calling the listener.
                        Checks.checkNotNull(exception);
                        failureListener.onFailure(exception);
                    }
                }
                return;
            case 23:
                synchronized (((CompletionListener) this.secondary).target) {
                    Object listener = ((CompletionListener) this.secondary).listener;
                    if (listener != null) {
                        ((SuccessListener) listener).onSuccess(((AsyncResult) this.primary).getResult());
                    }
                }
                return;
            case 24: {
                AsyncResultImpl next;
                try {
                    // Case 24 applies a success continuation to the source's result value. The
                    // returned result is chained as in case 20, except that a
                    // CancellationException from the continuation cancels the listener instead of
                    // failing it.
                    next = ((SuccessContinuation) ((CompletionListener) this.secondary).target).then(((AsyncResult) this.primary).getResult());
                } catch (ContinuationException e) {
                    if (e.getCause() instanceof Exception) {
                        ((CompletionListener) this.secondary).onFailure((Exception) e.getCause());
                        return;
                    }
                    ((CompletionListener) this.secondary).onFailure(e);
                    return;
                } catch (CancellationException e) {
                    ((CompletionListener) this.secondary).onCanceled();
                    return;
                } catch (Exception e) {
                    ((CompletionListener) this.secondary).onFailure(e);
                    return;
                }
                // A null result from then() fails the listener with a NullPointerException, as
                // case 20 does.
                if (next == null) {
                    ((CompletionListener) this.secondary).onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    CompletionListener listener = (CompletionListener) this.secondary;
                    InlineExecutor executor = DefaultExecutors.IMMEDIATE;
                    next.addSuccessListener(executor, listener);
                    next.addFailureListener(executor, (CompletionListener) this.secondary);
                    CompletionListener cancelHandler = (CompletionListener) this.secondary;
                    CompletionListener cancelListener = new CompletionListener(executor, (CompletionHandler) cancelHandler);
                    next.listenerQueue.enqueue(cancelListener);
                    next.flushListeners();
                }
                return;
            }
            case 25:
                // Case 25 runs the Callable and settles the result with its value or exception. A
                // non-Exception Throwable such as an Error is wrapped in RuntimeException, since
                // setException takes an Exception.
                try {
                    ((AsyncResultImpl) this.primary).setResult(((Callable) this.secondary).call());
                } catch (Exception e) {
                    ((AsyncResultImpl) this.primary).setException(e);
                } catch (Throwable e) {
                    ((AsyncResultImpl) this.primary).setException(new RuntimeException(e));
                }
                return;
            case 26: {
                // Case 26 reports a finished trigger registration future to its callback. A
                // TrackedFuture that is a trusted base future in a failed state hands over its
                // stored cause directly, without going through getDone.
                Future future = (Future) this.primary;
                if (future instanceof TrackedFuture) {
                    BaseFuture baseFuture = (BaseFuture) future;
                    Throwable failure;
                    Object state;
                    if (baseFuture instanceof TrustedBaseFuture && (state = baseFuture.state) instanceof FailedState) {
                        failure = ((FailedState) state).cause;
                    } else {
                        failure = null;
                    }
                    if (failure != null) {
                        ((TriggerRegistrationCallback) this.secondary).onFailure(failure);
                        return;
                    }
                }
                try {
                    // getDone unwraps ExecutionException to its cause; any other Throwable, such
                    // as a cancellation, reaches the callback unchanged.
                    FutureUtil.getDone((Future) this.primary);
                } catch (ExecutionException e) {
                    ((TriggerRegistrationCallback) this.secondary).onFailure(e.getCause());
                    return;
                } catch (Throwable e) {
                    ((TriggerRegistrationCallback) this.secondary).onFailure(e);
                    return;
                }
                TriggerRegistrationCallback callback = (TriggerRegistrationCallback) this.secondary;
                callback.recorder.checkOnWorkerThread();
                // After a successful registration, both branches clear registeringTrigger and call
                // processTriggers. Only with the success-logging flag is the trigger's timestamp
                // saved and the retry count reset to 1.
                if (callback.recorder.getConfig().isEnabled(null, ConfigFlags.TRIGGER_SUCCESS_LOGGING)) {
                    callback.saveTriggerTimestamp();
                    EventRecorder recorder = callback.recorder;
                    recorder.registeringTrigger = false;
                    recorder.triggerRetryCount = 1;
                    Logger logger = recorder.getLogger();
                    String uri = callback.trigger.uri;
                    logger.debug.logValue(uri, "Successfully registered trigger URI");
                    callback.recorder.processTriggers();
                } else {
                    EventRecorder recorder = callback.recorder;
                    recorder.registeringTrigger = false;
                    recorder.processTriggers();
                    Logger logger = callback.recorder.getLogger();
                    String uri = callback.trigger.uri;
                    logger.debug.logValue(uri, "registerTriggerAsync ran. uri");
                }
                return;
            }
            case 27:
                ((AdEventRelay) this.secondary).listener.dispatch("onAdEvent", (Map) this.primary, null);
                return;
            case 28:
                ((EventSink) this.secondary).handleEvent((Event) this.primary);
                return;
            default:
                ((EventSink) this.primary).handlePayload((EventPayload) this.secondary);
                return;
        }
    }

    /**
     * Generic constructor taking primary first. Both generic constructors fill the same three
     * fields and differ only in argument order.
     */
    public MultiTaskRunnable(Object primary, int taskType, Object secondary) {
        this.taskType = taskType;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Generic constructor taking secondary first. The taskType given must match the operand types
     * run() casts for that case.
     */
    public MultiTaskRunnable(Object secondary, Object primary, int taskType) {
        this.taskType = taskType;
        this.secondary = secondary;
        this.primary = primary;
    }
}
