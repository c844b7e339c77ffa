/*
 * Lets the talk feature start the accessory connection service without depending on it directly.
 * Each call forwards to Xer10AccessoryService with the flag set to true.
 */
package com.velnenor.hostapp.xer10.features.anytimetalk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.hdl.features.anytimetalk.voice.AccessoryServiceStarter;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10AccessoryService;

public class Xea10AccessoryServiceStarter implements AccessoryServiceStarter {
    private final Context mContext;

    public Xea10AccessoryServiceStarter(@NonNull Context context) {
        mContext = context;
    }

    @Override
    public void startAccessoryService() {
        Xer10AccessoryService.startAccessoryService(mContext, true);
    }
}
