/*
 * Walks the setup screens one at a time. Each test starts a screen with the intent its predecessor
 * would send, acts on the screen, and checks the intent it starts next. The start, next,
 * awaitStarted and until helpers and the signed-in user come from AttSupport and ScreenTest. QR
 * codes are checked by decoding the shown bitmap with ZXing, and the scan screen is given a
 * generated QR image as the camera's result. Google answers, online states and memberships are set
 * through the User helpers.
 */
package com.velnenor.hdl.features.anytimetalk.voice;

import static com.velnenor.anytimetalk.AttSupport.awaitStarted;
import static com.velnenor.anytimetalk.AttSupport.next;
import static com.velnenor.anytimetalk.AttSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnenor.anytimetalk.AttSupport.ScreenTest;
import com.velnenor.anytimetalk.AttSupport.UrlResult;
import com.velnenor.anytimetalk.AttSupport.User;
import com.velnenor.anytimetalk.voice.app.OnlineState;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkCreateGroupActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGoogleSignInActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkGroupCreateJoinActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkJoinGroupActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkLongPressTutorialActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkOoBeVoiceStampActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkQrCodeScanActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkSetupFinishActivity;
import com.velnenor.hdl.features.anytimetalk.voice.ui.activities.AnytimeTalkWelcomeActivity;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;
import com.velnenor.hostapp.xer10.activities.Xer10FirstPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** The setup screens, each started as the previous one starts it. */
@RunWith(RobolectricTestRunner.class)
public class AnytimeTalkSetupScreensTest extends ScreenTest {

    @Test
    public void welcomeGoesOnToGoogleSignIn() {
        Activity welcome = start(AnytimeTalkWelcomeActivity.class, null);
        // performClick returns true only when a click listener is attached, so this also proves
        // the button is wired.
        assertTrue(welcome.findViewById(R.id.next_button).performClick());
        Intent next = next(welcome);
        assertEquals(AnytimeTalkGoogleSignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("key_show_page_number", false));
    }

