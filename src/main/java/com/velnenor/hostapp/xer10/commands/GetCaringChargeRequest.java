package com.velnenor.hostapp.xer10.commands;

/**
 * Class represent a command with GetCaringChargeRequest for appropriate response.
 */
public class GetCaringChargeRequest extends Command {


    /**
     * Has no fields, so the type alone identifies this request.
     */
    public GetCaringChargeRequest() {
        super(Type.GET_CARING_CHARGE_REQUEST);
    }
}
