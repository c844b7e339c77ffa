/*
 * Keeps Bitmaps in memory under long ids and evicts the least recently used entry when full. The
 * stored context only acts as a flag: while it is null, every read or write empties the cache.
 */
package jp.co.draratro.agent.kizi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main class for Image cache.
 */
public class ImageLruCache extends LruCache<Long, Bitmap> {
    private final Logger mLogger = LoggerFactory.getLogger(ImageLruCache.class);
    private Context mContext;

    /**
     * Constructor
     *
     * @param maxSize
     */
    public ImageLruCache(int maxSize, Context context) {
        // sizeOf is not overridden, so maxSize limits the number of entries, not bytes.
        super(maxSize);
        mContext = context;
    }

    /**
     * Get Bitmap.
     * @param key
     * @return Cached Bitmap
     */
    public Bitmap getBitmap(long key) {
        mLogger.debug("[Cache]getBitmap");
        if(mContext == null){
            clearCache();
        }
        return get(key);
    }

    /**
     * Put Bitmap.
     * @param key
     * @param bitmap
     */
    public void putCacheImage(long key, Bitmap bitmap) {
        mLogger.debug("[Cache]putCacheImage");
        // An existing entry is never replaced, and this get also marks it as recently used.
        if(get(key) == null){
            mLogger.debug("[Cache]put");
            put(key, bitmap);
        }
        // With a null context, the bitmap just stored is evicted at once.
        if(mContext == null){
            clearCache();
        }
    }

    /**
     * Clear all cache.
     */
    public void clearCache() {
        mLogger.debug("[Cache]clearCache");
        evictAll();
    }
}
