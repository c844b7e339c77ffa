/*
 * Fetches the body of a news feed over HTTP for a URL that a subclass supplies, and returns it as
 * one string, or null when the fetch fails. access() asks getNewsURLInfo for the URL, id and
 * password, and has setAdvancePreparation install or clear the process-wide basic-auth
 * Authenticator. It then opens the connection with 15-second timeouts and runs accessCore on a
 * one-thread executor, blocking until it finishes. accessCore checks connectivity through
 * NetworkHelper, sends a GET that does not follow redirects, and joins the UTF-8 body lines.
 * Failures are logged at debug level and become null, except interruption of the waiting thread,
 * which is rethrown.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.news.r2;

import android.net.Uri;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ニュース取得処理を実行するクラス
 */
public abstract class ExternalAccess {

    /**
     * Both timeouts are in milliseconds, so each is 15 seconds. The read timeout applies to each
     * blocking read, not to the whole download.
     */
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 15000;
    /**
     * The body is always decoded as UTF-8, whatever charset the server declares.
     */
    private static final String ENCODE = "utf-8";

    private final Logger mLogger = LoggerFactory.getLogger(ExternalAccess.class);
    /**
     * Used only by accessCore, to return null without touching the network when the device reports
     * no connection.
     */
    private final NetworkHelper mNetworkHelper;

    /**
     * コンストラクタ.
     *
     * @param networkHelper NetworkHelper.
     */
    public ExternalAccess(final NetworkHelper networkHelper) {
        mNetworkHelper = networkHelper;
    }

    /**
     * ニュース取得を実効するメソッド.
     *
     * @return ニュース取得
     * @throws InterruptedException The interrupted status of the current thread.
     */
    protected String access() throws InterruptedException {
        // The subclass builds a new NewsUrl on every call, so each fetch sees the current
        // configuration values.
        final NewsUrl newsUrl = getNewsURLInfo(); //クラスを取得
        // This must run before the request, because the default Authenticator is consulted while
        // the request is in progress, when the server sends an authentication challenge.
        setAdvancePreparation(newsUrl);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // openConnection does not contact the server yet; the connection happens inside
            // accessCore when its input stream is requested. A malformed URL string throws
            // MalformedURLException here, which the catch below turns into null.
            final HttpURLConnection finalConn = (HttpURLConnection)new URL(newsUrl.getUrl()).openConnection();
            finalConn.setConnectTimeout(CONNECT_TIMEOUT);
            finalConn.setReadTimeout(READ_TIMEOUT);
            // get() blocks the calling thread until accessCore returns, so access stays
            // synchronous even though the I/O runs on the executor thread.
            return executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return accessCore(finalConn);
                }

            }).get();
        } catch (InterruptedException e) {
            mLogger.debug(e.getMessage());
            // The interruption is logged and rethrown so that callers up to
            // NewsReverseInvokerTarget.invoke can see it.
            throw e;
        } catch (ExecutionException e) {
            // ExecutionException wraps anything thrown from call(). accessCore catches the
            // IOException family itself, so this mainly carries runtime exceptions.
            mLogger.debug(e.getMessage());
            return null;
        } catch (MalformedURLException e) {
            mLogger.debug(e.getMessage());
            return null;
        } catch (IOException e) {
            mLogger.debug(e.getMessage());
            return null;
        } finally {
            // shutdown stops the executor from taking new tasks but does not interrupt a task
            // already running. The worker thread ends once accessCore returns.
            executor.shutdown();
        }
    }

    /**
     * ニュース取得のコア処理メソッド.
     *
     * @param conn コネクション
     * @return ニュースXML
     */
    private String accessCore(final HttpURLConnection conn) {
        // Stays null on every failure path and when the device is offline. Only a full read
        // replaces it.
        String returnString = null;

        if (!mNetworkHelper.isConnected()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            // Request properties and the method must be set before getInputStream, because that
            // call opens the connection.
            conn.setRequestProperty("User-Agent", "Agent");
            conn.setRequestMethod("GET");
            // Redirects are not followed, so any body read comes from the first response.
            conn.setInstanceFollowRedirects(false);

            //コネクションストリーム取得
            BufferedInputStream input = new BufferedInputStream(conn.getInputStream());

            //InputStreamReaderにデータ保存
            String line;
            reader = new BufferedReader(new InputStreamReader(input, ENCODE));
            while ((line = reader.readLine()) != null) {
                // readLine drops the line terminators, so a multi-line body is returned as one
                // line. For example, "<a>\n<b>" becomes "<a><b>".
                sb.append(line);
            }
            returnString = sb.toString();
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
                // reader is null when the failure happened before it was created. In that case
                // nothing is closed here.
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
        return returnString;
    }

    /**
     * ベーシック認証を事前準備処理をするメソッド.
     */
    private void setAdvancePreparation(final NewsUrl newsUrl) {
        // Authentication is set up only when both id and pass are non-empty. Otherwise the
        // default authenticator is cleared.
        if (StringUtil.isEmpty(newsUrl.getId()) || StringUtil.isEmpty(newsUrl.getPass())) {
            Authenticator.setDefault(null);
            return;
        }

        // setDefault is process-wide, so this authenticator is asked by every later connection in
        // the JVM; it answers only challenges from the news URL's host.
        final String newsHost = newsUrl.getUrl() == null ? null : Uri.parse(newsUrl.getUrl()).getHost();
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                if (newsHost == null || !newsHost.equalsIgnoreCase(getRequestingHost())) {
                    return null;
                }
                // The id and password are read from newsUrl each time a challenge arrives, and a
                // new PasswordAuthentication is built each time.
                return new PasswordAuthentication(newsUrl.getId(), newsUrl.getPass().toCharArray());
            }
        });
    }

    /**
     * ニュース情報を取得するメソッド
     *
     * @return ニュース情報
     */
    abstract NewsUrl getNewsURLInfo();

    /**
     * ニュースのURLに関するクラス
     */
    protected static class NewsUrl {

        /**
         * Plain holder for the URL, id and password. Basic auth is set up only when both id and
         * password are non-empty.
         */
        private String mUrl;
        private String mId;
        private String mPass;

        /**
         * コンストラクタ.
         *
         * @param url
         * @param id
         * @param pass
         */
        public NewsUrl(final String url, final String id, final String pass) {
            mUrl = url;
            mId = id;
            mPass = pass;
        }

        /**
         * @return url
         */
        public String getUrl() {
            return mUrl;
        }

        /**
         * @return id
         */
        public String getId() {
            return mId;
        }

        /**
         * @return pass
         */
        public String getPass() {
            return mPass;
        }
    }
}
