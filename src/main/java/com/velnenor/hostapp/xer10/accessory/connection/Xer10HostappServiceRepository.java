/*
 * Builds the registry of keyed factories through which the Xer10 host app gets its accessory and
 * feature controllers. The constructor creates one protocol object and wraps it as both the GAIA
 * packet parser and the GAIA command sender, and gives these to the accessory controller factory
 * along with a shared configuration and a service starter. It then registers one anonymous factory
 * per feature key. Each factory's create() builds its controller from the captured context, so
 * nothing is constructed by the constructor itself. The FOTA factory reads the bundled firmware
 * through createFotaStorage, and a missing image becomes an unchecked exception when that
 * controller is created.
 */
package com.velnenor.hostapp.xer10.accessory.connection;

import android.content.Context;

import com.calterex.gaia.library.GaiaPacket;
import com.velnenor.hdl.core.HostappServiceFactory;
import com.velnenor.hdl.core.LazyHostappServiceRepository;
import com.velnenor.hdl.core.accessory.ServiceStarter;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessoryControllerFactory;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessoryMessageParser;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaAccessoryMessageSender;
import com.velnenor.hdl.core.accessory.bluetooth.gaia.GaiaLinkWrapper;
import com.velnenor.hdl.core.accessory.nfc.NfcController;
import com.velnenor.hdl.core.accessory.nfc.NfcTagMatcher;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkRequestControllerFactory;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceControllerFactory;
import com.velnenor.hdl.features.battery.BatteryControllerFactory;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoControllerFactory;
import com.velnenor.hdl.features.fota.controller.FotaControllerFactory;
import com.velnenor.hdl.features.fota.storage.FotaImageException;
import com.velnenor.hdl.features.fota.storage.FotaImageStorage;
import com.velnenor.hdl.features.sco.BluetoothHeadsetControllerFactory;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.analytics.Xea10AnalyticsController;
import com.velnenor.hostapp.xer10.analytics.gagtm.GaGtmController;
import com.velnenor.hostapp.xer10.api.AccessoryRemoteController;
import com.velnenor.hostapp.xer10.audioprompt.AudioPromptLanguageController;
import com.velnenor.hostapp.xer10.commands.Command;
import com.velnenor.hostapp.xer10.commands.CommandFactory;
import com.velnenor.hostapp.xer10.configuration.ConfigurationController;
import com.velnenor.hostapp.xer10.connection.ConnectionController;
import com.velnenor.hostapp.xer10.connection.ConnectionProviderImpl;
import com.velnenor.hostapp.xer10.content.Xer10FotaImage;
import com.velnenor.hostapp.xer10.externalstate.ExternalStateObserverController;
import com.velnenor.hostapp.xer10.features.anytimetalk.AnytimeTalkResAllocator;
import com.velnenor.hostapp.xer10.features.anytimetalk.SettingsProviderImpl;
import com.velnenor.hostapp.xer10.features.anytimetalk.Xea10AccessoryServiceStarter;
import com.velnenor.hostapp.xer10.features.anytimetalk.Xea10ActivityStarter;
import com.velnenor.hostapp.xer10.gesture.GestureController;
import com.velnenor.hostapp.xer10.mtbf.MtbfController;
import com.velnenor.hostapp.xer10.mtbf.MtbfSenderImpl;
import com.velnenor.hostapp.xer10.notification.NotificationController;
import com.velnenor.hostapp.xer10.shortcut.ShortcutController;
import com.velnenor.hostapp.xer10.shortcut.SingleCommandProviderImpl;
import com.velnenor.hostapp.xer10.sound.SoundControllerFactory;
import com.velnenor.hostapp.xer10.useraction.UserActionController;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;
import com.velnenor.profiles.ProfilesControllerFactory;

import java.io.IOException;

/**
 * Every registerFactory call in the constructor only stores a factory under a string key, and no
 * create() is invoked here; the same key string is what feature lookups elsewhere, such as the NFC
 * listener's connection lookup, pass in.
 */
public class Xer10HostappServiceRepository extends LazyHostappServiceRepository {

