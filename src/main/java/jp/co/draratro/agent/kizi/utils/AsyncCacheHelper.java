/*
 * Loads contact icons for one activity. startAsyncTask sets a bitmap cached in ImageLruCache under
 * the contact id, or else starts an AsyncPhotosAsyncTask on the shared thread pool and records it
 * as running. The task reports back through the callback methods. putCacheImage stores its bitmap
 * unless the dialog context is done, and deleteListAsyncTask drops the finished or cancelled task
 * from the running list. cancelAsyncTasks cancels and forgets every recorded task, and
 * clearCommunicationImageCache empties the bitmap cache.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to manage the cache of contact photo bitmaps.
 */
public class AsyncCacheHelper implements AsyncPhotosAsyncTask.AsyncPhotosCallBack {

    private ImageLruCache mImageLruCache;
    private Context mContext;
    /**
     * The logger is created for ImageLruCache, so this class's log lines appear under that name.
     */
    private final Logger mLogger = LoggerFactory.getLogger(ImageLruCache.class);
    /**
     * Tasks that were started and have not yet finished or been cancelled; cancelAsyncTasks walks
     * this list.
     */
    private final ArrayList<AsyncPhotosAsyncTask> mRunningAsyncTasks = new ArrayList<AsyncPhotosAsyncTask>();
    /**
     * Holds only the task most recently started or cancelled; each method reassigns it before use.
     */
    private AsyncPhotosAsyncTask mAsyncPhotosAsyncTask;
    DialogModel mDialogModel;
    /**
     * Create instance for each activity.
     * @param context the activity, must be a BaseActivity.
     * @param maxCacheViewItems size passed to the ImageLruCache.
     */
    public AsyncCacheHelper(Context context, int maxCacheViewItems) {
        mLogger.debug("[Cache]AsyncCacheHelper(Context)");
        mContext = context;
        // Throws ClassCastException unless the context is a BaseActivity; the dialog model is
        // fetched once and consulted before every cache put.
        mDialogModel = (DialogModel) BaseActivity.class.cast(mContext).getModel(ModelType.DIALOG);
        mImageLruCache = new ImageLruCache(maxCacheViewItems, context);
    }
    /**
     * Set the cached image, or start an AsyncTask to load it.
     * @param imageViewIcon where the bitmap is set.
     * @param communicationItem used getContactId.
     */
    public void startAsyncTask(ImageView imageViewIcon, ContactItem communicationItem) {
        // On a cache hit the bitmap is set at once and no task is started.
        Bitmap icon = getCommunicationImage(communicationItem.getContactId());
        if (null != icon) {
            mLogger.debug("[Cache]setCacheImageBitmap");
            imageViewIcon.setImageBitmap(icon);
        } else {
            mLogger.debug("[Cache]startAsyncTask RunningAsyncTasks.add({}) run call enter",mRunningAsyncTasks.size());
            try{
                mAsyncPhotosAsyncTask = new AsyncPhotosAsyncTask(imageViewIcon, mContext, this);
                // executeOnExecutor runs onPreExecute, which sets the default avatar, before
                // submitting to the pool. A rejected task therefore leaves the placeholder showing
                // and is not added to the list.
                mAsyncPhotosAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, communicationItem);
                mRunningAsyncTasks.add(mAsyncPhotosAsyncTask);
            }catch(RejectedExecutionException e ){
                mLogger.error("startAsyncTask : RejectedExecutionException occurred!");
            }
            mLogger.debug("[Cache]startAsyncTask RunningAsyncTasks.add({}) run call leave",mRunningAsyncTasks.size());
        }
    }
    /**
     * Cancel and forget all running AsyncTasks.
     */
    public void cancelAsyncTasks() {
        mLogger.debug("[Cache]cancelAsyncTasks RunningAsyncTasks.remove({}) run call enter", mRunningAsyncTasks.size());
        // Removing through the iterator clears the list while walking it without a
        // ConcurrentModificationException. A cancelled task's later onCancelled call then finds
        // nothing left to remove.
        for (Iterator<AsyncPhotosAsyncTask> it = mRunningAsyncTasks.iterator(); it.hasNext();) {
            mLogger.debug("[Sync]onDFW-Cancel");
            mAsyncPhotosAsyncTask = it.next();
            mAsyncPhotosAsyncTask.cancel(true);
            it.remove();
        }
        mLogger.debug("[Cache]cancelAsyncTasks RunningAsyncTasks.remove({}) run call leave",
                mRunningAsyncTasks.size());
    }
    @Override
    public void deleteListAsyncTask(AsyncPhotosAsyncTask asyncPhotosAsyncTask) {
        mLogger.debug("[Sync]deleteListAsyncTask run call enter");
        if(null != asyncPhotosAsyncTask) {
            mLogger.debug("[Sync]deleteListAsyncTask mRunningAsyncTasks.size={}",mRunningAsyncTasks.size());
            for (int i = 0; i < mRunningAsyncTasks.size(); i++) {
                // AsyncTask does not override equals, so this matches the same task instance and
                // removes only its first occurrence.
                if (mRunningAsyncTasks.get(i).equals(asyncPhotosAsyncTask)) {
                    mLogger.debug("[Sync]mRunningAsyncTasks.get({}) == asyncPhotosAsyncTask({})",
                            mRunningAsyncTasks.get(i), asyncPhotosAsyncTask);
                    mRunningAsyncTasks.remove(i);
                    break;
                }
            }
        }
        mLogger.debug("[Sync]deleteListAsyncTask run call leave");
    }
    @Override
    public void putCacheImage(long contactId, Bitmap bitmap) {
        // The bitmap is cached only while a dialog model exists and its context state is not
        // DIALOG_CONTEXT_DONE.
        if (null != mDialogModel
                && DialogModel.DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState()) {
            mLogger.debug("[Cache]putCacheImage");
            putCommunicationImage(contactId, bitmap);
        }
    }
    /**
     * Put the bitmap to ImageLruCache.
     * @param bitmap call by onPostExecute.
     */
    private void putCommunicationImage(long contactId, Bitmap bitmap) {
        if (null != mImageLruCache) {
            mImageLruCache.putCacheImage(contactId, bitmap);
        }
    }
    /**
     * Get the cached bitmap from ImageLruCache.
     * @param contactId for contact photo.
     * @return bitmap has been got, or null.
     */
    private Bitmap getCommunicationImage(long contactId) {
        mLogger.debug("[Cache]getCommunicationImage");
        if (null != mImageLruCache) {
            return mImageLruCache.getBitmap(contactId);
        }
        return null;
    }
    /**
     * Only empties the bitmap cache. Tasks still running can add their bitmaps again when they
     * finish.
     */
    public void clearCommunicationImageCache() {
        mLogger.debug("[Cache]clearCommunicationImageCache");
        if (null != mImageLruCache) {
            mImageLruCache.clearCache();
        }
    }
}
