// Starts the remote-host stand-ins together (core server, weather, status page, config/voice data,
// news feed, web search, speech recognition), each on 127.0.0.1 at a port the system picks; pointApp() writes the app's
// own debug preferences that lead to them, and main() starts them and prints where each listens and
// which preference leads there. The news hosts, which the app has no setting for, are reached at the
// addresses of its config asset through the phone's proxy setting and the proxy that tunnels them.
package remote;

import android.content.Context;

import com.draratro.csx.sagent.client.debug_preference.DebugPreference;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.io.IOException;

import remote.asr.SpeechRecognitionStandIn;
import remote.core.CoreServerStandIn;
import remote.data.DataServerStandIn;
import remote.news.NewsProxy;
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
    public final NewsProxy proxy = new NewsProxy(news);
    public final WebSearchStandIn search;
    public final SpeechRecognitionStandIn asr = new SpeechRecognitionStandIn();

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
        proxy.start();
        search.start();
        asr.start();
        return this;
    }

    public void stop() {
        core.stop();
        weather.stop();
        status.stop();
        data.stop();
        proxy.stop();
        news.stop();
        search.stop();
        asr.stop();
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
            debug.setStringValue(DebugPreference.CONFIG_BASE_URL_KEY, data.configBaseUrl());
            debug.setStringValue(DebugPreference.KNOWLEDGE_HOST_KEY, search.hostAndPort());
        } finally {
            PreferenceFactory.destroyFactory();
        }
        context.getSharedPreferences("speech_recognizer_ex", Context.MODE_PRIVATE).edit()
                .putString("asr_url", asr.recognizeUrl()).apply();
    }

    /** Starts the hosts and prints where each listens and which app setting leads there. */
    public static void main(String[] args) throws IOException {
        final RemoteHosts hosts = new RemoteHosts().start();
        System.out.println("core server: DebugPreference core_server_url_key=" + hosts.core.debugUrl()
                + " core_server_port_key=" + hosts.core.port());
        System.out.println("weather: DebugPreference accuweather_host_key=" + hosts.weather.hostAndPort()
                + " accuweather_protocol_key=http");
        System.out.println("service status: DebugPreference service_status_url_key=" + hosts.status.statusUrl());
        System.out.println("config/voice data: DebugPreference config_base_url_key=" + hosts.data.configBaseUrl());
        System.out.println("news feed: KYODO_NEWS_INFO_URL=" + hosts.news.feed() + " (hosts " + hosts.news.hosts()
                + ", port " + hosts.news.port() + ") through the phone's proxy https.proxyHost=" + hosts.proxy.host()
                + " https.proxyPort=" + hosts.proxy.port());
        System.out.println("web search: DebugPreference knowledge_host_key=" + hosts.search.hostAndPort());
        System.out.println("speech recognition: SharedPreferences speech_recognizer_ex asr_url=" + hosts.asr.recognizeUrl());
    }
}
