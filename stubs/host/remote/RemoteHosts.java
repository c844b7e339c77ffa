// Starts the remote-host stand-ins (core server, weather, news feed, web search, config/voice data,
// service status) on 127.0.0.1 and prints where each listens and which app setting points at it.
// For the program's start command; tests start the ones they need themselves.
package remote;

import java.io.IOException;

import remote.core.CoreServerStandIn;
import remote.data.DataServerStandIn;
import remote.news.NewsStandIn;
import remote.status.ServiceStatusStandIn;
import remote.weather.WeatherStandIn;
import remote.websearch.WebSearchStandIn;

public final class RemoteHosts {

    private RemoteHosts() {
    }

    public static void main(String[] args) throws IOException {
        CoreServerStandIn core = new CoreServerStandIn();
        core.start();
        WeatherStandIn weather = new WeatherStandIn();
        weather.start();
        NewsStandIn news = new NewsStandIn();
        news.start();
        WebSearchStandIn search = new WebSearchStandIn();
        search.start();
        DataServerStandIn data = new DataServerStandIn();
        data.start();
        ServiceStatusStandIn status = new ServiceStatusStandIn();
        status.start();
        System.out.println("core server: DebugPreference core_server_url_key=" + core.debugUrl()
                + " core_server_port_key=" + core.port());
        System.out.println("weather: DebugPreference accuweather_host_key=" + weather.hostAndPort()
                + " accuweather_protocol_key=http");
        System.out.println("news feed: KYODO_NEWS_INFO_URL=" + news.feedUrl());
        System.out.println("web search: " + search.searchUrl());
        System.out.println("config/voice data: http://" + data.hostAndPort() + "/config/<archive>.xml");
        System.out.println("service status: DebugPreference service_status_url_key=" + status.statusUrl());
    }
}
