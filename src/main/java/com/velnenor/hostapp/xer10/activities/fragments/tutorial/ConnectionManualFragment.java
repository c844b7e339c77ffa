/*
 * Shows manual pairing instructions with a looping LED animation and a button that opens the
 * user-guide URL. The base class shows the progress view on resume and hides it on pause.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.TutorialLedAnimation;

/**
 * A fragment that shows manual pairing instructions with an LED animation and a link to the user guide.
 */
public class ConnectionManualFragment extends BaseConnectionFragment {
    public static final String PRESS_MAIN_KEY_FRAGMENT_BACKSTACK_NAME = "ConnectionManualFragment";
    private TutorialLedAnimation mTutorialLedAnimation;
    private View mView;

    public ConnectionManualFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_connection_manual, container, false);
        view.findViewById(R.id.open_support_page_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL comes from a string resource and is opened with ACTION_VIEW, so
                // whichever app handles the link shows it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.host_strings_option_user_guide_url_txt)));
                startActivity(intent);
            }
        });
        ImageView image = (ImageView) view.findViewById(R.id.manual_led_image_view);

        mTutorialLedAnimation = new TutorialLedAnimation(getActivity());
        // Started whenever the view is created and stopped in onDestroyView, so each view gets
        // exactly one running animation.
        mTutorialLedAnimation.startLedAnimation(image);
        mView = view;
        return view;
    }

    @Override
    protected View getProgressView() {
        // Valid only after onCreateView has set mView; the base class calls this from onResume and
        // onPause, which come after view creation.
        return mView.findViewById(R.id.connect_progress);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTutorialLedAnimation.stopLedAnimation();
    }
}
