/*
 * Builds a Google Custom Search request for a keyword plus "wikipedia" and turns the JSON reply
 * into Wikipedia article URLs. getKnowledgeForecastURLInfo fills a URL template with the API id
 * and search engine id from SAgentConfig and the URL-encoded keyword, then tags it with the
 * language from WikipediaSearchUrlInfo. getKeywordWikipediaUrlLists fetches that URL through
 * ExternalAccess.access and hands the body to a shared GoogleXmlParser. That parser keeps only the
 * links that fall under the same language's Wikipedia domain.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.r2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationUtil;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ExternalGoogleServiceBase that actually access Google and acquires Wikipedia URLs as recommendations
 */
public class ExternalGoogleServiceBase extends ExternalAccess {

    /**
     * The parser reads the "items" array of the reply and the "link" string of each item.
     */
    private final static String ITEM_FIELD = "items";
    private final static String BODY_FIELD = "link";
    private final static GoogleXmlParser.AnalysisField ANALYSIS_FIELD =
            new GoogleXmlParser.AnalysisField(ITEM_FIELD, BODY_FIELD);
    /**
     * One parser is shared by all instances; it holds only the two field names, and parse keeps
     * its working data in local variables.
     */
    private final static GoogleXmlParser KNOWLEDGE_XML_PARSER =
            new GoogleXmlParser(ANALYSIS_FIELD);

    private final Logger mLogger = LoggerFactory.getLogger(ExternalGoogleServiceBase.class);
    private final String mSearchWord;
    private final SAgentConfig mSAgentConfig;
    private final KnowledgeReverseInvokerTarget.WikipediaSearchUrlInfo mWikipediaSearchUrlInfo;

    public ExternalGoogleServiceBase(NetworkHelper networkHelper, SAgentConfig sAgentConfig,
            String serchWord, KnowledgeReverseInvokerTarget.WikipediaSearchUrlInfo wikipediaSearchUrlInfo) {
        super(networkHelper);
        this.mSearchWord = serchWord;
        this.mSAgentConfig = sAgentConfig;
        this.mWikipediaSearchUrlInfo = wikipediaSearchUrlInfo;
    }

    /**
     * Method that actually access Google and acquires Wikipedia URL address list as recommendations
     *
     * @return Wikipedia URL address list
     */
    public ArrayList<String> getKeywordWikipediaUrlLists() {
        // Starts empty so an interrupt returns an empty list instead of null.
        ArrayList<String> recommendationList = new ArrayList<String>();
        try {
            // When offline, access returns an empty string, and parsing it fails inside
            // GoogleXmlParser, which then returns an empty list.
            final String rawXMLString = access(getKnowledgeForecastURLInfo());
            recommendationList = KNOWLEDGE_XML_PARSER.parse(rawXMLString, mWikipediaSearchUrlInfo);
        } catch (InterruptedException e) {
            mLogger.debug(e.getMessage());
            // Restores the interrupt flag so code further up the call stack can still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
        return recommendationList;
    }

    /**
     * Create Google connection information to access Wikipedia resulting from searching keywords
     *
     * @return Google connection information.
     */
    protected KnowledgeUrl getKnowledgeForecastURLInfo() {
        StringBuilder urlConstruction = new StringBuilder();
        urlConstruction.append(
                "https://www.googleapis.com/customsearch/v1?key={$1}&cx={$2}&q=%27{$3}+wikipedia%27"
                        + "&hl=");
        urlConstruction.append(mWikipediaSearchUrlInfo.getCheckWikiUrl());
        urlConstruction.append("&lr=lang_");
        urlConstruction.append(mWikipediaSearchUrlInfo.getCheckWikiUrl());
        String wordParam = mSearchWord;
        try {
            // Encodes the word as UTF-8 form data, so "New York" becomes "New+York"; if encoding
            // fails, the raw word is used.
            wordParam = URLEncoder.encode(mSearchWord, ENCODE);
        } catch (UnsupportedEncodingException e) {
            mLogger.debug(e.getMessage());
        }

        // Passes the template with its {$1} to {$3} markers to PresentationUtil.getReplacedText,
        // together with the API id, the engine id and the encoded word in that order.
        final String url = PresentationUtil.getReplacedText(urlConstruction.toString(), new String[] {
                mSAgentConfig.get("GOOGLE_SEARCH_API_ID"),
                mSAgentConfig.get("GOOGLE_SEARCH_ENGINE_ID"), wordParam });
        // Built with an empty id and password, so the request carries no credentials of its own.
        return new KnowledgeUrl(url, "", "");
    }
}
