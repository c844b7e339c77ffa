/*
 * Pairs a ControlCommand with its timestamp, serial ID and recorded flag; only the serial ID can
 * be replaced after construction, through setSerialId.
 */
package com.draratro.csx.sagent.core.common.recipe_manager;

import com.draratro.csx.sagent.recipe.common.api.ControlCommand;

import java.util.Date;

/**
 * Wraps a ControlCommand together with its timestamp, serial ID and a label
 * marking whether the ControlCommand is recorded.
 */
public final class RecipeManagerControlCommand
{
    private ControlCommand mControlCommand;

    private Date mTimestamp;

    private boolean mIsRecorded;

    private String mSerialId;

    public RecipeManagerControlCommand(final ControlCommand controlCommand,
                                       final Date timestamp,
                                       final String serialId,
                                       final boolean isRecorded)
    {
        mControlCommand = controlCommand;
        mTimestamp = timestamp;
        mSerialId = serialId;
        mIsRecorded = isRecorded;
    }

    public boolean isRecorded()
    {
        return mIsRecorded;
    }

    public ControlCommand getControlCommand()
    {
        return mControlCommand;
    }

    public Date getTimestamp()
    {
        return mTimestamp;
    }

    public String getSerialId()
    {
        return mSerialId;
    }

    public void setSerialId(final String serialId)
    {
        mSerialId = serialId;
    }

    @Override
    public String toString()
    {
        // Produces serialId:timestamp:isRecorded:command, for example "7:<date>:true:<command>";
        // timestamp and command must be non-null here, while a null serial ID prints as "null".
        return new StringBuilder().append(mSerialId)
            .append(':')
            .append(mTimestamp.toString())
            .append(':')
            .append(mIsRecorded)
            .append(':')
            .append(mControlCommand.toString())
            .toString();
    }
}
