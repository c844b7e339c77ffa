/*
 * Shared base for device responses. The constructor reads the packet status once and keeps only
 * whether it equals Gaia.Status.SUCCESS, so subclasses can test isSucceed() before reading their
 * payload.
 */
package com.velnenor.hostapp.xer10.commands;

import com.calterex.gaia.library.Gaia;
import com.calterex.gaia.library.GaiaPacket;

/**
 * Base response template.
 */
public abstract class BaseResponse extends Command {

    private final boolean mSucceed;


    BaseResponse(Command.Type type, final GaiaPacket packet) {

        super(type);
        mSucceed = packet.getStatus() == Gaia.Status.SUCCESS;
    }


    /**
     * Return information about whether the process has been successfully
     * performed
     */
    public boolean isSucceed() {
        return mSucceed;
    }


    @Override
    public String toString() {
        return super.toString("Succeed:%b", mSucceed);
    }


    /**
     * Subclasses that call this form get the type text, then the success flag directly after it,
     * then their own formatted detail after a comma.
     */
    @Override
    protected String toString(final String pattern, final Object... args) {
        return String.format(super.toString() + "Succeed:%b", mSucceed) + ", " + String.format(pattern, args);
    }


}
