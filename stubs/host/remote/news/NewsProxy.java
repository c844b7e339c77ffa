// The proxy that the phone's proxy setting (the JVM's https.proxyHost/https.proxyPort) points at, on
// 127.0.0.1 at a port the system picks: it tunnels CONNECT to port 443 of the news hosts that the
// app's config asset names (NewsStandIn.hosts()) to the news stand-in, which answers HTTPS for them,
// and refuses every other host and request with 403.
package remote.news;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class NewsProxy {

    private final NewsStandIn mNews;
    private ServerSocket mServer;

    public NewsProxy(NewsStandIn news) {
        mNews = news;
    }

    /** Starts listening; returns this. */
    public synchronized NewsProxy start() throws IOException {
        if (mServer == null) {
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            mServer = server;
            daemon(() -> {
                try {
                    while (true) {
                        Socket client = server.accept();
                        daemon(() -> serve(client), "news-proxy-connection");
                    }
                } catch (IOException closed) {
                    // stopped
                }
            }, "news-proxy");
        }
        return this;
    }

    public synchronized void stop() {
        if (mServer != null) {
            close(mServer);
            mServer = null;
        }
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return mServer.getLocalPort();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String[] request = line(in).split(" ");
            while (!line(in).isEmpty()) {
                // the request's headers
            }
            OutputStream out = c.getOutputStream();
            String target = request.length > 1 ? request[1] : "";
            int colon = target.lastIndexOf(':');
            if (!request[0].equals("CONNECT") || colon < 0 || !target.substring(colon).equals(":443")
                    || !mNews.hosts().contains(target.substring(0, colon))) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket host = new Socket(InetAddress.getLoopbackAddress(), mNews.port())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread up = daemon(() -> pipe(c, host), "news-proxy-tunnel");
                pipe(host, c);
                up.join();
            }
        } catch (IOException | InterruptedException e) {
            // the phone or the host closed the connection
        }
    }

    /** Copies what one end sends to the other until it ends, then ends the other's output. */
    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            close(to);
        }
    }

    /** One line of the request, without its CRLF. */
    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    private static Thread daemon(Runnable run, String name) {
        Thread thread = new Thread(run, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
