package com.draratro.csx.sagent.client.service.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.model.config.ConfigInstallerImpl;
import jp.co.draratro.agent.client.model.config.ConfigUrlBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import remote.LocalHttpHost;
import remote.data.DataServerStandIn;

/** The voice data the host publishes, installed through the config URL the config installer builds. */
@RunWith(RobolectricTestRunner.class)
public class DataInstallHostsTest {

    private static final String ARCHIVE = "hosts_voice_en_us";

    private final DataServerStandIn mHost = new DataServerStandIn();
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private Application mApp;

    private final OnConfigDataInstallListener mListener = new OnConfigDataInstallListener() {
        @Override public void onCheckStarted(boolean own) { }
        @Override public void onCheckCompleted(boolean own, DataInstallState state, DataInstallCheckerResult result) { mEvents.add(state); }
        @Override public void onCheckAborted(boolean own) { }
        @Override public void onCheckFailed(boolean own, DataInstallError error) { mEvents.add(error); }
        @Override public void onDownloadStarted(boolean own) { }
        @Override public void onDownloadProgress(boolean own, int percentage) { }
        @Override public void onDownloadCompleted(boolean own) { mEvents.add("downloaded"); }
        @Override public void onDownloadAborted(boolean own) { }
        @Override public void onDownloadFailed(boolean own, DataInstallError error) { mEvents.add(error); }
        @Override public void onUpdateStarted(boolean own) { }
        @Override public void onUpdateCompleted(boolean own) { mEvents.add("updated"); }
        @Override public void onUpdateAborted(boolean own) { }
        @Override public void onUpdateFailed(boolean own, DataInstallError error) { mEvents.add(error); }
        @Override public void onRemoveStarted(boolean own) { }
        @Override public void onRemoveCompleted(boolean own) { }
        @Override public void onRemoveAborted(boolean own) { }
        @Override public void onRemoveFailed(boolean own, DataInstallError error) { }
    };

    @Before
    public void setUp() throws Exception {
        mHost.start();
        // The installer keeps one executor per archive name for the whole process, on the config URL
        // it first got; the app checks its own voice (voice_en_us) on its own config URL. So the
        // host's voice data is published here under a name only this test uses.
        mHost.publish(ARCHIVE, 1, 1, Collections.singletonMap("voice/voice.properties",
                Files.readAllBytes(LocalHttpHost.dataFile("remote/data/archives/voice_en_us/voice/voice.properties").toPath())));
        mApp = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(mApp.getFilesDir(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(mApp.getCacheDir(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        mHost.stop();
        ShadowStatFs.reset();
    }

    private Object next() throws InterruptedException {
        final Object event = mEvents.poll(20, TimeUnit.SECONDS);
        if (event == null) {
            throw new AssertionError("no data install event");
        }
        return event;
    }

    @Test
    public void downloadedVoiceDataIsOfferedForUpdateAndThenInstalled() throws Exception {
        final String configUrl = new ConfigUrlBuilder().appendConfigBaseUrl(mHost.configBaseUrl()).appendAppId("YOUR_APP_ID")
                .appendDebugDir(ConfigInstallerImpl.DEBUG_NORMAL_CONFIG_DIR).appendArchiveName(ARCHIVE).build();
        final ConfigDataInstallManager manager = new ConfigDataInstallManager(mApp, mApp, mApp.getPackageName(), configUrl,
                ARCHIVE, mListener, ConfigDataInstallExecutor.class);

        manager.startCheck(true, true);
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD, next());
        manager.startDownload();
        assertEquals("downloaded", next());
        // downloaded but not installed yet: the check offers the update
        manager.startCheck(true, true);
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_UPDATE, next());
        manager.startUpdate();
        assertEquals("updated", next());
        assertTrue(new File(mApp.getFilesDir(), ARCHIVE + "/voice/voice.properties").isFile());
        manager.close();
    }
}
