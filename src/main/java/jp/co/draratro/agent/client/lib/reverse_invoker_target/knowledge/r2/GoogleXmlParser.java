package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.r2;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of Google search results
 */
public class GoogleXmlParser {

    private AnalysisField mAnalysisField;

    /**
     * Substitute argument.
     *
     * @param analysisField Field name to be analyzed.
     */
    public GoogleXmlParser(AnalysisField analysisField) {
        this.mAnalysisField = analysisField;
    }

    /**
     * Main parser of Google search results
     *
     * @param googleXmlString Raw JSON string for analysis
     * @param wikipediaSearchUrlInfo Language info of URL searched for acquisition
     * @return URL list acquired from analysis.
     */
    protected ArrayList<String> parse(String googleXmlString,
            KnowledgeReverseInvokerTarget.WikipediaSearchUrlInfo wikipediaSearchUrlInfo) {
        ArrayList<String> urlList = new ArrayList<String>();
        final String itemField = mAnalysisField.getItemField();
        final String bodyField = mAnalysisField.getBodyField();
        final Pattern urlWikiPattern = Pattern.compile("^https://"
                + wikipediaSearchUrlInfo.getCheckWikiUrl() + ".wikipedia.org/wiki/");
        try {
            // Despite the class name, the input is JSON. A response without the item array, or an
            // empty string, throws JSONException and yields an empty list.
            final JSONArray itemJSON = new JSONObject(googleXmlString).getJSONArray(itemField);
            for (int index = 0; index < itemJSON.length(); index++) {
                // An item missing the body field throws and ends the loop, keeping the URLs
                // already added.
                final String url = itemJSON.getJSONObject(index).getString(bodyField);
                if (urlWikiPattern.matcher(url).find()) {
                    urlList.add(url);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urlList;
    }

    /**
     * Analysis field setting
     */
    public static class AnalysisField {
        private final String mItemField;
        private final String mBodyField;

        public AnalysisField(String itemField, String bodyField) {
            this.mItemField = itemField;
            this.mBodyField = bodyField;
        }

        public String getItemField() {
            return mItemField;
        }

        public String getBodyField() {
            return mBodyField;
        }
    }
}
