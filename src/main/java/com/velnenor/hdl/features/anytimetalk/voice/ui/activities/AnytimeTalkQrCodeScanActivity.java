/*
 * Runs the join path of setup. The scan button starts the camera app for a still picture, and
 * onActivityResult takes the small bitmap from the result extras. readGroupId decodes a QR code
 * with ZXing and checks that it is an invitation. A group id found this way leads to the
 * join-group step, with the page flag and account carried over. Back returns to the create-or-join
 * step.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.R;
import com.velnenor.hdl.features.anytimetalk.voice.utils.BarcodeUtil;

/**
 * Setup screen that reads the group's QR code (made by AnytimeTalkCreateGroupActivity) from a
 * camera picture and joins that group.
 */
public class AnytimeTalkQrCodeScanActivity extends AnytimeTalkSetupStepperBaseActivity {
    private static final Class<AnytimeTalkQrCodeScanActivity> LOG_TAG = AnytimeTalkQrCodeScanActivity.class;
    private static final int PAGE_NUMBER = 1;
    /**
     * Request code matched in onActivityResult to pick out the camera result.
     */
    private static final int REQUEST_QR_CODE_PICTURE = 1;

    private boolean mShowPageNumber;
    private String mGoogleAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreenContentView(R.layout.activity_anytime_talk_qr_code_scan);
        mShowPageNumber = getIntent().getBooleanExtra(KEY_SHOW_PAGE_NUMBER, true);
        // Kept only to pass on to the next or previous step; it is null when the extra is missing.
        mGoogleAccount = getIntent().getStringExtra(KEY_GOOGLE_ACCOUNT);
        if (mShowPageNumber) {
            setStepIndicatorPosition(PAGE_NUMBER);
        }
        setStepIndicatorState(mShowPageNumber);
        setBackButtonState(true, true);
        // Next stays hidden here; moving forward happens only after a scan yields a group id.
        setNextButtonState(false, false);

        Button scan = (Button) findViewById(R.id.scan_qr_code);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeQrCodePicture();
            }
        });
    }

    private void takeQrCodePicture() {
        try {
            // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns a small thumbnail bitmap under the
            // result's data extra, which readGroupId decodes.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_QR_CODE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // When no app handles the capture intent, the user gets an error toast instead of a
            // crash.
            HostAppLog.d(LOG_TAG, "no camera app", e);
            showErrorToast();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or a result without extras ends here silently, with no
        // toast.
        if (requestCode != REQUEST_QR_CODE_PICTURE || resultCode != RESULT_OK || data == null
                || data.getExtras() == null) {
            return;
        }
        Object picture = data.getExtras().get("data");
        // Anything other than a Bitmap under the data key counts as no group id and gives the
        // invalid-code toast below.
        String groupId = picture instanceof Bitmap ? readGroupId((Bitmap) picture) : null;
        if (groupId == null) {
            showToast(getAppString(R.string.strings_att_qr_code_invalid_toast_txt), Toast.LENGTH_LONG);
            return;
        }
        // The group id travels on with the page flag and the account.
        gotoJoinGroup(this, mShowPageNumber, mGoogleAccount, groupId);
        finish();
    }

    /**
     * The group id of a room invitation URI read from the picture, or null when the picture holds
     * no QR code or one that is not an invitation of this app with our key.
     */
    private String readGroupId(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // Pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects; a 100 by 80 thumbnail gives 8000 ints.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        String text;
        try {
            // HybridBinarizer turns luminance into black and white before QRCodeReader decodes it.
            // A picture with no readable code throws ReaderException, which is caught below.
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            HostAppLog.d(LOG_TAG, "no QR code in the picture");
            return null;
        }
        Uri uri = Uri.parse(text);
        // Every check must pass: scheme anytimetalk, authority equal to this app's package name,
        // action invite, and key equal to the value from BarcodeUtil.
        if (!"anytimetalk".equals(uri.getScheme()) || !getPackageName().equals(uri.getAuthority())
                || !"invite".equals(uri.getQueryParameter("action"))
                || !BarcodeUtil.getQueryKeyValue(this, mAnytimeTalkVoiceController)
                        .equals(uri.getQueryParameter("key"))) {
            HostAppLog.d(LOG_TAG, "not an invitation: " + text);
            return null;
        }
        // A missing or empty group_id also counts as no invitation, so the caller shows the
        // invalid-code toast.
        String groupId = uri.getQueryParameter("group_id");
        return TextUtils.isEmpty(groupId) ? null : groupId;
    }

    @Override
    public void onBackButtonClick(View view) {
        // The stepper back button behaves like the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Returns to the create-or-join step with the same page flag and account, then finishes
        // this screen.
        gotoCreateJoinActivity(this, mShowPageNumber, mGoogleAccount);
        finish();
    }

    @Override
    protected void updateAllText() {
        ((TextView) findViewById(R.id.header_text)).setText(
                getAppString(R.string.strings_att_settings_main_join_group_txt));
        ((TextView) findViewById(R.id.description_text)).setText(
                getAppString(R.string.strings_att_qr_code_scan_description_txt));
        ((Button) findViewById(R.id.scan_qr_code)).setText(
                getAppString(R.string.strings_att_qr_code_scan_btn_txt));
    }

    @Override
    protected void updateDrawables() {
        setImageDrawable((ImageView) findViewById(R.id.image_view), R.string.figure_talk_c_member);
    }
}
