/*
 * Shows the connected-state screen by inflating frag_connection_connected without attaching it to
 * the container; the fragment keeps no state and adds no behavior.
 */
package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.hostapp.xea10.R;

/**
 * Fragment shown when the connection has been established.
 */
public class ConnectedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_connection_connected, container, false);
    }
}
