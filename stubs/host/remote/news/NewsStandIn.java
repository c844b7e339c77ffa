// Stand-in for the news hosts the news reverse-invoker target reads (the addresses of the app's config
// asset SAgentConfig.json, KYODO_NEWS_INFO_URL with basic authentication with the app's news
// credentials): HTTPS with a certificate made at start (the JDK's keytool) that names those hosts;
// GET at the path of KYODO_NEWS_INFO_URL answers an Atom feed of the articles in the data file
// stubs/host/remote/news/news.tsv. A request without credentials gets the 401 challenge.
// The phone reaches it through its proxy setting (remote.news.NewsProxy).
package remote.news;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import remote.LocalHttpHost;

public class NewsStandIn extends LocalHttpHost {

    /** The config asset's keys of the news target's addresses (the Kyodo feed, the Socialife API). */
    private static final String[] URL_KEYS = {"KYODO_NEWS_INFO_URL", "SOCIALIFE_INFO_URL"};
    private static final char[] PASS = "changeit".toCharArray();

    /** The feed's address, the news hosts' names (from the app's config asset) and the key store naming them. */
    private final URI mFeed;
    private final List<String> mHosts = new ArrayList<>();
    private KeyStore mKeys;

    private final List<String[]> mArticles = new ArrayList<>();

    public NewsStandIn() throws IOException {
        String config = new String(Files.readAllBytes(new File("src/main/assets/SAgentConfig.json").toPath()),
                StandardCharsets.UTF_8);
        for (String key : URL_KEYS) {
            String host = URI.create(value(config, key)).getHost();
            if (!mHosts.contains(host)) {
                mHosts.add(host);
            }
        }
        mFeed = URI.create(value(config, URL_KEYS[0]));
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(dataFile("remote/news/news.tsv")), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    mArticles.add(line.split("\t"));
                }
            }
        }
    }

    /** The news hosts' names, which the proxy tunnels here. */
    public List<String> hosts() {
        return mHosts;
    }

    /** The feed's address in the app's config asset. */
    public URI feed() {
        return mFeed;
    }

    /** The certificate naming the news hosts, which the phone's owner installs. */
    public Certificate certificate() throws GeneralSecurityException {
        return mKeys.getCertificate("news");
    }

    /** HTTPS with a key pair made now, its certificate naming the news hosts. */
    @Override
    protected HttpServer create(InetSocketAddress address) throws IOException {
        File dir = Files.createTempDirectory("news-keys").toFile();
        File store = new File(dir, "news.p12");
        StringBuilder names = new StringBuilder();
        for (String host : mHosts) {
            names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "news", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                    "-dname", "CN=" + mHosts.get(0), "-ext", names.toString(), "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                    .redirectErrorStream(true).redirectOutput(new File(dir, "keytool.log")).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(Files.readAllBytes(new File(dir, "keytool.log").toPath())));
            }
            mKeys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                mKeys.load(in, PASS);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(mKeys, PASS);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            return server;
        } catch (InterruptedException | GeneralSecurityException e) {
            throw new IOException(e);
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            dir.delete();
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(mFeed.getPath())) {
            respond(exchange, 404, "text/plain", "not found");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"news\"");
            respond(exchange, 401, "text/plain", "credentials required");
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>News</title>");
        for (String[] a : mArticles) {
            xml.append("<entry><id>").append(escape(a[0])).append("</id><title>").append(escape(a[1]))
                    .append("</title><content>").append(escape(a[2])).append("</content></entry>");
        }
        respond(exchange, 200, "application/atom+xml; charset=utf-8", xml.append("</feed>").toString());
    }

    /** The string value of the key in the config asset's JSON text. */
    private static String value(String config, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(config);
        if (!m.find()) {
            throw new IllegalStateException("no " + key + " in SAgentConfig.json");
        }
        return m.group(1);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
