/*
 * Shows the contents of the license.txt asset in a TextView inside an inflated layout. The host is
 * cast to AboutLicenseActivity on attach, and its assets are read during onCreateView. This relies
 * on attachment having happened first, which the fragment lifecycle ensures.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.kizi.activities.AboutLicenseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutLicenseFragment extends Fragment {

    private final Logger mLogger = LoggerFactory.getLogger(AboutLicenseFragment.class);

    private AboutLicenseActivity mActivity;

    private View mRootView;

    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // This is the same guard as in the Context overload. On API 23 and later the framework's
        // onAttach(Context) already reaches here, and setup runs from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachActivity(activity);
    }

    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // Throws ClassCastException unless the host is AboutLicenseActivity.
        mActivity = AboutLicenseActivity.class.cast(activity);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.sagent_about_license_fragment, container, false);
        TextView textView = (TextView) mRootView.findViewById(R.id.license_info_text);
        StringBuilder strBuilder = new StringBuilder();
        BufferedReader reader = null;

        // The inner finally closes the reader, and the asset stream with it, on every path. An
        // IOException from open, read or close lands in the outer catch.
        try {
            try {
                InputStream is = mActivity.getAssets().open("license.txt");
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so each line gets '\n' back. Whenever the
                    // file has any lines, the text ends with a newline.
                    strBuilder.append(line + "\n");
                }
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }
        } catch (IOException e) {
            // inputStream may not be open
            mLogger.error("IOException");
        }
        // On failure the text is whatever was read before the error, possibly an empty string.
        textView.setText(strBuilder.toString());

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
