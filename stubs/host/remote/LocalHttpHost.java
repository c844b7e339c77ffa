// Base of the remote-host stand-ins: a small HTTP server on 127.0.0.1 at a port the system picks.
package remote;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class LocalHttpHost {

    private HttpServer mServer;

    /** Starts listening on 127.0.0.1 at a port the system picks; returns this. */
    public synchronized LocalHttpHost start() throws IOException {
        if (mServer == null) {
            mServer = create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            mServer.createContext("/", exchange -> {
                try {
                    handle(exchange);
                } catch (Exception e) {
                    respond(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            });
            mServer.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    /** The server listening at the address (plain HTTP; an HTTPS host gives an HttpsServer). */
    protected HttpServer create(InetSocketAddress address) throws IOException {
        return HttpServer.create(address, 0);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** host:port, as the app's host settings take it */
    public String hostAndPort() {
        return "127.0.0.1:" + port();
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    /**
     * A data file of the stand-ins: stubs/host/&lt;relative&gt; under the working directory (the project),
     * or under the folder the system property stubs.host.dir names.
     */
    public static File dataFile(String relative) {
        return new File(System.getProperty("stubs.host.dir", "stubs/host"), relative);
    }

    protected static void respond(HttpExchange exchange, int code, String type, String body) throws IOException {
        respond(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    protected static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    protected static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }
}
