/*
 * Drives client sign-in through MultiTaskRunnable task types 2 and 3 and checks what reaches the
 * client and the ClientHolder. Type 2 takes a ConnectionStatus and a ClientSignInState, and type 3
 * takes a SignInResponse and a SignInCoordinator. Both tests share the fields below. The holder
 * must be put into manager.clients under key before a run can change the client or record a
 * failure on the holder.
 */
package api;

import static org.junit.Assert.*;

import android.os.Binder;
import app.dispatch.MultiTaskRunnable;
import client.StandInApiClient;
import common.*;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import playservices.ConnectionStatus;
import signin.ClientSignInState;
import signinresult.SignInResponse;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    final ApiManager manager = new ApiManager();
    final ApiKey key = new ApiKey();
    final StandInApiClient client = new StandInApiClient();
    final ClientHolder holder = new ClientHolder(1, client);
    final ClientSignInState state = new ClientSignInState(manager, key, client);
    final ConnectionStatus ok = new ConnectionStatus(0);

    /**
     * Builds the task and calls run directly, so it finishes on the test thread and the asserts
     * can follow at once.
     */
    static void run(Object p, int type, Object s) {
        new MultiTaskRunnable(p, type, s).run();
    }

    @Test
    public void connectionResult() {
        // No holder is registered for key yet, so a success status leaves signedIn false.
        run(ok, 2, state);
        assertFalse(state.signedIn);
        manager.clients.put(key, holder);
        client.needsSignIn = true;
        run(ok, 2, state);
        assertNull(client.scopes);
        state.accountAccessor = new AccountAccessorStub();
        state.scopes = Set.of("b");
        run(ok, 2, state);
        assertSame(state.accountAccessor, client.accessor);
        client.needsSignIn = false;
        client.defaultScopes = Set.of("a");
        run(ok, 2, state);
        assertEquals(Set.of("a"), client.scopes);
        // A denial turns a success status into failure code 10 on the holder and records the
        // broker message on the client.
        client.denied = true;
        run(ok, 2, state);
        assertEquals("Failed to get service from broker.", client.reason);
        assertEquals(10, holder.failure.errorCode);
        // A non-zero status is stored as the holder's failure as the same instance, not copied
        // into a new one.
        ConnectionStatus failed = new ConnectionStatus(7);
        run(failed, 2, state);
        assertSame(failed, holder.failure);
    }

    @Test
    public void signInResponse() {
        manager.clients.put(key, holder);
        state.signedIn = true;
        StandInApiClient signIn = new StandInApiClient();
        SignInCoordinator coord = new SignInCoordinator(state, Set.of("s"), signIn);
        AccountAccessorStub stub = new AccountAccessorStub();
        run(response(0, 0, stub), 3, coord);
        assertSame(stub, client.accessor);
        assertEquals(Set.of("s"), state.scopes);
        Binder remote = new Binder();
        // A bare Binder in the account response is wrapped, so state.accountAccessor is rebuilt
        // around that binder.
        run(response(0, 0, remote), 3, coord);
        assertSame(remote, state.accountAccessor.asBinder());
        // Each row is {sign-in status, account status, expected error code}. A null binder with
        // both statuses at 0 gives 4, otherwise the non-zero status is reported. Every failing
        // case disconnects the sign-in client, which is why the flag is reset first.
        for (int[] c : new int[][] {{0, 0, 4}, {0, 5, 5}, {8, 0, 8}}) {
            signIn.disconnected = false;
            run(response(c[0], c[1], c[2] == 4 ? null : stub), 3, coord);
            assertEquals(c[2], holder.failure.errorCode);
            assertTrue(signIn.disconnected);
        }
    }

    private static SignInResponse response(int status, int account, Binder binder) {
        return new SignInResponse(new ConnectionStatus(status),
                new ResolveAccountResponse(new ConnectionStatus(account), binder));
    }
}
