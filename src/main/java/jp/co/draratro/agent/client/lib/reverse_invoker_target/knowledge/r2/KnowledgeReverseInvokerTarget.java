/*
 * Answers knowledge requests by finding a Wikipedia summary for a search word. invoke accepts only
 * KnowledgeReverseInvokerInput with the GET_WIKI_DATA command, and any other input yields null.
 * For that command, the caller's Locale selects a WikipediaSearchUrlInfo entry. A Google service
 * turns the search word into candidate Wikipedia URLs, and WikipediaService fetches them in order
 * until one gives a non-empty description. The output pairs that description with the URL it came
 * from; both are empty when nothing was found.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.r2;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerInput;
import jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2.KnowledgeReverseInvokerOutput;

/**
 * リバースインボーカーターゲットのKnowledge用クラスです。<br>
 * Google及びwikipediaに設問を投げて情報を取得します。
 *
 */
public class KnowledgeReverseInvokerTarget extends ReverseInvokerTarget {

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Context applicationContext, Object originalInput, Locale locale) {
        // Any other input type, null included, fails instanceof and gets a null result. A fresh
        // NetworkHelper is built from the application context on each call.
        if (originalInput instanceof KnowledgeReverseInvokerInput) {
            return invokeKnowledgeRequest((KnowledgeReverseInvokerInput) originalInput, new NetworkHelper(
                            new SystemContextAndroid(applicationContext)), locale);
        }

        return null;
    }

    /**
     * Knowledge用のリバースインボーカー
     */
    private KnowledgeReverseInvokerOutput invokeKnowledgeRequest(KnowledgeReverseInvokerInput originalInput, NetworkHelper networkHelper, Locale locale) {
        KnowledgeReverseInvokerOutput output = null;
        
        // Only GET_WIKI_DATA fills output; every other command type leaves it null, so callers
        // must handle null from here as well as from invoke.
        switch (originalInput.getCommandType()) {
        // Wikipediaからdescriptionを取得する
        case GET_WIKI_DATA:
            output = getKnowledgeReverseInvokerOutput(originalInput, networkHelper, locale);
            break;
        default:
            break;
        }

        return output;
    }

    /**
     * The description is the first non-empty text obtained from the candidates, and the URL is the
     * candidate that produced it. Both stay empty when the search word is empty, when no
     * candidates come back, or when no candidate yields text.
     */
    private KnowledgeReverseInvokerOutput getKnowledgeReverseInvokerOutput(KnowledgeReverseInvokerInput experimentalKnowledgeReverseInvokerInput, NetworkHelper networkHelper, Locale locale) {
        String description = "";
        String wikiURL = "";
        ArrayList<String> wikiWords = new ArrayList<>();

        final String queryString = experimentalKnowledgeReverseInvokerInput.getSearchWord();

        // An empty search word returns before the locale lookup and before any network access.
        if (StringUtil.isEmpty(queryString)) {
            return new KnowledgeReverseInvokerOutput(description, wikiURL);
        }
       
        // An unsupported locale fails here with a NullPointerException from getEnum, before any
        // request is made.
        WikipediaSearchUrlInfo wikipediaSearchUrlInfo = WikipediaSearchUrlInfo.getEnum(locale);

        // get Google service
        ExternalGoogleServiceBase googleService = getGoogleServiceBase(networkHelper, queryString, wikipediaSearchUrlInfo);

        // Get URL list.
        wikiWords = googleService.getKeywordWikipediaUrlLists();

        // With no candidate URLs the empty output is returned, and no WikipediaService is created.
        if (wikiWords.size() <= 0) {
            return new KnowledgeReverseInvokerOutput(description, wikiURL);
        }

        // get Wikipedia service
        WikipediaService wikipediaService = getWikipediaService(networkHelper);
        // Candidates are tried in the order the Google service returned them, and later ones are
        // never fetched once text is found. Example: for [A, B, C] where A gives empty text and B
        // gives text, C is skipped and the output holds B's text and URL.
        for (String word : wikiWords) {
            description = wikipediaService.getDescription(word, wikipediaSearchUrlInfo);
            if (StringUtil.isNotEmpty(description)) {
                // 説明文を取得できたURLを保持する
                wikiURL = word;
                break;
            }
        }

        return new KnowledgeReverseInvokerOutput(description, wikiURL);
    }

    /**
     * WikipediaServiceクラスを返すメソッドです。
     * @param networkHelper NetworkHelper
     * @return WikipediaService WikipediaService
     */
    protected WikipediaService getWikipediaService(NetworkHelper networkHelper) {
        // Protected so a subclass can supply another service; it is called only after the
        // candidate list is non-empty.
        return new WikipediaService(networkHelper);
    }

    /**
     * ExternalGoogleServiceBaseクラスを返すメソッドです。
     * @param networkHelper NetworkHelper
     * @param queryString String
     * @param wikipediaSearchUrlInfo WikipediaSearchUrlInfo
     * @return ExternalGoogleServiceBase ExternalGoogleServiceBase
     */
    protected ExternalGoogleServiceBase getGoogleServiceBase(NetworkHelper networkHelper, String queryString, WikipediaSearchUrlInfo wikipediaSearchUrlInfo) {
        // The returned service is asked once for its list of Wikipedia URLs, built from this
        // configuration, search word and locale entry.
        return new ExternalGoogleServiceBase(networkHelper, getHelper().getConfig(), queryString, wikipediaSearchUrlInfo);
    }

    /**
     * Per-locale strings. WikipediaHtmlParser compiles the unused-page and category strings as
     * regexes and splices the site name into its title regex. WikipediaService uses the split
     * regex and the add text when building summaries.
     */
    protected enum WikipediaSearchUrlInfo {

        SETTING_DE_DE(Locale.GERMANY, "de-DE", "de", "(Begriffskl\u00E4rung|Liste)", "\\.", ".", "^Kategorie:", "Wikipedia"),
        SETTING_EN_GB(Locale.UK, "en-GB", "en", "Disambiguation pages|Lists", "\\.", ".", "^Category:", "Wikipedia"),
        SETTING_EN_US(Locale.US, "en-US", "en", "Disambiguation pages|Lists", "\\.", ".", "^Category:", "Wikipedia"),
        SETTING_ES_ES(new Locale("es", "ES"), "es-ES", "es", "(Desambiguaci\u00f3n|Anexos:)", "\\.", ".", "^Categor\u00EDa:", "Wikipedia"),
        SETTING_FR_FR(Locale.FRANCE, "fr-FR", "fr", "(Homonymie|Liste)", "\\.", ".", "^Cat\u00E9gorie:", "Wikip\u00E9dia"),
        SETTING_IT_IT(Locale.ITALY, "it-IT", "it", "(disambiguazione|Liste)", "\\.", ".", "^Categoria:", "Wikipedia"),
        SETTING_JA_JP(Locale.JAPAN, "ja-JP", "ja", "(\u66D6\u6627|\u4E00\u89A7)", "\u3002", "\u3002", "^Category:", "Wikipedia"),
        SETTING_RU_RU(new Locale("ru", "RU"), "ru-RU", "ru", "(Страницы разрешения неоднозначностей по алфавиту|Списки)", "\\.", ".", "^Категория:", "Википедия");

        private final Locale mLocale;
        private final String mSearchUrlLocale;
        private final String mCheckWikiUrl;
        /**
         * Regex applied with find to category link titles; a match makes the parser return no text
         * for the page.
         */
        private final String mCheckUnusedWikiUrl;
        /**
         * Regex for String.split. Because split drops the separator, summaryAddText is appended
         * after each piece to restore it.
         */
        private final String mSummarySplitText;
        private final String mSummaryAddText;
        /**
         * Applied with find, so a leading ^ ties it to the start of a link title.
         */
        private final String mCheckCategory;
        private final String mWikiTitle;

        /**
         * コンストラクタ
         * @param locale 現在のLocale
         * @param searchUrlLocale 対象Wikipediaのlocate
         * @param checkWikiUrl WikipediaのURLを検索をするためのキーワード
         * @param checkUnusedWikiUrl URLから取得したwikipediaページのURLが使わないURLかを確認する文字列
         * @param summarySplitText 要約分の生成時に区切り文字として使用するRegexp
         * @param summaryAddText 要約分の生成時に追加する文字
         * @param checkCategory 正常に検索されたwikipediaのカテゴリを確認する文字列
         * @param wikiTitle wikipediaの説明文からタイトルを取得する時の文字列
         */

        WikipediaSearchUrlInfo(Locale locale, String searchUrlLocale, String checkWikiUrl, String checkUnusedWikiUrl, String summarySplitText, String summaryAddText,
                String checkCategory, String wikiTitle) {
            mLocale = locale;
            mSearchUrlLocale = searchUrlLocale;
            mCheckWikiUrl = checkWikiUrl;
            mCheckUnusedWikiUrl = checkUnusedWikiUrl;
            mSummarySplitText = summarySplitText;
            mSummaryAddText = summaryAddText;
            mCheckCategory = checkCategory;
            mWikiTitle = wikiTitle;
        }

        /**
         * ロケール情報を取得
         * @return locale
         */
        public Locale getLocale() {
            return mLocale;
        }

        /**
         * 対象WikipediaのLocaleを取得
         * @return searchUrlLocale
         */
        public String getSearchUrlLocale() {
            return mSearchUrlLocale;
        }

        /**
         * WikipediaのURLを検索する時の検索キーワードを取得
         * @return checkWikiUrl
         */
        public String getCheckWikiUrl() {
            return mCheckWikiUrl;
        }

        /**
         * 使用しないURLの文字列を確認する文字列を取得
         * @return checkUnusedWikiUrl
         */
        public String getCheckUnusedWikiUrl() {
            return mCheckUnusedWikiUrl;
        }

        /**
         * 要約分の生成時に区切り文字として使用するRegexp
         * @return summarySplitText
         */
        public String getSummarySplitText() {
            return mSummarySplitText;
        }

        /**
         * 要約分の生成時に追加する文字
         * @return summaryAddText
         */
        public String getSummaryAddText() {
            return mSummaryAddText;
        }

        /**
         * 正常に検索されたwikipediaのカテゴリを確認する文字列
         * @return checkCategory
         */
        public String getCheckCategory() {
            return mCheckCategory;
        }

        /**
         * 取得した説明文の中身を確認する際に使用するタイトルを取得するための文字列
         * @return wikiTitle
         */
        public String getWikiTitle() {
            return mWikiTitle;
        }

        /**
         * @param locale Locale
         * @return WikipediaSearchUrlInfo searchUrlInfo
         */
        public static WikipediaSearchUrlInfo getEnum(Locale locale) {
            // A null locale throws NullPointerException at once. The scan uses Locale.equals, so
            // language, country and variant must all match. Locale.US finds SETTING_EN_US, while
            // new Locale("en", "CA") or Locale.ENGLISH finds nothing, and the second check throws
            // NullPointerException.
            Preconditions.checkNotNull(locale);

            WikipediaSearchUrlInfo searchUrlInfo = null;
            for (WikipediaSearchUrlInfo info : WikipediaSearchUrlInfo.values()) {
                if (info.getLocale().equals(locale)) {
                    searchUrlInfo = info;
                    break;
                }
            }

            Preconditions.checkNotNull(searchUrlInfo);

            return searchUrlInfo;
        }
    }
}
