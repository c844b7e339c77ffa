package com.draratro.csx.sagent.client.service.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

import java.io.File;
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

import remote.config.ConfigServerStandIn;

/** Voice-data install as the config installer runs it, against the config server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataInstallHostsTest {

    private final ConfigServerStandIn mServer = new ConfigServerStandIn();
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private Application mApp;

    public DataInstallHostsTest() throws Exception {
    }

    /** Records the ends of each step. */
    private final OnConfigDataInstallListener mListener = new OnConfigDataInstallListener() {
        @Override public void onCheckStarted(boolean own) { }
        @Override public void onCheckCompleted(boolean own, DataInstallState state, DataInstallCheckerResult result) { mEvents.add(state); }
        @Override public void onCheckAborted(boolean own) { mEvents.add("check aborted"); }
        @Override public void onCheckFailed(boolean own, DataInstallError error) { mEvents.add(error); }
        @Override public void onDownloadStarted(boolean own) { }
        @Override public void onDownloadProgress(boolean own, int percentage) { }
        @Override public void onDownloadCompleted(boolean own) { mEvents.add("downloaded"); }
        @Override public void onDownloadAborted(boolean own) { mEvents.add("download aborted"); }
        @Override public void onDownloadFailed(boolean own, DataInstallError error) { mEvents.add(error); }
        @Override public void onUpdateStarted(boolean own) { }
        @Override public void onUpdateCompleted(boolean own) { mEvents.add("updated"); }
        @Override public void onUpdateAborted(boolean own) { mEvents.add("update aborted"); }
        @Override public void onUpdateFailed(boolean own, DataInstallError error) { mEvents.add(error); }
        @Override public void onRemoveStarted(boolean own) { }
        @Override public void onRemoveCompleted(boolean own) { mEvents.add("removed"); }
        @Override public void onRemoveAborted(boolean own) { mEvents.add("remove aborted"); }
        @Override public void onRemoveFailed(boolean own, DataInstallError error) { mEvents.add(error); }
    };

    @Before
    public void setUp() throws Exception {
        mServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The manager the config installer makes for the archive, with the stand-in as the config base URL. */
    private ConfigDataInstallManager manager(String archive) {
        final String configUrl = new ConfigUrlBuilder().appendConfigBaseUrl(mServer.configBaseUrl()).appendAppId("YOUR_APP_ID")
                .appendDebugDir(ConfigInstallerImpl.DEBUG_NORMAL_CONFIG_DIR).appendArchiveName(archive).build();
        return new ConfigDataInstallManager(mApp, mApp, mApp.getPackageName(), configUrl, archive, mListener,
                ConfigDataInstallExecutor.class);
    }

    private Object next() throws InterruptedException {
        final Object event = mEvents.poll(20, TimeUnit.SECONDS);
        if (event == null) {
            throw new AssertionError("no data install event");
        }
        return event;
    }

    private static void freeSpace(File dir, int blocks) {
        ShadowStatFs.registerStats(dir, 1_000_000, blocks, blocks);
    }

    @Test
    public void voiceDataIsCheckedDownloadedInstalledAndRemoved() throws Exception {
        freeSpace(mApp.getCacheDir(), 100_000);
        freeSpace(mApp.getFilesDir(), 100_000);
        final ConfigDataInstallManager manager = manager("voice_en_us");

        manager.startCheck(true, true);
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD, next());
        manager.startDownload();
        assertEquals("downloaded", next());
        manager.startCheck(true, true);
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_UPDATE, next());
        manager.startUpdate();
        assertEquals("updated", next());
        manager.startCheck(true, true);
        assertEquals(DataInstallState.INSTALLED_NO_DOWNLOAD, next());
        assertEquals(DataInstallState.INSTALLED_NO_DOWNLOAD, manager.getDataInstallStates());
        final File installed = new File(mApp.getFilesDir(), "voice_en_us/voice/voice.properties");
        assertTrue(installed.getPath(), installed.isFile());

        manager.startRemove();
        assertEquals("removed", next());
        assertFalse(installed.exists());
        manager.startCheck(true, true);
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD, next());
        manager.close();
    }

    @Test
    public void downloadWithoutRoomFailsAndLeavesNothing() throws Exception {
        freeSpace(mApp.getCacheDir(), 0);
        freeSpace(mApp.getFilesDir(), 0);
        final ConfigDataInstallManager manager = manager("voice_ja_jp");

        manager.startCheck(true, true);
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD, next());
        manager.startDownload();
        assertEquals(DataInstallError.FILE_SPACE_FULL, next());
        manager.startCheck(true, true);
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD, next());
        assertFalse(new File(mApp.getFilesDir(), "voice_ja_jp").exists());
        manager.close();
    }

    @Test
    public void archiveTheServerHasNoDataForIsReportedMissing() throws Exception {
        final ConfigDataInstallManager manager = manager("voice_de_de");
        manager.startCheck(true, true);
        assertEquals(DataInstallError.CONFIG_NOT_DOWNLOADED, next());
        manager.close();
    }
}
