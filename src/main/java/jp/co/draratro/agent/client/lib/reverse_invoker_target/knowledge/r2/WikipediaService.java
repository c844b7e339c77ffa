/*
 * Turns one candidate Wikipedia URL into a short summary. getDescription fetches the page through
 * the inherited access method and hands it to a parser shared by all instances. format then joins
 * the parsed fragments, strips brackets and stray spaces, and trims the text to a sentence-based
 * length that depends on the page language. format reads that language from the shared parser, so
 * it must run after the parse of the same page. An interruption yields an empty description with
 * the thread's interrupt flag restored.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.r2;

import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wikipediaのサービスクラスです。
 *
 */
public class WikipediaService extends ExternalAccess {

    /**
     * Static, so every WikipediaService uses this one parser and its stored page language.
     */
    private static final WikipediaHtmlParser KNOWLEDGE_XML_PARSER = new WikipediaHtmlParser();

    private final Logger mLogger = LoggerFactory.getLogger(WikipediaService.class);
    private final RemoveBrace mRemoveBrace = new RemoveBrace();
    
    /**
     * Constructor.
     * 
     * @param networkHelper
     *            NetworkHelper
     */
    public WikipediaService(NetworkHelper networkHelper) {
        super(networkHelper);
    }

    /**
     * only get first Description
     * wikiWordsから取得した各requestStringを使用して記事本文の取得を行います。
     * 
     * @param requestURL
     * @param wikipediaSearchUrlInfo
     * @return first Descrition
     */
    public String getDescription(String requestURL, KnowledgeReverseInvokerTarget.WikipediaSearchUrlInfo wikipediaSearchUrlInfo) {
        String description = "";

        ArrayList<String> parsedDataList = new ArrayList<>();

        try {
            String wikiData = access(new KnowledgeUrl(requestURL, "", ""));
            parsedDataList = KNOWLEDGE_XML_PARSER.parse(wikiData, wikipediaSearchUrlInfo);

            description = format(parsedDataList, wikipediaSearchUrlInfo);

        } catch (final InterruptedException e) {
            // On interruption the message is logged, the interrupt status is kept and an empty
            // description is returned.
            mLogger.debug(e.getMessage());
            Thread.currentThread().interrupt();
        }
        return description;
    }

    private String format(ArrayList<String> parsedDataList, KnowledgeReverseInvokerTarget.WikipediaSearchUrlInfo wikipediaSearchUrlInfo) {

        String language = KNOWLEDGE_XML_PARSER.getWikipediaLang();
        // For "ja" the lengths are min 100, cut 150 and max 266; for any other value, null
        // included, they are 150, 225 and 400.
        int minTextLength = getMinTextLength(language);
        int cutTextLength = minTextLength * 3 / 2;
        int maxTextLength = getMaxTextLength(language);

        String str = "";

        if (parsedDataList.isEmpty()) {
            return str;
        }

        for (String tmp : parsedDataList) {
            str += tmp;
        }

        // Line breaks go first, so the bracket removal and the sentence split work on one
        // continuous text.
        str = str.replaceAll("(\r|\n)", "");
        str = mRemoveBrace.getRemoveBracesText(str); // removebraces method
        str = removeSpace(str); // remove some words of unnecessary space

        if (str.isEmpty()) {
            return "";
        }

        String summarySplitText = wikipediaSearchUrlInfo.getSummarySplitText();
        String summaryAddText = wikipediaSearchUrlInfo.getSummaryAddText();

        String[] sentencesSplit = str.split(summarySplitText);
        // 要約対象文章が一文の場合
        if (sentencesSplit.length == 1) {
            if (str.length() > cutTextLength) {
                str = cutText(str, cutTextLength);
            }
        } else {
            // 要約対象文章が複文の場合
            String newSentence = "";
            // Sentences are added back, each followed by the add text, until the minimum length is
            // reached. Unless the add text is "。", the loop also needs the next piece to be
            // missing, empty or to start with a space. This way the dot in "1.5 m", split into "1"
            // and "5 m", does not end the summary.
            for (int i = 0; i < sentencesSplit.length; i++) {
                newSentence += sentencesSplit[i] + summaryAddText;
                if (newSentence.length() >= minTextLength) {
                    // 区切り文字の形を判断
                    if ("。".equals(summaryAddText)) {
                        break;
                    }
                    // 文末の場合は終了
                    if ((i + 1) == sentencesSplit.length || sentencesSplit[i + 1].isEmpty() || sentencesSplit[i+1].charAt(0) == ' ') {
                        break;
                    }
                }
            }

            // 文字数超過時は元の文章から切り出し
            if (maxTextLength < newSentence.length()) {
                str = cutText(str, cutTextLength);
            } else {
                str = newSentence;
            }
        }

        return str;
    }

    private int getMinTextLength(String language) {
        return ("ja".equals(language)) ? 100 : 150;
    }

    private int getMaxTextLength(String language) {
        return ("ja".equals(language)) ? 266 : 400;
    }

    // spaceに応じて文字列をカットする
    private String cutText(String str, int length) {
        // Cuts at the first space at or after index length, otherwise exactly at length. Example:
        // length 150 with the next space at index 153 keeps 153 characters.
        char[] str_ar = str.toCharArray();
        String ans = "";
        for (int i = length; i < str.length(); i++) {
            if (str_ar[i] == ' ') {
                ans = str.substring(0, i);
                break;
            }
        }
        if ("".equals(ans)) {
            ans = str.substring(0, length);
        }
        return ans;
    }

    /**
     * 与えられた文字列における(空白「','」)を削除する
     * @param str String
     * @return String removeSpaceText
     */
    protected String removeSpace(String str) {
        char[] str_ar = str.toCharArray(); // String文字列を一文字ずつに区切る
        StringBuilder removeSpaceText = new StringBuilder(0); // 空白文字を無くした文字列を格納する
        String checkText;

        // A space is dropped when the next character is a space, '.' or ','; a space at the very
        // end is kept. Example: "a  b ." becomes "a b.".
        for (int i = 0; i < str_ar.length; i++) {
            // 空白の直後が空白・'.'・','の場合はその空白を無視する
            if ((str_ar[i] == ' ') && (i + 1) != str_ar.length) {
                if (str_ar[i + 1] != ' ' && str_ar[i + 1] != '.' && str_ar[i + 1] != ',') {
                    removeSpaceText.append(str_ar[i]);
                }
            } else {
                removeSpaceText.append(str_ar[i]);
            }
        }
        checkText = removeSpaceText.toString();
        return checkText;
    }
}
