/*
 * Mutable holder for the items that can be changed after initialization: a dialog settings map and
 * a temperature unit. Both fields start as null and are set independently, with no copying or
 * validation of what is passed in.
 */
package com.draratro.csx.sagent.client.client_manager;

import com.draratro.csx.sagent.util.common.TemperatureUnit;

import java.util.Map;

/**
 * Updatable items
 */
public final class ClientManagerUpdateParam {

    private Map<String, String> mDialogSetting;

    private TemperatureUnit mTemperatureUnit;

    public ClientManagerUpdateParam() {

    }

    public Map<String, String> getDialogSetting() {
        return mDialogSetting;
    }

    public void setDialogSetting(Map<String, String> dialogSetting) {
        mDialogSetting = dialogSetting;
    }

    public TemperatureUnit getTemperatureUnit() {
        return mTemperatureUnit;
    }

    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        mTemperatureUnit = temperatureUnit;
    }

}
