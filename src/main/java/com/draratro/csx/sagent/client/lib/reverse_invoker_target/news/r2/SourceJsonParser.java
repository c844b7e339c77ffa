/*
 * Turns a JSON sources response into a query-string suffix. It appends "&sources=<id>" for each
 * entry in the "sources" array whose "official" flag is true. For example,
 * [{"id":"a","official":true},{"id":"b","official":false}] gives "&sources=a".
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceJsonParser {

    private final Logger mLogger = LoggerFactory.getLogger(SourceJsonParser.class);

    public SourceJsonParser () {
    }

    protected String parse (final String jsonData) {
        String sourcesQuery = "";
        // A null or empty body, such as a failed request, gives an empty suffix, so the caller's
        // news URL is left unchanged.
        if (StringUtil.isEmpty(jsonData)) {
            return sourcesQuery;
        }
        try {
            // sourcesデータの取得
            final JSONObject jSource = new JSONObject(jsonData);
            final JSONArray sourceArray = jSource.getJSONArray("sources");
            // 選択された結果の配列のうち、officialフラグがtrueのもののみ追加する
            for (int i = 0; i < sourceArray.length(); i++) {
                final JSONObject source = sourceArray.getJSONObject(i);
                final String id = source.getString("id");
                final boolean official = source.getBoolean("official");
                if (official) {
                    sourcesQuery += "&sources=" + id;
                }
            }
        } catch (JSONException e) {
            // If parsing fails partway through the array, the pairs already appended are still
            // returned.
            mLogger.debug(e.getMessage());
        }
        return sourcesQuery;
    }

}
