// Stand-in for the web search the knowledge target asks (a Custom Search call: GET /customsearch/v1
// with q='<words> wikipedia' and lr=lang_<language>) and for the encyclopedia pages it then reads.
// It answers from the local documents stubs/host/remote/search/docs/<language>_<title>.txt (first
// line the title, then the lead paragraph): the search lists, best match first, the documents of
// that language whose title or text holds the query's words, each linked by the encyclopedia
// address the target accepts; GET /<language>/wiki/<title> answers that document as the page
// (title, bold name leading the first paragraph). The app reaches it through its debug preference
// knowledge_host_key (hostAndPort()), which has it ask http://<that host>/<address's host><path>.
package remote.search;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import remote.LocalHttpHost;

public class WebSearchStandIn extends LocalHttpHost {

    /** one local document */
    private static final class Doc {
        final String language;
        final String title;
        final String text;

        Doc(String language, String title, String text) {
            this.language = language;
            this.title = title;
            this.text = text;
        }
    }

    private final List<Doc> mDocs = new ArrayList<>();

    public WebSearchStandIn() throws IOException {
        final File[] files = dataFile("remote/search/docs").listFiles((dir, name) -> name.endsWith(".txt"));
        for (File f : files == null ? new File[0] : files) {
            final List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            mDocs.add(new Doc(f.getName().substring(0, 2), lines.get(0).trim(),
                    String.join(" ", lines.subList(1, lines.size())).trim()));
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        // the app asks through this host with the address's host leading the path
        final String path = exchange.getRequestURI().getPath().replaceFirst("^/[^/]*googleapis\\.com/", "/")
                .replaceFirst("^/([a-z]{2})\\.wikipedia\\.org/", "/$1/");
        try {
            if (path.equals("/customsearch/v1")) {
                final Map<String, String> q = query(exchange);
                final String language = String.valueOf(q.get("lr")).replace("lang_", "");
                respond(exchange, 200, "application/json; charset=UTF-8", search(words(q.get("q")), language).toString());
            } else if (path.matches("/[a-z]{2}/wiki/.+")) {
                final String language = path.substring(1, 3);
                final String title = URLDecoder.decode(path.substring("/xx/wiki/".length()), "UTF-8").replace('_', ' ');
                for (Doc doc : mDocs) {
                    if (doc.language.equals(language) && doc.title.equals(title)) {
                        respond(exchange, 200, "text/html; charset=UTF-8", page(doc));
                        return;
                    }
                }
                respond(exchange, 404, "text/plain", "no such page");
            } else {
                respond(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** the query's words without the quotes and the site word the target adds */
    private static List<String> words(String query) {
        final List<String> words = new ArrayList<>();
        for (String w : String.valueOf(query).replace("'", " ").toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!w.isEmpty() && !w.equals("wikipedia")) {
                words.add(w);
            }
        }
        return words;
    }

    private JSONObject search(List<String> words, String language) throws JSONException, UnsupportedEncodingException {
        final List<Doc> found = new ArrayList<>();
        final List<Integer> scores = new ArrayList<>();
        for (Doc doc : mDocs) {
            if (!doc.language.equals(language) || words.isEmpty()) {
                continue;
            }
            final String title = doc.title.toLowerCase(Locale.ROOT);
            final String text = doc.text.toLowerCase(Locale.ROOT);
            int score = String.join(" ", words).contains(title) ? 10 : 0;
            for (String w : words) {
                score += title.contains(w) ? 2 : text.contains(w) ? 1 : 0;
            }
            if (score > 0) {
                int at = 0;
                while (at < scores.size() && scores.get(at) >= score) {
                    at++;
                }
                found.add(at, doc);
                scores.add(at, score);
            }
        }
        final JSONArray items = new JSONArray();
        for (Doc doc : found) {
            items.put(new JSONObject().put("title", doc.title + " - Wikipedia")
                    .put("link", "https://" + doc.language + ".wikipedia.org/wiki/"
                            + URLEncoder.encode(doc.title.replace(' ', '_'), "UTF-8"))
                    .put("snippet", doc.text.length() > 80 ? doc.text.substring(0, 80) : doc.text));
        }
        return new JSONObject().put("kind", "customsearch#search").put("items", items);
    }

    private static String page(Doc doc) {
        final String title = xml(doc.title);
        final String rest = doc.text.startsWith(doc.title) ? doc.text.substring(doc.title.length()) : " " + doc.text;
        return "<html lang=\"" + doc.language + "\"><head><title>" + title + " - Wikipedia</title></head><body>"
                + "<div id=\"content\"><p><b>" + title + "</b>" + xml(rest) + "</p><h2>See also</h2></div></body></html>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
