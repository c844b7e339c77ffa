package jp.co.draratro.agent.client.model.voice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.client.model.BaseModel;
import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.setting.UserPreference;
import jp.co.draratro.agent.service.SAgentContract;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The voice manager.
 */
public class VoiceModel extends BaseModel implements VoiceEventListener {

    /**
     * Voice changing state.
     */
    public enum VoiceState {

        /** Changing is not in progress */
        IDLE,

        /** Changing is in progress */
        CHANGING,
    }

    /** Value of must_download_language_data when no download is needed. */
    private static final String TTS_ALREADY_DOWNLOADED = "0";

    /** Value of must_download_language_data when a download is needed. */
    private static final String TTS_MUST_DOWNLOAD = "1";

    /**
     * Logger.
     */
    private final Logger mLogger = LoggerFactory.getLogger(VoiceModel.class);

    /**
     * List of voice.
     */
    private final List<Voice> mVoiceList;

    /**
     * The provider of the other model.
     */
    private final ModelProvider mModelProvider;

    /**
     * Preference of the user.
     */
    private final UserPreference mUserPref;

    /**
     * Object for pendingVoice synchronization.
     */
    private final Object mPendingVoiceSync = new Object();

    /**
     * Collector of the default voices.
     */
    private DefaultVoiceCollector mDefaultVoiceCollector;

    /**
     * Application context.
     */
    private final Context mContext;

    /**
     * Candidate voice.
     */
    private Voice mPendingVoice;

    /**
     * Changing state.
     */
    private VoiceState mState = VoiceState.IDLE;

    /**
     * Constructor.
     *
     * @param context Context
     * @param modelProvider provider of the other model
     */
    public VoiceModel(final Context context, final ModelProvider modelProvider) {
        super(context);
        PreferenceFactory factory = PreferenceFactory.createFactory(context, context.getPackageName());
        mUserPref = (UserPreference) factory.getPreference(UserPreference.class);
        mDefaultVoiceCollector = new DefaultVoiceCollector(context);
        // All later reads and writes of this list synchronize on the list object itself, so
        // callers must lock on it too.
        mVoiceList = mDefaultVoiceCollector.getDefaultVoiceList();
        mModelProvider = modelProvider;
        mContext = context;
    }

    /**
     * Called when a voice has been added.
     *
     * @param voice the added voice
     */
    @Override
    public void onVoiceAdded(final OtherVoice voice) {
        mLogger.trace("onVoiceAdded:{}", voice);
        synchronized (mVoiceList) {
            mVoiceList.add(voice);
        }
    }

    /**
     * Called when a voice has been removed.
     *
     * @param voice the removed voice
     */
    @Override
    public void onVoiceRemoved(final OtherVoice voice) {
        mLogger.trace("onVoiceRemoved:{}", voice);
        if (voice == null) {
            return;
        }

        final String archiveName = voice.getArchiveName();
        if (archiveName == null) {
            return;
        }

        // Remove voice data from the voice list.
        synchronized (mVoiceList) {
            for (int i = 0; i < mVoiceList.size(); ++i) {
                Voice listVoice = mVoiceList.get(i);
                // Only OtherVoice entries are matched, and only the first entry with this archive
                // name is removed.
                if (listVoice instanceof OtherVoice && archiveName.equals(listVoice.getArchiveName())) {
                    mVoiceList.remove(i);
                    break;
                }
            }
        }

        // Remove the voice's configuration; fall back to the previous voice if it was current.
        ConfigModel configModel = (ConfigModel) mModelProvider.getModel(ModelType.CONFIG);
        // The fallback runs only when the removed voice is the current one. The previous_* keys
        // are written only by fixVoice when a DEFAULT voice was fixed.
        if (archiveName.equals(getCurrentArchiveName())) {
            String previousLocalePref = mUserPref.getStringValue("previous_locale_key");
            String previousArchiveName = mUserPref.getStringValue("previous_archive_key");
            String previousDisplayVoice = mUserPref.getStringValue("previous_display_voice_key");

            // Check if there is a default voice data.
            if (StringUtils.isNotEmpty(previousArchiveName)) {
                mUserPref.setStringValue("locale_key", previousLocalePref);
                mUserPref.setStringValue("archive_key", previousArchiveName);
                // Set new Config Value.
                configModel.removeCashedSysResData();
                configModel.setCurrentConfig(previousArchiveName);
                // Notify event.
                VoiceEvent event = new VoiceEvent(VoiceEvent.VoiceEventType.REMOVED);
                event.setSwitchedVoiceName(previousDisplayVoice);
                postEvent(event);
            }
        }
        // The install record is removed whether or not the voice was current.
        configModel.removeConfigInstall(archiveName);
    }

