/*
 * Fetches news items from a configured HTTPS news endpoint and merges them into one NewsInfo.
 * getNews picks the news URL for the service type, sets or clears the process-wide default
 * Authenticator, and then makes two requests for each category ID in the NewsData. The first
 * request asks for that category's sources, which are turned into a query suffix. The second
 * fetches the news URL with that suffix appended. Every request goes through access, which runs
 * accessCore on a single-use worker thread and returns the response body, or null when the request
 * fails.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2;

import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.news.NewsData;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsInfo;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocialifeNewsService {

    /**
     * Charset used to decode each response body into text.
     */
    private static final String ENCODE = "utf-8";
    private static final int READ_TIMEOUT = 15000;
    private static final int CONNECT_TIMEOUT = 15000;

    private static final int MAX_NEWS_SIZE = 20;
    /**
     * These parsers are static, so every instance of this service shares the same two parser
     * objects; the news parser is built with MAX_NEWS_SIZE.
     */
    private static final NewsJsonParser NEWS_JSON_PARSER = new NewsJsonParser(MAX_NEWS_SIZE);
    private static final SourceJsonParser SOURCE_JSON_PARSER = new SourceJsonParser();
    private final Logger mLogger = LoggerFactory.getLogger(SocialifeNewsService.class);

    private final NetworkHelper mNetworkHelper;
    private final NewsJsonParser mNewsJsonParser;
    private final SourceJsonParser mSourceJsonParser;

    private SAgentConfig mSagentConfig;

    /**
     * These three values are read from the config once, in the constructor; together they form the
     * news and source request URLs.
     */
    private String mSocialifeNewsUrl;
    private String mSocialifeGetNewsOption;
    private String mSocialifeGetSourceOption;

    private NewsData mNewsData;

    private final NewsServiceType mServiceType;

    private Locale mLocale;

    public SocialifeNewsService (final NetworkHelper networkhelper,
            final SAgentConfig config, final NewsServiceType serviceType, final NewsData newsData, Locale locale) {
        mNetworkHelper = networkhelper;
        mNewsJsonParser = NEWS_JSON_PARSER;
        mSourceJsonParser = SOURCE_JSON_PARSER;
        mSagentConfig = config;
        mServiceType = serviceType;
        mNewsData = newsData;
        mSocialifeNewsUrl = mSagentConfig.get("SOCIALIFE_INFO_URL");
        mSocialifeGetNewsOption = mSagentConfig.get("SOCIALIFE_INFO_NEWS_OPTION");
        mSocialifeGetSourceOption = mSagentConfig.get("SOCIALIFE_INFO_SOURCE_OPTION");
        mLocale = locale;
    }

    protected NewsUrl getNewsURLInfo () {
        String url = "";
        String id = "";
        String pass = "";

        // Both the default branch and the empty-URL fallback below give the Socialife news URL.
        // Only KYODO_NEWS reads a separate config key.
        switch (mServiceType) {
        case SOCIALIFE_NEWS:
            url = mSocialifeNewsUrl + mSocialifeGetNewsOption;
            break;
        case KYODO_NEWS:
            url = mSagentConfig.get("KYODO_NEWS_INFO_URL");
            break;
        default:
            url = mSocialifeNewsUrl + mSocialifeGetNewsOption;
        }

        // Fall back to the Socialife news URL when none is configured
        if (StringUtil.isEmpty(url)) {
            url = mSocialifeNewsUrl + mSocialifeGetNewsOption;
        }
        // The ID and password are always empty here, so setAdvancePreparation always takes its
        // clearing branch for URLs built by this method.
        return new NewsUrl(url, id, pass);
    }

    /**
     * Returns the base URL for the sources request. It is an empty string for every service type
     * except SOCIALIFE_NEWS.
     */
    String getSourceInfo () {
        String url = "";
        switch (mServiceType) {
        case SOCIALIFE_NEWS:
            url = mSocialifeNewsUrl + mSocialifeGetSourceOption;
            break;
        default:
            // will return empty string.
        }
        return url;
    }

    /**
     * Builds the combined list in category order. A failed request does not stop the loop: a null
     * body goes to the parsers, and the other categories are still fetched.
     */
    public NewsInfo getNews () throws InterruptedException {
        String jsonData = null;
        NewsUrl newsUrl = getNewsURLInfo();

        // This runs before any request because Authenticator.setDefault changes the authenticator
        // for the whole process, not just for this object.
        setAdvancePreparation(newsUrl);

        String sourceUrl = getSourceInfo();
        List<String> categoryIdList = mNewsData.getCategoryIDList();
        List<NewsItem> newsItemList = new ArrayList<NewsItem>();

        for (String categoryId : categoryIdList) {
            // Example: with sourceUrl "S" and category "3", this requests "S3". When sourceUrl is
            // empty, "3" alone is not a valid URL, so access logs the MalformedURLException and
            // returns null, and the source suffix becomes "".
            jsonData = access(sourceUrl + categoryId);
            String source = mSourceJsonParser.parse(jsonData);

            // The parser's result is either "" or a run of "&sources=<id>" pairs. For example, "U"
            // plus "&sources=a&sources=b" gives "U&sources=a&sources=b".
            String useUrl = newsUrl.getUrl() + source;

            jsonData = access(useUrl);
            NewsInfo info = mNewsJsonParser.parse(jsonData);
            newsItemList.addAll(info.getNewsItems());
        }
        NewsInfo newsInfoList = new NewsInfo();
        newsInfoList.setNewsItems(newsItemList);
        return newsInfoList;
    }

    /**
     * 認証などの事前準備を行う
     */
    private void setAdvancePreparation (final NewsUrl newsUrl) {
        // Either value being empty counts as having no credentials. Setting the default to null
        // removes any authenticator that an earlier call installed.
        if (StringUtil.isEmpty(newsUrl.getId()) || StringUtil.isEmpty(newsUrl.getPass())) {
            Authenticator.setDefault(null);
            return;
        }
        // The anonymous Authenticator holds on to newsUrl and supplies its ID and password
        // whenever a connection asks for credentials.
        Authenticator.setDefault(new Authenticator () {
                                     @Override
                                     protected PasswordAuthentication getPasswordAuthentication () {
                                         return new PasswordAuthentication(newsUrl.getId(), newsUrl.getPass().toCharArray());
                                     }
                                 });

    }

    /**
     * URLにアクセス
     */
    protected String access (final String apiUrl) throws InterruptedException {

          // A new single-thread executor is created for each call and shut down in the finally
          // block, so no worker thread outlives the request.
          final ExecutorService executor = Executors.newSingleThreadExecutor();

          try {
              final URL url = new URL(apiUrl);
              // The cast means the URL must open an HTTPS connection. The timeouts are set on this
              // thread before the connection is handed to the worker.
              final HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();

              // ConnectionTimeoutを15秒に設定
              connection.setConnectTimeout(CONNECT_TIMEOUT);
              // ReadTimeoutを15秒に設定
              connection.setReadTimeout(READ_TIMEOUT);

              Callable<String> callable = new Callable<String>() {
                  @Override
                  public String call() throws Exception {
                      return accessCore(connection);
                  }
              };

              Future<String> future = executor.submit(callable);
              // get() waits without its own limit, so this call blocks until accessCore returns.
              // The connect and read timeouts are what bound the wait.
              return future.get();

          } catch (InterruptedException e) {
              mLogger.debug(e.getMessage());
              // The interrupt is rethrown so the caller of getNews sees it. Every other failure is
              // logged and ends in a null return.
              throw e;

          } catch (ExecutionException e) {
              mLogger.debug(e.getMessage());

          } catch (MalformedURLException e) {
              mLogger.debug(e.getMessage());

          } catch (IOException e) {
              mLogger.debug(e.getMessage());

          } finally {
              executor.shutdown();
          }

          // Reached only after a caught ExecutionException, MalformedURLException or IOException.
          return null;
    }

    /**
     * Returns null when the network is down or when sending or reading the request fails.
     * Otherwise it returns the whole body, with its lines joined and no line breaks.
     */
    private String accessCore (final HttpsURLConnection connection) {
        BufferedReader reader = null;
        try {
            // The network check comes before any header is set or any data is sent, so no request
            // is made while offline.
            if (!mNetworkHelper.isConnected()) {
                return null;
            }
            // レスポンスボディを格納する変数
            final StringBuilder body = new StringBuilder();
            // URLに接続を試みる

            // GETを指定
            connection.setRequestMethod("GET");
            // リダイレクトの自動実行を拒否
            connection.setInstanceFollowRedirects(false);

            // These custom headers go with every request: the device ID from NewsData, the client
            // version from config, the SDK level, the locale and the device model.
            connection.setRequestProperty("X-Device-Id", mNewsData.getDeviceID());
            connection.setRequestProperty("X-Client-Version", mSagentConfig.get("SOCIALIFE_NEWS_CLIENT_VERSION"));
            // For example, SDK level 28 is sent as "ST-28".
            connection.setRequestProperty("X-OS-Version", "ST-" + android.os.Build.VERSION.SDK_INT);
            connection.setRequestProperty("X-Service-Locale", mLocale.toString());
            connection.setRequestProperty("X-Device-Type", android.os.Build.MODEL);

            final BufferedInputStream stream = new BufferedInputStream(connection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(stream, ENCODE));
            String inputStr = null;
            try {
                // readLine removes line terminators, so a body of "{\n}" comes back as "{}".
                while ((inputStr = reader.readLine()) != null) {
                    body.append(inputStr);
                }
                // Bodyデータを返す
                return body.toString();
            } catch (IOException e) {
                mLogger.debug(e.getMessage());
            }

        } catch (MalformedURLException e) {
            mLogger.debug(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            mLogger.debug(e.getMessage());
        } catch (ProtocolException e) {
            mLogger.debug(e.getMessage());
        } catch (IOException e) {
            mLogger.debug(e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (MalformedURLException e) {
                mLogger.debug(e.getMessage());
            } catch (UnsupportedEncodingException e) {
                mLogger.debug(e.getMessage());
            } catch (ProtocolException e) {
                mLogger.debug(e.getMessage());
            } catch (IOException e) {
                mLogger.debug(e.getMessage());
            }
        }
        return null;
    }

    /**
     * アクセスするURL、ID、パスワードを保持
     */
    protected static class NewsUrl {
        /**
         * NewsUrl only holds these values; it never changes them after construction.
         */
        private String mUrl;
        private String mId;
        private String mPass;

        public NewsUrl (final String url, final String id, final String pass) {
            mUrl = url;
            mId = id;
            mPass = pass;
        }

        public String getUrl () {
            return mUrl;
        }

        public String getId () {
            return mId;
        }

        public String getPass () {
            return mPass;
        }
    }

}
