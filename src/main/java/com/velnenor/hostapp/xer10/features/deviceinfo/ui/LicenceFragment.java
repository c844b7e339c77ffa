/*
 * Shows one licence: the string resource ID arrives in the arguments under
 * LicencesListFragment.LICENCE_EXTRA, and that string is rendered as HTML into a TextView. The ID
 * is read in setArguments and read again in onViewCreated if it is still 0.
 */
package com.velnenor.hostapp.xer10.features.deviceinfo.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;

public class LicenceFragment extends Fragment {

    private TextView mLicenceText;

    /**
     * String resource ID of the licence text; 0 means it has not been read yet.
     */
    private int mLicenceId;

    public static LicenceFragment newInstance(Bundle arg) {
        LicenceFragment fragment = new LicenceFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void setArguments(Bundle arg) {
        super.setArguments(arg);
        // Reads the ID as soon as arguments are set; arg must not be null here.
        mLicenceId = arg.getInt(LicencesListFragment.LICENCE_EXTRA);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.licence_text, container, false);
        mLicenceText = (TextView) root.findViewById(R.id.licence_text);
        return root;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Zero is getInt's default for a missing key, so the ID is read again from the stored
        // arguments before use.
        if (mLicenceId == 0) {
            Bundle arg = getArguments();
            mLicenceId = arg.getInt(LicencesListFragment.LICENCE_EXTRA);
        }

        String licence = getString(mLicenceId);
        // HTML markup in the string resource is rendered, not shown as raw text.
        mLicenceText.setText(Html.fromHtml(licence));
    }

}
