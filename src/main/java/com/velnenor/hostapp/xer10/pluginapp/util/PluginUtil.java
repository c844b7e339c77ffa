/*
 * Static helpers for a plugin host. They look up a key through a content provider, pick
 * density-based drawable folder names, build paths under the app's files directory, load bitmaps
 * and XML, and resolve theme colors. File errors are logged rather than thrown, and each loader
 * returns null when its file cannot be opened. getSettings parses a color XML file into a
 * PluginSettings, the nested name-to-color map that callers read afterwards.
 */
package com.velnenor.hostapp.xer10.pluginapp.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.service.SAgentContract;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PluginUtil {
    /**
     * The class object itself serves as the log tag for HostAppLog.
     */
    private static final Class<PluginUtil> TAG = PluginUtil.class;

    /**
     * Retrieve the archive name from the SAgent preferences.
     *
     * @param context The application's environment.
     * @return archive name or null if not found
     */
    public static String getArchiveNameFromSpot(Context context) {
        // This string is passed as the selection, with the key itself supplied separately in
        // selectionArgs.
        String projection = "key = ?";
        String selectionArgs[] = new String[]{"plugin_archive_name"};

        Cursor cursor = context.getContentResolver().query(
                SAgentContract.Preferences.getContentUri(context), null,
                projection, selectionArgs, null);
        String value = null;
        if (cursor != null) {
            try {
                // Only the first row is read. No row, a missing value column or a null cursor all
                // leave the result null. Whenever a cursor exists, it is closed in finally.
                if (cursor.moveToFirst()) {
                    final int colIndex = cursor.getColumnIndex("value");
                    if (colIndex != -1) {
                        value = cursor.getString(colIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Returns the drawable directory for the density dpi.
     */
    public static String getDrawableDirByDensityDpi(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics((displayMetrics));

        // Buckets by upper bound: 160 or less is mdpi, up to 240 is hdpi, up to 320 is xhdpi, and
        // anything above is xxhdpi. For example, 280 dpi gives drawable-xhdpi.
        int densityDpi = displayMetrics.densityDpi;
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "drawable-mdpi";
        }
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "drawable-hdpi";
        }
        if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "drawable-xhdpi";
        }
        return "drawable-xxhdpi";
    }

    /**
     * Returns path of the downloaded file.
     */
    public static String getDownloadedFilePath(
            Context context, String appName, String dirName, String filePath) {

        // Example: appName a, dirName d and filePath f.png give <files dir>/a/app/d/f.png. The
        // parts are joined as given, with no check that they exist.
        return (context.getFilesDir() + File.separator + appName + File.separator
                + "app" + File.separator + dirName
                + File.separator + filePath);
    }

    /**
     * Load Bitmap from device internal/external storage.
     *
     * @param targetFileName A bitmap file on the storage path.
     * @return Target Bitmap
     */
    @SuppressWarnings("ConstantConditions")
    public static Bitmap loadBitmapFromStorage(@NonNull String targetFileName) {
        FileInputStream fIn = null;
        Bitmap bitmap = null;
        try {
            File file = new File(targetFileName);
            fIn = new FileInputStream(file);
            // decodeStream returns null for content it cannot decode, so a null result covers both
            // missing files and bad image data.
            bitmap = BitmapFactory.decodeStream(fIn);
        } catch (FileNotFoundException e) {
            HostAppLog.e(TAG, "File does not exist.", e);
        } catch (SecurityException e) {
            HostAppLog.e(TAG, "Load has failed due to that the file is not accessible.", e);
        } finally {
            closeInputStream(fIn);
        }
        return bitmap;
    }

    /**
     * Creates PullParser which reads the specified XML.
     *
     * @param targetFileName A XML file to use pull.
     * @return Pull Parser with its input already set, or null on failure.
     */
    @SuppressWarnings("ConstantConditions")
    public static XmlPullParser createPullParser(@NonNull String targetFileName) {

        FileInputStream inputStream = null;
        XmlPullParser xmlPullParser = null;
        try {
            File file = new File(targetFileName);
            // The stream is not closed here, because the returned parser reads from it as events
            // are pulled.
            inputStream = new FileInputStream(file);

            xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "UTF-8");
        } catch (FileNotFoundException e) {
            HostAppLog.e(TAG, "File does not exist.", e);
        } catch (XmlPullParserException e) {
            HostAppLog.e(TAG, "setInput() not supported.", e);
        } catch (SecurityException e) {
            HostAppLog.e(TAG, "Load has failed due to that the file is not accessible.", e);
        }
        return xmlPullParser;
    }

    private static void closeInputStream(@Nullable FileInputStream fis) {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                HostAppLog.e(TAG, "Does not close input stream.", e);
            }
        }
    }

    public static int getDefaultThemeColor(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        // Only resourceId is used, so attrId must resolve to a color resource rather than a
        // literal color value.
        context.getTheme().resolveAttribute(attrId, typedValue, true);
        return ContextCompat.getColor(context, typedValue.resourceId);
    }

    public static PluginSettings getSettings(String filePath) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(new File(filePath));
        } catch (FileNotFoundException e) {
            HostAppLog.e(TAG, "File does not exist.", e);
            return null;
        } catch (SecurityException e) {
            HostAppLog.e(TAG, "Load has failed due to that the file is not accessible.", e);
            return null;
        }

        PluginSettings settings = new PluginSettings();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(fis, "UTF-8");

            // currentTag is replaced only at the next START_TAG, not reset at END_TAG, so it names
            // the most recently opened element. attributeMap likewise holds that element's
            // attributes.
            String currentTag = "";
            Map<String, String> attributeMap = new HashMap<>();
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        currentTag = parser.getName();
                        attributeMap.clear();
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            attributeMap.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Example: <color name="accent">#FF0000</color> stores accent as
                        // 0xFFFF0000. A color element without a name attribute is skipped, and a
                        // repeated name overwrites the earlier value.
                        if (currentTag.equals(PluginSettings.COLOR_TAG)
                                && !parser.isWhitespace()) {
                            if (TextUtils.isEmpty(parser.getText())) {
                                break;
                            }

                            String colorName = attributeMap.get(PluginSettings.COLOR_ATTR_NAME);
                            if (colorName != null) {
                                settings.addColor(
                                        colorName, Color.parseColor(parser.getText()));
                            }
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException | IllegalArgumentException e) {
            HostAppLog.e(TAG, "XML Parsing error.", e);
            return null;
        } finally {
            // The stream is closed on both the success and the error paths. The earlier returns
            // happen before any stream exists.
            closeInputStream(fis);
        }

        return settings;
    }

    /**
     * Holds parsed colors by name. COLOR_TAG and COLOR_ATTR_NAME are the element and attribute
     * names getSettings looks for.
     */
    public static class PluginSettings {
        public static final String COLOR_TAG = "color";
        public static final String COLOR_ATTR_NAME = "name";
        private final Map<String, Integer> mColorMap = new HashMap<>();

        public void addColor(String name, int value) {
            mColorMap.put(name, value);
        }

        /**
         * Removal is by name alone, and the value argument is not consulted.
         */
        public void removeColor(String name, int value) {
            mColorMap.remove(name);
        }

        /**
         * The name must be present, because the stored Integer is unboxed to int.
         */
        public int getColor(String name) {
            return mColorMap.get(name);
        }

        public int getColor(String name, int defaultValue) {
            Integer color = mColorMap.get(name);
            return color == null ? defaultValue : color;
        }

        /**
         * True only when the name exists and its stored color equals colorValue.
         */
        public boolean containsColor(String name, int colorValue) {
            Integer color = mColorMap.get(name);
            return color != null && color == colorValue;
        }
    }
}
