/*
 * Base fragment that hands itself to the reference watcher from ClientApplication once destroyed,
 * after the framework's own teardown has run.
 */
package jp.co.draratro.agent.client.fragments;

import android.app.Fragment;

import jp.co.draratro.agent.client.apps.ClientApplication;

/**
 * The class is base of Fragment.
**/
public class BaseFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClientApplication.getRefWatcher(getActivity()).watch(this);
    }

}
