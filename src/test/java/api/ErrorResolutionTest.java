/*
 * Drives ErrorResolutionCallback through MultiTaskRunnable branch 4 with failures of several codes
 * and checks, under Robolectric, what it starts, shows and reports to the client holder.
 */
package api;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInstaller.SessionParams;
import android.net.Uri;
import app.dispatch.MultiTaskRunnable;
import client.StandInApiClient;
import com.google.android.gms.common.api.GoogleApiActivity;
import common.ErrorMessages;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import playservices.*;

@RunWith(RobolectricTestRunner.class)
public class ErrorResolutionTest {
    ErrorResolutionCallback cb;

    AlertDialog run(int code, PendingIntent pi) {
        // Each run stores a fresh PendingFailure with client id 3 in the callback, then runs the
        // branch and returns the latest dialog.
        PendingFailure f = new PendingFailure(new ConnectionStatus(code, pi), 3);
        cb.pendingFailure.set(f);
        new MultiTaskRunnable(f, 4, cb).run();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void resolvesFailure() throws Exception {
        var a = Robolectric.buildActivity(Activity.class).setup().get();
        var m = new ApiManager();
        var h = new ClientHolder(3, new StandInApiClient());
        m.clients.put(new ApiKey(), h);
        cb = new ErrorResolutionCallback(new LifecycleHost(a), m, new AvailabilityChecker());
        var pi = PendingIntent.getActivity(a, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        run(6, pi);
        // Before started is set, a failure with a pending intent starts nothing.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        cb.started = true;
        run(6, pi);
        var r = shadowOf(a).getNextStartedActivityForResult();
        Intent i = r.intent;
        // Once started, code 6 with a pending intent opens GoogleApiActivity for result 1,
        // carrying the intent, client id 3 and notify_manager false.
        assertEquals(1, r.requestCode);
        assertEquals(GoogleApiActivity.class.getName(), i.getComponent().getClassName());
        assertSame(pi, i.getParcelableExtra("pending_intent"));
        assertEquals(3, i.getIntExtra("failing_client_id", 0));
        assertFalse(i.getBooleanExtra("notify_manager", true));
        PackageStatus.servicesPackage = "x";
        AlertDialog d = run(2, null);
        assertEquals(ErrorMessages.getMessage(a, 2), shadowOf(d).getMessage());
        d.cancel();
        shadowOf(getMainLooper()).idle();
        // Canceling the code 2 dialog reports that status to the holder once the main looper
        // idles.
        assertEquals(2, h.failure.errorCode);
        // With no install session for package x, code 18 leaves no dialog showing; after a session
        // exists it shows one.
        assertFalse(run(18, null).isShowing());
        var p = new SessionParams(SessionParams.MODE_FULL_INSTALL);
        p.setAppPackageName("x");
        a.getPackageManager().getPackageInstaller().createSession(p);
        d = run(18, null);
        assertEquals(ErrorMessages.getMessage(a, 18), shadowOf(d).getMessage());
        assertTrue(d.isShowing());
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x")));
        shadowOf(getMainLooper()).idle();
        // The package-added broadcast for x dismisses that dialog, and its receiver is
        // unregistered.
        assertFalse(d.isShowing());
        assertTrue(shadowOf(a.getApplication()).getRegisteredReceivers().isEmpty());
        run(8, null);
        // Code 8 clears the pending failure and hands it straight to the holder.
        assertNull(cb.pendingFailure.get());
        assertEquals(8, h.failure.errorCode);
    }
}
