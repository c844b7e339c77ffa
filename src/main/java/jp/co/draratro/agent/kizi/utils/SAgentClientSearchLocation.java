/*
 * Runs one location search off the UI thread: the caller supplies the user's text, the search
 * shows a spinner, builds an AccuWeather city autocomplete URL from the trimmed text plus config
 * values, and reads the whole response as a string. The result goes back to the owning
 * LocationManualSettingFragment through searchLocationResult, or searchLocationCancel if the
 * dialog is cancelled. onPreExecute runs first and creates the dialog; onPostExecute or
 * onCancelled then dismisses it and clears the static mDialog field, which every instance of this
 * task shares.
 */
package jp.co.draratro.agent.kizi.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.draratro.csx.sagent.recipe.common.weather.accuweather.AccuWeatherUrlBuilder;
import com.draratro.csx.sagent.util.SAgentConfig;
import com.draratro.csx.sagent.util.SAgentConfigLoader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.kizi.fragments.setting.LocationManualSettingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * location search
 */
public class SAgentClientSearchLocation extends AsyncTask<String, String, String> {

    /** The constant LOGGER. */
    private static final Logger LOGGER = LoggerFactory.getLogger(SAgentClientSearchLocation.class
            .getSimpleName());

    /**
     * AccuWeather URL
     */
    private static final String ACCUWEATHER_LOCATION_AUTO_URL =
            "{$protocol}://{$hostName}/locations/v1/cities/autocomplete.json?q=" + "{$location}&apikey={$apiKey}&language={$language}";

    /**
     * Match alphabet
     */
    private static final String MATCH_ALPHA = "^[0-9A-Za-z\\s]+$";

    /**
     * Fragment : LocationManualSettingFragment
     */
    private LocationManualSettingFragment mFragment = null;

    /**
     * Progress dialog
     */
    private static ProgressDialog mDialog = null;

    /** SAgentConfig. */
    private final SAgentConfig mSAgentConfig;

    /**
     * The constructor.
     * @param fragment LocationManualSettingFragment
     */
    public SAgentClientSearchLocation(LocationManualSettingFragment fragment) {
        mFragment = fragment;
        // Config is read once here from the fragment's activity, so the task must be built while
        // the fragment has an activity.
        mSAgentConfig = SAgentConfigLoader.loadProperties(mFragment.getActivity());
    }

