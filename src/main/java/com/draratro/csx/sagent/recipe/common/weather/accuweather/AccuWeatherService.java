/*
 * Fetches AccuWeather location details and five-day daily forecasts, and turns their JSON into
 * Java objects. Each public method fills an AccuWeatherUrlBuilder from the config and the locale,
 * downloads the text through readUrl, then deserializes it. Any failure along the way is logged
 * and yields null, while an interrupt is passed on to the caller. readUrl runs readUrlCore on a
 * fresh single-thread executor, so the waiting caller can be interrupted and can abort the HTTP
 * request. readUrlCore checks connectivity, asks for gzip and decodes the body with the response's
 * charset.
 */
package com.draratro.csx.sagent.recipe.common.weather.accuweather;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializationSyntaxException;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.common.TransitTimeClientKey;
import com.draratro.csx.sagent.util.log.LogWriter;
import com.draratro.csx.sagent.util.net.NetworkHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AccuWeather's API Adaptor.
 */
public class AccuWeatherService {
    private final Logger mLogger = LoggerFactory.getLogger(AccuWeatherService.class);

    /** AccuWeatherの必要情報取得URL */
    private final static String ACCUWEATHER_LOCATION_INFO_URL = "{$protocol}://{$hostName}/locations/v1/{$locationKey}?apikey={$apiKey}&language={$language}";

    /**
     * Uses the same placeholders as the location URL plus {$metric}, which getTempMetric fills
     * with "true" or "false".
     */
    private final static String ACCUWEATHER_FORECAST_DAILY_URL = "{$protocol}://{$hostName}/forecasts/v1/daily/5day/{$locationKey}?apikey={$apiKey}&language={$language}&metric={$metric}";

    /** metricパラメータの値 */
    private final static String METRIC_CELSIUS = "true";

    private final static String METRIC_FAHRENHEIT = "false";

    /**
     * Checked before every download; when it reports no connection, readUrlCore returns null
     * without making a request.
     */
    private final NetworkHelper mNetworkHelper;

    private final SAgentConfig mConfig;

    /**
     * Only its language code is sent; for example, Locale.JAPAN gives "ja".
     */
    private final Locale mLocale;

    public AccuWeatherService(final NetworkHelper networkHelper, final SAgentConfig config, final Locale locale) {
        mNetworkHelper = networkHelper;
        mConfig = config;
        mLocale = locale;
    }

