/*
 * Holds a list of per-client update entries and answers whether any exist and whether any of them
 * demands an update.
 */
package com.draratro.csx.sagent.util.common;

import java.util.List;

/**
 * A class to describe the SAgent client update information.
 */
public class SAgentClientUpdate extends ServiceInfo
{
    private final List<SAgentClientUpdateInfo> mUpdateList;

    public SAgentClientUpdate(List<SAgentClientUpdateInfo> updateList)
    {
        mUpdateList = updateList;
    }

    public List<SAgentClientUpdateInfo> getUpdateList()
    {
        return mUpdateList;
    }

    public boolean hasUpdateInfo()
    {
        // False for both a null list and an empty one.
        return (mUpdateList != null && mUpdateList.size() > 0) ? true : false;
    }

    public boolean hasRquireUpdate()
    {
        if (!hasUpdateInfo())
        {
            return false;
        }
        // Returns on the first entry marked REQUIRE_UPDATE; entries in other states, including
        // UNKNOWN, never make the result true.
        for (SAgentClientUpdateInfo update : mUpdateList)
        {
            if (update.getCompatibility() == SAgentClientUpdateInfo.ClientCompatibility.REQUIRE_UPDATE)
            {
                return true;
            }
        }
        return false;
    }
}
