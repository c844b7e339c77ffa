/*
 * Application subclass that, at startup, sets up shared preferences, a UserManager workaround
 * below Android O and LeakCanary. It hands every registered Activity or Service the same lazily
 * built ApplicationControllerImpl. The first registration also initializes the TTS factory and
 * binds the notification service. onTerminate closes the controller and destroys the preference
 * factory.
 */
package jp.co.draratro.agent.client.apps;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;

import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.draratro.agent.client.publicapi.tts.SAgentTtsFactory;
import jp.co.draratro.agent.client.utils.NotificationServiceUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * このアプリは複数の{@link ApplicationComponent}から構成されている.<br/>
 * 全ての{@link ApplicationComponent}は{@link #register(ApplicationComponent)}により{@link ClientApplication}に登録し、
 * {@link ApplicationController}を取得する.<br/>
 */
public class ClientApplication extends MultiDexApplication {
    private final Logger mLogger = LoggerFactory.getLogger(ClientApplication.class);

    private ApplicationController mApplicationController;

    /**
     * Set in onCreate from LeakCanary.install; null before that.
     */
    private RefWatcher refWatcher;

    /**
     * register() accepts only components whose class is a subclass of one of these.
     */
    private final List<Class<?>> mSupportedApplicationComponentList =
            new ArrayList<>(Arrays.asList(Activity.class, Service.class));

    /**
     * Throws ClassCastException if the application context is not a ClientApplication.
     */
    public static RefWatcher getRefWatcher(Context context) {
        ClientApplication application = (ClientApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences are set up first, before any controller can be built through register().
        PreferenceFactory.createFactory(this, getPackageName());
        fixUserManagerLeak();
        refWatcher = LeakCanary.install(this);
    }

    /**
     * すべてのライブラリ利用者が登録する必要がある.
     * @param applicationComponent {@link Activity} or {@link Service}
     *                             {@link ApplicationComponent}
     * @return ApplicationController
     */
    @NonNull
    public ApplicationController register(@NonNull ApplicationComponent applicationComponent) {
        // A component that is neither an Activity nor a Service is rejected with
        // IllegalArgumentException; every accepted caller receives the same controller.
        if (!isSupported(applicationComponent)) {
            throw new IllegalArgumentException();
        }
        mLogger.debug("register {}", applicationComponent.toString());
        return getApplicationController();
    }

    private boolean isSupported(@NonNull ApplicationComponent component) {
        for (Class<?> clazz : mSupportedApplicationComponentList) {
            // Checks the runtime class, so for example a subclass of Activity that implements
            // ApplicationComponent passes.
            if (clazz.isAssignableFrom(component.getClass())) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    private ApplicationController getApplicationController() {
        // Built on first use only; later calls return the cached controller and skip the TTS and
        // notification-service setup.
        if (mApplicationController == null) {
            mApplicationController = new ApplicationControllerImpl(this);
            SAgentTtsFactory.initialize(mApplicationController);
            NotificationServiceUtil notificationServiceUtil = new NotificationServiceUtil();
            notificationServiceUtil.bindService(getApplicationContext());
        }
        return mApplicationController;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Nulled after close so a later register() builds a fresh controller; a close IOException
        // is logged and does not stop preference teardown.
        if (mApplicationController != null) {
            try {
                mApplicationController.close();
            } catch (IOException e) {
                mLogger.debug("onTerminate() interrupted");
                e.printStackTrace();
            }
            mApplicationController = null;
        }
        PreferenceFactory.destroyFactory();
    }

    /**
     * Below Android O, calls UserManager.get() with the application context
     * so that the UserManager singleton does not hold an Activity context.
     */
    private void fixUserManagerLeak() {
        // From Android O on, the workaround is skipped.
        if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
            mLogger.trace("fixUserManagerLeak() not apply.");
            return;
        }
        mLogger.trace("fixUserManagerLeak() apply.");

        // Reflection failures of any kind are swallowed, so startup carries on either way.
        try {
            Method m = UserManager.class.getMethod("get", Context.class);
            m.setAccessible(true);
            m.invoke(null, this);
        } catch (Throwable ignored) {
        }
    }

}
