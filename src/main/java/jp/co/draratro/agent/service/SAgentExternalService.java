package jp.co.draratro.agent.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jp.co.draratro.agent.client.apps.ApplicationComponent;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ClientAccessoryController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.publicapi.tts.SAgentTtsFactory;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;
import jp.co.draratro.agent.service.smartear.SmartEarService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class helps user to access SmartEar service from other apps.
 * The user need to bind this service to use the functions in {@link SmartEarService}.
 */
public class SAgentExternalService extends Service implements ApplicationComponent {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentExternalService.class.getSimpleName());

    /** A SmartEarService object. */
    private SmartEarService mSmartEarService;

    /**
     * Registers this service with the application and sets up the SmartEarService.
     * This method will be called when the system calls Service#onCreate().
     */
    @Override
    public void onCreate() {
        // The application must be a ClientApplication, or the cast throws. register returns the
        // controller used to reach the accessory controller.
        mLogger.debug("<{}>onCreate() enter", Thread.currentThread().getId());

        //Register self as applicationComponent to the applicationController and set up the SmartEarService.
        ApplicationController applicationController = ClientApplication.class.cast(getApplication()).register(this);
        // The ACCESSORY controller must be a ClientAccessoryController, or this cast throws
        // ClassCastException.
        ClientAccessoryController controller = (ClientAccessoryController) applicationController
                .getController(SAgentControllerFactory.ControllerType.ACCESSORY);
        SmartEarBridge smartEarBridge = controller.getSmartEarBridge();
        // Created once per service instance and returned by every onBind, so all bound clients
        // share it.
        mSmartEarService = new SmartEarService(getApplicationContext(), smartEarBridge.getServiceSide());

        SAgentTtsFactory.initialize(applicationController);

        mLogger.debug("<{}>onCreate() leave", Thread.currentThread().getId());
    }

    /**
     * Closes and releases the SmartEarService.
     * This method will be called when the system calls Service#onDestroy().
     */
    @Override
    public void onDestroy() {
        mLogger.debug("<{}>onDestroy() enter", Thread.currentThread().getId());

        super.onDestroy();
        // The field is null after this. The system does not call onBind on a destroyed service.
        mSmartEarService.close();
        mSmartEarService = null;

        mLogger.debug("<{}>onDestroy() leave", Thread.currentThread().getId());
    }

    /**
     * This method will be called when the system calls Service#onStartCommand.
     *
     * Returns START_STICKY so that the service keeps running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("<{}>onStartCommand(intent:{}, flags:{}, startId:{}) enter", Thread.currentThread().getId(),
                intent, flags, startId);

        mLogger.debug("<{}>onStartCommand() leave START_STICKY", Thread.currentThread().getId());
        // No work is done per start. START_STICKY makes the system recreate the service after it
        // is killed, calling this method with a null intent.
        return START_STICKY;
    }

    /**
     * Binds a SmartEarService object to the client service.
     *
     * @see android.app.Service#onBind(Intent intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        mLogger.debug("<{}>onBind({}) enter", Thread.currentThread().getId(), intent);
        mLogger.debug("<{}>onBind() leave", Thread.currentThread().getId());
        // The system caches this binder per intent after the first bind, so later clients binding
        // with the same intent get it without this method being called again.
        return mSmartEarService;
    }

    /**
     * Handles unbind event.
     *
     * @see android.app.Service#onUnbind(Intent intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        mLogger.debug("<{}>onUnbind({}) enter", Thread.currentThread().getId(), intent);
        mLogger.debug("<{}>onUnbind() leave", Thread.currentThread().getId());
        // Returning false means onRebind is never called. A new client is served through onBind or
        // the cached binder.
        return false;
    }

}
