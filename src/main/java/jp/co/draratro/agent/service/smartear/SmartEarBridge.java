/*
 * Describes a two-sided bridge reached through getClientSide and getServiceSide. ServiceSide calls
 * such as startDialog and notifyBatteryStatus have counterparts on
 * ClientSide.SmartEarEventListener, and ClientSide's queryBatteryStatus and state notifications
 * have counterparts on ServiceSide.SAgentEventListener, so an implementation can relay each call
 * to the other side's listener. The bridge and both sides extend Closeable, so each can be
 * released with close.
 */
package jp.co.draratro.agent.service.smartear;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.Closeable;

import jp.co.draratro.agent.client.audio.bt.BtBdAddress;

public interface SmartEarBridge extends Closeable {

    /**
     * Events reach this side through the listeners given to its two setters; onConnected carries a
     * BtBdAddress while onDisconnected carries none.
     */
    interface ClientSide extends Closeable {

        interface SmartEarConnectionListener {
            void onConnected(BtBdAddress address);

            void onDisconnected();
        }

        interface SmartEarEventListener {
            void onStartEvent(Event event);

            void onStartDialog(boolean isVoiceTriggered);

            void onCancelDialog();

            void onRespondToConfirmation(ConfirmResponseCommand command);

            void onCheckClientUpdate();

            void onNotifyBatteryStatus(BatteryStatus batteryStatus);

            void onNotifyWearingStatus(boolean isWearing);
        }

        void setSmartEarConnectionListener(SmartEarConnectionListener smartEarConnectionListener);

        void setSmartEarEventListener(SmartEarEventListener smartEarEventListener);

        void queryBatteryStatus();

        void notifyDialogStateChanged(boolean dialogActive);

        void notifyConfirmationStateChanged(boolean confirming);
    }


    /**
     * connect takes the same BtBdAddress type that ClientSide reports in onConnected.
     */
    interface ServiceSide extends Closeable {

        interface SAgentEventListener {
            void onQueryBatteryStatus();

            void onDialogStateChanged(boolean dialogActive);

            void onConfirmationStateChanged(boolean confirming);
        }

        void connect(BtBdAddress address);

        void disconnect();

        void startDialog(boolean startByVoiceTriggerApp);

        void cancelDialog();

        void startEvent(Event event);

        void respondToConfirmation(ConfirmResponseCommand commandData);

        void checkClientUpdate();

        void notifyBatteryStatus(BatteryStatus data);

        void notifyWearingStates(boolean isWearing);

        void setSAgentEventListener(SAgentEventListener sAgentEventListener);
    }

    ClientSide getClientSide();

    ServiceSide getServiceSide();
}
