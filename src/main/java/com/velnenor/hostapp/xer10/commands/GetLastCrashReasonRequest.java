package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with GetLastCrashReasonRequest for appropriate response.
 */
public class GetLastCrashReasonRequest extends Command {


    /**
     * Has no fields, so the type alone identifies this request.
     */
    public GetLastCrashReasonRequest() {
        super(Type.GET_LAST_CRASH_REASON_REQUEST);
    }
}
