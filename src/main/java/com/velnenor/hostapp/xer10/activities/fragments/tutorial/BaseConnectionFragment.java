package com.velnenor.hostapp.xer10.activities.fragments.tutorial;

import android.app.Fragment;
import android.view.View;

/**
 * Base fragment that shows a progress view while the fragment is resumed.
 */
/* package */ abstract class BaseConnectionFragment extends Fragment {


    @Override
    public void onResume() {
        super.onResume();
        View progressView = getProgressView();
        // A null return means there is no progress view, and visibility is left as it is.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        View progressView = getProgressView();
        if (progressView != null) {
            // INVISIBLE rather than GONE, so the layout keeps the space and does not shift between
            // pause and resume.
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Should return the progress view of the extending fragment.
     * The visibility of the progress view will be handled by onResume/onPause in this class.
     *
     * @return Progress view of the component inflated in onCreateView.
     */
    protected abstract View getProgressView();
}