    /**
     * Called when a voice has been updated.
     *
     * @param voice the updated voice
     */
    @Override
    public void onVoiceUpdated(final OtherVoice voice) {
        mLogger.trace("onVoiceUpdated:{}", voice);
        if (voice == null) {
            return;
        }

        final String archiveName = voice.getArchiveName();
        if (archiveName == null) {
            return;
        }

        // Update voice in the voice list.
        synchronized (mVoiceList) {
            for (int i = 0; i < mVoiceList.size(); ++i) {
                Voice listVoice = mVoiceList.get(i);
                if (listVoice instanceof OtherVoice && archiveName.equals(listVoice.getArchiveName())) {
                    // The old entry is removed and the new one appended, so an updated voice moves
                    // to the end of the list. With no match, this acts as a plain add.
                    mVoiceList.remove(i);
                    break;
                }
            }
            mVoiceList.add(voice);
        }
    }

    /**
     * Requests a change in voice.
     *
     * @param voice the voice to switch over
     */
    public void requestVoiceChange(final Voice voice) {
        Preconditions.checkNotNull(voice);
        mLogger.debug("requestChange archiveName:{}", voice.getArchiveName());
        mPendingVoice = voice;
        mState = VoiceState.CHANGING;

        final String archiveName = voice.getArchiveName();
        // An ADDED voice gets REQUEST_CHANGE only if its archive name is already listed. Otherwise
        // the state stays CHANGING and no event is posted.
        if (Voice.Type.ADDED.equals(voice.getType())) {
            synchronized (mVoiceList) {
                for (Voice listVoice : mVoiceList) {
                    if (archiveName.equals(listVoice.getArchiveName())) {
                        postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.REQUEST_CHANGE));
                        break;
                    }
                }
            }
        } else {
            postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.REQUEST_CHANGE));
        }
    }

    /**
     * Gets a voice list.
     *
     * @return a voice list
     */
    public List<Voice> getVoiceList() {
        synchronized (mVoiceList) {
            // A copy is returned so callers can iterate without holding the list lock.
            return new ArrayList<>(mVoiceList);
        }
    }

    /**
     * Returns the presence or absence of the current voice.
     *
     * @return true if non-empty archive name stored, false if empty archive name stored
     */
    public boolean isVoiceSelected() {
        // A null and an empty archive name both count as not selected.
        boolean ret = StringUtils.isNotEmpty(getCurrentArchiveName());
        if (!ret) {
            mLogger.debug("isVoiceSelected() : Voice is not selected");
        }
        return ret;
    }

    /**
     * Obtain and set the current locale from a properties
     */
    public void setCurrentLocaleFromProperty() {
        // A pending voice must exist, that is, between requestVoiceChange and fixVoice or
        // cancelVoiceChange.
        mPendingVoice.setLocale(VoicePropertyManager.getLocale(mContext, mPendingVoice.getArchiveName()));
        mUserPref.setStringValue("locale_key", mPendingVoice.getLocale().toString());
        mLogger.debug("setCurrentLocaleFromProperty localeString:{}", mPendingVoice.getLocale().toString());
    }

    /**
     * Gets a current voice locale.
     *
     * @return a current locale
     */
    public Locale getCurrentLocale() {
        return LocaleUtils.toLocale(mUserPref.getStringValue("locale_key"));
    }

    /**
     * Gets the archive name of the current voice.
     *
     * @return archive name of the current voice
     */
    public String getCurrentArchiveName() {
        return mUserPref.getStringValue("archive_key");
    }

    /**
     * Gets the current voice.
     *
     * @return current voice
     */
    public Voice getCurrentVoice() {
        String currentArchiveName = getCurrentArchiveName();
        synchronized (mVoiceList) {
            for (Voice voice : mVoiceList) {
                // Returns null when no listed voice carries the stored archive name.
                if (currentArchiveName.equals(voice.getArchiveName())) {
                    return voice;
                }
            }
        }
        return null;
    }

    /**
     * Gets a copy of the candidate voice of a pending change.
     *
     * @return candidate voice, or null if no change is pending
     */
    public Voice getPendingVoice() {
        synchronized (mPendingVoiceSync) {
            // A clone is returned so callers cannot alter the pending voice.
            return mPendingVoice != null ? mPendingVoice.clone() : null;
        }
    }

    /**
     * Cancels voice change.
     */
    public void cancelVoiceChange() {
        reset();
    }

    /**
     * Changes the voice to the requested voice.
     */
    public void fixVoice() {
        mLogger.debug("fixVoice start");
        // Does nothing unless requestVoiceChange has put the model in CHANGING.
        if (mState.equals(VoiceState.CHANGING)) {
            mLogger.debug("fixVoice currentArchiveName:{} pending:{}",
                    getCurrentArchiveName(), mPendingVoice.getArchiveName());
            // Update language in the content provider.
            int languageResult = updateDB(mPendingVoice.getLocale().toString(), new String[]{"language"});

            // Update plugin_archive_name in the content provider.
            int plugin_archive_nameResult = updateDB(mPendingVoice instanceof OtherVoice ? mPendingVoice.getArchiveName() : "", new String[]{"plugin_archive_name"});

            // Update must_download_language_data in the content provider.
            int must_download_language_dataResult = 1;
            // The result starts at 1, so a skipped clear counts as success in the check below.
            if (TTS_MUST_DOWNLOAD.equals(getDBValue(new String[]{"must_download_language_data"}))) {
                // Clear must_download_language_data.
                must_download_language_dataResult = updateDB(TTS_ALREADY_DOWNLOADED, new String[]{"must_download_language_data"});
            }

            // Changes the voice to the requested voice.
            mUserPref.setStringValue("archive_key", mPendingVoice.getArchiveName());
            // Only DEFAULT voices are recorded as the fallback target used by onVoiceRemoved.
            if (mPendingVoice.getType() == Voice.Type.DEFAULT) {
                mUserPref.setStringValue("previous_locale_key", mPendingVoice.getLocale().toString());
                mUserPref.setStringValue("previous_archive_key", mPendingVoice.getArchiveName());
                mUserPref.setStringValue("previous_display_voice_key", mPendingVoice.getDisplayText());
            }
            // Preferences are switched, the state is reset and CHANGE_COMPLETED is posted before
            // the row counts are checked. The exception below therefore follows a completed
            // change.
            reset();
            postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.CHANGE_COMPLETED));

            // Each provider update is expected to touch exactly one row.
            if (languageResult != 1 || plugin_archive_nameResult != 1 || must_download_language_dataResult != 1) {
                throw new SAgentException(SAgentErrorCode.UNKNOWN_ERROR, "Failed update language setting in the content provider.");
            }
        }
    }

    /**
     * Update content provider.
     *
     * @param value new value.
     * @param selectionArgs what you want to update.
     * @return number of updated rows
     */
    private int updateDB(final String value, final String[] selectionArgs) {
        Uri uri = SAgentContract.Preferences.getContentUri(getContext());
        ContentValues values = new ContentValues();
        values.put("value", value);
        // selectionArgs fills the single "?" placeholder, so it must hold exactly one key.
        return getContext().getContentResolver().update(uri, values, "key = ?", selectionArgs);
    }

    /**
     * Get content provider db value.
     *
     * @param selectionArgs what you want to get.
     * @return the first value found, or null
     */
    private String getDBValue(final String[] selectionArgs) {
        Uri uri = SAgentContract.Preferences.getContentUri(mContext);
        Cursor cursor = mContext.getContentResolver().query(uri, null, "key = ?", selectionArgs, null);

        try {
            // Returns the "value" column of the first matching row.
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); ++i) {
                    String columnName = cursor.getColumnName(i);
                    if (columnName.equals("value")) {
                        return cursor.getString(i);
                    }
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Notifies an error; a pending change fails.
     */
    @Override
    public void onError() {
        // Errors that arrive while no change is pending are ignored.
        if (mState == VoiceState.CHANGING) {
            reset();
            postEvent(new VoiceEvent(VoiceEvent.VoiceEventType.CHANGE_FAILED));
        }
    }

    /**
     * Clears the pending voice and returns to the idle state.
     */
    private void reset() {
        synchronized (mPendingVoiceSync) {
            mPendingVoice = null;
        }
        mState = VoiceState.IDLE;
    }
}
