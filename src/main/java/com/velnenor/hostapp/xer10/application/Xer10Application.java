/*
 * Application entry point that sets up file logging and, from Android O, the notification channel,
 * and answers getSystemService lookups from a Xer10HostappServiceRepository before the platform
 * services. The provider is created lazily in both onCreate and getSystemService, so whichever
 * runs first builds it and later calls reuse that instance.
 */
package com.velnenor.hostapp.xer10.application;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.velnenor.hdl.core.HostappServiceProvider;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xer10.accessory.connection.Xer10HostappServiceRepository;
import com.velnenor.hostapp.xer10.notification.NotificationUtil;
import com.velnenor.hostapp.xer10.util.LogFileUtil;

import jp.co.draratro.agent.client.apps.ClientApplication;

public class Xer10Application extends ClientApplication {
    private static final Class<Xer10Application> LOG_TAG = Xer10Application.class;

    private HostappServiceProvider mHostappServiceProvider;

    @Override
    public void onCreate() {
        super.onCreate();

        HostAppLog.initLog(false, "xea10",
                LogFileUtil.getLogFileDirectory(), LogFileUtil.getHostLogFileName());

        int api = Build.VERSION.SDK_INT;
        // Notification channels exist only from API 26, so older versions skip this step.
        if (api >= Build.VERSION_CODES.O) {
            NotificationUtil.setupNotificationChannel(this);
        }

        if (mHostappServiceProvider == null) {
            mHostappServiceProvider = new Xer10HostappServiceRepository(this);
        }
    }

    @Override
    public synchronized Object getSystemService(String name) {
        if (mHostappServiceProvider == null) {
            mHostappServiceProvider = new Xer10HostappServiceRepository(this);
        }

        // A null result means the provider does not handle this name, so the platform lookup
        // answers instead.
        Object service = mHostappServiceProvider.getSystemService(name);
        if (service == null) {
            return super.getSystemService(name);
        }
        return service;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context to be attached, so it runs after
        // super.attachBaseContext.
        MultiDex.install(this);
    }
}
