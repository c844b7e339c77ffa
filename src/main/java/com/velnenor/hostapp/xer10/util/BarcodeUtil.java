/*
 * Produces QR codes: createQRcodeContents builds a URI from string resources, the package name and
 * a caller's id, and generateQRCodeImage encodes any text with ZXing at medium error correction
 * and paints the resulting bit matrix into a bitmap with black modules on white. An encoding
 * failure is logged and returned as a null bitmap rather than thrown, so callers must check for
 * null.
 */
package com.velnenor.hostapp.xer10.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea10.R;

import java.util.Hashtable;

/**
 * <p>
 * QR/Barcode Util.
 * </p>
 */
public class BarcodeUtil {

    private static final Class<BarcodeUtil> LOG_TAG = BarcodeUtil.class;

    /**
     * Generates a QR code image.
     *
     * @param text content for qrCode
     * @param size pixel-size of QRCode
     * @return QR code image, or null if encoding failed
     */
    public static Bitmap generateQRCodeImage(@NonNull final String text, final int size) {
        Writer writer = new QRCodeWriter();
        BitMatrix bitMatrix = null;

        try {
            // The same size is passed as width and height so the code is square; a WriterException
            // is only logged at debug level and leaves bitMatrix null, which the check below turns
            // into a null result.
            bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size, getEncodeHint());
        } catch (WriterException e) {
            HostAppLog.d(LOG_TAG, "Couldn't write QR code", e);
        }

        if (bitMatrix == null) {
            return null;
        }

        return convertBitMatrixToBitmap(bitMatrix);
    }

    private static Bitmap convertBitMatrixToBitmap(@NonNull final BitMatrix bitMatrix) {
        // The bitmap's dimensions come from the matrix, not from the requested size, so the bitmap
        // matches whatever the writer produced.
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        int rgbBlack = 0xff000000;
        int rgbWhite = 0xffffffff;

        for (int y = 0; y < matrixHeight; y++) {
            // Pixels are stored row by row with a stride of the matrix width: in a 200-pixel-wide
            // matrix, module (5, 3) lands at index 3 * 200 + 5 = 605, the layout setPixels reads
            // with stride matrixWidth.
            int offset = y * matrixWidth;

            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? rgbBlack : rgbWhite;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        return bitmap;
    }

    private static Hashtable<EncodeHintType, Object> getEncodeHint() {
        Hashtable<EncodeHintType, Object> hintMap = new Hashtable<>();
        // Level M lets a reader recover roughly 15 percent of damaged codewords, trading some
        // capacity for robustness.
        hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);

        return hintMap;
    }

    public static String createQRcodeContents(@NonNull final Context context,
                                              @NonNull final String id) {
        final Resources resources = context.getResources();
        final String prefix = resources.getString(R.string.anytime_talk_prefix_qr_code);
        final String authority = context.getPackageName();
        final String actionKey =
                resources.getString(R.string.anytime_talk_query_action_key_qr_code);
        final String actionValue =
                resources.getString(R.string.anytime_talk_query_action_value_qr_code);
        final String queryKey = resources.getString(R.string.anytime_talk_query_key_key_qr_code);
        final String queryKeyValue = getQueryKeyValue(context);
        final String queryIdKey = resources.getString(R.string.anytime_talk_query_id_key_qr_code);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(prefix);
        builder.authority(authority);
        builder.appendQueryParameter(actionKey, actionValue);
        builder.appendQueryParameter(queryKey, queryKeyValue);
        builder.appendQueryParameter(queryIdKey, id);

        HostAppLog.d(LOG_TAG, "QR code contents : " + builder.toString());

        return builder.toString();
    }

    /**
     * Joins the two resource strings directly, with no separator.
     */
    private static String getQueryKeyValue(@NonNull final Context context) {
        Resources resources = context.getResources();
        String prefix = resources.getString(R.string.anytime_talk_query_key_value_prefix_qr_code);
        String body = resources.getString(R.string.anytime_talk_query_key_value_body_qr_code);

        return prefix + body;
    }
}
