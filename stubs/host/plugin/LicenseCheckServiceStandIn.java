// Stand-in for the licence-check service of a plugin app (the service the plugin's meta-data names
// for the agent to bind): it answers every check request of the agent with its result under the
// check-result key. A plugin stand-in holds no licence, so the answer is always "not licensed".
package plugin;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public final class LicenseCheckServiceStandIn extends Handler {

    /** What the service answers: the licence is not valid. */
    public static final String NOT_LICENSED = "2";

    /** The "what" of the answer message the agent waits for. */
    private static final int RESPOND = 1;

    private final String mResultKey;
    private int mRequests;

    /** @param resultKey the key the agent reads the result under */
    public LicenseCheckServiceStandIn(String resultKey) {
        super(Looper.getMainLooper());
        mResultKey = resultKey;
    }

    /** The binder a bind to the service gets. */
    public IBinder binder() {
        return new Messenger(this).getBinder();
    }

    /** How many check requests came in. */
    public int requests() {
        return mRequests;
    }

    @Override
    public void handleMessage(Message request) {
        mRequests++;
        if (request.replyTo == null) {
            return;
        }
        Message answer = Message.obtain(null, RESPOND);
        Bundle data = new Bundle();
        data.putString(mResultKey, NOT_LICENSED);
        answer.setData(data);
        try {
            request.replyTo.send(answer);
        } catch (RemoteException e) {
            // the agent is gone
        }
    }
}
