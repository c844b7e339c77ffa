/*
 * Serves a reverse-invoke request for news. It fetches items from a news service and removes any
 * whose ids were recorded as read during the last day. invoke accepts only
 * NewsReverseInvokerInput, takes NewsData from the helper, runs invokeNewsRequest and reports the
 * elapsed time to the helper. invokeNewsRequest loads the filtered history, and for the NEWS
 * command chooses a service type. It then fetches through createNewsInfo, which uses
 * SocialifeNewsService or KyodoNewsService, and lets newsCheck filter the items and set the
 * status. Every other command type produces a null output.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.SystemContextAndroid;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.news.NewsData;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsHistoryItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsHistoryItemElement;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsHistoryType;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsResultStatus;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerInput;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerOutput;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ニュース取得用逆呼び出しのターゲットクラス.
 */
public class NewsReverseInvokerTarget extends ReverseInvokerTarget {

    /**
     * Returns null for any input that is not a NewsReverseInvokerInput. The measured time is
     * wall-clock milliseconds and covers the whole request, including the network fetch.
     */
    @Override
    public Object invoke( final Context context, final Object obj, final Locale locale) throws InterruptedException {
        Object result = null;
        if (obj instanceof NewsReverseInvokerInput) {
            final long start = System.currentTimeMillis();

            final ReverseInvokerHelper helper = getHelper();
            final NewsData mNewsData;
            if (helper != null) {
                mNewsData = helper.getNewsData();
            } else {
                // Without a helper, an empty NewsData (0, "", empty list) is passed on, so the
                // later steps always receive a non-null value.
                mNewsData = new NewsData(0, "", Collections.emptyList());
            }
            // A new NetworkHelper is built from the context on each call. ExternalAccess uses it
            // for the connectivity check.
            final NewsReverseInvokerOutput reverseInvokerOutput = invokeNewsRequest((NewsReverseInvokerInput)obj, new NetworkHelper(new SystemContextAndroid(context)),
                    locale, mNewsData);
            final long elapsed = System.currentTimeMillis() - start;
            if (helper != null) {
                helper.setGAPerformanceValue("time_get_news_info", Long.toString(elapsed));
            }

            result = reverseInvokerOutput;
        }

        return result;
    }

    private NewsReverseInvokerOutput invokeNewsRequest(final NewsReverseInvokerInput input, final NetworkHelper networkHelper, final Locale locale, final NewsData mNewsData)
            throws InterruptedException {
        NewsReverseInvokerOutput result = null;
        // History is loaded before the command is examined, so this happens for every command
        // type.
        List<NewsHistoryItemElement> history = loadNewsHistoryItems();
        switch (input.getCommandType()) {
        case NEWS: { // RequestNewsをパラメータに持つ
            // News情報の取得
            NewsServiceType newsServiceType = getServiceType(input, getHelper().getConfig());
            
            // A failed fetch does not throw here. The parsers return a NewsInfo, and newsCheck
            // turns an empty item list into FAIL_GET_NEWS.
            NewsInfo newsInfo = createNewsInfo(networkHelper, newsServiceType, locale, mNewsData);
            
            // History値の比較を行う
            NewsResultStatus resultStatus = newsCheck(history, newsInfo);                      
            // 戻り値作成
            result = new NewsReverseInvokerOutput(resultStatus, newsInfo, newsServiceType, history);
            break;
        }

        default:
            // Any command other than NEWS leaves result null.
            break;
        }

        return result;
    }

    /**
     * NewsのNewsIdとhistory値を比較して前回の戻り値表示済みのものは除外する
     * 
     * @param history
     * @param newsInfo
     * @return 変換成功(ニュースデータがある,前回と同じニュースデータだけ)/変換失敗(ニュース無い/NetwokError)
     */
    private NewsResultStatus newsCheck(final List<NewsHistoryItemElement> history, NewsInfo newsInfo) {
        // Collects the items whose ids are not in the history. It replaces the item list only when
        // a history exists.
        List<NewsItem> newsList = new ArrayList<NewsItem>();

        // ニュースデータが無ければFAIL_GET_NEWS
        List<NewsItem> newsItems = newsInfo.getNewsItems();
        if (newsItems.isEmpty()) {
            // Only an empty fetch result counts as failure. If every fetched item is in the
            // history, the list becomes empty but the status is still SUCCESS_GET_NEWS.
            return NewsResultStatus.FAIL_GET_NEWS;
        }
        // ニュースhistoryが無ければそのまま返す
        if (history.isEmpty()) {
            return NewsResultStatus.SUCCESS_GET_NEWS;
        }
        // History一致情報を返すニュース情報と比較し同じもの情報を削除する
        for (NewsItem newsItem : newsItems) {
            // NewsIdがHistory値にマッチしてなければNewListに追加する
            if (!isHistoryMach(history, newsItem.getId())) {
                newsList.add(newsItem);
            }
        }

        // Changes newsInfo in place and keeps the original order. The caller passes this same
        // object into the output, so the output carries the filtered list.
        newsInfo.setNewsItems(newsList);
        return NewsResultStatus.SUCCESS_GET_NEWS;
    }

