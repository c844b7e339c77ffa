/*
 * Caches one setting set per locale for a session, loads it on the first request and saves it
 * whenever it is replaced. A locale whose language matches Locale.JAPANESE loads through
 * ToshibaTextToSpeechExSettingSet, and every other locale loads through
 * GoogleTextToSpeechExSettingSet.
 */
package com.draratro.csx.sagent.text_to_speech_ex_setting;

import android.content.Context;

import com.draratro.csx.sagent.text_to_speech_ex_setting.google.GoogleTextToSpeechExSettingSet;
import com.draratro.csx.sagent.text_to_speech_ex_setting.toshiba.ToshibaTextToSpeechExSettingSet;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * TextToSpeechExSettingSetManager
 */
public final class TextToSpeechExSettingSetManager {

    private final Context mContext;

    private final String mSessionName;

    /**
     * Keyed by the full Locale, so en_US and en_GB are cached as separate entries even though both
     * load from and save to the same language key.
     */
    private final Map<Locale, TextToSpeechExSettingSet> mSettingSetMap = new HashMap<Locale, TextToSpeechExSettingSet>();

    /**
     * @param context
     * @param sessionName
     */
    public TextToSpeechExSettingSetManager(final Context context, final String sessionName) {
        mContext = context;
        mSessionName = sessionName;
    }

    public TextToSpeechExSettingSet getSettingSet(final Locale locale) {
        TextToSpeechExSettingSet settingSet = mSettingSetMap.get(locale);
        if (settingSet == null) {
            // The choice depends only on the language code, so a locale such as ja_JP also takes
            // the first branch.
            if (Locale.JAPANESE.getLanguage().equals(locale.getLanguage())) {
                settingSet = ToshibaTextToSpeechExSettingSet.load(mContext, mSessionName, locale);
            } else {
                settingSet = GoogleTextToSpeechExSettingSet.load(mContext, mSessionName, locale);
            }
            mSettingSetMap.put(locale, settingSet);
        }
        return settingSet;
    }

    public void setSettingSet(final Locale locale, final TextToSpeechExSettingSet settingSet) {
        mSettingSetMap.put(locale, settingSet);
        // The cache is updated before the save, so later getSettingSet calls for this locale
        // return this same object without reloading it.
        settingSet.save(mContext, mSessionName, locale);
    }

}
