// Stand-in for the Custom Search API host the knowledge target asks (customsearch/v1?q='<word>
// wikipedia'&hl=<language>): it answers {"items":[{"title","link"}]} with the documents of the data
// file documents.tsv (src/test/resources/remote/websearch) whose title matches the query's word and
// whose language is the hl parameter.
package remote.websearch;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import remote.LocalHttpHost;

public class WebSearchStandIn extends LocalHttpHost {

    private final List<String[]> mDocuments = new ArrayList<>();

    public WebSearchStandIn() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                WebSearchStandIn.class.getResourceAsStream("documents.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    mDocuments.add(line.split("\t"));
                }
            }
        }
    }

    /** The search URL, standing for https://www.googleapis.com/customsearch/v1. */
    public String searchUrl() {
        return "http://" + hostAndPort() + "/customsearch/v1";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/customsearch/v1")) {
            respond(exchange, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> q = query(exchange);
        String word = String.valueOf(q.get("q")).replace("'", "").replace(" wikipedia", "").trim().toLowerCase(Locale.ROOT);
        String language = String.valueOf(q.get("hl"));
        try {
            JSONArray items = new JSONArray();
            for (String[] d : mDocuments) {
                String title = d[1].toLowerCase(Locale.ROOT);
                if (d[0].equals(language) && !word.isEmpty() && (title.contains(word) || word.contains(title))) {
                    items.put(new JSONObject().put("title", d[1]).put("link", d[2]));
                }
            }
            respond(exchange, 200, "application/json; charset=utf-8", new JSONObject().put("items", items).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
