/*
 * Stores, per avatar sound type, which sound the user picked (none, a numbered preset or a
 * recorded custom file) as a string in the default shared preferences, and turns that choice into
 * a playable Uri or a file extension. SettingEx is the in-memory form of a choice: setSetting
 * writes its string and getSetting parses it back, falling back to the default preset index when
 * nothing usable is stored. Custom sounds are files in the app's private files directory, named by
 * string resources, while presets are raw resources listed in per-type string arrays. Deleting a
 * custom file also resets that type to the default preset.
 */
package com.velnenor.anytimetalk.voice.avatarsound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.anytimetalk.voice.R;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;

public class AvatarSound {
    private static final String LOG_TAG = AvatarSound.class.getSimpleName();

    /**
     * Extension that getFileExtension reports for preset choices; the constant below is the one it
     * reports for custom choices.
     */
    public static final String PRESET_SOUND_FILE_FORMAT = "ogg";

    public static final String CUSTOM_SOUND_FILE_FORMAT = "3gp";

    /**
     * 100 * 1024 = 102400 bytes.
     */
    public static final int CUSTOM_SOUND_MAX_SIZE = 100 * 1024; /* Byte */

    /**
     * 60000 ms, that is one minute.
     */
    public static final int CUSTOM_SOUND_MAX_DURATION = 60000; /* ms */

    /**
     * Each constant is mapped by the switches below to its own preference key, custom file name
     * and preset array, and its name() serves as the simple label in AvatarSoundLabelBuilder.
     */
    public enum Type {
        HELLO, BYE, GOOD, BAD, ONLINE
    }

    /**
     * Its constant names double as the stored setting strings: CUSTOM as is, PRESET followed by an
     * index.
     */
    @Deprecated
    public enum Setting {
        PRESET, CUSTOM
    }

    /**
     * Immutable choice of sound for one type: a null setting means none, otherwise PRESET with an
     * index or CUSTOM.
     */
    public static class SettingEx {
        private static final String NONE = "NONE";

        /**
         * The none and custom choices are shared instances, but preset() builds a new object on
         * each call, so choices must be compared with equals rather than ==.
         */
        private static final SettingEx sNone = new SettingEx();

        private static final SettingEx sCustom = new SettingEx(Setting.CUSTOM);

        @Nullable
        private final Setting mSetting;

        /**
         * Meaningful only for PRESET; the none and custom choices hold -1.
         */
        private final int mPresetIndex;

        @NonNull
        public static SettingEx none() {
            return sNone;
        }

        @NonNull
        public static SettingEx preset(int presetIndex) {
            return new SettingEx(Setting.PRESET, presetIndex);
        }

        @NonNull
        public static SettingEx custom() {
            return sCustom;
        }

        private SettingEx() {
            mSetting = null;
            mPresetIndex = -1;
        }

        private SettingEx(@NonNull Setting setting) {
            this(setting, -1);
        }

        private SettingEx(@NonNull Setting setting, int presetIndex) {
            mSetting = setting;
            mPresetIndex = presetIndex;
        }

        public boolean isNone() {
            return mSetting == null;
        }

        public boolean isPreset() {
            return mSetting == Setting.PRESET;
        }

        public boolean isCustom() {
            return mSetting == Setting.CUSTOM;
        }

        public int getPresetIndex() {
            return mPresetIndex;
        }

        @NonNull
        public String name() {
            // Returns "NONE" for the none choice, otherwise the bare enum name without any preset
            // index.
            return mSetting != null ? mSetting.name() : NONE;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o instanceof SettingEx) {
                SettingEx rhs = (SettingEx) o;
                // Two presets match only with equal indexes; for none and custom the index is
                // ignored, so equality reduces to having the same setting.
                return mSetting == rhs.mSetting
                        && (mSetting != Setting.PRESET || mPresetIndex == rhs.mPresetIndex);
            }
            return false;
        }

        @Override
        public int hashCode() {
            int ret = 0;
            if (mSetting != null) {
                ret = mSetting.hashCode();
                if (mSetting == Setting.PRESET) {
                    // The index is mixed in only for presets, which keeps this consistent with
                    // equals; the none choice hashes to 0.
                    ret = 31 * ret + mPresetIndex;
                }
            }
            return ret;
        }

