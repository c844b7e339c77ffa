/*
 * Runs the data-install steps (check, download, update, remove) against the test's HTTP host
 * (mHost), where archives are published with a version, a compatible version and a set of files. A
 * ConfigDataInstallManager, or in one test the app's ConfigInstallerImpl, performs the steps, and
 * the callbacks that report outcomes put a state, a string or a DataInstallError into one queue.
 * next() idles the main looper while it polls that queue, and tests assert the outcomes in the
 * order they arrive. Free space is faked per folder with ShadowStatFs, which tearDown resets along
 * with stopping the host. One test reads an install config file on a background thread.
 */
package com.draratro.csx.sagent.client.service.lib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.draratro.csx.sagent.client.data_install.data_install_config.DataInstallConfig;
import com.draratro.csx.sagent.client.data_install.data_install_executor.checker.DataInstallCheckerResult;
import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;
import com.draratro.csx.sagent.util.data_install.DataInstallError;
import com.draratro.csx.sagent.util.data_install.DataInstallState;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.model.config.ConfigInstallerImpl;
import jp.co.draratro.agent.client.model.responder.ConfigUpdateResponder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import remote.LocalHttpHost;
import remote.data.DataServerStandIn;

/** Data install (check, download, update, remove) against the config and voice-data host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataInstallTest {

    private final DataServerStandIn mHost = new DataServerStandIn();
    /**
     * Shared by both listener types; Started and Progress callbacks add nothing, so only outcomes
     * reach the queue.
     */
    private final BlockingQueue<Object> mEvents = new LinkedBlockingQueue<>();
    private Context mContext;

    /**
     * A completed check queues its DataInstallState, a completed or aborted step a fixed string,
     * and any failure its DataInstallError, so each kind can be compared with equals.
     */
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
        mHost.start();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mHost.stop();
        ShadowStatFs.reset();
    }

    private Object next() throws InterruptedException {
        // Waits at most 20 seconds for one event; each round idles the main looper and then polls
        // for 20 ms.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = mEvents.poll(20, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        throw new AssertionError("no data install event");
    }

    /** Free space of the app's files and cache folders, in blocks of ShadowStatFs.BLOCK_SIZE. */
    private void freeBlocks(int blocks) {
        // 100000 blocks in total, with free and available both set to the given count, for both
        // the files and the cache folder; freeBlocks(0) makes the download fail with
        // FILE_SPACE_FULL.
        ShadowStatFs.registerStats(mContext.getFilesDir(), 100000, blocks, blocks);
        ShadowStatFs.registerStats(mContext.getCacheDir(), 100000, blocks, blocks);
    }

    private static Map<String, byte[]> files(String text) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        // Only the text file's contents change between versions, so the test can tell an update
        // happened by reading words.txt.
        files.put("dict/en/words.txt", text.getBytes(StandardCharsets.UTF_8));
        files.put("voice.dat", new byte[] {1, 2, 3, 4});
        return files;
    }

    private ConfigDataInstallManager manager(String archive) {
        // Each manager is bound to one archive's config URL on the host; every test uses the
        // ConfigDataInstallExecutor class.
        return new ConfigDataInstallManager(mContext, mContext, "session", mHost.configUrl(archive), archive, mListener,
                ConfigDataInstallExecutor.class);
    }

    @Test
    public void archiveIsCheckedDownloadedInstalledUpdatedAndRemoved() throws Exception {
        // Ample space, so no step in this test fails for lack of room.
        freeBlocks(100000);
        // Published as version 1 with compatible version 1.
        mHost.publish("voice-en", 1, 1, files("hello"));
        ConfigDataInstallManager manager = manager("voice-en");

        manager.startCheck(true, true);
        // Nothing is installed yet, so the check asks for a download.
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD, next());
        manager.startDownload();
        assertEquals("downloaded", next());
        manager.startUpdate();
        assertEquals("updated", next());
        // Files install under filesDir/<archive name>/, keeping the paths they had in the archive.
        File installed = new File(mContext.getFilesDir(), "voice-en/dict/en/words.txt");
        assertEquals("hello", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));
        manager.startCheck(true, true);
        // The installed version matches the published one, so there is nothing to download.
        assertEquals(DataInstallState.INSTALLED_NO_DOWNLOAD, next());

        // a new version with the same compatible version is offered, not forced
        mHost.publish("voice-en", 2, 1, files("hello again"));
        manager.startCheck(true, true);
        assertEquals(DataInstallState.INSTALLED_CAN_DOWNLOAD, next());
        manager.startDownload();
        assertEquals("downloaded", next());
        manager.startUpdate();
        assertEquals("updated", next());
        assertEquals("hello again", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));

        manager.startRemove();
        assertEquals("removed", next());
        // Removal deletes the installed files, not only the install record.
        assertFalse(installed.exists());
        // The second argument is false here; after removal the check reports
        // NOT_INSTALLED_NO_DOWNLOAD, unlike the NOT_INSTALLED_MUST_DOWNLOAD seen at the start with
        // true.
        manager.startCheck(true, false);
        assertEquals(DataInstallState.NOT_INSTALLED_NO_DOWNLOAD, next());
        manager.close();
    }

    @Test
    public void publishedVoiceDataIsInstalledByTheAppsConfigInstaller() throws Exception {
        freeBlocks(100000);
        // The installer keeps one executor per archive name for the whole process, on the config URL
        // it first got; the app checks its own voice (voice_en_us) on its own config URL. So the
        // host's voice data is published here under a name only this test uses.
        String archive = "hosts_voice_en_us";
        // The one published file is the app's own voice.properties, read from the test data
        // folder.
        mHost.publish(archive, 1, 1, Collections.singletonMap("voice/voice.properties",
                Files.readAllBytes(LocalHttpHost.dataFile("remote/data/archives/voice_en_us/voice/voice.properties").toPath())));
        ((DebugPreference) PreferenceFactory.createFactory(mContext, mContext.getPackageName()).getPreference(DebugPreference.class))
                .setStringValue(DebugPreference.CONFIG_BASE_URL_KEY, mHost.configBaseUrl());
        // Only the six outcome callbacks are overridden, and they queue the same values as
        // mListener's do.
        ConfigInstallerImpl installer = new ConfigInstallerImpl(mContext, new ConfigUpdateResponder() {
            @Override public void onCheckCompleted(boolean own, DataInstallState state, DataInstallCheckerResult result) { mEvents.add(state); }
            @Override public void onCheckFailed(boolean own, DataInstallError error) { mEvents.add(error); }
            @Override public void onDownloadCompleted(boolean own) { mEvents.add("downloaded"); }
            @Override public void onDownloadFailed(boolean own, DataInstallError error) { mEvents.add(error); }
            @Override public void onUpdateCompleted(boolean own) { mEvents.add("updated"); }
            @Override public void onUpdateFailed(boolean own, DataInstallError error) { mEvents.add(error); }
        });
        installer.setArchiveName(archive, ConfigInstallerImpl.DEBUG_NORMAL_CONFIG_DIR);

        installer.configDataInstallCheck(true, true);
        // Nothing is installed yet, so the first check asks for a download, as with the manager in
        // the previous test.
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_DOWNLOAD, next());
        installer.configDataInstallDownload();
        assertEquals("downloaded", next());
        // downloaded but not installed yet: the check offers the update
        installer.configDataInstallCheck(true, true);
        assertEquals(DataInstallState.NOT_INSTALLED_MUST_UPDATE, next());
        installer.configDataInstallUpdate();
        assertEquals("updated", next());
        // The installed file lands under filesDir/<archive name>/voice/.
        assertTrue(new File(mContext.getFilesDir(), archive + "/voice/voice.properties").isFile());
        // Destroys the factory this test created for its debug preference.
        PreferenceFactory.destroyFactory();
    }

    @Test
    public void fullStorageFailsTheDownload() throws Exception {
        // No free blocks in either folder, so the download fails with FILE_SPACE_FULL.
        freeBlocks(0);
        mHost.publish("voice-ja", 1, 1, files("konnichiwa"));
        ConfigDataInstallManager manager = manager("voice-ja");

        // The download is started without a preceding check.
        manager.startDownload();
        assertEquals(DataInstallError.FILE_SPACE_FULL, next());
        // Nothing else is queued at this point: the failure came without a "downloaded" or any
        // other outcome.
        assertTrue(mEvents.isEmpty());
        manager.close();
    }

    /** The root tag is matched without regard to case, at its end as at its start. */
    @Test
    public void upperCaseRootTagIsRead() throws Exception {
        // The root tag is written in upper case, both where it opens and where it closes.
        final File file = new File(mContext.getFilesDir(), "upper-config.xml");
        Files.write(file.toPath(), ("<SAGENT-CLIENT-DATA-INSTALL-CONFIG version=\"3\" base-url=\"http://host/\">"
                + "<archives></archives></SAGENT-CLIENT-DATA-INSTALL-CONFIG>").getBytes(StandardCharsets.UTF_8));
        final BlockingQueue<Object> read = new LinkedBlockingQueue<>();
        // Reading runs on a daemon thread and the test waits at most 10 seconds, so a read that
        // never returns fails the test instead of hanging it, and the leftover thread cannot keep
        // the JVM alive.
        Thread reader = new Thread(() -> {
            try {
                read.add(DataInstallConfig.readFromFile(mContext, file.getAbsolutePath()));
            } catch (Exception e) {
                // An exception is queued in place of the config, so the assertion message below
                // prints it.
                read.add(e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        Object config = read.poll(10, TimeUnit.SECONDS);
        assertTrue("read in time: " + config, config instanceof DataInstallConfig);
        // The version attribute "3" is read as the long 3, and base-url is kept exactly as
        // written.
        assertEquals(3L, ((DataInstallConfig) config).getVersion());
        assertEquals("http://host/", ((DataInstallConfig) config).getBaseUrl());
    }

    @Test
    public void missingConfigFailsTheCheck() throws Exception {
        // Nothing is published for voice-fr, so the host has no config for this archive.
        ConfigDataInstallManager manager = manager("voice-fr");
        manager.startCheck(false, true);
        assertEquals(DataInstallError.CONFIG_NOT_DOWNLOADED, next());
        manager.close();
    }
}
