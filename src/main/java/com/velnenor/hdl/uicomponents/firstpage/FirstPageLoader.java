package com.velnenor.hdl.uicomponents.firstpage;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Handler;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A loader that will delegate actual retrieval of items to the {@link FirstPageItemLoader} objects passed to its constructor.
 * This enables not coupling model classes with Android internals (like {@link AsyncTaskLoader}).
 * 
 */
public class FirstPageLoader extends AsyncTaskLoader<List<FirstPageItem>> {
    private static final Class<FirstPageLoader> LOG_TAG = FirstPageLoader.class;

    private List<FirstPageItem> mFirstPageItems;
    private final List<FirstPageItemLoader> mItemLoaders;
    /**
     * onContentChanged is forwarded through this handler instead of being run on the caller's
     * thread.
     */
    private Handler mHandler;

    public FirstPageLoader(Context context, Handler handler, List<FirstPageItemLoader> itemLoaders) {
        super(context);
        mItemLoaders = itemLoaders;
        mHandler = handler;
        // Binds each item loader so it can reach the context and report changes.
        for (FirstPageItemLoader loader : mItemLoaders) {
            loader.init(this);
        }
    }

    @Override
    protected void onStartLoading() {
        HostAppLog.d(LOG_TAG, "onStartLoading");
        // The cached result is shown first, while a reload may follow below.
        if (mFirstPageItems != null) {
            // If we already have a result available, deliver it immediately.
            deliverResult(mFirstPageItems);
        }

        for (FirstPageItemLoader loader : mItemLoaders) {
            loader.onStartLoading();
        }

        // takeContentChanged also clears the pending-change flag, so one change triggers one
        // reload.
        if (mFirstPageItems == null || takeContentChanged()) {
            // If the data has changed or has not been loaded yet, force a load.
            forceLoad();
        }

    }

    @Override
    public List<FirstPageItem> loadInBackground() {
        HostAppLog.d(LOG_TAG, "loadInBackground");
        List<FirstPageItem> result = new ArrayList<>();
        // Result order follows mItemLoaders, minus items that returned null.
        for (FirstPageItemLoader loader : mItemLoaders) {
            FirstPageItem controller = loader.loadInBackground();
            if (controller != null) {
                result.add(controller);
            }
        }

        return result;
    }

    @Override
    public void deliverResult(List<FirstPageItem> firstPageItems) {
        HostAppLog.d(LOG_TAG, "deliverResult");

        // Results arriving after a reset are neither cached nor delivered.
        if (isReset()) {
            // An async query came in while the loader is reset
            return;
        }

        // Cached even while stopped, so the next onStartLoading can deliver it.
        mFirstPageItems = firstPageItems;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(firstPageItems);
        }
    }

    @Override
    protected void onStopLoading() {
        HostAppLog.d(LOG_TAG, "onStopLoading");
    }

    @Override
    protected void onReset() {
        HostAppLog.d(LOG_TAG, "onReset");
        // Clear out our reference
        mFirstPageItems = null;
        for (FirstPageItemLoader loader : mItemLoaders) {
            loader.onReset();
        }
    }

    @Override
    public void onContentChanged() {
        // This method may be called from other threads
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FirstPageLoader.super.onContentChanged();
            }
        });
    }

}
