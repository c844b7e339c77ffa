// Stand-in for the speech recognition server that SonySpeechRecognizerExEngine posts its audio to
// (POST /recognize, raw 16-bit mono PCM at 16 kHz, sent chunked). It recognises no words: a speech
// recogniser is an engine that can't be rebuilt, so every request is answered with no hypotheses
// ({"hypotheses":[]}), which the engine reports as "no result". It keeps the audio of the last
// request. The app reaches it through its setting "asr_url" (SharedPreferences "speech_recognizer_ex").
package remote.asr;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;

import remote.LocalHttpHost;

public class SpeechRecognitionStandIn extends LocalHttpHost {

    private static final String PATH = "/recognize";

    private volatile byte[] mLastAudio;

    /** The value of the app's asr_url setting. */
    public String recognizeUrl() {
        return "http://" + hostAndPort() + PATH;
    }

    /** The audio body of the last request, or null before any. */
    public byte[] lastAudio() {
        return mLastAudio;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            respond(exchange, 404, "text/plain", "not found");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "text/plain", "POST only");
            return;
        }
        try (InputStream in = exchange.getRequestBody()) {
            mLastAudio = in.readAllBytes();
        }
        respond(exchange, 200, "application/json; charset=utf-8", "{\"hypotheses\":[]}");
    }
}
