/*
 * Shows NFC touch guidance and a fallback button that hands the manual-pairing choice to the
 * hosting activity through ConnectionTipsClickListener; the base class toggles the progress view
 * on resume and pause.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hostapp.xea10.R;

/**
 * A fragment that guides users to connect by NFC touch.
 */
public class ConnectionNfcTouchFragment extends BaseConnectionFragment {
    public static final String NFC_TOUCH_FRAGMENT_BACKSTACK_NAME = "ConnectionNfcTouchFragment";
    private View mView;

    public ConnectionNfcTouchFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_connection_nfc_touch, container, false);

        view.findViewById(R.id.connection_press_main_key_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                // The activity is null after detach. Otherwise the host must implement
                // ConnectionTipsClickListener or the cast fails.
                if (activity != null) {
                    ((ConnectionTipsClickListener) activity).onPressMainKeyClicked();
                }
            }
        });
        mView = view;
        return view;
    }

    @Override
    protected View getProgressView() {
        // Relies on mView, which is set in onCreateView before the base class's onResume calls
        // this.
        return mView.findViewById(R.id.connect_progress);
    }
}
