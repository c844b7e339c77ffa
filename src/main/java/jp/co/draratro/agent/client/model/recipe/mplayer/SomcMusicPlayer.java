/*
 * Wraps an installed music app behind MusicPlayerAppWrapper. It turns a numeric MediaStore id into
 * a content URI for a track, album, artist or playlist, and asks the app to play that URI through
 * its media session. Before playing or reporting availability, isSetupCompleted checks four
 * things: the package is installed, its version code is at least LIMIT_VERSION, it is signed with
 * one of two accepted key hashes, and it holds a storage permission. Playback requests are only
 * sent when the app targets SDK 26 or higher. The nested client keeps one MediaBrowser on its own
 * HandlerThread, and checkAvailability is the only path that connects it, so a play call made
 * before a successful check throws.
 */
package jp.co.draratro.agent.client.model.recipe.mplayer;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.browse.MediaBrowser;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.draratro.agent.client.utils.PackageUtil;
import jp.co.draratro.agent.client.utils.PermissionUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SomcMusicPlayer implements MusicPlayerAppWrapper {

    private static final Logger mLogger = LoggerFactory.getLogger(SomcMusicPlayer.class);

    /**
     * Package that every PackageManager lookup and the browser's component name refer to.
     */
    private static final String PKG_NAME = "com.sonyericsson.music";
    /**
     * Compared with the app's targetSdkVersion in mustUseMediaBrowserApi; an app targeting 26 or
     * above is played through the media browser.
     */
    private static final int VERSION_O = 26;
    /**
     * Lowest versionCode accepted by isValidVersion; an installed app with a smaller code counts
     * as not set up.
     */
    private static final int LIMIT_VERSION = 18874368;

    /**
     * Signing-key hash passed to PackageUtil.isValidPackage; isSetupCompleted accepts the package
     * if it matches either this or DEBUG_KEY_HASH.
     */
    private static final String KEY_HASH = "BC01A8CD9E5D87854F6DC4C84AED49EDC34AC196C00B89623CEA6CCBBDEA627B";
    private static final String DEBUG_KEY_HASH = "BA96BD54B5E71823644C826309AB4B2AAF2543021779E40D46F5A151BDCE4F62";

    /**
     * Cleared by destroy, so no method here may be called after it.
     */
    private Context mContext;
    /**
     * Owns the single MediaBrowser connection and its background thread; created once per wrapper
     * and nulled by destroy.
     */
    private SomcMusicMediaBrowserClient mSomcMusicMediaBrowserClient;

    @UiThread
    public SomcMusicPlayer(@NonNull final Context context) {
        mContext = context;
        mSomcMusicMediaBrowserClient = new SomcMusicMediaBrowserClient(mContext);
    }

    @UiThread
    @Override
    public void playFromMediaIdTitle(@NonNull final String keyword, @NonNull final String mediaId) {
        // Long.parseLong throws NumberFormatException for a non-numeric id. For id "42" the result
        // is the external audio media URI with "/42" appended, and that string is passed on as the
        // media id.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
        playFromMediaId(keyword, uri.toString());
    }

    @UiThread
    @Override
    public void playFromMediaIdAlbum(@NonNull final String keyword, @NonNull final String mediaId) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
        playFromMediaId(keyword, uri.toString());
    }

    @UiThread
    @Override
    public void playFromMediaIdArtist(@NonNull final String keyword, @NonNull final String mediaId) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, Long.parseLong(mediaId));
        playFromMediaId(keyword, uri.toString());
    }

    @UiThread
    @Override
    public void playFromMediaIdPlaylist(@NonNull final String keyword, @NonNull final String mediaId) {
        // Playlists are addressed by the URI of the playlist's members on the "external" volume,
        // not by appending the id to a playlist table URI.
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(mediaId));
        playFromMediaId(keyword, uri.toString());
    }

    /**
     * Shared by the four public play methods. It re-checks setup on every call and throws if setup
     * fails, then sends the request only when mustUseMediaBrowserApi holds, doing nothing
     * otherwise.
     */
    private void playFromMediaId(@NonNull final String keyword, @NonNull final String mediaId) {
        PackageManager pm = mContext.getPackageManager();

        if (!isSetupCompleted(pm)) {
            throw new IllegalStateException("Somc music app is not installed");
        }

        if (mustUseMediaBrowserApi(pm)) {
            playFromMediaIdOnMediaBrowserApi(keyword, mediaId);
        }
    }

    private void playFromMediaIdOnMediaBrowserApi(@NonNull final String keyword, @NonNull final String mediaId) {
        mLogger.debug("playFromMediaIdOnMediaBrowserApi keyword={}, mediaId={}", keyword, mediaId);

        // The connection is only made by checkAvailability, so a play call before a successful
        // availability check ends here.
        if (!mSomcMusicMediaBrowserClient.isConnected()) {
            mLogger.error("playFromMediaIdOnMediaBrowserApi MediaBrowser is not connected");
            throw new IllegalStateException("MediaBrowser is not connected");
        }

        // A new controller is built per request from the browser's current session token, which is
        // fetched on the client's handler thread.
        MediaController controller = new MediaController(mContext, mSomcMusicMediaBrowserClient.getSessionToken());
        MediaController.TransportControls controls = controller.getTransportControls();

        // Extras are null, so the app receives just the URI string as its media id.
        controls.playFromMediaId(mediaId, null);
    }

    @UiThread
    @Override
    public void checkAvailability(@NonNull final AvailabilityCallback callback) {
        PackageManager pm = mContext.getPackageManager();

        if (!isSetupCompleted(pm)) {
            mLogger.debug("setup is not completed");
            callback.onChecked(false);
        } else {
            if (mustUseMediaBrowserApi(pm)) {
                mLogger.debug("must use media browser");
                checkMediaBrowserApiAvailability(callback);
            } else {
                mLogger.debug("APIs are not available");
                callback.onChecked(false);
            }
        }
    }

    @UiThread
    @Override
    public void destroy() {
        // Disconnect is posted to the client's thread before the references here are dropped, so
        // the teardown still runs there after this returns.
        mSomcMusicMediaBrowserClient.disconnect();
        mSomcMusicMediaBrowserClient = null;
        mContext = null;
    }

    /**
     * Checks run in order and stop at the first failure: installed, version code, signature
     * against either hash, then a storage permission.
     */
    private boolean isSetupCompleted(@NonNull PackageManager pm) {
        if (!PackageUtil.isPackageInstalled(pm, PKG_NAME)) {
            return false;
        }

        if (!isValidVersion(pm)) {
            return false;
        }

        if (!PackageUtil.isValidPackage(pm, PKG_NAME, KEY_HASH) && !PackageUtil.isValidPackage(pm, PKG_NAME, DEBUG_KEY_HASH)) {
            return false;
        }

        // Either the read or the write external storage permission held by the app is enough.
        return PermissionUtil.isPermissionGrantedForPackage(pm, PKG_NAME, Manifest.permission.READ_EXTERNAL_STORAGE)
                || PermissionUtil.isPermissionGrantedForPackage(pm, PKG_NAME, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns false, after logging, if the package is not found.
     */
    private boolean mustUseMediaBrowserApi(@NonNull PackageManager pm) {
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(PKG_NAME, 0);

            // With VERSION_O at 26, a target of 26 returns true and a target of 25 returns false.
            if (applicationInfo.targetSdkVersion >= VERSION_O) {
                mLogger.debug("target sdk version is greater than or equal to Android O");
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            mLogger.debug(e.getMessage());
        }
        return false;
    }

    /**
     * Reuses an existing connection. Otherwise it builds a fresh browser whose callbacks report
     * the result, then blocks the caller until one of them fires.
     */
    private void checkMediaBrowserApiAvailability(@NonNull final AvailabilityCallback availabilityCallback) {
        if (mSomcMusicMediaBrowserClient.isConnected()) {
            availabilityCallback.onChecked(true);
        } else {
            // Counted down once by whichever callback reports first, which releases the await
            // below.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            mSomcMusicMediaBrowserClient.setup(new MediaBrowser.ConnectionCallback() {
                @Override
                public void onConnected() {
                    mLogger.debug("MediaBrowser: onConnected");
                    super.onConnected();
                    availabilityCallback.onChecked(true);
                    countDownLatch.countDown();
                }

                @Override
                public void onConnectionFailed() {
                    mLogger.debug("MediaBrowser: onConnectionFailed");
                    super.onConnectionFailed();
                    availabilityCallback.onChecked(false);
                    countDownLatch.countDown();
                }

                @Override
                public void onConnectionSuspended() {
                    mLogger.debug("MediaBrowser: onConnectionSuspended");
                    super.onConnectionSuspended();
                    // A suspension reports false only if nothing has been reported yet, so a
                    // suspension after onConnected sends no second, contradicting result.
                    if (countDownLatch.getCount() > 0) {
                        availabilityCallback.onChecked(false);
                        countDownLatch.countDown();
                    }
                }
            });
            // Setup waits until the new browser exists on the handler thread, so this posted
            // connect acts on that browser.
            mSomcMusicMediaBrowserClient.connect();
            try {
                // If the thread is interrupted, the wait ends and this method returns even though
                // no callback may have run yet.
                countDownLatch.await();
            } catch (InterruptedException e) {
                // Do nothing
            }
        }
    }

    /**
     * Reads the installed package's versionCode and treats a missing package as invalid.
     */
    private boolean isValidVersion(@NonNull PackageManager pm) {
        try {
            PackageInfo info = pm.getPackageInfo(PKG_NAME, PackageManager.GET_META_DATA);

            return info.versionCode >= LIMIT_VERSION;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Confines every MediaBrowser access to one HandlerThread. Each method posts a runnable to it,
     * and the ones that return a value or replace the browser block the caller on a CountDownLatch
     * until the runnable has run.
     */
    private static class SomcMusicMediaBrowserClient {

        private final ComponentName mMediaBrowserComponentName;
        private static final String MEDIA_BROWSER_SERVICE_NAME = "com.sonyericsson.music.proxyservice.PlaybackService";

        private Context mContext;
        private MediaBrowser mMediaBrowser;
        private HandlerThread mHandlerThread;
        private Handler mHandler;

        public SomcMusicMediaBrowserClient(Context context) {
            mContext = context;
            mMediaBrowserComponentName = new ComponentName(PKG_NAME, MEDIA_BROWSER_SERVICE_NAME);
            // The thread is started at construction so that getHandler can take its looper;
            // disconnect quits it.
            mHandlerThread = new HandlerThread(SomcMusicMediaBrowserClient.class.getSimpleName());
            mHandlerThread.start();
        }

        /**
         * Reads the connection state on the handler thread and returns false if no browser has
         * been set up yet.
         */
        public boolean isConnected() {
            final AtomicBoolean connection = new AtomicBoolean(false);
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    connection.set(mMediaBrowser != null && mMediaBrowser.isConnected());
                    countDownLatch.countDown();
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // Do nothing
            }
            return connection.get();
        }

        /**
         * Any previous browser is disconnected and replaced, so only one connection exists at a
         * time; the given callback receives the new browser's connection events.
         */
        public void setup(final MediaBrowser.ConnectionCallback connectionCallback) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mMediaBrowser != null) {
                        mMediaBrowser.disconnect();
                    }
                    mMediaBrowser = new MediaBrowser(mContext, mMediaBrowserComponentName, connectionCallback, null);
                    countDownLatch.countDown();
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // Do nothing
            }
        }

        /**
         * Not waited on; setup must have run first, or the posted runnable finds no browser.
         */
        public void connect() {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mMediaBrowser.connect();
                }
            });
        }

        /**
         * Returns at once. The runnable clears the context and browser, then quits and interrupts
         * the thread, so the client cannot be reused afterwards.
         */
        public void disconnect() {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mContext = null;
                    if (mMediaBrowser != null) {
                        mMediaBrowser.disconnect();
                        mMediaBrowser = null;
                    }
                    if (mHandlerThread != null) {
                        // The thread is copied to a local so both fields can be cleared before it
                        // is stopped.
                        HandlerThread handlerThread = mHandlerThread;
                        mHandler = null;
                        mHandlerThread = null;
                        handlerThread.quit();
                        handlerThread.interrupt();
                    }
                }
            });
        }

        /**
         * Created lazily from the started thread's looper on the first post, then reused.
         */
        private Handler getHandler() {
            if (mHandler == null) {
                mHandler = new Handler(mHandlerThread.getLooper());
            }
            return mHandler;
        }

        /**
         * Fetched on the handler thread and handed back through the AtomicReference once the latch
         * is released.
         */
        private MediaSession.Token getSessionToken() {
            final AtomicReference<MediaSession.Token> token = new AtomicReference<>();
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    token.set(mMediaBrowser.getSessionToken());
                    countDownLatch.countDown();
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                // Do nothing
            }
            return token.get();
        }

    }

}
