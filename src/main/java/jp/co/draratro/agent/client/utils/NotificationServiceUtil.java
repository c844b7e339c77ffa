/*
 * Binds to a notification service class only if that class can be loaded, and keeps the connection
 * so it can later be unbound. bindService resolves the class by name through this class's loader,
 * binds with BIND_AUTO_CREATE and, if binding is refused, unbinds at once to clear the stored
 * connection. The connection callbacks only log.
 */
package jp.co.draratro.agent.client.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 通知サービスとの接続を管理する。
 */
public class NotificationServiceUtil {
    private static final Logger sLogger = LoggerFactory.getLogger(NotificationServiceUtil.class);

    private static final String SERVICE_CLASS = "jp.co.draratro.agent.kizi.apps.NotificationService";

    /**
     * Null before a bind attempt and after unbindService; a single connection is stored at a time.
     */
    @Nullable
    private MyServiceConnection mConnection;

    /**
     * 通知サービスをバインドする。
     *
     * @param context コンテキスト。NonNull
     */
    public void bindService(@NonNull Context context) {
        sLogger.trace("bindService()");
        bindService(context, SERVICE_CLASS);
    }

    /**
     * Package-private overload taking the class name, so a different service class can be passed.
     */
    void bindService(
            @NonNull Context context,
            @NonNull String name) {

        // Loading the class by name lets this run when the service class is absent:
        // ClassNotFoundException only logs and returns, leaving mConnection as it was.
        ClassLoader cl = Preconditions.checkNotNull(NotificationServiceUtil.class.getClassLoader());
        Class<?> serviceClass;
        try {
            serviceClass = cl.loadClass(name);
        } catch (ClassNotFoundException e) {
            sLogger.debug("bindService() : NotificationService not found.", e);
            return;
        }

        Intent intent = new Intent(context, serviceClass);
        mConnection = new MyServiceConnection();
        boolean result = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Android expects unbindService even after a failed bindService, and the call also resets
        // mConnection to null.
        if (!result) {
            unbindService(context);
        }
        sLogger.debug("bindService() : bound={}", result);
    }

    void unbindService(@NonNull Context context) {
        sLogger.trace("unbindService() : mConnection={}", mConnection);

        // サービスを明示的に閉じる
        if (mConnection != null) {
            context.unbindService(mConnection);
            mConnection = null;
        }
    }

    /**
     * サービス接続ハンドラ.
     */
    private static final class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            sLogger.debug("onServiceConnected() : name={}", name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sLogger.warn("onServiceDisconnected() : name={}", name);
        }

        @Override
        public void onBindingDied(ComponentName name) {
            sLogger.warn("onBindingDied() : name={}", name);
        }

    }
}
