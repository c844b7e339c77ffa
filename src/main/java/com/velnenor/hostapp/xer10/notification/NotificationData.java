/*
 * Captures an immutable snapshot of the state a status notification is built from: connection
 * state, battery level and low-battery flag, FOTA state, and whether a FOTA command interaction is
 * under way. Snapshots are only created through the static factory, which reads each value from
 * features looked up by name. Value equality over all five fields lets callers tell whether
 * anything shown could have changed since the previous snapshot.
 */
package com.velnenor.hostapp.xer10.notification;

import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.fota.controller.FotaController;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hostapp.xer10.connection.ConnectionController;

public class NotificationData {

    public final ConnectionController.ConnectionState mConnectionState;
    public final int mBatteryLevel;
    public final boolean mIsLowBattery;
    public final FotaState mFotaState;
    public final boolean mIsFotaCommandInteraction;

    private NotificationData(ConnectionController.ConnectionState connectionState,
                             int batteryLevel,
                             boolean isLowBattery,
                             FotaState fotaState,
                             boolean isFotaCommandInteraction) {
        this.mConnectionState = connectionState;
        this.mBatteryLevel = batteryLevel;
        this.mIsLowBattery = isLowBattery;
        this.mFotaState = fotaState;

        this.mIsFotaCommandInteraction = isFotaCommandInteraction;
    }


    /**
     * Looks up the connection, battery and FOTA features by name and casts them. Each must be
     * registered for the context, since the results are used without a null check.
     */
    public static  NotificationData createNotificationData(Context context) {
        ConnectionController connectionController = (ConnectionController) Feature.get("hostapp_feature_connection", context);
        BatteryController batteryController = (BatteryController) Feature.get("hostapp_feature_battery", context);
        FotaController fotaController = (FotaController) Feature.get("hdl_feature_fota", context);

        return new NotificationData(
                connectionController.getConnectionState(),
                batteryController.getBatteryLevel(),
                batteryController.isLowBattery(),
                fotaController.getFotaState(),
                fotaController.isCommandInteracting());
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        NotificationData that = (NotificationData) o;

        if (mBatteryLevel != that.mBatteryLevel) {
            return false;
        }
        if (mIsLowBattery != that.mIsLowBattery) {
            return false;
        }
        if (mIsFotaCommandInteraction != that.mIsFotaCommandInteraction) {
            return false;
        }
        // Connection and FOTA states are compared by identity, not equals(), so two snapshots
        // match only when they hold the same state instances.
        if (mConnectionState != that.mConnectionState) {
            return false;
        }
        return mFotaState == that.mFotaState;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals() compares, so equal snapshots hash alike; a
        // null connection or FOTA state would throw here.
        int result = mConnectionState.hashCode();
        result = 31 * result + mBatteryLevel;
        result = 31 * result + (mIsLowBattery ? 1 : 0);
        result = 31 * result + mFotaState.hashCode();
        result = 31 * result + (mIsFotaCommandInteraction ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The FOTA command interaction flag is not printed, though equals() compares it.
        return "NotificationData{" +
                "mConnectionState=" + mConnectionState +
                ", mBatteryLevel=" + mBatteryLevel +
                ", mIsLowBattery=" + mIsLowBattery +
                ", mFotaState=" + mFotaState +
                '}';
    }

}