        @Override
        public String toString() {
            String ret = name();
            if (mSetting == Setting.PRESET) {
                // For example preset(2) prints as PRESET2, the same string setSetting stores.
                ret = ret + mPresetIndex;
            }
            return ret;
        }

        public static boolean isNone(@NonNull String setting) {
            return setting.equals(NONE);
        }

        public static boolean isPreset(@NonNull String setting) {
            // Prefix match, so PRESET7 and a bare PRESET both count as presets; parsePresetIndex
            // then decides whether the index is usable.
            return setting.startsWith(Setting.PRESET.name());
        }

        public static boolean isCustom(@NonNull String setting) {
            return setting.equals(Setting.CUSTOM.name());
        }

        /**
         * Reads the number after the PRESET prefix: PRESET3 gives 3, while PRESET or PRESETx gives
         * -1 after a warning. A string without the prefix throws IllegalArgumentException instead.
         */
        public static int parsePresetIndex(@NonNull String setting) {
            String prefix = Setting.PRESET.name();
            if (!setting.startsWith(prefix)) {
                throw new IllegalArgumentException("not preset");
            }
            try {
                String suffix = setting.substring(prefix.length());
                return Integer.parseInt(suffix);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "invalid preset index");
                return -1;
            }
        }
    }

    /**
     * Writes the choice under the type's preference key and returns true once it is queued;
     * returns false only when the type has no key.
     */
    public static boolean setSetting(Context context, Type type, SettingEx settingEx) {
        String key = getSettingPrefKey(context, type);
        boolean ret = false;
        if (key != null) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (settingEx.isPreset()) {
                // Presets are stored with their index appended, for example PRESET2; none and
                // custom are stored as their bare names.
                String value = settingEx.name() + settingEx.getPresetIndex();
                editor.putString(key, value);
            } else {
                editor.putString(key, settingEx.name());
            }
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a later getSetting sees the value even before it is persisted.
            editor.apply();
            ret = true;
        }
        return ret;
    }

    /**
     * Returns null for the none choice and whenever getSetting yields null, such as for an
     * unrecognised stored string.
     */
    public static String getFileExtension(Context context, Type type) {
        SettingEx setting = getSetting(context, type);
        if (setting != null) {
            if (setting.isPreset()) {
                return PRESET_SOUND_FILE_FORMAT;
            } else if (setting.isCustom()) {
                return CUSTOM_SOUND_FILE_FORMAT;
            }
        }
        return null;
    }

    /**
     * Returns null when the type has no key or the stored string matches none of the known forms;
     * a missing value yields the default preset.
     */
    public static SettingEx getSetting(Context context, Type type) {
        String key = getSettingPrefKey(context, type);
        SettingEx ret = null;
        if (key != null) {
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String settingString = sharedPreferences.getString(key, null);
            if (settingString != null) {
                // NONE and CUSTOM must match exactly, while PRESET matches by prefix.
                if (SettingEx.isNone(settingString)) {
                    ret = SettingEx.none();
                } else if (SettingEx.isPreset(settingString)) {
                    int presetIndex = SettingEx.parsePresetIndex(settingString);
                    // A stored preset whose index can't be used, such as PRESET or PRESET-1 (both
                    // parse to -1), falls back to the default preset index instead of failing.
                    if (presetIndex < 0) {
                        presetIndex = getAvatarSoundDefaultPresetIndex(context, sharedPreferences);
                    }
                    ret = SettingEx.preset(presetIndex);
                } else if (SettingEx.isCustom(settingString)) {
                    ret = SettingEx.custom();
                } else {
                    Log.w(LOG_TAG, "getSetting: unknown type is registered.(" + settingString + ")");
                }
            } else {
                /*
                 * If user does not set sounds yet, we return the default
                 * preset index as a default value.
                 */
                int defaultVal = getAvatarSoundDefaultPresetIndex(context, sharedPreferences);
                ret = SettingEx.preset(defaultVal);
            }
        }
        return ret;
    }

    /**
     * Checks the file at the type's custom path; returns false with a warning when the path is
     * null or the file is absent.
     */
    public static boolean customSoundFileExist(Context context, Type type) {
        String path = getCustomSoundPath(context, type);
        if (path == null) {
            Log.w(LOG_TAG, "customSoundFileExist: path is null.");
        } else {
            File file = new File(path);
            if (file.exists()) {
                return true;
            } else {
                Log.w(LOG_TAG, "customSoundFileExist: " + path + " does not exist.");
            }
        }
        return false;
    }

    /**
     * The results of the single deletions are discarded, so a failure for one type does not stop
     * the others.
     */
    public static void deleteAllCustomSoundFile(Context context) {
        deleteCustomSoundFile(context, Type.HELLO);
        deleteCustomSoundFile(context, Type.BYE);
        deleteCustomSoundFile(context, Type.GOOD);
        deleteCustomSoundFile(context, Type.BAD);
        deleteCustomSoundFile(context, Type.ONLINE);
    }

    /**
     * Deletes the type's custom recording and, when a file was there, switches the type back to
     * the default preset. Returns false when the path is null or no file exists, and in that case
     * the stored setting is left as it is.
     */
    public static boolean deleteCustomSoundFile(Context context, Type type) {
        String path = getCustomSoundPath(context, type);
        if (path == null) {
            Log.w(LOG_TAG, "deleteCustomSoundFile: path is null.");
        } else {
            File file = new File(path);
            boolean ret = false;
            if (file.exists()) {
                ret = file.delete();
                int defaultPresetIndex = getAvatarSoundDefaultPresetIndex(context);
                // &= still evaluates setSetting when delete() returned false, so the setting is
                // reset in either case while the result reports the failed deletion.
                ret &= AvatarSound.setSetting(
                        context, type, AvatarSound.SettingEx.preset(defaultPresetIndex));
            } else {
                Log.d(LOG_TAG, "deleteCustomSoundFile: " + path + " does not exist.");
            }
            return ret;
        }
        return false;
    }

    /**
     * A null setting means the stored choice is used. Returns null for none (without a warning),
     * for a missing custom file, or for a preset index outside the type's array.
     */
    public static Uri getSoundUri(Context context, Type type, SettingEx setting) {
        if (setting == null) {
            setting = AvatarSound.getSetting(context, type);
        }
        Uri ret = null;
        if (setting != null) {
            if (setting.isPreset()) {
                ret = getPresetSoundUri(context, type, setting.getPresetIndex());
            } else if (setting.isCustom()) {
                ret = getCustomSoundUri(context, type);
            } else if (!setting.isNone()) {
                Log.w(LOG_TAG, "getSoundUri: unknown type");
            }
        }
        return ret;
    }

    /**
     * Builds the path as the files directory plus the name from the type's string resource; the
     * file need not exist. Returns null only when no resource matches the type.
     */
    public static String getCustomSoundPath(Context context, Type type) {
        int resId = 0;
        switch (type) {
            case HELLO:
                resId = R.string.custom_avatar_sound_hello;
                break;
            case BYE:
                resId = R.string.custom_avatar_sound_bye;
                break;
            case GOOD:
                resId = R.string.custom_avatar_sound_good;
                break;
            case BAD:
                resId = R.string.custom_avatar_sound_bad;
                break;
            case ONLINE:
                resId = R.string.custom_avatar_sound_online;
                break;
            default:
                Log.w(LOG_TAG, "getCustomSoundPath: unknown type");
                break;
        }
        String customSoundPath = null;
        if (resId != 0) {
            String fileName = context.getString(resId);
            File dir = context.getFilesDir();
            File file = new File(dir, fileName);
            customSoundPath = file.getPath();
        }
        return customSoundPath;
    }

    /**
     * Returns the recording's duration in milliseconds wrapped in SoundInfo, or null when the file
     * is absent or the duration metadata is missing or not an integer.
     */
    public static SoundInfo getCustomSoundInfo(Context context, Type type) {
        if (!customSoundFileExist(context, type)) {
            return null;
        }
        String path = getCustomSoundPath(context, type);
        Uri uri = Uri.parse(path);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(context, uri);
            String durationStr = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr == null) {
                Log.w(LOG_TAG, "getCustomSoundInfo: failed to get meta data(duration).");
                return null;
            }
            int duration;
            try {
                duration = Integer.parseInt(durationStr);
                return new SoundInfo(duration);
            } catch (NumberFormatException e) {
                Log.w(LOG_TAG, "getCustomSoundInfo: duration format error(" + durationStr + ").");
            }
            return null;
        } finally {
            // This runs on every return path, so the retriever is released even after the early
            // null returns; exceptions from setDataSource are not caught here but still pass
            // through this release.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                Log.w(LOG_TAG, "getCustomSoundInfo: failed to release retriever.");
            }
        }
    }

    /**
     * Looks up the type's string array of raw resource names, takes the entry at index and
     * resolves it to an android.resource Uri. Package-private so AvatarSoundPlayer can resolve a
     * preset directly by index.
     */
    static Uri getPresetSoundUri(Context context, Type type, int index) {
        int arrayId = -1;
        switch (type) {
            case HELLO:
                arrayId = R.array.avatar_sound_array_hello;
                break;
            case BYE:
                arrayId = R.array.avatar_sound_array_bye;
                break;
            case GOOD:
                arrayId = R.array.avatar_sound_array_good;
                break;
            case BAD:
                arrayId = R.array.avatar_sound_array_bad;
                break;
            case ONLINE:
                arrayId = R.array.avatar_sound_array_online;
                break;
            default:
                Log.w(LOG_TAG, "getPresetSoundUri: unknown type");
                break;
        }
        if (arrayId == -1) {
            return null;
        }
        String[] array = context.getResources().getStringArray(arrayId);
        // For an array of three names, indexes 0 to 2 pass; -1 or 3 logs and returns null.
        if (index < 0 || array.length <= index) {
            Log.w(LOG_TAG, "getPresetSoundUri: out of index(" + index + ")");
            return null;
        }
        Uri ret = null;
        // getIdentifier returns 0 when no raw resource has that name, which leaves the result
        // null.
        int resId = context.getResources().getIdentifier(array[index], "raw",
                context.getPackageName());
        if (resId != 0) {
            ret = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
        }
        return ret;
    }

    /**
     * Unlike getCustomSoundPath, returns null when the file does not exist, so callers never get a
     * Uri to a missing recording.
     */
    private static Uri getCustomSoundUri(Context context, Type type) {
        String soundPath = getCustomSoundPath(context, type);
        Uri ret = null;
        if (soundPath != null) {
            File file = new File(soundPath);
            if (file.exists()) {
                ret = Uri.fromFile(file);
            }
        }
        return ret;
    }

    /**
     * Reads the preference key from the type's string resource; the result is null only from the
     * default branch.
     */
    private static String getSettingPrefKey(Context context, Type type) {
        String key;
        switch (type) {
            case HELLO:
                key = context.getString(R.string.pref_avatar_sound_hello_setting);
                break;
            case BYE:
                key = context.getString(R.string.pref_avatar_sound_bye_setting);
                break;
            case GOOD:
                key = context.getString(R.string.pref_avatar_sound_good_setting);
                break;
            case BAD:
                key = context.getString(R.string.pref_avatar_sound_bad_setting);
                break;
            case ONLINE:
                key = context.getString(R.string.pref_avatar_sound_online_setting);
                break;
            default:
                key = null;
                Log.w(LOG_TAG, "getSettingPrefKey: unknown type");
                break;
        }
        return key;
    }

    /**
     * Get preset index of the default avatar sound
     * @param context The context
     * @return The preset index of the default avatar sound
     */
    public static int getAvatarSoundDefaultPresetIndex(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return getAvatarSoundDefaultPresetIndex(context, sharedPreferences);
    }

    /**
     * Takes an already obtained SharedPreferences so that getSetting can reuse its instance.
     */
    public static int getAvatarSoundDefaultPresetIndex(
            Context context, SharedPreferences sharedPreferences) {
        String key = context.getString(R.string.pref_avatar_sound_preset_index);
        /* Default value is the first of preset sounds. */
        return sharedPreferences.getInt(key, 0);
    }
}
