/*
 * Loads one contact's photo off the main thread and crops it to a circle. onPreExecute shows the
 * default avatar. doInBackground reads the contact's photo blob from the contacts provider,
 * decodes it and crops it. onPostExecute sets the bitmap and hands it to the callback for caching,
 * but only if the ImageView still carries the tag captured at construction. Whether the task
 * finishes or is cancelled, it asks the callback to remove it from the running list.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;

import java.io.ByteArrayInputStream;

import jp.co.draratro.agent.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple AsyncTask to get the contactPhoto through contactId.
 */
public class AsyncPhotosAsyncTask extends AsyncTask<ContactItem, Void, Bitmap> {
    private final Logger mLogger = LoggerFactory.getLogger(AsyncPhotosAsyncTask.class);
    private final ImageView mImageViewIcon;
    private final Context mContext;
    /**
     * Captured when the task is created and compared in onPostExecute to detect a view reused for
     * another item. It must not be null, since equals is called on it.
     */
    private final Object mImageViewIconTag;
    private final AsyncPhotosCallBack mAsyncPhotosCallBack;
    /**
     * Set in doInBackground and read in onPostExecute as the cache key. It stays 0 when no
     * ContactItem is given, but then no bitmap is produced or cached.
     */
    private long mContactId = 0;

    /**
     * Object for AsyncTask.
     * @param icon reserved bitmap.
     * @param context for getContentResolver.
     * @param asyncPhotosCallBack notified of results.
     */
    public AsyncPhotosAsyncTask(ImageView icon, Context context, AsyncPhotosCallBack asyncPhotosCallBack) {
        mImageViewIcon = icon;
        mContext = context;
        mAsyncPhotosCallBack = asyncPhotosCallBack;
        mImageViewIconTag = icon.getTag();
    }

    @Override
    protected void onPreExecute() {
        mLogger.debug("[Sync]onPreExecute run call enter");
        mImageViewIcon.setImageResource(R.drawable.sagent_ic_default_avatar);
        mLogger.debug("[Sync]onPreExecute run call leave");
    }

    @Override
    protected Bitmap doInBackground(ContactItem... params) {
        mLogger.debug("[Sync]doInBackground run call enter");
        // Returns early if the task was cancelled before it started working. For cancelled tasks
        // AsyncTask calls onCancelled instead of onPostExecute.
        if (isCancelled()) {
            mLogger.debug("[Sync]doInBackground run call canceled");
            return null;
        }
        Bitmap photo = null;
        ContactItem contactItem = params[0];
        if (contactItem != null) {
            mContactId = contactItem.getContactId();
            // Builds the contact's URI from its id, then appends the Photo directory to reach the
            // row holding the contact's photo blob.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mContactId);
            Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            final String[] projections = {
                    ContactsContract.Contacts.Photo.PHOTO
            };
            // query may return null, in which case no photo is produced; a non-null cursor is
            // closed in the finally block even if reading fails.
            Cursor cursor = mContext.getContentResolver().query(photoUri, projections, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        byte[] data = cursor.getBlob(0);
                        if (data != null) {
                            // decodeStream returns null for data it cannot decode, leaving photo
                            // null so nothing is set or cached.
                            Bitmap decoded = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                            if (decoded != null) {
                                photo = getCroppedPhoto(decoded);
                            }
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        mLogger.debug("[Sync]doInBackground run call leave");
        return photo;
    }

    @Override
    protected void onCancelled() {
        mLogger.debug("[Sync]onCancelled");
        // For a cancelled task onPostExecute is not called, so removal from the running list
        // happens here.
        mAsyncPhotosCallBack.deleteListAsyncTask(this);
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        mLogger.debug("[Sync]onPostExecute run call enter");
        // Update the ImageView only if it still shows the same item
        mLogger.debug("[Sync]onPostExecute Tag({}) == getTag({})", mImageViewIconTag, mImageViewIcon.getTag());
        // If the view's tag changed while loading, the view now shows another item and the bitmap
        // is dropped.
        if (mImageViewIconTag.equals(mImageViewIcon.getTag())) {
            if (result != null && !isCancelled()) {
                mLogger.debug("[Sync]imageViewIcon.setImageBitmap");
                mImageViewIcon.setImageBitmap(result);
                mAsyncPhotosCallBack.putCacheImage(mContactId, result);
            }
        }
        // Removal runs even when the bitmap was not applied, so every finished task leaves the
        // running list.
        mAsyncPhotosCallBack.deleteListAsyncTask(this);
        mLogger.debug("[Sync]onPostExecute run call leave");
    }

    /**
     * Crop the bitmap to circle shape.
     * @param photo bitmap decoded.
     * @return bitmap cropped.
     */
    private static Bitmap getCroppedPhoto(Bitmap photo) {
        // Example: a 96x96 photo gives a circle centred at (48,48) with radius 48. The radius
        // comes from the width alone, so for non-square photos the circle's size follows the
        // width, and odd sizes round down by integer division.
        Bitmap output = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        paint.setAntiAlias(true);
        // Clears to fully transparent so pixels outside the circle stay transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(photo.getWidth() / 2, photo.getHeight() / 2, photo.getWidth() / 2, paint);
        // SRC_IN keeps photo pixels only where the white circle was drawn, which cuts the photo to
        // the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(photo, rect, rect, paint);
        paint.setColor(Color.WHITE);
        // A second pass draws a 5-pixel white ring on the same circle as a border.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) 5);
        canvas.drawCircle(photo.getWidth() / 2, photo.getHeight() / 2, photo.getWidth() / 2, paint);
        return output;
    }
    /**
     * Both methods are called from onPostExecute or onCancelled, which AsyncTask runs on the main
     * thread.
     */
    public interface AsyncPhotosCallBack {
        public void putCacheImage(long contactId, Bitmap bitmap);
        public void deleteListAsyncTask(AsyncPhotosAsyncTask asyncPhotosAsyncTask);
    }
}
