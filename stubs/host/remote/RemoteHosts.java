// Starts the remote-host stand-ins together (core server, weather, status page, config/voice data,
// news feed, web search), each on 127.0.0.1 at a port the system picks, and points the app at them
// through its own debug preferences (main() starts them and prints where each listens). Hosts the app has no setting for are reached as their classes
// say (the data host's configBaseUrl() in place of INFO_SERVER_CONFIG_BASE_URI, the news feed through
// the SAgentConfig the reverse-invoker helper hands out, the web search through the knowledge
// target's factory methods).
package remote;

import android.content.Context;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.io.IOException;

import remote.core.CoreServerStandIn;
import remote.data.DataServerStandIn;
import remote.news.NewsStandIn;
import remote.search.WebSearchStandIn;
import remote.status.ServiceStatusStandIn;
import remote.weather.WeatherStandIn;

public final class RemoteHosts {

    public final CoreServerStandIn core = new CoreServerStandIn();
    public final WeatherStandIn weather;
    public final ServiceStatusStandIn status = new ServiceStatusStandIn();
    public final DataServerStandIn data = new DataServerStandIn();
    public final NewsStandIn news = new NewsStandIn();
    public final WebSearchStandIn search;

    public RemoteHosts() throws IOException {
        weather = new WeatherStandIn();
        search = new WebSearchStandIn();
    }

    /** Starts every host (the data host with the voice data it makes); returns this. */
    public RemoteHosts start() throws IOException {
        core.start();
        weather.start();
        status.start();
        data.start();
        data.publishFolders();
        news.start();
        search.start();
        return this;
    }

    public void stop() {
        core.stop();
        weather.stop();
        status.stop();
        data.stop();
        news.stop();
        search.stop();
    }

    /** Starts the hosts and prints where each listens and which app setting leads there. */
    public static void main(String[] args) throws IOException {
        final RemoteHosts hosts = new RemoteHosts().start();
        System.out.println("core server: DebugPreference core_server_url_key=" + hosts.core.debugUrl()
                + " core_server_port_key=" + hosts.core.port());
        System.out.println("weather: DebugPreference accuweather_host_key=" + hosts.weather.hostAndPort()
                + " accuweather_protocol_key=http");
        System.out.println("service status: DebugPreference service_status_url_key=" + hosts.status.statusUrl());
        System.out.println("config/voice data: config base URL " + hosts.data.configBaseUrl());
        System.out.println("news feed: KYODO_NEWS_INFO_URL=" + hosts.news.feedUrl());
        System.out.println("web search: port " + hosts.search.port() + " (WebSearchStandIn.aim)");
    }

    /** Writes the debug preferences of the session (the app's is its package name) that lead to these hosts. */
    public void pointApp(Context context, String session) {
        final DebugPreference debug = (DebugPreference) PreferenceFactory.createFactory(context, session)
                .getPreference(DebugPreference.class);
        try {
            debug.setStringValue(DebugPreference.CORE_SERVER_URL_KEY, core.debugUrl());
            debug.setStringValue(DebugPreference.CORE_SERVER_PORT_KEY, String.valueOf(core.port()));
            debug.setStringValue(DebugPreference.SERVICE_STATUS_URL_KEY, status.statusUrl());
            debug.setStringValue(DebugPreference.ACCUWEATHER_HOST_KEY, weather.hostAndPort());
            debug.setStringValue(DebugPreference.ACCUWEATHER_PROTOCOL_KEY, "http");
        } finally {
            PreferenceFactory.destroyFactory();
        }
    }
}
