package com.velnenor.hostapp.xer10.commands;

/**
 * Request to stop motion sensing.
 */
public class StopMotionSensingRequest extends Command {

    /**
     * Carries no payload; only the command type identifies this request.
     */
    public StopMotionSensingRequest() {
        super(Command.Type.STOP_MOTION_SENSING_REQUEST);
    }
}
