// Stand-in for the news hosts the news reverse-invoker target reads (the addresses of the app's config
// asset SAgentConfig.json, KYODO_NEWS_INFO_URL with basic authentication with the app's news
// credentials): HTTPS with a certificate naming those hosts, made by the JDK's keytool at the first start;
// GET at the path of KYODO_NEWS_INFO_URL answers an Atom feed of the articles in the data file
// stubs/host/remote/news/news.tsv. A request without credentials gets the 401 challenge.
// The phone reaches it through its proxy setting (remote.news.NewsProxy).
package remote.news;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import remote.LocalHttpHost;

public class NewsStandIn extends LocalHttpHost {

    /** The config asset's keys of the news target's addresses (the Kyodo feed, the Socialife API). */
    private static final String[] URL_KEYS = {"KYODO_NEWS_INFO_URL", "SOCIALIFE_INFO_URL"};
    private static final char[] PASS = "changeit".toCharArray();

    /** The feed's address and the news hosts' names, from the app's config asset. */
    private final URI mFeed;
    private final List<String> mHosts = new ArrayList<>();
    /** The key pair and certificate naming the news hosts, made once in the process. */
    private static KeyStore sKeys;

    private final List<String[]> mArticles = new ArrayList<>();

    public NewsStandIn() throws IOException {
        JsonObject config = JsonParser.parseString(new String(Files.readAllBytes(
                new File("src/main/assets/SAgentConfig.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String key : URL_KEYS) {
            String host = URI.create(config.get(key).getAsString()).getHost();
            if (!mHosts.contains(host)) {
                mHosts.add(host);
            }
        }
        mFeed = URI.create(config.get(URL_KEYS[0]).getAsString());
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
    public Certificate certificate() throws IOException, GeneralSecurityException {
        return keys(mHosts).getCertificate("news");
    }

    /** HTTPS with the key pair whose certificate names the news hosts. */
    @Override
    protected HttpServer create(InetSocketAddress address) throws IOException {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keys(mHosts), PASS);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The key pair and certificate naming the hosts, made by the JDK's keytool at the first start of the process. */
    private static synchronized KeyStore keys(List<String> hosts) throws IOException, GeneralSecurityException {
        if (sKeys == null) {
            File dir = Files.createTempDirectory("news-keys").toFile();
            File store = new File(dir, "news.p12");
            File log = new File(dir, "keytool.log");
            StringBuilder names = new StringBuilder();
            for (String host : hosts) {
                names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
            }
            try {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "news", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                        "-dname", "CN=" + hosts.get(0), "-ext", names.toString(), "-storetype", "PKCS12",
                        "-keystore", store.getPath(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                        .redirectErrorStream(true).redirectOutput(log).start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed: " + new String(Files.readAllBytes(log.toPath())));
                }
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(store)) {
                    keys.load(in, PASS);
                }
                sKeys = keys;
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                store.delete();
                log.delete();
                dir.delete();
            }
        }
        return sKeys;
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

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
