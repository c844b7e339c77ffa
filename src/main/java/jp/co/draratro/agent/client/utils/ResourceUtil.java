package jp.co.draratro.agent.client.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ResourceUtil {

    /** logger */
    private static final Logger mLogger = LoggerFactory.getLogger(ResourceUtil.class);

    /**
     * Splitting threshold. It is 8 until the language cache is built, then it becomes the number
     * of entries in sagent_languageValues.
     */
    private static int mLangTypeMAX = 8;
    private static Map<String,Integer> mLangTypeMap = null;
    /**
     * constructor
     */
    private ResourceUtil() {
    }

    /**
     * get color from Resource.
     * @param context
     * @param id
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        // Context.getColor exists only from API 23; older releases need the deprecated
        // Resources.getColor.
        if (EnvironmentUtil.isAfterMarshmallow()) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * get default dialogue language string.
     * If Locale.getDefault is in the languages list, use it.
     * If not,
     * - When getLanguage of Locale.getDefault is 'en', use 'en-US' on the client.
     * - When getLanguage of Locale.getDefault matches one of the languages list, use its language.
     * - When getLanguage of Locale.getDefault does not match any languages list, use 'en-US' on the client.
     * @param context
     * @param defaultLocale
     * @return
     */
    public static String getDefaultDialogueLanguageString(Context context, Locale defaultLocale) {
        // Locale.toString gives forms like "en_US", so list entries only match when written in
        // that same underscore form.
        String languageString = defaultLocale.toString();

        String[] array = context.getResources().getStringArray(R.array.sagent_languageValues);
        List<String> languageList = new ArrayList<>(Arrays.asList(array));

        if (languageList.contains(languageString)) {
            return languageString;
        } else {
            String lang = defaultLocale.getLanguage();
            // Any English locale not found exactly in the list maps to en_US, even if the list
            // holds another English entry.
            if (lang.equals(Locale.US.getLanguage())) {
                return Locale.US.toString();
            }
            // Prefix match, so "ja" matches an entry such as "ja_JP". The first matching entry in
            // array order wins.
            for (int i = 0; i < languageList.size(); i++) {
                if (languageList.get(i).startsWith(lang)) {
                    return languageList.get(i);
                }
            }
            return Locale.US.toString();
        }
    }

    /**
     * resource id から 指定したユーザ言語にあったものを文字列として取得する.
     *
     * @param context
     * @param strId
     * @return
     */
    public static String getLangTypeString(Context context, int strId){
        String resourceText = context.getResources().getString(strId);
        return getLangTypeString(context, resourceText);
    }

    /**
     * 指定したリソース文字列から ユーザ言語にあったものを文字列として取得する.
     *
     * @param context
     * @param resourceText
     * @return
     */
    public static String getLangTypeString(Context context, String resourceText) {
        // Only a BaseActivity can supply the VoiceModel locale. Other contexts get the whole
        // "|"-joined text back unsplit.
        if(!BaseActivity.class.isInstance(context)){
            // ターゲットが BaseActivity と想定した作りなのでそうでなければ何もしない
            mLogger.debug("getLangTypeString : context isn't BaseActivity instance so can't split the string.");
            return resourceText;
        } else {
            String clientLangType = getClientSettingLangType(context);
            return getLangTypeString(context, clientLangType, resourceText);
        }
    }

    /**
     * 言語リストから、ユーザ言語タイプとインデックスの対応表を生成して取得する.
     *
     * @param context
     * @return
     */
    private synchronized static Map<String,Integer> createLangTypeCacheInstance(Context context) {
        // The map is built once under the class lock. A duplicate entry in the array keeps its
        // later index.
        if(mLangTypeMap == null){
            mLangTypeMap = new HashMap<>();
            String[] array = context.getResources().getStringArray(R.array.sagent_languageValues);
            int index = 0;
            for (String strLang : array) {
                mLangTypeMap.put(strLang, index);
                index++;
            }
            // From here on, a text needs as many segments as there are listed languages to be
            // split.
            mLangTypeMAX = index;
        }
        return mLangTypeMap;
    }

    /**
     * クライアントのユーザ言語タイプから、指定したリソース文字列にある ユーザ言語にあったものを文字列として取得する.
     *
     * @param context
     * @param clientLangType
     * @param resourceText
     * @return
     */
    public static String getLangTypeString(Context context, String clientLangType, String resourceText) {
        String ret = resourceText;
        // Limit -1 keeps trailing empty segments, so "a|b|" yields 3 parts. Without it the count
        // could fall below the threshold.
        String[] splitText = resourceText.split("\\|", -1);
        // Texts with fewer segments are returned unchanged. The cache is only built once a text
        // reaches the default count of 8.
        if (splitText.length >= mLangTypeMAX) {
            Map<String, Integer> langTypeMap = createLangTypeCacheInstance(context);
            Integer langIndex = langTypeMap.get(clientLangType);
            // Segment order must follow sagent_languageValues order.
            ret = splitText[langIndex != null ? langIndex : 2]; // unknown language type falls back to index 2
        }
        return ret;
    }

    /**
     * クライアントのユーザ言語タイプを取得する.
     * VoiceModel の現在のロケールが設定されていればそれを使い、
     * 未設定の場合は端末の設定値から取得する.
     *
     * @param context
     * @return
     */
    private static String getClientSettingLangType(Context context) {
        // Device-locale result, used only when no VoiceModel locale is set.
        String defaultLang = getDefaultDialogueLanguageString(context, Locale.getDefault());

        if (BaseActivity.class.isInstance(context)) {
            VoiceModel model = (VoiceModel) BaseActivity.class.cast(context).getModel(ModelType.VOICE);
            Locale currentLocale = model.getCurrentLocale();
            if (null != currentLocale) {
                // Must match a list entry exactly to get its own segment; otherwise index 2 is
                // used.
                defaultLang = currentLocale.toString();
            }
        }
        return defaultLang;
    }
}
