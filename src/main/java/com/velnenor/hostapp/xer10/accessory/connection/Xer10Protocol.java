/*
 * Translates between GAIA packets and the app's Command objects. parse hands an incoming packet to
 * the CommandFactory and logs whether a command came back. write switches on the command's type
 * and calls the matching GaiaLinkWrapper operation. It uses the wrapper's dedicated methods for
 * disconnect, battery level, application version and event registration, and raw sendCommand calls
 * for the others. A command type without a case is only logged, and nothing is sent for it.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import com.calterex.gaia.library.GaiaPacket;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaLinkWrapper;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.commands.AlertEventRequest;
import com.velnenor.hostapp.xer10.commands.CancelEventRequest;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.CommandFactory;
import com.velnenor.hostapp.xer10.commands.EventRegistrationRequest;
import com.velnenor.hostapp.xer10.commands.OverrideCvcMicGainRequest;
import com.velnenor.hostapp.xer10.commands.SetAudioPromptLanguageRequest;
import com.velnenor.hostapp.xer10.commands.SetCaringChargeRequest;
import com.velnenor.hostapp.xer10.commands.StartMotionSensingRequest;
import com.velnenor.hostapp.xer10.commands.VmuControlRequest;

import java.io.IOException;

public class Xer10Protocol {

    private static final Class<Xer10Protocol> LOG_TAG = Xer10Protocol.class;

    /**
     * Only parse uses this factory; write encodes commands itself in its switch.
     */
    private final CommandFactory mCommandFactory;

    public Xer10Protocol(CommandFactory commandFactory) {
        mCommandFactory = commandFactory;
    }

    /**
     * Returns null when the factory yields no command for the packet, so callers must handle null;
     * exceptions from the factory propagate as-is.
     */
    public Command parse(GaiaPacket response) throws IOException {
        Command command = mCommandFactory.createCommand(response);
        if (command != null) {
            HostAppLog.d(LOG_TAG, "command: " + command);
        } else {
            HostAppLog.d(LOG_TAG, "Unhandled packet:" + response);
        }
        return command;
    }

    /**
     * The command must not be null, because getType is called on it after logging; each case casts
     * to a concrete request class, so a type that does not match its class throws
     * ClassCastException.
     */
    public void write(Command command, GaiaLinkWrapper wrapper) {
        HostAppLog.d(LOG_TAG, "command: " + command);
        // Each sendCommand call takes the GAIA vendor id, then the command id, then the payload.
        switch (command.getType()) {
            case DISCONNECT_REQUEST:
                wrapper.disconnect();
                break;
            case BATTERY_LEVEL_REQUEST:
                wrapper.getCurrentBatteryLevel();
                break;
            case SET_AUDIO_PROMPT_LANGUAGE_REQUEST:
                // The payload is a one-element array holding only the language value.
                wrapper.sendCommand(
                        10,
                        530,
                        new int[] { ((SetAudioPromptLanguageRequest)command).getLanguage() });
                break;
            case EVENT_REGISTRATION_REQUEST:
                EventRegistrationRequest eventRegistrationRequest = (EventRegistrationRequest) command;
                // Checks run from level 2 down, so a request with level 2 set always sends both
                // level arguments; with neither level set, only the event id is registered.
                if (eventRegistrationRequest.hasLevel2()) {
                    wrapper.registerNotification(eventRegistrationRequest.getEventId(), eventRegistrationRequest.getLevel1(),
                            eventRegistrationRequest.getLevel2());
                } else if (eventRegistrationRequest.hasLevel1()) {
                    wrapper.registerNotification(eventRegistrationRequest.getEventId(), eventRegistrationRequest.getLevel1());
                } else {
                    wrapper.registerNotification(eventRegistrationRequest.getEventId());
                }
                break;
            case CANCEL_EVENT_REQUEST:
                wrapper.cancelNotification(((CancelEventRequest) command).getEventId());
                break;
            case APPLICATION_VERSION_REQUEST:
                wrapper.getApplicationVersion();
                break;
            case START_MOTION_SENSING_REQUEST:
                StartMotionSensingRequest startMotionSensingRequest = (StartMotionSensingRequest)command;
                // The payload order is sensor type first, then frequency.
                wrapper.sendCommand(
                        4046,
                        753,
                        new int[] { startMotionSensingRequest.getSensorType(),
                                startMotionSensingRequest.getFrequency() });
                break;
            case STOP_MOTION_SENSING_REQUEST:
                // Stopping motion sensing sends only the vendor and command ids, with no payload.
                wrapper.sendCommand(
                        4046,
                        754);
                break;
            case GET_WEARING_STATUS_REQUEST:
                wrapper.sendCommand(
                        4046,
                        1008);
                break;
            case POWER_OFF_REQUEST:
                wrapper.sendCommand(
                        10,
                        516);
                break;
            case ALERT_EVENT_REQUEST:
                // For a code of 300, 300 >>> 8 gives 1 and (byte) 300 gives 44, so the bytes {1,
                // 44} are sent; bits above the low 16 are dropped.
                AlertEventRequest alertEventRequest = (AlertEventRequest) command;
                // The alert code is sent as two bytes, high byte first.
                wrapper.sendCommand(
                        10,
                        528, new byte[] { (byte) (alertEventRequest.getCode() >>> 8), (byte) alertEventRequest.getCode() });
                break;
            case DEVICE_RESET_REQUEST:
                wrapper.sendCommand(
                        10,
                        514);
                break;
            case GET_LAST_CRASH_REASON_REQUEST:
                wrapper.sendCommand(
                        4046,
                        2032);
                break;
            case SET_CARING_CHARGE_REQUEST:
                SetCaringChargeRequest setCaringChargeRequest = (SetCaringChargeRequest) command;
                // The payload order is mode first, then factory charging mode.
                wrapper.sendCommand(
                        4046,
                        755,
                        new int[] { setCaringChargeRequest.getMode(),
                                setCaringChargeRequest.getFactoryChargingMode() });
                break;
            case GET_CARING_CHARGE_REQUEST:
                wrapper.sendCommand(
                        4046,
                        756);
                break;
            case OVERRIDE_CVC_MIC_GAIN_REQUEST:
                OverrideCvcMicGainRequest overrideCvcMicGainRequest = (OverrideCvcMicGainRequest) command;
                // This overload takes five values passed one by one, mixing ints and booleans, in
                // the order mode, mic A gain, mic A preamp flag, mic B gain, mic B preamp flag.
                wrapper.sendCommand(
                        4046,
                        757,
                        overrideCvcMicGainRequest.getMode(),
                        overrideCvcMicGainRequest.getGainMicA(),
                        overrideCvcMicGainRequest.isMicA21dbPreampEnable(),
                        overrideCvcMicGainRequest.getGainMicB(),
                        overrideCvcMicGainRequest.isMicB21dbPreampEnable());
                break;
            case VMU_CONNECT_REQUEST:
                wrapper.sendCommand(
                        10,
                        1600
                );
                break;
            case VMU_DISCONNECT_REQUEST:
                wrapper.sendCommand(
                        10,
                        1601
                );
                break;
            case VMU_CONTROL_REQUEST:
                VmuControlRequest vmuControlRequest = (VmuControlRequest)command;
                // The payload is the raw byte content of the request's packet, sent unchanged.
                wrapper.sendCommand(
                        10,
                        1602,
                        vmuControlRequest.getPacket().getBytes()
                );
                break;
            default:
                // Types with no case here reach the device as nothing; the only trace is this
                // debug log line.
                HostAppLog.d(LOG_TAG, "Unhandled command:" + command);
        }
    }
}
