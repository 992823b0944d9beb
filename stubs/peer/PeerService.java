// Stands in for the peer app's messenger service (a host): answers each request through its
// replyTo with the request id and the upper-cased "text" of its data, under "reply".
package peer;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class PeerService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
        Message reply = Message.obtain(null, msg.what);
        reply.getData().putString("reply", msg.what + ":" + msg.getData().getString("text").toUpperCase());
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            // The client is gone: nobody waits for the answer.
        }
        return true;
    }));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
