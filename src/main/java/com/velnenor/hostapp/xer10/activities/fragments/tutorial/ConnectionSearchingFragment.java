/*
 * Shown while the accessory is being searched for; it animates the LED and offers one tip button.
 * The button targets NFC touch when the device has an NFC adapter and manual pairing otherwise.
 * Clicks go to the hosting activity through ConnectionTipsClickListener, and the base class
 * toggles the progress view on resume and pause.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.fragments.TutorialLedAnimation;

/**
 * A fragment shown while searching for the accessory, offering NFC touch or manual pairing as tips.
 */
public class ConnectionSearchingFragment extends BaseConnectionFragment {
    public static final String TAG = "ConnectionSearchingFragment";
    private NfcAdapter mNfcAdapter;
    private TutorialLedAnimation mTutorialLedAnimation;
    private View mView;

    public ConnectionSearchingFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        NfcManager nfcManager = (NfcManager) activity.getSystemService(Context.NFC_SERVICE);
        // getDefaultAdapter returns null on devices without NFC hardware. onAttach runs before
        // onCreateView, so the adapter is known before the label is chosen.
        mNfcAdapter = nfcManager.getDefaultAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_connection_searching, container, false);
        Button button = (Button) view.findViewById(R.id.try_nfc_touch_button);
        ImageView image = (ImageView) view.findViewById(R.id.introduction_led_image_view);
        mTutorialLedAnimation = new TutorialLedAnimation(getActivity());
        mTutorialLedAnimation.startLedAnimation(image);

        // The label and the click action below test the same field, so the text always matches
        // what the button does.
        if (mNfcAdapter != null) {
            button.setText(getString(R.string.host_strings_btn_pair_and_connect_nfc_touch_tip_txt));
        } else {
            button.setText(getString(R.string.host_strings_btn_manual_pairing_txt));
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Without NFC the same button falls back to manual pairing through
                    // onPressMainKeyClicked.
                    if (mNfcAdapter != null) {
                        ((ConnectionTipsClickListener) activity).onTryNfcTouchClicked();
                    } else {
                        ((ConnectionTipsClickListener) activity).onPressMainKeyClicked();
                    }
                }
            }
        });

        mView = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the startLedAnimation call in onCreateView, so the animation stops when the
        // view is torn down.
        mTutorialLedAnimation.stopLedAnimation();
    }

    @Override
    protected View getProgressView() {
        return mView.findViewById(R.id.connect_progress);
    }
}
