package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.firebase.database.FirebaseDatabase;
import com.velnenor.anytimetalk.Await;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkCreateGroupActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGoogleSignInActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGroupCreateJoinActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkQrCodeScanActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkWelcomeActivity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.anytimetalk.voice.app.UrlEventCallback;
import com.velnenor.anytimetalk.voice.peer.TestUser;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkJoinGroupActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkLongPressTutorialActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkOoBeVoiceStampActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSetupFinishActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;

import com.velnenor.hdl.TestFeatures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The setup screens, each started as the previous one starts it. */
@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkSetupScreensTest {

    private AttUser alice;
    private final List<ActivityStarter.ActivityKind> hostScreens = new CopyOnWriteArrayList<>();

    @Before
    public void registerTheFeature() throws Exception {
        FirebaseDatabase.getInstance().getReference("api2_0").removeValue(null);
        alice = new AttUser().init().signIn("alice@example.com", "Alice");
        alice.controller.setActivityStarter(hostScreens::add);
        TestFeatures.put(AnytimeTalkVoiceController.FEATURE_NAME, alice.controller);
        TestFeatures.put("hostapp_feature_anytime_talk_voice", AnytimeTalkRequestControllerFactory.createInstance());
        shadowOf(alice.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    private final List<ActivityController<?>> mScreens = new CopyOnWriteArrayList<>();

    /** Starts a screen as the system does; the test closes it before its users go. */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(controller);
        return controller.get();
    }

    @After
    public void releaseUsers() throws Exception {
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy();
        }
        // what the screens left running ends while the feature is still there
        Await.settle();
        AttUser.releaseAll();
        TestUser.releaseAll();
    }

    private Intent next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null ? next : shadowOf(alice.app).getNextStartedActivity();
    }

    @Test
    public void welcomeGoesOnToGoogleSignIn() {
        Activity welcome = start(AnytimeTalkWelcomeActivity.class, null);
        assertTrue(welcome.findViewById(R.id.next_button).performClick());
        Intent next = next(welcome);
        assertEquals(AnytimeTalkGoogleSignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_show_page_number", false));
    }

    @Test
    public void createOrJoinChoosesTheNextScreen() {
        Intent start = new Intent(alice.app, AnytimeTalkGroupCreateJoinActivity.class).putExtra("key_google_account", "Alice");
        Activity screen = start(AnytimeTalkGroupCreateJoinActivity.class, start);
        screen.findViewById(R.id.create_group).performClick();
        assertEquals(AnytimeTalkCreateGroupActivity.class.getName(), next(screen).getComponent().getClassName());

        screen = start(AnytimeTalkGroupCreateJoinActivity.class, start);
        screen.findViewById(R.id.join_group).performClick();
        Intent join = next(screen);
        assertEquals(AnytimeTalkQrCodeScanActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("Alice", join.getStringExtra("key_google_account"));
    }

    private String readQrCode(Activity screen) throws Exception {
        final ImageView qr = screen.findViewById(R.id.qr_code);
        Await.until("QR code shown", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private Intent awaitNext(final Activity from, final Class<?> screen) throws Exception {
        final AtomicReference<Intent> found = new AtomicReference<>();
        Await.until(screen.getSimpleName() + " started", () -> {
            Intent next = next(from);
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName())) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void createdGroupShowsItsQrCodeAndGoesOnToTheVoiceStamp() throws Exception {
        Intent start = new Intent(alice.app, AnytimeTalkCreateGroupActivity.class)
                .putExtra("key_show_page_number", true).putExtra("key_google_account", "Alice");
        Activity screen = start(AnytimeTalkCreateGroupActivity.class, start);
        Uri invitation = Uri.parse(readQrCode(screen));
        assertEquals("anytimetalk", invitation.getScheme());
        String group = invitation.getQueryParameter("group_id");
        assertEquals(group, alice.controller.getGroups().get(0).getId());

        screen.findViewById(R.id.stepper_next_button).performClick();
        awaitNext(screen, AnytimeTalkOoBeVoiceStampActivity.class);
        assertTrue(alice.controller.isProtectedRoom(group));
    }

    @Test
    public void scannedQrCodeJoinsItsGroup() throws Exception {
        String group = java.util.UUID.randomUUID().toString();
        TestUser bob = new TestUser("bob").signIn("token-bob");
        bob.createGroup(group, "Bob");
        final AtomicReference<Uri> qr = new AtomicReference<>();
        bob.manager.createRoomInvitationUri(alice.app.getPackageName(),
                BarcodeUtil.getQueryKeyValue(alice.app, alice.controller), group, new UrlEventCallback() {
                    @Override
                    public void onSuccess(ResultType type, Uri uri) {
                        qr.set(uri);
                    }

                    @Override
                    public void onSuccess(ResultType type, java.util.Map<String, Uri> uriMap) {
                    }

                    @Override
                    public void onError(ResultType type) {
                    }
                });
        Await.until("QR content", () -> qr.get() != null);

        Intent start = new Intent(alice.app, AnytimeTalkQrCodeScanActivity.class)
                .putExtra("key_show_page_number", true).putExtra("key_google_account", "Alice");
        Activity scan = start(AnytimeTalkQrCodeScanActivity.class, start);
        scan.findViewById(R.id.scan_qr_code).performClick();
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app answers with its picture of the QR code
        Bitmap picture = BarcodeUtil.generateQRCodeImage(qr.get().toString(), 300);
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Intent join = awaitNext(scan, AnytimeTalkJoinGroupActivity.class);
        assertEquals(group, join.getStringExtra("key_group_id"));

        Activity joining = start(AnytimeTalkJoinGroupActivity.class, join);
        final android.widget.TextView myName = joining.findViewById(R.id.my_name);
        Await.until("joined and listed", () -> "Alice".contentEquals(myName.getText()));
        joining.findViewById(R.id.stepper_next_button).performClick();
        awaitNext(joining, AnytimeTalkOoBeVoiceStampActivity.class);
    }

    @Test
    public void pictureWithoutAnInvitationStaysOnTheScanScreen() throws Exception {
        Activity scan = start(AnytimeTalkQrCodeScanActivity.class, null);
        scan.findViewById(R.id.scan_qr_code).performClick();
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        Bitmap other = BarcodeUtil.generateQRCodeImage("https://example.com/not-an-invitation", 300);
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", other));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Intent started = next(scan); started != null; started = next(scan)) {
            assertNull(started.getComponent());
        }
        assertFalse(scan.isFinishing());
    }

    @Test
    public void voiceStampStepGoesOnToTheLongPressTutorial() throws Exception {
        Intent start = new Intent(alice.app, AnytimeTalkOoBeVoiceStampActivity.class).putExtra("key_show_page_number", true);
        Activity stamp = start(AnytimeTalkOoBeVoiceStampActivity.class, start);
        stamp.findViewById(R.id.stepper_next_button).performClick();
        Intent tutorial = awaitNext(stamp, AnytimeTalkLongPressTutorialActivity.class);
        assertTrue(tutorial.getBooleanExtra("key_show_page_number", false));
    }

    @Test
    public void longPressCountsOnlyWhileTalkIsPossibleAndSetupThenEnds() throws Exception {
        String group = java.util.UUID.randomUUID().toString();
        alice.createAndJoin(group, "Alice");
        new AnytimeTalkSettings(alice.app).setAnytimeTalkEnabled(true);
        alice.controller.setStateProvider(() -> true);
        Intent start = new Intent(alice.app, AnytimeTalkLongPressTutorialActivity.class).putExtra("key_show_page_number", true);
        Activity press = start(AnytimeTalkLongPressTutorialActivity.class, start);

        // nobody else is online: the press does not count
        alice.controller.notifyKeyPressDetected();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, press.findViewById(R.id.check_mark).getVisibility());

        TestUser bob = new TestUser("bob").signIn("token-bob");
        bob.join(group, "Bob");
        alice.controller.setOnlineState(group, OnlineState.ONLINE);
        bob.manager.setOnlineState(group, OnlineState.ONLINE);
        Await.until("bob online", () -> alice.controller.getOnlineState(group, bob.uid) == OnlineState.ONLINE
                && alice.controller.getOnlineState(group, alice.uid) == OnlineState.ONLINE);
        alice.controller.notifyKeyPressDetected();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, press.findViewById(R.id.check_mark).getVisibility());

        press.findViewById(R.id.stepper_next_button).performClick();
        Intent finish = awaitNext(press, AnytimeTalkSetupFinishActivity.class);
        Activity done = start(AnytimeTalkSetupFinishActivity.class, finish);
        done.findViewById(R.id.finish_button).performClick();
        assertEquals(java.util.Collections.singletonList(ActivityStarter.ActivityKind.FIRST_PAGE), hostScreens);
    }

    @Test
    public void googleSignInGoesOnToCreateOrJoin() throws Exception {
        Activity screen = start(AnytimeTalkGoogleSignInActivity.class, new Intent().putExtra("key_show_page_number", true));
        screen.findViewById(R.id.sign_in_button).performClick();
        // signs out of the account held, then in again with the one picked
        alice.answerGoogle(null, null);
        alice.answerGoogle("carol@example.com", "Carol");
        Intent next = awaitNext(screen, AnytimeTalkGroupCreateJoinActivity.class);
        assertEquals("Carol", next.getStringExtra("key_google_account"));
        assertEquals("Carol", new AnytimeTalkSettings(alice.app).getGoogleAccount());
    }
}