    @Test
    public void createOrJoinChoosesTheNextScreen() {
        // The same start intent serves both choices. A fresh screen is started for the second
        // click because the first one has already moved on.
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

    /**
     * Waits until the ImageView holds a bitmap, then copies its pixels row by row, with the stride
     * equal to the width. ZXing decodes them and this returns the text, or throws if it finds no
     * QR code.
     */
    private String readQrCode(Activity screen) throws Exception {
        final ImageView qr = screen.findViewById(R.id.qr_code);
        until("QR code shown", () -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void createdGroupShowsItsQrCodeAndGoesOnToTheVoiceStamp() throws Exception {
        Intent start = new Intent(alice.app, AnytimeTalkCreateGroupActivity.class)
                .putExtra("key_show_page_number", true).putExtra("key_google_account", "Alice");
        Activity screen = start(AnytimeTalkCreateGroupActivity.class, start);
        // The decoded text is the invitation Uri: scheme anytimetalk, the app's package as host,
        // action invite, the user's query key and the id of the new group.
        Uri invitation = Uri.parse(readQrCode(screen));
        assertEquals("anytimetalk", invitation.getScheme());
        assertEquals(alice.app.getPackageName(), invitation.getAuthority());
        assertEquals("invite", invitation.getQueryParameter("action"));
        assertEquals(BarcodeUtil.getQueryKeyValue(alice.app, alice.controller), invitation.getQueryParameter("key"));
        String group = invitation.getQueryParameter("group_id");
        assertEquals(group, alice.controller.getGroups().get(0).getId());

        // Going on from this screen leaves the new room protected.
        screen.findViewById(R.id.stepper_next_button).performClick();
        awaitStarted(screen, AnytimeTalkOoBeVoiceStampActivity.class);
        assertTrue(alice.controller.isProtectedRoom(group));
    }

    @Test
    public void scannedQrCodeJoinsItsGroup() throws Exception {
        String group = UUID.randomUUID().toString();
        User bob = new User("bob").signIn("token-bob");
        bob.createGroup(group, "Bob");
        UrlResult qr = new UrlResult();
        // The second user's manager builds the invitation Uri, which the scan screen must accept
        // when it comes back from the camera.
        bob.manager.createRoomInvitationUri(alice.app.getPackageName(),
                BarcodeUtil.getQueryKeyValue(alice.app, alice.controller), group, qr);

        Intent start = new Intent(alice.app, AnytimeTalkQrCodeScanActivity.class)
                .putExtra("key_show_page_number", true).putExtra("key_google_account", "Alice");
        Activity scan = start(AnytimeTalkQrCodeScanActivity.class, start);
        scan.findViewById(R.id.scan_qr_code).performClick();
        // The scan button asks the camera app for a picture, through an intent started for a
        // result.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app answers with its picture of the QR code
        Bitmap picture = BarcodeUtil.generateQRCodeImage(qr.uri().toString(), 300);
        // The QR image is returned in the result's data extra, which is where the screen reads the
        // picture from.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        Intent join = awaitStarted(scan, AnytimeTalkJoinGroupActivity.class);
        assertEquals(group, join.getStringExtra("key_group_id"));

        Activity joining = start(AnytimeTalkJoinGroupActivity.class, join);
        final TextView myName = joining.findViewById(R.id.my_name);
        // The user's own name appears once joining has finished and the members have been listed.
        until("joined and listed", () -> "Alice".contentEquals(myName.getText()));
        joining.findViewById(R.id.stepper_next_button).performClick();
        awaitStarted(joining, AnytimeTalkOoBeVoiceStampActivity.class);
    }

    @Test
    public void pictureWithoutAnInvitationStaysOnTheScanScreen() throws Exception {
        Activity scan = start(AnytimeTalkQrCodeScanActivity.class, null);
        scan.findViewById(R.id.scan_qr_code).performClick();
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        Bitmap other = BarcodeUtil.generateQRCodeImage("https://example.com/not-an-invitation", 300);
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", other));
        shadowOf(Looper.getMainLooper()).idle();
        // Every intent started here must be implicit; one that names a component would mean the
        // screen moved on.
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
        Intent tutorial = awaitStarted(stamp, AnytimeTalkLongPressTutorialActivity.class);
        assertTrue(tutorial.getBooleanExtra("key_show_page_number", false));
        // setup is completed and talk enabled (else the first page signs the user out again)
        AnytimeTalkSettings settings = new AnytimeTalkSettings(alice.app);
        // Both flags must be set by the time the tutorial starts.
        assertTrue(settings.isAnytimeTalkSetupCompleted() && settings.isAnytimeTalkEnabled());
    }

    @Test
    public void longPressCountsOnlyWhileTalkIsPossibleAndSetupThenEnds() throws Exception {
        String group = UUID.randomUUID().toString();
        alice.createGroup(group, "Alice");
        new AnytimeTalkSettings(alice.app).setAnytimeTalkEnabled(true);
        alice.controller.setStateProvider(() -> true);
        Intent start = new Intent(alice.app, AnytimeTalkLongPressTutorialActivity.class).putExtra("key_show_page_number", true);
        Activity press = start(AnytimeTalkLongPressTutorialActivity.class, start);

        // nobody else is online: the press does not count
        alice.controller.notifyKeyPressDetected();
        // The key press is handled through the main looper, so it is idled before the check mark
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, press.findViewById(R.id.check_mark).getVisibility());

        User bob = new User("bob").signIn("token-bob");
        bob.join(group, "Bob");
        // Both users go online, and the test waits until alice's controller sees both; only then
        // does a press show the check mark.
        alice.controller.setOnlineState(group, OnlineState.ONLINE);
        bob.manager.setOnlineState(group, OnlineState.ONLINE);
        until("bob online", () -> alice.controller.getOnlineState(group, bob.uid) == OnlineState.ONLINE
                && alice.controller.getOnlineState(group, alice.uid) == OnlineState.ONLINE);
        alice.controller.notifyKeyPressDetected();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, press.findViewById(R.id.check_mark).getVisibility());

        // The next button leads to the finish screen, whose finish button starts the host's first
        // page.
        press.findViewById(R.id.stepper_next_button).performClick();
        Intent finish = awaitStarted(press, AnytimeTalkSetupFinishActivity.class);
        Activity done = start(AnytimeTalkSetupFinishActivity.class, finish);
        done.findViewById(R.id.finish_button).performClick();
        // the host opens its first page
        awaitStarted(done, Xer10FirstPageActivity.class);
    }

    @Test
    public void googleSignInGoesOnToCreateOrJoin() throws Exception {
        Activity screen = start(AnytimeTalkGoogleSignInActivity.class, new Intent().putExtra("key_show_page_number", true));
        screen.findViewById(R.id.sign_in_button).performClick();
        // signs out of the account held, then in again with the one picked
        alice.answerGoogle(null, null);
        alice.answerGoogle("carol@example.com", "Carol");
        // The next intent carries the display name of the account picked, and the same name is
        // stored in the settings.
        Intent next = awaitStarted(screen, AnytimeTalkGroupCreateJoinActivity.class);
        assertEquals("Carol", next.getStringExtra("key_google_account"));
        assertEquals("Carol", new AnytimeTalkSettings(alice.app).getGoogleAccount());
    }

    @Test
    public void googleAccountNamedOnlyAnAtSignStillGoesOn() throws Exception {
        Activity screen = start(AnytimeTalkGoogleSignInActivity.class, new Intent().putExtra("key_show_page_number", true));
        screen.findViewById(R.id.sign_in_button).performClick();
        alice.answerGoogle(null, null);
        // A display name of only "@" is stored as an empty string, and setup still goes on to the
        // next screen.
        alice.answerGoogle("at@example.com", "@");
        awaitStarted(screen, AnytimeTalkGroupCreateJoinActivity.class);
        assertEquals("", new AnytimeTalkSettings(alice.app).getGoogleAccount());
    }
}