    /**
     * onPreExecute
     */
    @Override
    protected void onPreExecute() {

        // display progress
        mDialog = new ProgressDialog(mFragment.getActivity());
        // Touches outside the dialog do not cancel it, but a back-key cancel still reaches the
        // listener below.
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(mFragment.getString(R.string.sagent_loc_searching));
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) may interrupt the running background read and makes AsyncTask call
                // onCancelled instead of onPostExecute, so the fragment gets exactly one of the
                // two callbacks.
                cancel(true);
            }
        });
        // display
        mDialog.show();
    }

    /**
     * onCancelled
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Dismiss dialog
        try {
            // An IllegalArgumentException from dismiss is swallowed so that cancellation still
            // reaches the fragment below.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (IllegalArgumentException ex) {
            // ignore
        }
        // update mDialog
        if (mDialog != null) {
            // Clearing the shared static reference lets the next search start from a null dialog.
            mDialog = null;

        }

        // Only this callback reports a cancelled search; searchLocationResult is not called in
        // this case.
        mFragment.searchLocationCancel();
    }

    /**
     * doInBackground
     */
    @Override
    protected String doInBackground(String... params) {

        LOGGER.debug("doInBackground()");

        String urlStr = null;
        AccuWeatherUrlBuilder urlBuilder;

        // Null or empty input skips the network entirely; the null return reaches the fragment
        // through onPostExecute.
        if (params[0] == null || params[0].isEmpty()) {
            LOGGER.error("param error! str = " + params[0]);
            return null;
        }

        // Get user input
        String userInput = params[0];
        if (userInput != null && !userInput.isEmpty()) {
            // Whitespace-only input such as "  " passes the check above and becomes "" here, and
            // is still sent as the query.
            userInput = userInput.trim();
        }

        // build url with AccuWeatherUrlBuilder
        urlBuilder = new AccuWeatherUrlBuilder();
        urlBuilder.setUrlBase(ACCUWEATHER_LOCATION_AUTO_URL);
        urlBuilder.setLocation(userInput);
        // The language is chosen from the trimmed text, so surrounding spaces do not affect the
        // match.
        urlBuilder.setLanguage(getLocaleLanguage(userInput));
        urlBuilder.setApiKey(mSAgentConfig.get("ACCUWEATHER_API_KEY"));
        urlBuilder.setHostName(mSAgentConfig.getAccuWeatherHost());
        urlBuilder.setProtocol(mSAgentConfig.getAccuWeatherProtocol());
        // The URL is built from the template's {$protocol}, {$hostName}, {$location}, {$apiKey}
        // and {$language} placeholders, filled from the values set above.
        urlStr = urlBuilder.getUrlStr();

        // Returns the raw response text, or null if the read failed.
        return readUrl(urlStr);
    }

    /**
     * Get Current Locale Language
     *
     * @param accuLoc user input value
     */
    private String getLocaleLanguage(final String accuLoc) {

        // Get current language
        String lang = Locale.getDefault().getLanguage();
        // If the language is Japanese and user input alphabet, set
        // language English
        if (lang.equals(Locale.JAPAN.getLanguage())
                && accuLoc.matches(MATCH_ALPHA)) {
            // Example: with a Japanese default locale, "Osaka" or "New York" matches MATCH_ALPHA
            // and gets "en", while input with any non-ASCII letter keeps "ja". An empty string
            // never matches, because the pattern needs at least one character.
            lang = Locale.US.getLanguage();
        }
        return lang;
    }

    /**
     * Read the content of the URL
     *
     * @param urlStr Query start URL
     */
    protected String readUrl(String urlStr) {
        URL url;
        BufferedReader in = null;
        StringBuffer strBuf;
        // The response is read in 1024-char chunks, so its size is not limited by this buffer.
        char[] buffer = new char[1024];
        int readNum = 0;
        /*
         * Create URL
         */
        try {
            // Create URL object from value
            url = new URL(urlStr);

            // Create reader
            in = new BufferedReader(new InputStreamReader(
                    url.openStream(), "UTF-8"));
            strBuf = new StringBuffer();

            // Read chunks
            while (true) {
                readNum = in.read(buffer);
                if (readNum == -1) {
                    break;
                }
                // Only readNum chars are appended, because the last chunk usually fills the buffer
                // only partly.
                strBuf.append(buffer, 0, readNum);
            }
            return strBuf.toString();

        } catch (MalformedURLException ex) {
            // Each failure is logged and falls through to the null return at the end.
            LOGGER.error("MalformedURLException {}" + ex.getMessage());

        } catch (UnknownHostException ex) {
            LOGGER.error("UnknownHostException {}" + ex.getMessage());

        } catch (FileNotFoundException ex) {
            LOGGER.error("FileNotFoundException {}" + ex.getMessage());

        } catch (IOException ex) {
            LOGGER.error("IOException {}" + ex.getMessage());

        } finally {
            // The reader is closed in finally, so it is released after both a full read and a
            // failed one.
            if (in != null) {
                try {
                    // Close
                    in.close();
                } catch (IOException ex) {
                    LOGGER.error("IOException {}" + ex.getMessage());
                }
            }
        }
        return null;
    }

    /**
     * dismiss dialog, pass result to fragment
     */
    @Override
    protected void onPostExecute(String result) {

        // Dismiss dialog
        if (mDialog != null && mDialog.isShowing()) {
            // An IllegalArgumentException from dismiss is ignored so the result is still delivered
            // below.
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException ex) {
                // ignore
            }
        }
        // update mDialog
        if (mDialog != null) {
            mDialog = null;
        }

        // result is null for empty input or a failed read; otherwise it is the unparsed response
        // body.
        mFragment.searchLocationResult(result);

    }

}
