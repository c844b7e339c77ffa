/*
 * Covers two parts of the voice-data uploader. In the first test an alarm intent handed to
 * VoiceUploaderBroadcastReceiver starts VoiceUploaderService, and running that service schedules
 * the next alarm back to the same receiver with the service class as an extra and a one-hour
 * interval. In the second, UploaderClientS3Light uploads a recording into a local directory named
 * by a system property, where the test reads the stored bytes back, and then refuses a file one
 * byte larger than 1 MiB with UPLOADER_CLIENT_ERROR.
 */
package com.draratro.csx.sagent.client.dataupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.amazon.s3.AWSAuthConnection;
import com.draratro.csx.sagent.client.dataupload.config.ServerConfigS3;
import com.draratro.csx.sagent.client.dataupload.error.UploaderErrorCode;
import com.draratro.csx.sagent.client.dataupload.network.UploaderClientS3Light;
import com.draratro.csx.sagent.client.dataupload.service.ScheduledTaskService;
import com.draratro.csx.sagent.client.dataupload.uploader.UploadFileRequest;
import com.draratro.csx.sagent.client.dataupload.uploader.UploadResult;
import com.draratro.csx.sagent.speech_recognizer_ex.nuance.voiceuploader.VoiceUploaderBroadcastReceiver;
import com.draratro.csx.sagent.speech_recognizer_ex.nuance.voiceuploader.VoiceUploaderService;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledVoiceUploadTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void alarmStartsTheUploadServiceWhichSchedulesTheNextAlarmOnItsReceiver() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A sticky battery broadcast at 90 of 100 on AC power, so anything in the service that
        // reads the battery state sees a charged, plugged-in device.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 90)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

        // The extra names the service the receiver is to start; the next alarm must carry the same
        // extra.
        Intent alarm = new Intent(app, VoiceUploaderBroadcastReceiver.class)
                .putExtra(ScheduledTaskService.EXTRA_SERVICE_CLASS_NAME, VoiceUploaderService.class.getName());
        // onReceive is called directly, without a real alarm; the shadow application records the
        // service it starts for getNextStartedService.
        new VoiceUploaderBroadcastReceiver().onReceive(app, alarm);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(VoiceUploaderService.class.getName(), started.getComponent().getClassName());

        // The service is built from the recorded intent and run with no flags and start id 1.
        Robolectric.buildService(VoiceUploaderService.class, started).create().startCommand(0, 1);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm next = null;
        // The next alarm may be set after startCommand returns, so the loop idles the main looper
        // and checks again every 10 ms, for up to 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(alarmManager).getNextScheduledAlarm();
            Thread.sleep(10);
        }
        assertNotNull("the next upload is scheduled", next);
        // getSavedIntent recovers the intent that was wrapped in the alarm's PendingIntent.
        Intent fired = shadowOf(next.operation).getSavedIntent();
        assertEquals(VoiceUploaderBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(VoiceUploaderService.class.getName(), fired.getStringExtra(ScheduledTaskService.EXTRA_SERVICE_CLASS_NAME));
        // A repeat interval of 3,600,000 ms, one hour.
        assertEquals(3600000L, next.getIntervalMs());
    }

    @Test
    public void recordingIsUploadedThroughTheS3Client() throws Exception {
        File store = mFolder.newFolder("s3");
        // The property makes the S3 connection write objects as files under this temporary folder,
        // which is how the bytes are read back below.
        System.setProperty(AWSAuthConnection.LOCAL_DIR_PROPERTY, store.getPath());
        File recording = mFolder.newFile("en_US.20240501120000.spx");
        Files.write(recording.toPath(), new byte[] {1, 2, 3});
        ServerConfigS3 config = new ServerConfigS3();
        config.put("BUCKET", "voices");
        config.put("ACCESS_KEY", "YOUR_ACCESS_KEY");
        config.put("SECRET_KEY", "YOUR_SECRET_KEY");

        AtomicReference<UploadResult> result = new AtomicReference<>();
        // result.get() is read right after upload returns, so the callback has to be called before
        // upload returns.
        new UploaderClientS3Light().upload(new UploadFileRequest(config, recording, "audio/speex", "voice/en_US/20240501.spx"),
                result::set);

        assertTrue(result.get().isSuccess());
        // The object is stored at <store>/<bucket>/<key>, holding exactly the three recorded
        // bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(store, "voices/voice/en_US/20240501.spx").toPath()));

        File big = mFolder.newFile("big.spx");
        // 1024 * 1024 + 1 = 1,048,577 bytes, one byte past 1 MiB.
        Files.write(big.toPath(), new byte[1024 * 1024 + 1]);
        new UploaderClientS3Light().upload(new UploadFileRequest(config, big, "audio/speex", "big.spx"), result::set);
        assertFalse("over the single-put limit", result.get().isSuccess());
        assertEquals(UploaderErrorCode.UPLOADER_CLIENT_ERROR, result.get().getErrorCode());
        System.clearProperty(AWSAuthConnection.LOCAL_DIR_PROPERTY);
    }
}
