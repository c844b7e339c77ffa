/*
 * Builds the accessory controller stack for GAIA accessories. On each create it wires together the
 * default Bluetooth adapter, address storage kept in SharedPreferences, a bonder that matches the
 * configured device names, and an AccessoryFactory. The AccessoryFactory gives each accessory its
 * own connection factory, connection provider and GaiaAccessory. All of these go into an
 * AccessoryController that runs on a wakeful executor. Every accessory built here shares one link,
 * parser, sender and configuration.
 */
package com.velnenor.hdl.core.accessory.bluetooth.gaia;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.velnenor.hdl.core.HostappServiceFactory;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryControllerFactory;
import com.velnenor.hdl.core.accessory.AccessoryFactory;
import com.velnenor.hdl.core.accessory.PersistentAccessoryAddressStorage;
import com.velnenor.hdl.core.accessory.ServiceStarter;
import com.velnenor.hdl.core.accessory.bluetooth.AndroidBluetoothBonder;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothAccessoryProvider;
import com.velnenor.hdl.core.accessory.bluetooth.BluetoothController;
import com.velnenor.hdl.core.storage.SharedPreferencesStorage;
import com.velnenor.hdl.core.utils.DeviceMatcher;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.core.utils.WakefulExecutor;
import com.velnenor.hdl.core.utils.WakefulExecutorFactory;

public class GaiaAccessoryControllerFactory<T>
        implements AccessoryControllerFactory<T>, HostappServiceFactory {

    private static final Class<GaiaAccessoryControllerFactory> LOG_TAG =
            GaiaAccessoryControllerFactory.class;

    private final GaiaAccessoryMessageParser<T> mMessageParser;

    private final GaiaAccessoryMessageSender<T> mMessageWriter;

    private final GaiaAccessoryControllerConfiguration mConfiguration;

    private final GaiaLinkWrapper mGaiaLink;

    private final Context mContext;

    private final ServiceStarter mAccessoryServiceStarter;

    public GaiaAccessoryControllerFactory(Context context,
                                          GaiaAccessoryMessageParser<T> messageParser,
                                          GaiaAccessoryMessageSender<T> messageWriter,
                                          GaiaAccessoryControllerConfiguration configuration,
                                          ServiceStarter accessoryServiceStarter) {
        // The link obtained here goes to every connection factory and provider this factory
        // builds, so all accessories act on one link object.
        mGaiaLink = GaiaLinkWrapper.getInstance();
        mContext = context;
        mMessageParser = messageParser;
        mMessageWriter = messageWriter;
        mConfiguration = configuration;
        mAccessoryServiceStarter = accessoryServiceStarter;
    }

    @Override
    public AccessoryController<T> create() {
        return createAccessoryController(mContext);
    }

    private AccessoryController<T> createAccessoryController(final Context context) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        PersistentAccessoryAddressStorage storage =
                new PersistentAccessoryAddressStorage(new SharedPreferencesStorage(context));

        // Used once below to create the controller's executor; each executor is bound to the
        // context and to the sync name given.
        WakefulExecutorFactory wakefulExecutorFactory = new WakefulExecutorFactory() {
            @Override
            public WakefulExecutor createExecutor(String syncName) {
                return WakefulExecutor.create(context, syncName);
            }
        };

        // The bonder matches devices against the names from the configuration.
        AndroidBluetoothBonder bonder =
                new AndroidBluetoothBonder(adapter, context, new DeviceMatcher(
                                mConfiguration.getDeviceNames()
                        )
                );

        AccessoryFactory<T> accessoryFactory = new AccessoryFactory<T>() {
            @Override
            public Accessory<T> create(String name, AccessoryAddress address) {
                HostAppLog.d(LOG_TAG, "Creating new accessory: %s %s.", name, address);
                GaiaAccessoryConnectionFactory<T> connectionFactory =
                        new GaiaAccessoryConnectionFactory<T>(mMessageParser, mMessageWriter,
                                                              mGaiaLink);

                GaiaAccessoryConnectionProvider<T> connectionProvider =
                        new GaiaAccessoryConnectionProvider<T>(address, adapter, connectionFactory,
                                                               mGaiaLink);

                return new GaiaAccessory<T>(name, mConfiguration, address, connectionProvider);
            }
        };

        BluetoothAccessoryProvider<T> provider = new BluetoothAccessoryProvider<T>(adapter, storage,
                                                                          bonder, accessoryFactory);

        BluetoothController powerController = new BluetoothController(context);

        // The same bonder instance is given both to the accessory provider and to the controller.
        return new AccessoryController<T>(powerController, bonder, provider,
                                          wakefulExecutorFactory.createExecutor(
                                          "AccessoryController"
                                          ), mAccessoryServiceStarter);
    }
}