    /**
     * AccuWeatherの位置情報を取得します.
     * @param locationKey 位置キー
     */
    public AccuWeatherLocationInfo getAccuWeatherLocationInfo(final String locationKey) throws InterruptedException {

        // A placeholder left unset stays literally in the URL, so every placeholder in the
        // location template is filled here; host, API key and protocol come from the config.
        final AccuWeatherUrlBuilder builderLocation = new AccuWeatherUrlBuilder();
        builderLocation.setUrlBase(ACCUWEATHER_LOCATION_INFO_URL);
        builderLocation.setLocationKey(locationKey);
        builderLocation.setLanguage(mLocale.getLanguage());
        builderLocation.setHostName(mConfig.getAccuWeatherHost());
        builderLocation.setApiKey(mConfig.get("ACCUWEATHER_API_KEY"));
        builderLocation.setProtocol(mConfig.getAccuWeatherProtocol());
        final String urlLocation = builderLocation.getUrlStr();

        //--------------------
        //
        // AccuWeatherの情報取得 コアロジック
        //
        //--------------------
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_AccuWeatherService_getAccuWeatherLocationInfo_before_readUrl);
        // Blocks until the download ends; null means there was no connection, an I/O error or a
        // failure in the worker thread.
        final String jsonLocationInfo = readUrl(urlLocation);
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_AccuWeatherService_getAccuWeatherLocationInfo_after_readUrl);
        if (jsonLocationInfo == null) {
            mLogger.warn("Get AccuWeatherLocationInfo is Failed. Key={}", locationKey);
            return null;
        }

        final AccuWeatherLocationInfo locationInfo = convertAcuuWeatherLocationInfo(jsonLocationInfo);
        if (locationInfo == null) {
            mLogger.warn("Convert AccuWeatherLocationInfo is Failed. Key={}", locationKey);
            return null;
        }

        return locationInfo;
    }

    /**
     * AccuWeatherの天気情報を5日分取得します.<br>
     * @param locationKey 位置キー
     * @param accuWeatherUnitType 表示単位
     * @see AccuWeatherUnitType
     */
    public AccuWeatherDailyForecastsInfo getAccuWeatherDailyForecastInfo(final String locationKey, final AccuWeatherUnitType accuWeatherUnitType)
            throws InterruptedException {

        final AccuWeatherUrlBuilder builderWeather = new AccuWeatherUrlBuilder();
        builderWeather.setUrlBase(ACCUWEATHER_FORECAST_DAILY_URL);
        builderWeather.setLocationKey(locationKey);
        builderWeather.setLanguage(mLocale.getLanguage());
        builderWeather.setHostName(mConfig.getAccuWeatherHost());
        builderWeather.setApiKey(mConfig.get("ACCUWEATHER_API_KEY"));
        // Celsius is chosen unless FAHRENHEIT is requested.
        builderWeather.setMetric(getTempMetric(accuWeatherUnitType));
        builderWeather.setProtocol(mConfig.getAccuWeatherProtocol());
        final String urlWeatherForecast = builderWeather.getUrlStr();

        //--------------------
        //
        // AccuWeatherの情報取得 コアロジック
        //
        //--------------------
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_before_readUrl);
        // An InterruptedException from here leaves the method before either performance log after
        // it is written.
        final String jsonWeatherForecastInfo = readUrl(urlWeatherForecast);
        LogWriter.writePerformanceLog(TransitTimeClientKey.C_AccuWeatherService_getAccuWeatherDailyForecastsInfo_after_readUrl);

        if (jsonWeatherForecastInfo == null) {
            mLogger.warn("Get AccuWeatherDailyForecastInfo is Failed. Key={}", locationKey);
            return null;
        }

        final AccuWeatherDailyForecastsInfo weatherForecastInfo = convertAcuuWeatherDailyForecastInfo(jsonWeatherForecastInfo);
        if (weatherForecastInfo == null) {
            mLogger.warn("Convert AccuWeatherDailyForecastInfo is Failed. Key={}", locationKey);
            return null;
        }
        return weatherForecastInfo;
    }

    /**
     * AccuWeatherの内部データ取得用のJSONをJavaクラスに変換します.
     * @param json
     */
    private AccuWeatherLocationInfo convertAcuuWeatherLocationInfo(final String json) {
        AccuWeatherLocationInfo info = null;
        try {
            // A new serializer is created on each call; only a syntax error is caught, which turns
            // malformed JSON into null.
            info = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                    .deserialize(json, AccuWeatherLocationInfo.class);
        } catch (final SAgentSerializationSyntaxException e) {
            mLogger.warn("JsonSyntaxException #AccuWeatherLocationInfo {}", e.getMessage());
            info = null;
        }
        return info;
    }

    /**
     * AccuWeatherの内部データ取得用のJSONをJavaクラスに変換します.
     * @param json
     */
    private AccuWeatherDailyForecastsInfo convertAcuuWeatherDailyForecastInfo(final String json) {
        AccuWeatherDailyForecastsInfo info = null;
        try {
            // Works like the location conversion, but targets the forecast class.
            info = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                    .deserialize(json, AccuWeatherDailyForecastsInfo.class);
        } catch (final SAgentSerializationSyntaxException e) {
            mLogger.warn("JsonSyntaxException #AccuWeatherDailyForecastsInfo {}", e.getMessage());
            info = null;
        }
        return info;
    }

    /**
     * AccuWeatherの単位取得用パラメータを生成します.
     * @param accuWeatherUnitType AccuWeatherの温度単位
     */
    private String getTempMetric(final AccuWeatherUnitType accuWeatherUnitType) {
        String tempMetric;
        // Anything other than FAHRENHEIT yields "true", including null or a non-temperature unit
        // such as METER; for example, CELSIUS gives "true" and FAHRENHEIT gives "false".
        if (AccuWeatherUnitType.FAHRENHEIT.equals(accuWeatherUnitType)) {
            tempMetric = METRIC_FAHRENHEIT;
        } else {
            tempMetric = METRIC_CELSIUS;
        }
        return tempMetric;
    }

    /**
     * AccuWeatherの内部データ取得用のJSONを外部のURLから読み込みます.<br>
     * @param url データGET先URL
     */
    protected String readUrl(final String url) throws InterruptedException {
        // The request is created here, outside the worker, so this thread can still abort it after
        // being interrupted.
        final HttpUriRequest request = new HttpGet(url);
        // 別スレッドで読み込み、割り込まれた場合はリクエストを中止する
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // get() waits with no timeout; exceptions thrown inside readUrlCore, runtime ones
            // included, arrive wrapped in ExecutionException.
            return executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return readUrlCore(url, request);
                }
            }).get();
        } catch (final InterruptedException e) {
            // Aborting closes the connection, so the worker stops blocking on I/O; the interrupt
            // is then rethrown to the caller.
            request.abort();
            throw e;
        } catch (final ExecutionException e) {
            // 例外は飲み込む
            mLogger.warn("ExecutionException #readUrl", e.getCause());
        } finally {
            // A new executor is made on every call, so it is shut down every time; shutdownNow
            // also interrupts a worker that is still running.
            executor.shutdownNow();
        }
        return null;
    }

    /**
     * URL読み込みを行う。コアロジック。別スレッド上で実行される。
     */
    protected String readUrlCore(final String url, final HttpUriRequest request) {
        if (!mNetworkHelper.isConnected()) {
            return null;
        }
        BufferedReader reader = null;
        InputStream is = null;
        // A fresh client is made for each download, and its connection manager is shut down in
        // finally.
        final HttpClient httpClient = new DefaultHttpClient();
        try {
            // Offers both gzip and deflate, but only a gzip Content-Encoding is unwrapped below;
            // any other body is read as it arrives.
            request.addHeader("Accept-Encoding", "gzip, deflate");
            final HttpResponse response = executeHttpUriRequest(httpClient, request);

            final HttpEntity entity = response.getEntity();
            is = entity.getContent();
            final Header contentEncoding = response.getFirstHeader(HTTP.CONTENT_ENCODING);
            // Falls back to UTF-8 when the response names no charset.
            String charset = EntityUtils.getContentCharSet(entity);
            if (StringUtil.isEmpty(charset)) {
                charset = HTTP.UTF_8;
            }
            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding.getValue())) {
                reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(is), charset));
            } else {
                reader = new BufferedReader(new InputStreamReader(is, charset));
            }
            final StringBuffer json = new StringBuffer();
            // The body is copied 1024 chars at a time until read returns -1.
            final int bufSize = 1024;
            final char[] buffer = new char[bufSize];
            int len;
            while ((len = reader.read(buffer)) != -1) {
                json.append(buffer, 0, len);
            }
            final String jsonText = json.toString();
            return jsonText;
        } catch (final IOException e) {
            mLogger.warn("IOException {}", e.getMessage());
        } finally {
            // The reader is closed before the raw stream; safeClose accepts null, so this still
            // works when the failure came before either was opened.
            safeClose(reader);
            safeClose(is);
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Protected, so a subclass can return a response without a real network call.
     */
    protected HttpResponse executeHttpUriRequest(final HttpClient client, final HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /**
     * Close errors are logged at debug level and dropped, so they do not replace the result or the
     * exception already in flight.
     */
    private void safeClose(final Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException e) {
            mLogger.debug("IOException {}", e.getMessage());
        }
    }
}
