/*
 * Pushes the full, not minimal, consents; it reads client.service directly, so it must run only
 * once the client is connected.
 */
package measurement;

/** Sends the app's consents to the connected service (kind 1, the only kind). */
public final class ServiceClientTask implements Runnable {
    private final ServiceClient client;

    public ServiceClientTask(ServiceClient client, int kind) {
        this.client = client;
    }

    @Override
    public void run() {
        client.service.setConsent(client.buildAppInfo(false));
    }
}
