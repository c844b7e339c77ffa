/*
 * Callbacks for commands. They cover starting, cancelling or toggling a dialog, checking for a
 * client update, starting an event, reporting wear and battery status, and answering a
 * confirmation. The dialog start passes a screen flag, and the event and confirmation callbacks
 * pass their payload objects.
 */
package jp.co.draratro.agent.client.audio.bt;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

public interface BtManagerCommandListener extends BtListener {
    void onStartOrCancelDialog();

    void onCheckClientUpdate();

    void onStartEvent(Event e);

    void onStartDialog(boolean withScreen);

    void onCancelDialog();

    /**
     * BT装着/脱着の通知を受け取った場合に呼ばれる
     * @param wearing true:装着状態 false:脱着状態
     */
    void onNotifyWearingStatus(boolean wearing);

    /**
     * バッテリ状態の通知を受け取った場合に呼ばれる
     * @param bs バッテリ状態
     */
    void onNotifyBatteryStatus(BatteryStatus bs);

    void onRespondToConfirmation(ConfirmResponseCommand confirmResponse);
}
