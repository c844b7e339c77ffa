// Stand-in for the AccuWeather API host (locations search by text and by "latitude,longitude",
// location by key, city autocomplete, 5-day daily forecast). It answers from the data file
// stubs/host/remote/weather/places.tsv (places and their conditions). The app is
// pointed at it by its debug AccuWeather host/protocol settings.
package remote.weather;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import remote.LocalHttpHost;

/**
 * Serves JSON shaped like AccuWeather's answers, taken from places.tsv rows that the constructor
 * loads into Place records. handle picks the route by path and reads the language parameter to
 * choose Japanese or English names and phrases. It builds each answer with location, toArray and
 * forecast, and a key it cannot find gets a ServiceError 404.
 */
public class WeatherStandIn extends LocalHttpHost {

    static final class Place {
        String key, timeZone, countryId, country, area, nameEn, nameJa, phraseEn, phraseJa;
        double latitude, longitude;
        int icon, min, max;

        String name(boolean ja) {
            return ja ? nameJa : nameEn;
        }
    }

    private final List<Place> mPlaces = new ArrayList<>();

    public WeatherStandIn() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(dataFile("remote/weather/places.tsv")), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                Place p = new Place();
                p.key = f[0];
                p.latitude = Double.parseDouble(f[1]);
                p.longitude = Double.parseDouble(f[2]);
                p.timeZone = f[3];
                p.countryId = f[4];
                p.country = f[5];
                p.area = f[6];
                p.nameEn = f[7];
                p.nameJa = f[8];
                p.icon = Integer.parseInt(f[9]);
                p.phraseEn = f[10];
                p.phraseJa = f[11];
                p.min = Integer.parseInt(f[12]);
                p.max = Integer.parseInt(f[13]);
                mPlaces.add(p);
            }
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Any apikey parameter is ignored here, unlike the AccuWeather API, which refuses requests
        // without a valid key.
        Map<String, String> q = query(exchange);
        boolean ja = String.valueOf(q.get("language")).toLowerCase(Locale.ROOT).startsWith("ja");
        try {
            if (path.equals("/locations/v1/search")) {
                respondJson(exchange, toArray(search(q.get("q")), ja, true));
            } else if (path.equals("/locations/v1/cities/autocomplete.json")) {
                respondJson(exchange, toArray(startingWith(q.get("q"), ja), ja, false));
            } else if (path.startsWith("/locations/v1/")) {
                Place p = byKey(path.substring("/locations/v1/".length()));
                if (p == null) {
                    respond(exchange, 404, "application/json", "{\"Code\":\"ServiceError\"}");
                } else {
                    respondJson(exchange, location(p, ja, true).toString());
                }
            } else if (path.startsWith("/forecasts/v1/daily/5day/")) {
                Place p = byKey(path.substring("/forecasts/v1/daily/5day/".length()));
                if (p == null) {
                    respond(exchange, 404, "application/json", "{\"Code\":\"ServiceError\"}");
                } else {
                    respondJson(exchange, forecast(p, ja, !"false".equals(q.get("metric"))).toString());
                }
            } else {
                respond(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void respondJson(HttpExchange exchange, String json) throws IOException {
        respond(exchange, 200, "application/json; charset=utf-8", json);
    }

    private Place byKey(String key) {
        for (Place p : mPlaces) {
            if (p.key.equals(key)) {
                return p;
            }
        }
        return null;
    }

    /** A "latitude,longitude" query gives the places nearest first; other text the places whose name contains it. */
    List<Place> search(String text) {
        List<Place> result = new ArrayList<>();
        if (text == null) {
            return result;
        }
        String[] latLon = text.split(",");
        if (latLon.length == 2) {
            try {
                final double lat = Double.parseDouble(latLon[0].trim());
                final double lon = Double.parseDouble(latLon[1].trim());
                result.addAll(mPlaces);
                result.sort(Comparator.comparingDouble(p -> Math.hypot(p.latitude - lat, p.longitude - lon)));
                return result.subList(0, 1);
            } catch (NumberFormatException notAPosition) {
                // a name with a comma
            }
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (Place p : mPlaces) {
            if (p.nameEn.toLowerCase(Locale.ROOT).contains(lower) || p.nameJa.contains(text)
                    || lower.contains(p.nameEn.toLowerCase(Locale.ROOT)) || text.contains(p.nameJa)) {
                result.add(p);
            }
        }
        return result;
    }

    private List<Place> startingWith(String text, boolean ja) {
        List<Place> result = new ArrayList<>();
        for (Place p : mPlaces) {
            if (text != null && p.name(ja).toLowerCase(Locale.ROOT).startsWith(text.toLowerCase(Locale.ROOT))) {
                result.add(p);
            }
        }
        return result;
    }

    private static String toArray(List<Place> places, boolean ja, boolean full) throws JSONException {
        JSONArray array = new JSONArray();
        for (Place p : places) {
            array.put(location(p, ja, full));
        }
        return array.toString();
    }

    private static JSONObject location(Place p, boolean ja, boolean full) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Key", p.key);
        o.put("Type", "City");
        o.put("Rank", 10);
        o.put("LocalizedName", p.name(ja));
        o.put("Country", new JSONObject().put("ID", p.countryId).put("LocalizedName", p.country));
        o.put("AdministrativeArea", new JSONObject().put("ID", p.area).put("LocalizedName", p.area));
        if (full) {
            TimeZone tz = TimeZone.getTimeZone(p.timeZone);
            o.put("TimeZone", new JSONObject().put("Name", p.timeZone)
                    .put("GmtOffset", tz.getOffset(System.currentTimeMillis()) / 3600000.0));
            o.put("GeoPosition", new JSONObject().put("Latitude", p.latitude).put("Longitude", p.longitude));
        }
        return o;
    }

    private static JSONObject forecast(Place p, boolean ja, boolean metric) throws JSONException {
        TimeZone tz = TimeZone.getTimeZone(p.timeZone);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
        format.setTimeZone(tz);
        Calendar day = Calendar.getInstance(tz);
        day.set(Calendar.HOUR_OF_DAY, 7);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String phrase = ja ? p.phraseJa : p.phraseEn;
        JSONArray days = new JSONArray();
        // All five days repeat the place's single icon and phrase for both day and night. Only the
        // second and fourth days differ, each one degree warmer, whereas the AccuWeather API
        // returns a real forecast.
        for (int i = 0; i < 5; i++) {
            JSONObject d = new JSONObject();
            d.put("Date", format.format(day.getTime()));
            d.put("EpochDate", day.getTimeInMillis() / 1000);
            d.put("Temperature", new JSONObject()
                    .put("Minimum", temperature(p.min + i % 2, metric))
                    .put("Maximum", temperature(p.max + i % 2, metric)));
            d.put("Day", new JSONObject().put("Icon", p.icon).put("IconPhrase", phrase));
            d.put("Night", new JSONObject().put("Icon", p.icon).put("IconPhrase", phrase));
            d.put("Sources", new JSONArray().put("stand-in"));
            days.put(d);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JSONObject headline = new JSONObject().put("EffectiveDate", days.getJSONObject(0).getString("Date"))
                .put("EffectiveEpochDate", days.getJSONObject(0).getLong("EpochDate"))
                .put("Severity", 4).put("Text", phrase).put("Category", "");
        return new JSONObject().put("Headline", headline).put("DailyForecasts", days);
    }

    private static JSONObject temperature(int celsius, boolean metric) throws JSONException {
        return metric ? new JSONObject().put("Value", celsius).put("Unit", "C").put("UnitType", 17)
                : new JSONObject().put("Value", Math.round(celsius * 9 / 5.0 + 32)).put("Unit", "F").put("UnitType", 18);
    }
}
