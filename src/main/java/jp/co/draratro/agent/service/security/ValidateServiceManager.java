/*
 * Runs a license check against a plugin's validate service over Messenger IPC.
 * startValidateService binds to the service; once connected, a message with what 0 carrying this
 * object's reply Messenger is sent, and the plugin answers with a PLUG_IN_RESPOND message whose
 * data holds the result under the check_result_key resource string. The handler turns that result
 * into text, calls the listener's onCheckSucceed only for "1", logs the other outcomes and then
 * unbinds. The connection, the bound flag and both messengers are state shared between the binding
 * calls and the handler.
 */
package jp.co.draratro.agent.service.security;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.example.sagent_plugin_library.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * validate service for plugin
 *
 */
public class ValidateServiceManager {

    public interface ValidateServiceEventListener {
        void onCheckSucceed();
    }

    /**
     * Results arrive as text; "1" is the one value that leads to the listener being called.
     */
    private static final String LICENSE_IS_CORRECT = "1";
    private static final String LICENSE_IS_INCORRECT = "2";
    private static final String LICENSE_IS_UNKNOWN = "3";
    private static final int PLUG_IN_RESPOND = 1;
    private static final int INNER_MSG_START_CHECK_NEXT = 2;
    private static final int INNER_MSG_TIME_OUT = 3;
    private final Logger mLogger = LoggerFactory.getLogger(ValidateServiceManager.class.getSimpleName());
    private Messenger mServiceMsgr;
    private Messenger mActivityMsgr;
    private Intent mIntent;
    private ValidateServiceEventListener mValidateServiceEventListener;
    private Context mContext;
    private ServiceConnection mConnection;
    private boolean mIsBound;

    public ValidateServiceManager(Context context,
                                  ValidateServiceEventListener validateServiceEventListener) {
        mContext = context;
        mValidateServiceEventListener = validateServiceEventListener;
        // A Handler built without a Looper argument uses the current thread's Looper, so the
        // constructor must run on a thread that has one, such as the main thread, and replies are
        // handled on that thread.
        ActivityHandler handler = new ActivityHandler();
        mActivityMsgr = new Messenger(handler);
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mServiceMsgr = new Messenger(binder);
                try {
                    // The what value 0 opens the exchange; the plugin can answer only because
                    // replyTo carries this side's Messenger.
                    Message msg = Message.obtain(null, 0);
                    msg.replyTo = mActivityMsgr;
                    mServiceMsgr.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                mLogger.debug("onServiceConnected");
            }

            public void onServiceDisconnected(ComponentName name) {
                mServiceMsgr = null;
                mLogger.debug("onServiceDisconnected");
            }
        };
    }


    public void startValidateService(String packageName, String serviceName) {
        mLogger.debug("startValidateService() packageName={} serviceName={}", packageName, serviceName);
        String str = createServiceClassPath(packageName, serviceName);
        mIntent = new Intent();
        mIntent.setClassName(packageName, str);
        bindService(mIntent);
    }

    private String createServiceClassPath(String pluginPackageName, String serviceName) {

        String path;
        // Example: package "a.b" with service ".C" gives "a.b.C", while a full name such as
        // "x.y.Z" is used unchanged.
        if (serviceName.startsWith(".")) {
            path = pluginPackageName + serviceName;
        } else {
            path = serviceName;
        }
        return path;
    }


    private void closeValidateService() {

        // The flag keeps unbindService to one call per binding, since unbinding a connection that
        // is not bound throws IllegalArgumentException.
        if (mIsBound) {
            mContext.unbindService(mConnection);
            mIsBound = false;
        }


    }

    private void bindService(Intent intent) {

        boolean isSuccess = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mLogger.debug("bind validateService. success={}", isSuccess);
        mIsBound = true;
    }

    private void onCheckResultReceived(String checkResult) {
        if (checkResult == null) {
            mLogger.debug("couldn't get checkResult.");
        }

        switch (checkResult) {
            case LICENSE_IS_CORRECT:
                mValidateServiceEventListener.onCheckSucceed();
                break;
            case LICENSE_IS_INCORRECT:
                mLogger.debug("plugin license is incorrect. checkResult={}", checkResult);
                break;
            case LICENSE_IS_UNKNOWN:
                mLogger.debug("license is unknown. checkResult={}", checkResult);
                break;
            default:
                mLogger.debug("checkResult's value is invalid. checkResult={}", checkResult);
                break;
        }
    }

    private class ActivityHandler extends Handler {
        public void handleMessage(Message msg) {

            mLogger.debug("handleMessage() msg.what={}", msg.what);
            switch (msg.what) {
                case PLUG_IN_RESPOND:
                    String checkResultKey = mContext.getResources().getString(R.string.check_result_key);
                    // String.valueOf turns any Bundle value into text, so an Integer 1 becomes "1"
                    // and counts as correct, while a missing key becomes "null" and lands in the
                    // default branch.
                    String checkResult = String.valueOf(msg.getData().get(checkResultKey));

                    onCheckResultReceived(checkResult);
                    // The binding ends as soon as an answer has been handled.
                    closeValidateService();
                    return;
                case INNER_MSG_START_CHECK_NEXT:
                    return;
                // Like a response, a timeout ends the check by unbinding, but without calling the
                // listener.
                case INNER_MSG_TIME_OUT:
                    mLogger.debug("couldn't get response from the license check service.");
                    closeValidateService();
                    return;
                default:
                    super.handleMessage(msg);
            }
        }
    }


}
