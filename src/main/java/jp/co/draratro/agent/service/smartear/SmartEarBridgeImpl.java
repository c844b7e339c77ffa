/*
 * Relays calls between a service side and a client side, each of which owns its own HandlerThread.
 * Calls made on ServiceSide (connection, dialog, event, battery, wearing and update requests) are
 * posted to the service thread and delivered there to the connection and event listeners the
 * client registered. Calls made on ClientSide are posted to the client thread and delivered there
 * to the SAgentEventListener the service registered. Both inner classes share the listener fields,
 * and the setters swap a null listener for a logging-only stub, so dispatch never meets a null
 * listener. The last connected address is kept so that a newly set connection listener can be told
 * the current state.
 */
package jp.co.draratro.agent.service.smartear;

import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.IOException;

import jp.co.draratro.agent.client.audio.bt.BtBdAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SmartEarBridgeImpl implements SmartEarBridge {

    private final Logger mLogger = LoggerFactory.getLogger(SmartEarBridgeImpl.class.getSimpleName());

    private final ClientSide mClientSide;

    private final ServiceSide mServiceSide;

    /**
     * Logging-only fallbacks are created once. The setters install them in place of a null
     * listener, so the active listener fields below are never null.
     */
    private final ClientSide.SmartEarConnectionListener mSmartEarConnectionListenerStub;

    private final ClientSide.SmartEarEventListener mSmartEarEventListenerStub;

    private final ServiceSide.SAgentEventListener mSAgentEventListenerStub;

    /**
     * These are the active listeners. Each is written on whatever thread calls its setter and read
     * inside Runnables on a handler thread. The connection and event listeners run on the service
     * thread, and the SAgent listener runs on the client thread.
     */
    private ClientSide.SmartEarConnectionListener mSmartEarConnectionListener;

    private ClientSide.SmartEarEventListener mSmartEarEventListener;

    private ServiceSide.SAgentEventListener mSAgentEventListener;

    /**
     * The Bluetooth address that was given from
     * {@link ServiceSide#connect(BtBdAddress)}.
     * {@link ServiceSide#disconnect()} resets this address.
     */
    private BtBdAddress mConnectedBdAddress;

    /**
     * The stubs are built and installed before either side exists, and each side's constructor
     * starts its thread. The bridge is usable as soon as it is returned and must later be closed
     * to stop both threads.
     */
    public SmartEarBridgeImpl() {
        mLogger.debug("ctor() enter");
        mSmartEarConnectionListenerStub = new SmartEarConnectionListenerStubImpl();
        mSmartEarEventListenerStub = new SmartEarEventListenerStubImpl();
        mSAgentEventListenerStub = new SAgentEventListenerStubImpl();
        mSmartEarConnectionListener = mSmartEarConnectionListenerStub;
        mSmartEarEventListener = mSmartEarEventListenerStub;
        mSAgentEventListener = mSAgentEventListenerStub;
        mClientSide = new ClientSideImpl();
        mServiceSide = new ServiceSideImpl();
        mLogger.debug("ctor() leave");
    }

    /**
     * Shuts down the service thread before the client thread, each in its own try, so an
     * IOException from the first still lets the second close. Work already queued on either side
     * still runs during close, so listeners may be called while close is in progress.
     */
    @Override
    public void close() {
        mLogger.debug("close() enter");
        try {
            mServiceSide.close();
        } catch (IOException e) {
            mLogger.debug("close() mServiceSide.close() IOException");
        }
        try {
            mClientSide.close();
        } catch (IOException e) {
            mLogger.debug("close() mClientSide.close() IOException");
        }
        mLogger.debug("close() leave", Thread.currentThread().getId());
    }

    @Override
    public ClientSide getClientSide() {
        return mClientSide;
    }

    @Override
    public ServiceSide getServiceSide() {
        return mServiceSide;
    }

    /**
     * Entry point for the client. Its notify and query calls are queued on this class's own thread
     * and delivered there to the SAgent listener, in the order they were posted.
     */
    private final class ClientSideImpl implements ClientSide {

        private final HandlerThread mHandlerThread;

        private final Handler mHandler;

        public ClientSideImpl() {
            mLogger.debug("ClientSideImpl#ctor() enter");
            mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            mLogger.debug("ClientSideImpl#ctor() leave");
        }

        @Override
        public void close() {
            mLogger.debug("ClientSideImpl#close() enter");
            // quitSafely lets messages that are already due run before the looper stops. join then
            // blocks the caller until the thread has ended, so no SAgent callback runs after close
            // returns unless the join is interrupted.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                mLogger.debug("ClientSideImpl#close() interrupted");
            }
            mLogger.debug("ClientSideImpl#close() leave");
        }

        @Override
        public void setSmartEarConnectionListener(final SmartEarConnectionListener listener) {
            // The field is swapped at once, but the state report is posted to the service thread,
            // the only thread that writes the connected address, so the report follows any connect
            // or disconnect queued before it. The Runnable reads the field when it runs, so the
            // latest listener gets the report. For example, if connect(A) is queued but has not
            // run yet, setting a listener gives it onConnected(A) twice: once from connect and
            // once from this report.
            mSmartEarConnectionListener = listener != null ? listener : mSmartEarConnectionListenerStub;
            ((ServiceSideImpl) mServiceSide).mHandler.post(new Runnable() {
                @Override
                public void run() {
                    final BtBdAddress connectedBdAddress = mConnectedBdAddress;
                    if (connectedBdAddress != null) {
                        mSmartEarConnectionListener.onConnected(connectedBdAddress);
                    } else {
                        mSmartEarConnectionListener.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void setSmartEarEventListener(final SmartEarEventListener listener) {
            // Unlike the connection listener, no current state is replayed here. The new listener
            // only receives events whose Runnables run after the swap.
            mSmartEarEventListener = listener != null ? listener : mSmartEarEventListenerStub;
        }

        @Override
        public void notifyDialogStateChanged(final boolean isDialogInProgress) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSAgentEventListener.onDialogStateChanged(isDialogInProgress);
                }
            });
        }

        @Override
        public void notifyConfirmationStateChanged(final boolean isConfirmationInProgress) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSAgentEventListener.onConfirmationStateChanged(isConfirmationInProgress);
                }
            });
        }

        @Override
        public void queryBatteryStatus() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSAgentEventListener.onQueryBatteryStatus();
                }
            });
        }
    }

    /**
     * Entry point for the service. Every call except setSAgentEventListener is queued on this
     * class's thread and delivered there to the client's listeners, so connection changes and
     * events reach the client one at a time in posting order.
     */
    private final class ServiceSideImpl implements ServiceSide {

        private final HandlerThread mHandlerThread;

        /**
         * ClientSideImpl also uses this handler to replay connection state, which keeps every read
         * and write of the connected address on this one thread.
         */
        private final Handler mHandler;

        public ServiceSideImpl() {
            mLogger.debug("ServiceSideImpl#ctor() enter");
            mHandlerThread = new HandlerThread(ServiceSideImpl.class.getName());
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            mLogger.debug("ServiceSideImpl#ctor() leave");
        }

        @Override
        public void close() {
            mLogger.debug("ServiceSideImpl#close() enter");
            try {
                // Connection changes and events already queued by the methods below are still
                // delivered before the thread ends.
                mHandlerThread.quitSafely();
                mHandlerThread.join();
            } catch (InterruptedException e) {
                mLogger.debug("ServiceSideImpl#close() mHandlerThread join interrupted");
            }
            mLogger.debug("ServiceSideImpl#close() leave");
        }

        @Override
        public void connect(final BtBdAddress bdAddress) {
            mLogger.debug("ServiceSideImpl#connect() enter");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#connect() run enter");
                    // Storing the address before notifying keeps the stored state in step with the
                    // last callback. A null address is stored as given, so a later listener replay
                    // would report it as disconnected.
                    mConnectedBdAddress = bdAddress;
                    mSmartEarConnectionListener.onConnected(mConnectedBdAddress);
                    mLogger.debug("ServiceSideImpl#connect() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#connect() leave");
        }

        @Override
        public void disconnect() {
            mLogger.debug("ServiceSideImpl#disconnect() enter");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#disconnect() run enter");
                    mConnectedBdAddress = null;
                    mSmartEarConnectionListener.onDisconnected();
                    mLogger.debug("ServiceSideImpl#disconnect() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#disconnect() leave");
        }

        @Override
        public void setSAgentEventListener(final SAgentEventListener listener) {
            mLogger.debug("ServiceSideImpl#setSAgentEventListener({}) enter", listener);
            // This takes effect at once and is not posted. ClientSide calls already queued on the
            // client thread read the field when they run, so they reach the new listener.
            mSAgentEventListener = listener != null ? listener : mSAgentEventListenerStub;
            mLogger.debug("ServiceSideImpl#setSAgentEventListener() leave");
        }

        @Override
        public void startDialog(final boolean isOobe) {
            mLogger.debug("ServiceSideImpl#startDialog(isOobe:{}) enter", isOobe);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#startDialog(isOobe:{}) run enter", isOobe);
                    mSmartEarEventListener.onStartDialog(isOobe);
                    mLogger.debug("ServiceSideImpl#startDialog() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#startDialog() leave");
        }

        @Override
        public void cancelDialog() {
            mLogger.debug("ServiceSideImpl#cancelDialog() enter");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#cancelDialog() run enter");
                    mSmartEarEventListener.onCancelDialog();
                    mLogger.debug("ServiceSideImpl#cancelDialog() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#cancelDialog() leave");
        }

        @Override
        public void startEvent(final Event event) {
            // getEventType() is called on the caller's thread before posting. A null event
            // therefore fails here with a NullPointerException rather than on the service thread.
            mLogger.debug("ServiceSideImpl#startEvent({}) enter", event.getEventType());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#startEvent({}) run enter", event.getEventType());
                    mSmartEarEventListener.onStartEvent(event);
                    mLogger.debug("ServiceSideImpl#startEvent() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#startEvent() leave");
        }

        @Override
        public void respondToConfirmation(final ConfirmResponseCommand confirmResponseCommand) {
            mLogger.debug("ServiceSideImpl#respondToConfirmation({}) enter", confirmResponseCommand);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#respondToConfirmation({}) run enter", confirmResponseCommand);
                    mSmartEarEventListener.onRespondToConfirmation(confirmResponseCommand);
                    mLogger.debug("ServiceSideImpl#respondToConfirmation() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#respondToConfirmation() leave");
        }

        @Override
        public void notifyBatteryStatus(final BatteryStatus batteryStatus) {
            mLogger.debug("ServiceSideImpl#notifyBatteryStatus({}) enter", batteryStatus);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#notifyBatteryStatus({}) run enter", batteryStatus);
                    mSmartEarEventListener.onNotifyBatteryStatus(batteryStatus);
                    mLogger.debug("ServiceSideImpl#notifyBatteryStatus() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#notifyBatteryStatus() leave");
        }

        @Override
        public void notifyWearingStates(final boolean isWorn) {
            mLogger.debug("ServiceSideImpl#notifyWearingStates(isWorn:{}) enter", isWorn);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mLogger.debug("SmartEarBridgeImpl#notifyWearingStates(isWorn:{}) run enter", isWorn);
                    mSmartEarEventListener.onNotifyWearingStatus(isWorn);
                    mLogger.debug("SmartEarBridgeImpl#notifyWearingStates() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#notifyWearingStates() leave");
        }

        @Override
        public void checkClientUpdate() {
            mLogger.debug("ServiceSideImpl#checkClientUpdate() enter");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mLogger.debug("SmartEarBridgeImpl#checkClientUpdate() run enter");
                    mSmartEarEventListener.onCheckClientUpdate();
                    mLogger.debug("SmartEarBridgeImpl#checkClientUpdate() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#checkClientUpdate() leave");
        }
    }

    /**
     * This stub is installed whenever no client event listener is set. Each callback only logs, so
     * events sent before a listener is registered are dropped, not kept for later.
     */
    private final class SmartEarEventListenerStubImpl implements ClientSide.SmartEarEventListener {

        @Override
        public void onStartDialog(final boolean isOobe) {
            mLogger.debug("SmartEarEventListenerStubImpl#onStartDialog(isOobe:{}) enter", isOobe);
            mLogger.debug("SmartEarEventListenerStubImpl#onStartDialog() leave");
        }

        @Override
        public void onCancelDialog() {
            mLogger.debug("SmartEarEventListenerStubImpl#onCancelDialog() enter");
            mLogger.debug("SmartEarEventListenerStubImpl#onCancelDialog() leave");
        }

        /**
         * This still dereferences the event for logging, so it needs a non-null event just as
         * startEvent does.
         */
        @Override
        public void onStartEvent(Event event) {
            mLogger.debug("SmartEarEventListenerStubImpl#onStartEvent({}) enter", event.getEventType());
            mLogger.debug("SmartEarEventListenerStubImpl#onStartEvent() leave");
        }

        @Override
        public void onRespondToConfirmation(ConfirmResponseCommand confirmResponseCommand) {
            mLogger.debug("SmartEarEventListenerStubImpl#onRespondToConfirmation() enter");
            mLogger.debug("SmartEarEventListenerStubImpl#onRespondToConfirmation() leave");
        }

        @Override
        public void onNotifyBatteryStatus(BatteryStatus batteryStatus) {
            mLogger.debug("SmartEarEventListenerStubImpl#onNotifyBatteryStatus({}) enter", batteryStatus);
            mLogger.debug("SmartEarEventListenerStubImpl#onNotifyBatteryStatus() leave");
        }

        @Override
        public void onNotifyWearingStatus(boolean isWorn) {
            mLogger.debug("SmartEarEventListenerStubImpl#onNotifyWearingStatus({}) enter", isWorn);
            mLogger.debug("SmartEarEventListenerStubImpl#onNotifyWearingStatus() leave");
        }

        @Override
        public void onCheckClientUpdate() {
            mLogger.debug("SmartEarEventListenerStubImpl#onCheckClientUpdate() enter");
            mLogger.debug("SmartEarEventListenerStubImpl#onCheckClientUpdate() leave");
        }
    }

    /**
     * Fallback connection listener. A connection change seen only by this stub is not lost,
     * because setSmartEarConnectionListener tells the next real listener the current state.
     */
    private final class SmartEarConnectionListenerStubImpl implements ClientSide.SmartEarConnectionListener {

        @Override
        public void onConnected(BtBdAddress connectedBtBdAddress) {
            mLogger.debug("SmartEarConnectionListenerStubImpl#onConnected({}) enter", connectedBtBdAddress);
            mLogger.debug("SmartEarConnectionListenerStubImpl#onConnected() leave");
        }

        @Override
        public void onDisconnected() {
            mLogger.debug("SmartEarConnectionListenerStubImpl#onDisconnected() enter");
            mLogger.debug("SmartEarConnectionListenerStubImpl#onDisconnected() leave");
        }
    }

    /**
     * Fallback SAgent listener. Dialog, confirmation and battery messages sent from the client
     * before the service registers a listener are only logged.
     */
    private final class SAgentEventListenerStubImpl implements ServiceSide.SAgentEventListener {

        @Override
        public void onDialogStateChanged(boolean isDialogInProgress) {
            mLogger.debug("SAgentEventListenerStubImpl#onDialogStateChanged(isDialogInProgress:{}) enter", isDialogInProgress);
            mLogger.debug("SAgentEventListenerStubImpl#onDialogStateChanged() leave");
        }

        @Override
        public void onConfirmationStateChanged(boolean isConfirmationInProgress) {
            mLogger.debug("SAgentEventListenerStubImpl#onConfirmationStateChanged(isConfirmationInProgress:{}) enter", isConfirmationInProgress);
            mLogger.debug("SAgentEventListenerStubImpl#onConfirmationStateChanged() leave");
        }

        @Override
        public void onQueryBatteryStatus() {
            mLogger.debug("SAgentEventListenerStubImpl#onQueryBatteryStatus() enter");
            mLogger.debug("SAgentEventListenerStubImpl#onQueryBatteryStatus() leave");
        }
    }
}
