/*
 * Fetches a page over HTTP GET and returns its body as one string, as a base for classes that
 * build their own KnowledgeUrl. access first checks the network through NetworkHelper and returns
 * an empty string when offline. Otherwise it sets or clears the process-wide default Authenticator
 * from the URL's id and password, resolves the address through SAgentConfig.getKnowledgeUrl and
 * reads the response as UTF-8 lines. Any failure is logged, and whatever text was read before it
 * is returned.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.r2;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.util.SAgentConfig;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Knowledge - External access class of sending/receiving HTTP
 */
public abstract class ExternalAccess {

    private final Logger mLogger = LoggerFactory.getLogger(ExternalAccess.class);
    protected static final String ENCODE = "utf-8";

    private final NetworkHelper mNetworkHelper;

    /**
     * Substitute argument.
     *
     * @param networkHelper Make connection and judge whether connected.
     */
    public ExternalAccess(NetworkHelper networkHelper) {
        this.mNetworkHelper = networkHelper;
    }

    /**
     * URL access.
     *
     * @param url URL to be accessed.
     * @return HTML (no-data if the network is disconnected)
     * @throws InterruptedException Thrown when the thread is interrupted.
     */
    protected String access(KnowledgeUrl url)
            throws InterruptedException {
        // Offline gives an empty result rather than an exception, so callers must treat an empty
        // string as no data.
        if (!mNetworkHelper.isConnected()) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        HttpURLConnection cHttpCon = null;
        BufferedReader cBufRed = null;
        try {
            // Authenticator.setDefault is global to the process, so this affects every connection
            // that runs until the next call replaces it.
            setAdvancePreparation(url);
            // The stored URL is not opened directly; it is passed through
            // SAgentConfig.getKnowledgeUrl first.
            URL cUrl = new URL(SAgentConfig.getKnowledgeUrl(url.getUrl()));
            cHttpCon = (HttpURLConnection) cUrl.openConnection();
            cHttpCon.setRequestProperty("User-Agent", "Agent");
            cHttpCon.setRequestMethod("GET");
            // Redirects are not followed, so a 3xx response is read as is rather than fetched from
            // the new location.
            cHttpCon.setInstanceFollowRedirects(false);
            BufferedInputStream cBufIn = new BufferedInputStream(cHttpCon.getInputStream());
            cBufRed = new BufferedReader(new InputStreamReader(cBufIn, ENCODE));

            String line;
            while ((line = cBufRed.readLine()) != null) {
                // Line breaks are dropped when appending: a body of "a", newline, "b" comes back
                // as "ab".
                html.append(line);
            }
            // Closed here and again in finally; closing a BufferedReader that is already closed
            // has no effect.
            cBufRed.close();
        } catch (MalformedURLException e) {
            mLogger.debug(e.getMessage());
        } catch (UnsupportedEncodingException e) {
            mLogger.debug(e.getMessage());
        } catch (ProtocolException e) {
            mLogger.debug(e.getMessage());
        } catch (IOException e) {
            mLogger.debug(e.getMessage());
        } finally {
            if (cBufRed != null) {
                try {
                    cBufRed.close();
                } catch (IOException e) {
                    mLogger.debug(e.getMessage());
                }
            }
            if (cHttpCon != null) {
                // Disconnect runs even after a failure so the connection is released on every
                // path.
                cHttpCon.disconnect();
            }
        }
        return html.toString();
    }

    /**
     * Advance preparation of URL access processing.
     *
     * @param knowledgeUrl URL to be accessed
     */
    private void setAdvancePreparation(final KnowledgeUrl knowledgeUrl) {
        // When StringUtil.isEmpty holds for the id or the password, the current default
        // Authenticator is cleared.
        if (StringUtil.isEmpty(knowledgeUrl.getId()) || StringUtil.isEmpty(knowledgeUrl.getPass())) {
            Authenticator.setDefault(null);
            return;
        }
        // The credentials are read from knowledgeUrl each time authentication is requested, not
        // copied when this Authenticator is created.
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(knowledgeUrl.getId(), knowledgeUrl.getPass()
                        .toCharArray());
            }
        });
    }

    /**
     * Information of KnowledgeUrl to be connected.
     */
    protected static class KnowledgeUrl {
        private String mUrl;
        private String mId;
        private String mPass;

        public KnowledgeUrl(String url, String id, String pass) {
            this.mUrl = url;
            this.mId = id;
            this.mPass = pass;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getId() {
            return mId;
        }

        public String getPass() {
            return mPass;
        }
    }
}
