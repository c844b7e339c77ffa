package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with GetWearingStatusRequest for appropriate response.
 */
public class GetWearingStatusRequest extends Command {


    /**
     * Has no fields, so the type alone identifies this request.
     */
    public GetWearingStatusRequest() {
        super(Type.GET_WEARING_STATUS_REQUEST);
    }
}
