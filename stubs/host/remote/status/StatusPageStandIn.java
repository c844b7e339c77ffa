// Stand-in for the information server's service status page: GET <path>/<locale>.txt answers the
// page of that locale from stubs/host/remote/status/<locale>.txt (a ServiceStatus as the client
// reads it); a locale without a page is not found. The app is pointed at it by its debug preference
// service_status_url_key (statusUrl()).
package remote.status;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import remote.LocalHttpHost;

public class StatusPageStandIn extends LocalHttpHost {

    /** the value of service_status_url_key: the client appends "&lt;locale&gt;.txt" */
    public String statusUrl() {
        return "http://" + hostAndPort() + "/status/";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String name = path.substring(path.lastIndexOf('/') + 1);
        final File page = dataFile("remote/status/" + name);
        if (!"GET".equals(exchange.getRequestMethod()) || !path.startsWith("/status/") || !name.matches("[a-z]{2}(_[A-Z]{2})?\\.txt")
                || !page.isFile()) {
            respond(exchange, 404, "text/plain", "no status page");
            return;
        }
        respond(exchange, 200, "text/plain; charset=utf-8", Files.readAllBytes(page.toPath()));
    }
}
