/*
 * Turns each packet received from the device into a typed Command. createCommand switches on the
 * packet's command id and builds the matching response object, and id 0x4003 is handed to
 * createEventNotification, which switches again on the packet's event id. Each constructed object
 * reads its own fields from the packet, so this class only routes. Unrecognised ids, and event
 * packets whose event id is null, yield null after an error log, so callers must check for null.
 * The factory holds no instance state.
 */
package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.Gaia;
import com.calterex.gaia.library.GaiaPacket;
import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Factory used to create new commands based on packets from device.
 */
public class CommandFactory {


    /**
     * Class used as the log tag for every HostAppLog call here.
     */
    private static final Class<CommandFactory> LOG_TAG = CommandFactory.class;


    public CommandFactory() {
    }


    /**
     * This method create a new command which will be interpreted by the control
     * layer.
     *
     * @param packetFromDevice packet from device
     * @return the created command, or null for an unknown command type
     */
    public Command createCommand(GaiaPacket packetFromDevice) {
        HostAppLog.d(LOG_TAG, "createCommand");
        final int commandType = packetFromDevice.getCommand();

        // Logs the id as four upper-case hex digits; for example, 770 is logged as "commandType:
        // 0x0302".
        HostAppLog.d(LOG_TAG, String.format("commandType: 0x%04X", commandType));

        Command command;
        // Only response and event kinds are built here; no request kinds are. For example, a
        // packet whose command id is 0x0302 becomes a BatteryLevelResponse, which reads its level
        // from the same packet.
        switch (commandType) {
            case 0x03F0:
                command = new GetWearingStatusResponse(packetFromDevice);
                break;
            case 0x0302:
                command = new BatteryLevelResponse(packetFromDevice);
                break;
            case 0x02F1:
                command = new StartMotionSensingResponse(packetFromDevice);
                break;
            case 0x02F2:
                command = new StopMotionSensingResponse(packetFromDevice);
                break;
            case 0x0210:
                command = new AlertEventResponse(packetFromDevice);
                break;
            case 0x4001:
                command = new EventRegistrationResponse(packetFromDevice);
                break;
            case 0x4002:
                command = new CancelEventResponse(packetFromDevice);
                break;
            case 0x4003:
                // One id covers all event notifications, so the event id inside the packet decides
                // the concrete class.
                command = createEventNotification(packetFromDevice);
                break;
            case 0x0304:
                command = new FirmwareVersionResponse(packetFromDevice);
                break;
            case 0x0204:
                command = new PowerOffResponse(packetFromDevice);
                break;
            case 0x0212:
                command = new SetAudioPromptLanguageResponse(packetFromDevice);
                break;
            case 0x0202:
                command = new DeviceResetResponse(packetFromDevice);
                break;
            case 0x02F3:
                command = new SetCaringChargeResponse(packetFromDevice);
                break;
            case 0x02F4:
                command = new GetCaringChargeResponse(packetFromDevice);
                break;
            case 0x02F5:
                command = new OverrideCvcMicGainResponse(packetFromDevice);
                break;
            case 0x0640:
                command = new VmuConnectResponse(packetFromDevice);
                break;
            case 0x0641:
                command = new VmuDisconnectResponse(packetFromDevice);
                break;
            case 0x0642:
                command = new VmuControlResponse(packetFromDevice);
                break;
            case 0x07F0:
                command = new GetLastCrashReasonResponse(packetFromDevice);
                break;
            // An unknown id does not throw: the caller receives null and has to handle it.
            default:
                HostAppLog.e(LOG_TAG, "unknown command type is requested");
                command = null;
                break;
        }

        return command;
    }


    /**
     * This method create a new notification which will be interpreted by the control
     * layer.
     *
     * @param packetFromDevice packet from device
     * @return the created event, or null for an invalid or unknown event
     */
    private Command createEventNotification(GaiaPacket packetFromDevice) {
        HostAppLog.d(LOG_TAG, "createEventNotification");
        Command cmd = null;
        // Checked for null before the switch, because switching on a null enum throws
        // NullPointerException.
        final Gaia.EventId event = packetFromDevice.getEvent();
        if (event == null) {
            HostAppLog.e(LOG_TAG, "Invalid event");
            return cmd;
        }
        HostAppLog.d(LOG_TAG, "event id: " + event.name());
        switch (event) {
            case MOTION_SENSOR_DATA:
                cmd = new MotionSensorDataEvent(packetFromDevice);
                break;
            case BATTERY_LOW_THRESHOLD:
                // The low battery event carries no payload, so the packet is not passed on.
                cmd = new LowBatteryEvent();
                break;
            case CHARGER_CONNECTION:
                cmd = new ChargerConnectionEvent(packetFromDevice);
                break;
            case USER_ACTION:
                cmd = new UserActionEvent(packetFromDevice);
                break;
            case VMU_PACKET:
                cmd = new VmuPacketEvent(packetFromDevice);
                break;
            // Any other event id leaves cmd null, so the method returns null, the same as for an
            // invalid event.
            default:
                HostAppLog.e(LOG_TAG, "unknown event is requested");
                break;
        }

        return cmd;
    }


}
