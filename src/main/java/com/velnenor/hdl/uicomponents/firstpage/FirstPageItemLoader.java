/*
 * Base for one source of a first-page item, driven by FirstPageLoader through onStartLoading,
 * loadInBackground and onReset.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;

public abstract class FirstPageItemLoader {

    protected int mViewType;
    private FirstPageLoader mLoader;

    protected FirstPageItemLoader(int viewType) {
        mViewType = viewType;
    }

    /**
     * FirstPageLoader's constructor calls this; getContext and onContentChanged go through
     * mLoader, so they need it set first.
     */
    void init(FirstPageLoader loader) {
        mLoader = loader;
    }

    protected Context getContext() {
        return mLoader.getContext();
    }

    protected abstract void onReset();

    protected abstract void onStartLoading();

    protected abstract FirstPageItem loadInBackground();

    /**
     * Call this whenever the loaded data changes.
     */
    protected void onContentChanged() {
        mLoader.onContentChanged();
    }
}
