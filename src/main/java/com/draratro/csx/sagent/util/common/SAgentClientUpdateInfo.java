/*
 * One client's update status, made of a compatibility level, an update URI and a package name,
 * each settable after construction. SAgentClientUpdate scans a list of these entries for
 * REQUIRE_UPDATE.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * A class to describe the SAgent client update information.
 */
public class SAgentClientUpdateInfo extends ServiceInfo
{
    /**
     * The SAgent client compatibility.
     */
    public static enum ClientCompatibility implements Transportable
    {
        UNKNOWN(0),
        LATEST_VERSION(1),
        NEW_VERSION_AVAILABLE(2),
        REQUIRE_UPDATE(3);

        private final int mId;

        private ClientCompatibility(int id)
        {
            mId = id;
        }

        public int getId()
        {
            return mId;
        }

        /**
         * return ClientCompatibility enum from integer
         *
         * @param id
         *              enum ID
         * @return enum
         */
        public static ClientCompatibility convertType(int id)
        {
            // Unknown ids fall back to UNKNOWN instead of null: convertType(3) gives
            // REQUIRE_UPDATE, while convertType(9) gives UNKNOWN.
            ClientCompatibility ret = UNKNOWN;
            for (ClientCompatibility type : ClientCompatibility.values())
            {
                if (type.getId() == id)
                {
                    ret = type;
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Starts as UNKNOWN, so getCompatibility and toString have a value before setCompatibility
     * runs.
     */
    private ClientCompatibility mCompatibility = ClientCompatibility.UNKNOWN;

    /**
     * The URI and the package name start null and stay so until their setters are called; toString
     * prints them as null.
     */
    private String mClientUpdateUri;

    private String mPackageName;

    public ClientCompatibility getCompatibility()
    {
        return mCompatibility;
    }

    public void setCompatibility(ClientCompatibility compatibility)
    {
        mCompatibility = compatibility;
    }

    public String getClientUpdateUri()
    {
        return mClientUpdateUri;
    }

    public void setClientUpdateUri(String clientUpdateUri)
    {
        mClientUpdateUri = clientUpdateUri;
    }

    @Override
    public String toString()
    {
        StringBuilder strB = new StringBuilder();
        strB.append("{");
        // name() is called directly, so toString throws NullPointerException after
        // setCompatibility(null).
        strB.append("mCompatibility:").append(mCompatibility.name());
        strB.append(",mClientUpdateUri:").append(mClientUpdateUri);
        strB.append(",mPackageName:").append(mPackageName);
        strB.append("}");
        return strB.toString();
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public void setPackageName(String packageName)
    {
        mPackageName = packageName;
    }
}