    /**
     * 過去に表示した履歴であるか確認するメソッド
     * 
     * @param history
     *            履歴情報リスト
     * @param id
     *            確認するニュースID
     * @return
     *        <dt>true</dt>
     *        <dd>履歴が存在している</dd>
     *        <dt>false</dt>
     *        <dd>履歴が存在していない</dd>
     */
    private boolean isHistoryMach(final List<NewsHistoryItemElement> history, final String id) {
        boolean matchFlag = false;
        // ID属性がからの場合historyにマッチしたものがあってもfalse
        if (StringUtil.isEmpty(id)) {
            // An item with an empty id never matches, so it is always kept.
            return matchFlag;
        }
        for (NewsHistoryItemElement newsHistoryItem : history) {
            // The loop does not stop at the first match. The result is true if any history element
            // has an equal id.
            if (newsHistoryItem.getId().equals(id)) {
                matchFlag = true;
            }
        }
        return matchFlag;
    }

    /**
     * 履歴情報を取得する.
     *
     * @return 取得した履歴リスト
     */
    protected List<NewsHistoryItemElement> loadNewsHistoryItems() {
        List<NewsHistoryItemElement> newsHistoryItemElementList = new ArrayList<NewsHistoryItemElement>();

        // loadHistory returns at most one READ_NEWS history object.
        final HistoryObject historyChi = loadHistory(NewsHistoryType.READ_NEWS.getIntValue());
        for (final HistoryItem h : historyChi.getHistoryItemList()) {
            if (h instanceof NewsHistoryItem) {
                final NewsHistoryItem historyItem = (NewsHistoryItem)h;
                // The list is replaced, not appended, so when several NewsHistoryItem entries are
                // present only the last one's elements are used.
                newsHistoryItemElementList = historyItem.getNewsHistoryItemElementList();
            }
        }

        //1日以内を計算するためのカレンダー
        Calendar sevenDay = Calendar.getInstance();
        // The cutoff is the same clock time one calendar day earlier.
        sevenDay.add(Calendar.DATE, -1);
        //パラメータとして返却するための1日未経とのみのリスト
        List<NewsHistoryItemElement> returnParameter = new ArrayList<NewsHistoryItemElement>();
        //1日以内を取得
        for (NewsHistoryItemElement newsHistoryItemElement : newsHistoryItemElementList) {
            // Only elements strictly after the cutoff are kept. For example, at 10:00 an element
            // from 09:30 the previous day is dropped, while one from 10:30 the previous day is
            // kept.
            if (sevenDay.getTimeInMillis() < newsHistoryItemElement.getTimeInMillis()) {
                //1日以内なら追加
                returnParameter.add(newsHistoryItemElement);
            }
        }

        return returnParameter;
    }

    /**
     * Get Recent History information
     * 
     * @param historyType
     *            : history type like MyInfo, Schedule, News
     * @return recent history information.
     */
    private HistoryObject loadHistory(final int historyType) {
        // This method gets latest one.
        Calendar day = Calendar.getInstance();
        // History older than one year is not requested.
        day.add(Calendar.YEAR, -1); // get limitedDate of history
        final Date limitedDate = day.getTime();
        // The count of 1 limits the result to a single history object.
        return loadHistoryOrderByDateDesc(historyType, limitedDate, 1);
    }

    /**
     * ニュースサービス種別文字列を取得するメソッド
     * 
     * @param input
     * @param config
     * @return
     */
    protected NewsServiceType getServiceType(final NewsReverseInvokerInput input, final SAgentConfig config) {
        // The config parameter is not used here. The service type comes from the input alone,
        // unless a subclass overrides this method.
        return input.getServiceType();
    }
    
    /**
     * 指定されたニュースサービス種別に基づきニュースを取得するメソッド
     * 
     * @param networkHelper
     * @param newsServiceType
     * @return NewsInfo
     * @throws InterruptedException 
     */
    protected NewsInfo createNewsInfo(final NetworkHelper networkHelper, final NewsServiceType newsServiceType, final Locale locale, final NewsData mNewsData) throws InterruptedException {
        // checkNotNull throws NullPointerException for a null networkHelper or service type before
        // any service is built.
        Preconditions.checkNotNull(networkHelper);
        Preconditions.checkNotNull(newsServiceType);
        final SAgentConfig config = getHelper().getConfig();
        NewsInfo result;
        
        // A service type not listed here falls to the default branch, which uses the same
        // Socialife service as SOCIALIFE_NEWS.
        switch (newsServiceType) {
        case SOCIALIFE_NEWS:
            final SocialifeNewsService socialifeNewsService = new SocialifeNewsService(networkHelper, config, newsServiceType, mNewsData, locale);
            result = socialifeNewsService.getNews();
            break;

        case KYODO_NEWS:
            // The Kyodo service receives neither the locale nor the NewsData. Its URL and
            // credentials come from the config only.
            final KyodoNewsService kyodoNewsService = new KyodoNewsService(networkHelper, config);
            result = kyodoNewsService.getNews();
            break;

        default:
            final SocialifeNewsService defaultNewsService = new SocialifeNewsService(networkHelper, config, newsServiceType, mNewsData, locale);
            result = defaultNewsService.getNews();
            break;
        }

        return result;
    }
}
