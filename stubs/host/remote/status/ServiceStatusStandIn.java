// Stand-in for the service status host: GET <statusUrl()><locale>.txt answers that locale's status as
// the JSON the app's ServiceStatusChecker reads (the app's SIMPLEJSON_1 form of ServiceStatus).
// Every locale reports NO_ISSUES until setStatus says otherwise; an unknown path is a 404. The app
// reaches it through its debug preference service_status_url_key.
package remote.status;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import remote.LocalHttpHost;

public class ServiceStatusStandIn extends LocalHttpHost {

    private static final String PATH = "/status/";

    private final Map<String, ServiceStatus> mStatus = new ConcurrentHashMap<>();

    /** The value of the app's service_status_url_key. */
    public String statusUrl() {
        return "http://" + hostAndPort() + PATH;
    }

    /** Sets the status reported for a locale such as "en_US". */
    public void setStatus(String locale, ServiceStatus status) {
        mStatus.put(locale, status);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(PATH) || !path.endsWith(".txt")) {
            respond(exchange, 404, "text/plain", "not found");
            return;
        }
        String locale = path.substring(PATH.length(), path.length() - ".txt".length());
        ServiceStatus status = mStatus.get(locale);
        if (status == null) {
            status = new ServiceStatus(ServiceStatus.StatusType.NO_ISSUES, "", "", "");
        }
        respond(exchange, 200, "text/plain; charset=utf-8", SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1).serializeToString(status, ServiceStatus.class));
    }
}
