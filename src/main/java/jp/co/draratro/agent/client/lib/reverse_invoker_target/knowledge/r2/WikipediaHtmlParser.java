/*
 * Extracts the lead text of a Wikipedia article page by streaming it through an XmlPullParser and
 * a set of boolean flags. The article title is read from the title element, and paragraph text is
 * collected from the first p onward. Bold text inside that paragraph is compared with the title.
 * Until they match, a closing div or table discards what was gathered and a heading rejects the
 * page; after a match, the next p or h2 ends collection. Text in sup, tables, coordinate or nowrap
 * spans and post-match divs is skipped. Links in the normal category block can reject the page
 * with an empty list. The html lang attribute is stored in an instance field read by
 * getWikipediaLang.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.r2;

import android.util.Xml;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLの解析を行い、記事の本文を取得します。
 *
 */
public class WikipediaHtmlParser {

    private final Logger mLogger = LoggerFactory.getLogger(WikipediaHtmlParser.class);

    private final RemoveBrace mRemoveBrace = new RemoveBrace();

    /**
     * Overwritten whenever a parse meets an html start tag, and set to null if that tag has no
     * lang attribute; otherwise it keeps the previous page's value.
     */
    private String mLang = "";

    /**
     * @param str Wikipedia/xml
     * @param wikipediaSearchUrlInfo WikipediaSearchUrlInfo
     * @return ParseData
     */
    protected ArrayList<String> parse(String str, KnowledgeReverseInvokerTarget.WikipediaSearchUrlInfo wikipediaSearchUrlInfo) {

        final XmlPullParser parser = Xml.newPullParser();
        final ArrayList<String> xmlParseList = new ArrayList<String>();

        // isFirstBoldTag stays true until bold text matches the title. isPEnable and isFinishPTag
        // bound the collected span, isFirstlinkdiv marks the normal category block, and
        // isFinishBTag closes a bold run.
        boolean isFirstBoldTag = true;
        boolean isFirstpTag = true;
        boolean isFirstdivTag = false;
        boolean isFirstBrace = false;
        boolean isSpanEnable = false;
        boolean isSupEnable = false;
        boolean isTableEnable = false;
        boolean isPEnable = false;
        boolean isBEnable = false;
        boolean isFirstlinkdiv = false;
        boolean isFinishPTag = false;
        boolean isFinishBTag = false;
        boolean isFistTitleTag = false;
        boolean isTitleEnable = false;

        // Counts span nesting inside a skipped coordinates or nowrap span, so the skip ends only
        // when the outermost one closes.
        int braceCount = 0;
        String title = "";
        String firstbTag = "";

        final String checkUnusedWikiUrl = wikipediaSearchUrlInfo.getCheckUnusedWikiUrl();
        final String wikiTitleStr = wikipediaSearchUrlInfo.getWikiTitle();
        final String checkCategory = wikipediaSearchUrlInfo.getCheckCategory();

        final Pattern pattern = Pattern.compile(checkUnusedWikiUrl);
        final Pattern patternCheck = Pattern.compile(checkCategory);
        // Example: the title text "Tokyo - Wikipedia" yields "Tokyo". The greedy group takes
        // everything before the last separator that is followed by the site name.
        final Pattern patternTitle = Pattern.compile("(.*) (?:-|\u2014) " + wikiTitleStr); // for finding Description title

        String name = "";
        try {
            parser.setInput(new StringReader(str));
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
        }

        try {
            int event = parser.getEventType();
            String url = "";

            while (event != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                final String id = parser.getAttributeValue(null, "id");
                final String attrUrl = parser.getAttributeValue(null, "title");
                final String attrClass = parser.getAttributeValue(null, "class");

                switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    break;

                case XmlPullParser.START_TAG:
                    // Only the first title text that matches patternTitle sets the title; after
                    // that, isFistTitleTag blocks further title tags.
                    if ("title".equals(name) && !isFistTitleTag) {
                        isTitleEnable = true;
                    } else if ("div".equals(name)) {
                        // Once the title has matched, text is skipped from any div start until the
                        // next div end tag.
                        if (!isFirstBoldTag) {
                            isFirstdivTag = true;
                        }
                        // The normal category block turns on link checking, and a later hidden
                        // category block turns it off, so hidden categories never reject the page.
                        if ("mw-normal-catlinks".equals(id)) {
                            isFirstlinkdiv = true;
                        }
                        if (isFirstlinkdiv && "mw-hidden-catlinks".equals(id)) {
                            isFirstlinkdiv = false;
                        }
                    } else if ("table".equals(name)) {
                        isTableEnable = true;
                    } else if ("h2".equals(name)) {
                        // A heading reached before any paragraph started, or before the title was
                        // found in bold, rejects the page with an empty list.
                        if (isFirstpTag || isFirstBoldTag) {
                            // when no p tag from beginning or the title has not been found in bold text
                            xmlParseList.clear();
                            return xmlParseList;
                        }
                        if (!isFirstlinkdiv && isPEnable && !isFinishPTag) {
                            // 最初の見出しで本文の取得を終了する
                            isFinishPTag = true;
                        } else if (isFirstlinkdiv && isPEnable && isFinishPTag) {
                            isFirstlinkdiv = false;
                        }
                    } else if ("a".equals(name)) {
                        if (isFirstlinkdiv) {
                            // Each link title in the category block is checked, and one matching
                            // both the category prefix and the unused pattern rejects the whole
                            // page.
                            final boolean result = checkCategory(attrUrl, pattern, patternCheck);
                            // 使用しないカテゴリに属する記事の場合は検索失敗とする
                            if (result) {
                                xmlParseList.clear();
                                return xmlParseList;
                            }
                        }
                    } else if ("p".equals(name)) {
                        // After the title match, any new p start ends collection for good, since
                        // isFinishPTag is never reset.
                        if (!isFirstBoldTag) {
                            isFinishPTag = true;
                        }
                        // The first eligible p starts collection. Later p starts before the match
                        // leave it running, so several paragraphs can accumulate until a div or
                        // table end clears them.
                        if (!isFirstlinkdiv && !isPEnable && !isFinishPTag && !isBEnable) {
                            isFirstpTag = false;
                            isPEnable = true;
                        }
                    } else if ("b".equals(name)) {
                        if (!isFirstlinkdiv && isPEnable && !isFinishPTag && !isBEnable) {
                            isBEnable = true;
                        }
                        // Before the match, each new b reopens the bold run, so text from
                        // successive bold elements keeps adding to firstbTag.
                        if (isFirstBoldTag) {
                            isFinishBTag = false;
                        }
                    } else if ("html".equals(name)) { // get xml language
                        mLang = parser.getAttributeValue(null, "lang");
                    } else if ("sup".equals(name)) {
                        isSupEnable = true;
                    } else if ("span".equals(name)) {
                        // 座標表示やnowrapのspan内のテキストは除外する
                        if ("coordinates".equals(id) ||
                                "nowrap".equals(attrClass)
                        ) {
                            // A coordinates or nowrap span starts a skipped region, and spans
                            // nested inside it raise braceCount so their end tags balance.
                            braceCount++;
                            isSpanEnable = true;
                        } else if (isSpanEnable) {
                            braceCount++;
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if ("div".equals(name)) {
                        // Until the title is found, closing a div discards everything collected
                        // and resets the paragraph state, so text from a paragraph nested in the
                        // block is not kept.
                        if (isFirstBoldTag) {
                            xmlParseList.clear();
                            isPEnable = false;
                            isBEnable = false;
                            isFirstpTag = true;
                        }
                        isFirstdivTag = false;

                    } else if ("table".equals(name)) {
                        // Same reset as for a closing div.
                        if (isFirstBoldTag) {
                            xmlParseList.clear();
                            isFirstpTag = true;
                            isPEnable = false;
                            isBEnable = false;
                        }
                        isTableEnable = false;

                    } else if ("sup".equals(name)) {
                        isSupEnable = false;

                    } else if ("span".equals(name)) {
                        // The count never drops below zero, so end tags of ordinary spans outside
                        // a skipped region leave the flag off.
                        if (braceCount > 0) {
                            braceCount--;
                        }
                        if (braceCount == 0) {
                            isSpanEnable = false;
                        }
                    } else if ("b".equals(name) && !isFinishBTag) {
                        isFinishBTag = true;
                    }
                    break;

                case XmlPullParser.TEXT:
                    url = parser.getText();
                    // Skipped regions take priority: their text is never collected, not even as
                    // the title.
                    if (isSupEnable || isSpanEnable || isTableEnable || isFirstdivTag) {
                        // do nothing
                    } else if (isTitleEnable && !isFistTitleTag && !isPEnable && !isBEnable) {
                        final Matcher titleMatcher = patternTitle.matcher(url);
                        // construct title
                        if (titleMatcher.find()) {
                            title = titleMatcher.group(1);
                            isFistTitleTag = true;
                        }
                    } else if (!isFirstlinkdiv && isPEnable && !isFinishPTag) {
                        // get 「p」 .text1
                        xmlParseList.add(url);
                        // Bold text is kept in the result and also appended to firstbTag, and each
                        // new fragment re-runs the title match on the whole accumulated bold text.
                        // Example: title "Foo Bar" fails against bold "Foo" but passes once a
                        // second bold "Bar" makes "FooBar".
                        if (isBEnable && !isFinishBTag) {
                            // get 「b」 .text2
                            firstbTag += url;
                            isFirstBrace = isMatchingTitle(title, firstbTag);
                            if (isFirstBrace) { // get sentence
                                isFirstBoldTag = false;
                            }
                        }
                    }
                    break;

                default:
                    break;
                }
                event = parser.next();
            }
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
            xmlParseList.clear();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return xmlParseList;
    }

    /**
     * Returns the lang attribute of the parsed html element.
     * 
     * @return wikipediaLang
     */
    public String getWikipediaLang() {
        return mLang;
    }

    /**
     * Checks whether the bold text matches the page title.
     * 
     * @param title String
     * @param firstbTag String
     * @return check result
     */
    protected boolean isMatchingTitle(String title, String firstbTag) {

        // The title, with brackets and combining acute accents removed, is matched literally and
        // case-insensitively. The bold text also loses spaces and ideographic spaces.
        String removeBraceMatchOther = mRemoveBrace.getRemoveBracesText(title);
        removeBraceMatchOther = removeBraceMatchOther.replaceAll("\u0301", "");
        String removeBraceMatchBold = mRemoveBrace.getRemoveBracesText(firstbTag);

        // Example: title "Jean-Paul Sartre" against bold "Jean Paul Sartre". The bold loses its
        // spaces to become "JeanPaulSartre", so the literal search fails. judgePartMatching then
        // finds Jean, Paul and Sartre each in it and returns true.
        Pattern pattern = Pattern.compile(Pattern.quote(removeBraceMatchOther), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(removeBraceMatchBold.replaceAll("[\u3000 \u0301]",
                                                        ""));

        if (matcher.find()) {
            return true;
        }

        return judgePartMatching(removeBraceMatchOther, removeBraceMatchBold.replaceAll("[\u3000 \u0301]", ""), "[=・,'’\\-\\s]+");
    }

    /**
     * this method judges whether part matching or not depending on spilit string
     * 
     * @param removeBraceMatchOther
     * @param removeBraceMatchBold
     * @param splitString
     * @return isPartMatchOrNot
     */
    protected boolean judgePartMatching(String removeBraceMatchOther, String removeBraceMatchBold, String splitString) {

        // this method judges whether part matching or not
        Pattern patternSplit = Pattern.compile(splitString);
        // Every piece of the title must occur case-insensitively in the bold text, in any order.
        // An empty piece, as from a leading separator, matches anything.
        String[] str = patternSplit.split(removeBraceMatchOther);
        for (String aStr : str) {
            Pattern patternString = Pattern.compile(Pattern.quote(aStr), Pattern.CASE_INSENSITIVE);
            Matcher matcherString = patternString.matcher(removeBraceMatchBold);

            if (!matcherString.find()) {
                return false;
            }
        }
        return true;

    }

    /**
     * judge category matching or not
     * @param attrUrl
     * @param pattern
     * @param patternCheck
     * @return judge result
     */
    protected boolean checkCategory(String attrUrl, Pattern pattern, Pattern patternCheck) {
        // A null title attribute never matches. Both patterns use find, so the link title needs
        // the category prefix and the unused pattern anywhere within it.
        if (StringUtil.isNotNull(attrUrl)) {
            final Matcher matcherCheck = patternCheck.matcher(attrUrl);
            if (matcherCheck.find()) {
                final Matcher matcher = pattern.matcher(attrUrl);
                if (matcher.find()) {
                    return true;
                }
            }
        }
        return false;
    }
}
