/*
 * Record of a client app's version, package, user id and its dialog, confirm and read modes,
 * passed around as one serializable value. The constructor sets every field once, and afterwards
 * the getters, toString and clone only read them.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

public final class ClientServiceInfo implements Cloneable, SAgentSerializable
{

    private final int versionCode;

    private final String versionName;

    private final String packageName;

    private final DialogType dialogType;

    private final String userId;

    private final ConfirmType confirmType;

    private final ReadType readType;

    public ClientServiceInfo(int versionCode, final String versionName, final String packageName,
            final String userId, final DialogType dialogType, final ConfirmType confirmType,
            final ReadType readType)
    {
        super();

        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packageName = packageName;
        this.userId = userId;
        this.dialogType = dialogType;
        this.confirmType = confirmType;
        this.readType = readType;
    }

    public int getVersionCode()
    {
        return versionCode;
    }

    public String getVersionName()
    {
        return versionName;
    }

    public String getUserId()
    {
        return userId;
    }

    public DialogType getDialogType()
    {
        return dialogType;
    }

    public ConfirmType getConfirmType()
    {
        return confirmType;
    }

    public ReadType getReadType()
    {
        return readType;
    }

    public String getPackageName()
    {
        return packageName;
    }

    @Override
    public String toString()
    {
        StringBuilder strB = new StringBuilder();
        // Produces text like
        // clientServiceInfo={versionCode:3,versionName:1.0,...,readType:READ_ON}, with enums shown
        // by constant name and null fields as null.
        strB.append("clientServiceInfo={");
        strB.append("versionCode:").append(versionCode);
        strB.append(",versionName:").append(versionName);
        strB.append(",packageName:").append(packageName);
        strB.append(",userId:").append(userId);
        strB.append(",dialogType:").append(dialogType);
        strB.append(",confirmType:").append(confirmType);
        strB.append(",readType:").append(readType);
        strB.append("}");
        return strB.toString();
    }

    @Override
    public ClientServiceInfo clone()
    {
        try
        {
            // The field-by-field copy from Object.clone is enough, since every field is final and
            // holds an int, a String or an enum constant.
            ClientServiceInfo clone = this.getClass().cast(super.clone());
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // The class implements Cloneable, so Object.clone does not throw here; the checked
            // exception is still wrapped so clone's signature needs no throws clause.
            throw new RuntimeException(e);
        }
    }

}
