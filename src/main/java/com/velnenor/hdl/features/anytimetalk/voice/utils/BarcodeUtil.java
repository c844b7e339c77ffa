/*
 * Renders strings as QR code bitmaps and builds the query key value used alongside them.
 * generateQRCodeImage encodes the content with ZXing's QRCodeWriter at medium error correction
 * into a BitMatrix, then convertBitMatrixToBitmap paints set modules black and all others white.
 * getQueryKeyValue joins a prefix resource string with the controller's result for a body resource
 * string.
 */
package com.velnenor.hdl.features.anytimetalk.voice.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.util.Hashtable;

public class BarcodeUtil {
    private final static Class<BarcodeUtil> LOG_TAG = BarcodeUtil.class;

    /**
     * Requests a square matrix of dimension by dimension. It returns null when encoding throws
     * WriterException, which is only logged, so callers must handle a null bitmap.
     */
    public static Bitmap generateQRCodeImage(@NonNull final String content,
                                             final int dimension) {
        final Writer writer = new QRCodeWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = writer.encode(
                    content, BarcodeFormat.QR_CODE, dimension, dimension, getEncodeHint());
        } catch (WriterException e) {
            HostAppLog.d(LOG_TAG, "Couldn't write QR code", e);
        }
        if (bitMatrix == null) {
            return null;
        }
        return convertBitMatrixToBitmap(bitMatrix);
    }

    /**
     * Fills a row-major pixel array in which index = y * width + x. For example, with width 200,
     * the point x=5, y=2 lands at 2 * 200 + 5 = 405.
     */
    private static Bitmap convertBitMatrixToBitmap(@NonNull final BitMatrix matrix) {
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        final int[] pixels = new int[width * height];
        int offset;
        for (int y = 0; y < height; y++) {
            offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The bitmap takes its size from the matrix rather than from the requested dimension.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A stride equal to width matches the row-major layout built above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static Hashtable<EncodeHintType, Object> getEncodeHint() {
        final Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        // Level M lets a QR code recover roughly 15 percent of damaged codewords.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        return hints;
    }

    /**
     * The prefix is used as loaded from resources, while the body is passed through
     * controller.getString before the two are joined.
     */
    public static String getQueryKeyValue(@NonNull Context context,
                                          @NonNull AnytimeTalkVoiceController controller) {
        final Resources rsc = context.getResources();
        return rsc.getString(R.string.anytime_talk_query_key_value_prefix)
                + controller.getString(rsc.getString(R.string.anytime_talk_query_key_value_body));

    }
}
