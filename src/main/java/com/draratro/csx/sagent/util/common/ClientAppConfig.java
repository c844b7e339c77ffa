/*
 * Carries the outcome of a client app config request: the constructor taking a ShowHelpConfig
 * marks it SUCCEEDED, while the no-argument one marks it FAILED with no config.
 */
package com.draratro.csx.sagent.util.common;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * The class holding the configuration data for client app to consume
 */
public class ClientAppConfig extends ServiceInfo
{

    /**
     * The result for client app config request
     */
    public static enum ResultType implements Transportable
    {
        SUCCEEDED,
        FAILED,
        ;
    }

    private final ResultType mResult;
    private final ShowHelpConfig mShowHelpConfig;

    public ClientAppConfig(final ShowHelpConfig config)
    {
        // Null is rejected with NullPointerException, so a SUCCEEDED result always has a config.
        mShowHelpConfig = Preconditions.checkNotNull(config);
        mResult = ResultType.SUCCEEDED;
    }

    public ClientAppConfig()
    {
        mResult = ResultType.FAILED;
        // Callers should check getResult first, since getShowHelpConfig returns null in this case.
        mShowHelpConfig = null;
    }

    public ShowHelpConfig getShowHelpConfig()
    {
        return mShowHelpConfig;
    }

    public ResultType getResult()
    {
        return mResult;
    }

}
