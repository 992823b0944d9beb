/*
 * Shared helpers for the client's parts. They cover the app version read once by initializeUtils,
 * a blocking query of the platform measurement API status, permission and manifest component
 * checks, an id-change test, and sending a long back through a BundleReceiver. The constructor
 * counts this part in the owner's expectedComponents, while the static checks need only a Context.
 */
package measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.BundleReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** Checks and values that the client's parts share. */
public final class MeasurementUtils extends ComponentBase {
    static final String SERVICE = "com.google.android.gms.measurement.AppMeasurementService";
    static final String RECEIVER = "com.google.android.gms.measurement.AppMeasurementReceiver";
    private long serviceVersion;

    public MeasurementUtils(MeasurementCore owner) {
        super(owner);
        // Together with PreferencesStore, this makes expectedComponents 2 after the core's
        // constructor.
        owner.expectedComponents++;
    }

    /** The service runs in the app's own package, so its version is the app's version code. */
    public void initializeUtils() {
        try {
            // getLongVersionCode combines the major and minor version codes; if the package is
            // missing, 0 is stored.
            serviceVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            serviceVersion = 0L;
        }
    }

    public long getServiceVersion() {
        return serviceVersion;
    }

    public boolean isDebugApp(String packageName, String debugPackage) {
        // A null or empty debugPackage never matches.
        return !TextUtils.isEmpty(debugPackage) && debugPackage.equals(packageName);
    }

    /** The platform measurement API's status (1 = enabled), or -1 when it gives none. */
    public long getTriggerApiStatus() {
        // Stays -1 unless onResult arrives in time, so errors, timeouts and interrupts all return
        // -1.
        AtomicLong status = new AtomicLong(-1L);
        CountDownLatch answered = new CountDownLatch(1);
        try {
            // Callbacks run on the delivering thread (Runnable::run) and release the latch while
            // this thread waits on it.
            MeasurementManager.get(getContext()).getMeasurementApiStatus(Runnable::run, new OutcomeReceiver<Integer, Exception>() {
                @Override
                public void onResult(Integer result) {
                    status.set(result);
                    answered.countDown();
                }

                @Override
                public void onError(Exception error) {
                    answered.countDown();
                }
            });
            // Waits at most 5 seconds; an answer that comes later still sets status, but only
            // after this method has returned.
            answered.await(5L, TimeUnit.SECONDS);
        } catch (RuntimeException | InterruptedException e) {
            getLogger().warning.logValue(e, "Measurement API status unavailable");
        }
        return status.get();
    }

    public boolean hasPermission(String permission) {
        // Counts as granted if either the calling process or this process holds the permission.
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverRegistered(Context context) {
        try {
            // A receiver that is declared but disabled gives false, the same as one missing from
            // the manifest.
            return context.getPackageManager().getReceiverInfo(new ComponentName(context, RECEIVER), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceRegistered(Context context) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, SERVICE), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Either id changed: a stored id exists and the current one differs from it. */
    public static boolean hasAppIdChanged(String appId, String storedAppId, String admobAppId, String storedAdmobAppId) {
        // Stored "a" with current "b" gives true. A null or empty stored id never counts as
        // changed, so a first run gives false.
        return (!TextUtils.isEmpty(storedAppId) && !storedAppId.equals(appId))
                || (!TextUtils.isEmpty(storedAdmobAppId) && !storedAdmobAppId.equals(admobAppId));
    }

    public void deliverLong(BundleReceiver receiver, long value) {
        Bundle bundle = new Bundle();
        // The value is sent under the key "r" in a new Bundle.
        bundle.putLong("r", value);
        try {
            receiver.send(bundle);
        } catch (RemoteException e) {
            getLogger().error.logValue(e, "Error returning long value to wrapper");
        }
    }
}
