/*
 * Converts a JSON news response into a NewsInfo holding at most mMaxNewsSize items. For each
 * element of the top-level "items" array it reads id.uid, contact.name and the title and url of
 * the first "contents" entry. Elements with an empty contents array are skipped. Any missing key
 * or malformed JSON ends parsing and returns a NewsInfo on which setNewsItems was never called, so
 * items collected before the error are dropped.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 共通ニュースAPIから取得した情報を解析する
 */
public class NewsJsonParser {
    private final Logger mLogger = LoggerFactory.getLogger(NewsJsonParser.class);

    /**
     * Checked after each element, whether or not that element was added.
     */
    private final int mMaxNewsSize;

    /**
     * コンストラクタ.
     *
     * @param maxNewsSize NewsResultリストの最大数
     */
    public NewsJsonParser(final int maxNewsSize) {
        this.mMaxNewsSize = maxNewsSize;
    }

    /**
     * 
     * @param newsJson APIから取得したNews情報
     * @return ニュース情報
     */
    protected NewsInfo parse(final String newsJson) {
        List<NewsItem> returnValue = new ArrayList<NewsItem>();
        NewsInfo info = new NewsInfo();

        // Empty input returns a NewsInfo whose items were never set, the same as the error path.
        if (StringUtil.isEmpty(newsJson)) {
            return info;
        }

        try {
            // JSONArrayの取得
            JSONObject resultsObj = new JSONObject(newsJson);
            // getJSONArray throws JSONException when "items" is missing or is not an array, which
            // sends control to the catch.
            JSONArray resultsArray = resultsObj.getJSONArray("items");

            // JSONArrayのデータ取得
            JSONArray jsonArray = new JSONArray();

            // JSONArrayから情報を取得
            for (int i = 0; i < resultsArray.length(); i++) {

                JSONObject jo = resultsArray.getJSONObject(i);

                // 「id」の取得
                String id = jo.getJSONObject("id").getString("uid");

                // 「ライター」の取得
                String writer = jo.getJSONObject("contact").getString("name");

                // 「タイトル」「url」の取得
                jsonArray = jo.getJSONArray("contents");
                // Only the first contents entry is used. An element with empty contents is not
                // added, but it still counts toward the size check below.
                if (jsonArray.length() != 0) { // タイトルがある場合のみ追加
                    JSONObject joUnder = jsonArray.getJSONObject(0);
                    String title = joUnder.getString("title");
                    String url = joUnder.getString("url");

                    returnValue.add(new NewsItem(title, writer, id, url));
                }

                // 最大件数以上の場合ここでbreak
                if (returnValue.size() >= this.mMaxNewsSize) {
                    // Example: with a limit of 2 and items [a, b with empty contents, c, d], a and
                    // c are added and the loop stops before d. With a limit of 0, the loop stops
                    // after the first element, and that element is kept if it has contents.
                    break;
                }
            }
        } catch (JSONException e) {
            mLogger.debug(e.getMessage());

            return info;
        }

        // Reached only when every element parsed without error.
        info.setNewsItems(returnValue);

        return info;
    }
}