    private static final Class<Xer10HostappServiceRepository> LOG_TAG = Xer10HostappServiceRepository.class;

    public Xer10HostappServiceRepository(final Context context) {
        // This single configuration instance is captured by both the accessory controller factory
        // and the configuration controller factory below, so both work on the same object rather
        // than separate copies.
        final Xer10AccessoryControllerConfiguration configuration = new Xer10AccessoryControllerConfiguration(context);
        // The parser and sender below both close over this one protocol object, so decoding
        // incoming packets and encoding outgoing commands go through the same instance and its
        // CommandFactory.
        final Xer10Protocol xer10Protocol = new Xer10Protocol(new CommandFactory());
        final GaiaAccessoryMessageParser gaiaAccessoryMessageParser = new GaiaAccessoryMessageParser<Command>() {
            @Override
            public Command parse(GaiaPacket gaiaPacket) throws IOException {
                // Returns whatever Xer10Protocol.parse yields, which is null for a packet the
                // command factory does not recognise; an IOException from parsing propagates to
                // the accessory layer unchanged.
                return xer10Protocol.parse(gaiaPacket);
            }
        };
        final GaiaAccessoryMessageSender gaiaAccessoryMessageSender = new GaiaAccessoryMessageSender<Command>() {
            @Override
            public void write(Command command, GaiaLinkWrapper wrapper) {
                // Dispatch on the command's type happens entirely inside Xer10Protocol.write, so
                // this sender only forwards the command and the link wrapper.
                xer10Protocol.write(command, wrapper);
            }
        };
        // Lets the accessory layer start Xer10AccessoryService with a given intent action without
        // knowing the service class; the third argument is always passed as true here.
        ServiceStarter serviceStarter = new ServiceStarter() {
            @Override
            public void start(String intentAction) {
                Xer10AccessoryService.startAccessoryService(context, intentAction, true);
            }
        };
        // The accessory controller is the only factory that receives the parser, sender,
        // configuration and starter, which ties the GAIA link to the Xer10 command set.
        registerFactory("hdl_feature_accessory", new GaiaAccessoryControllerFactory(context, gaiaAccessoryMessageParser,
                gaiaAccessoryMessageSender, configuration, serviceStarter));

        // Each create() call builds a fresh NfcController with its own listener, so the listener
        // state (pending touch, Bluetooth controller) is never shared between two NfcController
        // instances.
        registerFactory("hostapp_nfc", new HostappServiceFactory() {
            @Override
            public Object create() {
                NfcController nfcController = new NfcController();

                // The tag matcher is built from the URI scheme and host string resources, so only
                // NFC URIs with that scheme and host reach the connect logic in
                // Xer10NfcTouchListener.
                Xer10NfcTouchListener<Object> nfcTouchListener = new Xer10NfcTouchListener<>(context,
                        new NfcTagMatcher(context.getResources().getString(R.string.ndef_uri_scheme),
                        context.getResources().getString(R.string.ndef_uri_host)));
                nfcController.registerNfcTouchListener(nfcTouchListener);

                return nfcController;
            }
        });

        registerFactory("hostapp_feature_remote_control", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new AccessoryRemoteController();
            }
        });

        registerFactory("swap_feature_device_info", new HostappServiceFactory() {
            @Override
            public Object create() {
                return DeviceInfoControllerFactory.createInstance();
            }
        });

        registerFactory("hostapp_feature_battery", new HostappServiceFactory() {
            @Override
            public Object create() {
                return BatteryControllerFactory.createInstance();
            }
        });

        registerFactory("hdl_feature_fota", new HostappServiceFactory() {
            @Override
            public Object create() {
                // Building the FOTA controller reads the bundled firmware resource at creation
                // time through createFotaStorage, which throws a RuntimeException if the image
                // cannot be added.
                return FotaControllerFactory.createInstance(context, createFotaStorage(context), null);
            }
        });

        registerFactory("hdl_feature_profiles", new HostappServiceFactory() {
            @Override
            public Object create() {
                return ProfilesControllerFactory.createInstance();
            }
        });

        registerFactory("hostapp_feature_audioLanguage", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new AudioPromptLanguageController();
            }
        });

        registerFactory("hostapp_feature_user_action", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new UserActionController();
            }
        });

        registerFactory("hostapp_feature_voice_engine", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new VoiceEngineController();
            }
        });

        registerFactory("hostapp_feature_notification", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new NotificationController();
            }
        });

        registerFactory("hostapp_feature_gesture", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new GestureController();
            }
        });

        // Xer10NfcTouchListener looks up this same key to read the connection state before it asks
        // the service to connect or disconnect.
        registerFactory("hostapp_feature_connection", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new ConnectionController(new ConnectionProviderImpl(context));
            }
        });

        registerFactory("hostapp_feature_shortcut", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new ShortcutController(new SingleCommandProviderImpl());
            }
        });

        registerFactory("hostapp_feature_mtbf", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new MtbfController(new MtbfSenderImpl(context));
            }
        });

        registerFactory("hostapp_feature_configuration", new HostappServiceFactory() {
            @Override
            public Object create() {
                // Receives the same configuration object that the accessory controller factory was
                // given in the constructor.
                return new ConfigurationController(configuration);
            }
        });

        registerFactory("hostapp_feature_host_app_analytics", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new Xea10AnalyticsController();
            }
        });

        registerFactory("hostapp_feature_analytics", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new GaGtmController();
            }
        });

        registerFactory("hostapp_feature_external_state", new HostappServiceFactory() {
            @Override
            public Object create() {
                return new ExternalStateObserverController();
            }
        });

        // The voice controller gets its settings, service starter, resource and activity providers
        // set before it is returned, so a caller never receives it with those setters still
        // unapplied.
        registerFactory("hdl_feature_anytime_talk_voice", new HostappServiceFactory() {
            @Override
            public Object create() {
                AnytimeTalkVoiceController anytimeTalkVoiceController =
                        AnytimeTalkVoiceControllerFactory.createInstance(context);

                anytimeTalkVoiceController.setSettingsProvider(new SettingsProviderImpl(context));
                anytimeTalkVoiceController.setAccessoryServiceStarter(new Xea10AccessoryServiceStarter(context));
                anytimeTalkVoiceController.setResProvider(new AnytimeTalkResAllocator(context));
                anytimeTalkVoiceController.setActivityStarter(new Xea10ActivityStarter(context));

                return anytimeTalkVoiceController;
            }
        });

        // Uses a different key from the one above and returns the request controller, not the
        // voice controller; the two keys differ only in their prefix.
        registerFactory("hostapp_feature_anytime_talk_voice", new HostappServiceFactory() {
            @Override
            public Object create() {
                return AnytimeTalkRequestControllerFactory.createInstance();
            }
        });

        registerFactory("hdl_feature_sco", new HostappServiceFactory() {
            @Override
            public Object create() {
                // The headset controller is given the string array resource of device names, read
                // from the context each time create() runs.
                return BluetoothHeadsetControllerFactory.createInstance(context, context.getResources()
                        .getStringArray(R.array.device_names));
            }
        });

        registerFactory("hostapp_feature_sound_control", new HostappServiceFactory() {
            @Override
            public Object create() {
                return SoundControllerFactory.createInstance(context);
            }
        });

    }

    /**
     * Builds a storage holding the single firmware image from the raw resource; it is called from
     * the FOTA factory's create(), so the resource is read only when that controller is first
     * built.
     */
    private FotaImageStorage createFotaStorage(Context context) {
        FotaImageStorage fotaImageStorage = new FotaImageStorage();

        try {
            fotaImageStorage.addFotaImage(new Xer10FotaImage(context, R.raw.firmware));
        } catch (FotaImageException e) {
            // create() declares no checked exceptions, so the FotaImageException is wrapped in an
            // unchecked RuntimeException that carries the original as its cause and surfaces to
            // whoever triggers creation.
            throw new RuntimeException("Unable to find firmware image", e);
        }

        return fotaImageStorage;
    }
}
