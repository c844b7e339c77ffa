// Stand-in for the news feed host the news reverse-invoker target reads (KYODO_NEWS_INFO_URL, basic
// authentication with the app's news credentials): GET <base>feed answers an Atom feed of the
// articles in the data file stubs/host/remote/news/news.tsv. A request without credentials gets the 401 challenge.
package remote.news;

import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import remote.LocalHttpHost;

public class NewsStandIn extends LocalHttpHost {

    /** Path of the feed; the app's feed URL setting names it. */
    public static final String FEED = "/news/feed";

    private final List<String[]> mArticles = new ArrayList<>();

    public NewsStandIn() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(dataFile("remote/news/news.tsv")), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    mArticles.add(line.split("\t"));
                }
            }
        }
    }

    /** The feed URL the app's news setting takes. */
    public String feedUrl() {
        return "http://" + hostAndPort() + FEED;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals(FEED)) {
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
