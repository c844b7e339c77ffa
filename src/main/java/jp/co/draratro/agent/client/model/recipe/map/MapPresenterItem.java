/*
 * Opens a map or navigation app for a MapPresentation, chosen by its display type and map-app
 * setting, and reports NO_ERROR whether or not the launch succeeds. Each path builds a view intent
 * for Google Maps or Waze and passes it to delayedStartIntent. If the keyguard is up, that method
 * registers a user-present receiver and a 30-second watcher thread and parks the intent in
 * mStartIntent. Whichever of the two finishes first calls releaseScreenLockReceiver, which
 * unregisters the receiver and launches the parked intent. Bluetooth audio is released at the
 * start of every run.
 */
package jp.co.draratro.agent.client.model.recipe.map;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapDisplayType;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapPresentation;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapRouteType;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presentation items for map.
 */
public class MapPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(MapPresenterItem.class);

    /**
     * Set at the start of each runPresentation and read by every launch helper, so the helpers
     * must run only after it is assigned.
     */
    private MapPresentation mMapPresentation;

    /**
     * Holds the most recent intent waiting for unlock. Each locked-screen launch replaces it, and
     * it is cleared once started.
     */
    private Intent mStartIntent;
    /**
     * Written by the receiver and by the watcher thread, so it is volatile. It is true while a
     * watcher thread is counting down.
     */
    private volatile boolean mWaitingUnlockScreen;
    /**
     * Non-null while the user-present receiver is registered, and its presence stops a second
     * registration.
     */
    private UnLockReceiver mScreenLockReceiver;
    private Context mContext;
    private BtManager mBtManager;

    /**
     * Constructor.
     *
     * @param param Parameters that passed from PresenterAction.
     */
    public MapPresenterItem(final PresenterParam param) {
        super(param);
        mContext = param.getContext();
        mBtManager = param.getBtManager();
    }

    @Override
    public void runPresentation(final Presentation presentation, final PresentationContext context,
            final PresenterItemListener listener) throws InterruptedException {

        mMapPresentation = getMapPresentation(presentation);

        // Released before the type check, so audio is given up even for null or non-map input.
        mBtManager.releaseAudio(false);

        if (mMapPresentation == null) {
            listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
            return;
        }

        MapDisplayType mapDisplayType = mMapPresentation.getDisplayType();

        // Any display type without a case launches nothing, which leaves speech as the only
        // output.
        switch (mapDisplayType) {
        case SHOW_MAP: // include Map
            showMap(false);
            break;
        case START_NAVI:
            startNavi();
            break;
        case SHOW_MAP_CURRENT_POSITION:
            showMap(true);
            break;
        case SHOW_NAVI:
            showNavi();
            break;
        default:
            // TTS only
            break;
        }
        // Reached after any launch attempt. Launch failures are only logged, so the result is
        // NO_ERROR in every case.
        listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
        return;
    }

    private MapPresentation getMapPresentation(Presentation presentation) {
        return (presentation instanceof MapPresentation) ? (MapPresentation) presentation : null;
    }

    /**
     * Start navi for Google.
     */
    private void startNavi() {

        MapRouteType routeType = mMapPresentation.getRouteType();

        // As start location is not set, google maps will use the location as the current position.
        @SuppressWarnings("unused")
        String start = mMapPresentation.getStartLocation();

        String goal = mMapPresentation.getGoalLocation();

        String dirFlg = convertRoutTypeToDirFlg(routeType);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Naming the navigation activity directly targets that component alone, so no app chooser
        // is involved.
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.driveabout.app.NavigationActivity");
        // The second argument of Uri.encode lists characters left as they are, so spaces stay
        // literal while characters such as & are escaped. For example, goal Main St with route
        // WALK gives google.navigation:q=Main St&mode=w.
        intent.setData(Uri.parse("google.navigation:q=" + Uri.encode(goal, " ") + "&mode=" + dirFlg));

        delayedStartIntent(intent);

    }

    /**
     * Show navigation.
     */
    private void showNavi() {

        MapRouteType routeType = mMapPresentation.getRouteType();
        String start = mMapPresentation.getStartLocation();
        String goal = mMapPresentation.getGoalLocation();
        String dirFlg = convertRoutTypeToDirFlg(routeType);

        // A map-app value of "1" selects the Waze navigate URI built from the goal only. Any other
        // value, including null, uses a Google Maps directions URL with start, goal and dirflg.
        if ("1".equals(mMapPresentation.getMapApp())) {
            // Use waze
            String uri = "waze://?q=" + Uri.encode(goal, " ") + "&navigate=yes";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            delayedStartIntent(intent);
        } else {
            // Use google.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            intent.setData(Uri.parse("http://maps.google.com/maps?saddr=" + Uri.encode(start, " ") + "&daddr=" + Uri.encode(goal, " ") + "&dirflg=" + dirFlg));

            delayedStartIntent(intent);
        }

    }

    /**
     * Convert MapRouteType to navi's dirFlg
     *
     * @param type Route type
     * @return b: bicycle, w: walking, d: driving, r: transit
     */
    private String convertRoutTypeToDirFlg(final MapRouteType type) {
        // A missing route type falls back to driving, the same as CAR.
        if (type == null) {
            return "d"; // default is driving
        }
        String ret;
        switch (type) {
        case CAR:
            ret = "d"; // Driving
            break;
        case WALK:
            ret = "w"; // Walking
            break;
        case TRAIN:
            ret = "r"; // Railroad
            break;
        case BICYCLE:
            ret = "b"; // Bicycle
            break;
        // Any other route type value also maps to driving.
        default:
            ret = "d";
            break;
        }
        return ret;
    }

    /**
     * Show map url.
     */
    private void showMap(final boolean currentPosition) {

        // With "1", the Waze URI is built from ll=latitude,longitude for the current-position
        // view, or from the encoded location text otherwise. Other values go straight to Google.
        if ("1".equals(mMapPresentation.getMapApp())) {
            // Use waze
            try {
                if (currentPosition) {
                    showMapWaze("waze://?ll=" + mMapPresentation.getLatitude() + "," + mMapPresentation.getLongitude());
                } else {
                    showMapWaze("waze://?q=" + Uri.encode(mMapPresentation.getLocation(), " "));
                }
            } catch (ActivityNotFoundException e) {
                // Use google
                showMapGoogle(currentPosition);
            }
        } else {
            // Use google.
            showMapGoogle(currentPosition);
        }
    }

    /**
     * Show map google.
     */
    private void showMapGoogle(final boolean currentPosition) {
        Uri uri = null;

        // Current position uses the coordinates as given, so 35.5 and 139.7 give geo:35.5,139.7.
        if (currentPosition) {
            uri = Uri.parse("geo:" + mMapPresentation.getLatitude() + "," + mMapPresentation.getLongitude());
        } else {
            String location = mMapPresentation.getLocation();
            // An empty location with currentPosition false leaves uri null, so the intent below
            // carries no data and only names the maps package.
            if (StringUtil.isNotEmpty(location)) {
                double latitude = mMapPresentation.getLatitude();
                double longitude = mMapPresentation.getLongitude();
                // Zero for both coordinates is treated as no coordinates and gives a text-only
                // search, such as geo:0,0?q=Shibuya. Otherwise 35.5, 139.7 and Shibuya give
                // geo:35.5,139.7?q=Shibuya.
                if (latitude == 0 && longitude == 0) {
                    uri = Uri.parse("geo:0,0" + "?q=" + Uri.encode(location, " "));
                } else {
                    String latitudeStr = String.valueOf(latitude);
                    String longitudeStr = String.valueOf(longitude);
                    uri = Uri.parse("geo:" + latitudeStr + "," + longitudeStr + "?q=" + Uri.encode(location, " "));
                }
            }
        }

        Intent intent;
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        // Setting the package sends the view intent only to Google Maps, rather than to any app
        // that handles geo URIs.
        intent.setPackage("com.google.android.apps.maps");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        delayedStartIntent(intent);
    }

    /**
     * Show map Waze.
     */
    private void showMapWaze(final String url) throws ActivityNotFoundException {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        delayedStartIntent(intent);
    }

    /**
     * Start Intent(If the device is locked, wait until it's unlocked)
     *
     * @param newIntent intent
     */
    private void delayedStartIntent(final Intent newIntent) {

        // The lock state is read once per call, so a screen that locks afterwards does not delay
        // this launch.
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = km.inKeyguardRestrictedInputMode();

        // Cleared first so that an unlocked launch also drops any intent still parked from an
        // earlier locked call.
        mStartIntent = null;

        // Failures here are only logged, so runPresentation still reports NO_ERROR.
        try {
            if (isLocked) {
                // Only the first locked call registers the receiver and starts the watcher. Later
                // locked calls just replace the parked intent, so only the newest one is launched.
                if (mScreenLockReceiver == null) {
                    mScreenLockReceiver = new UnLockReceiver();
                    mContext.registerReceiver(mScreenLockReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
                    waitingUnlockScreenTimer();
                }
                mStartIntent = newIntent;

            } else {
                mContext.startActivity(newIntent);
            }
        } catch (Exception e) {
            mLogger.error("Failed to start activity for {}", newIntent, e);
        }
    }

    /**
     * Invalidate the screen lock receiver after some time.(Avoid leaks)
     *
     * 画面ロック後に、何らかの理由で画面ロック解除がブロードキャストされず、 Google Maps のアクティビティ呼び出しができない場合、 そのままにしておくと mScreenLockReceiver を 保持し続けるため
     *
     *
     */
    private void waitingUnlockScreenTimer() {
        // A watcher that is already running is not started a second time.
        if (mWaitingUnlockScreen) {
            return;
        }
        mWaitingUnlockScreen = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 300 passes of 100 ms each give the 30-second limit.
                int cnt = 300; // wait 30sec
                // The loop ends early once the receiver clears mWaitingUnlockScreen.
                while (mWaitingUnlockScreen && cnt > 0) {
                    try {
                        // sleep_time is 100msec
                        Thread.sleep(100L);
                        cnt--;
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }

                // Wait TimeOver
                if (mWaitingUnlockScreen) {
                    // On timeout the receiver is unregistered and any parked intent is started,
                    // even though no unlock was seen.
                    releaseScreenLockReceiver();
                }
                // Reset so that a later locked launch can start a new watcher.
                mWaitingUnlockScreen = false;
            }

        }).start();
    }

    /**
     * When the screen lock release
     */
    private synchronized void releaseScreenLockReceiver() {
        // Synchronized because both the receiver and the watcher thread can call it. The null
        // check makes the second call skip unregisterReceiver, which throws
        // IllegalArgumentException for a receiver that is not registered.
        if (mContext != null && mScreenLockReceiver != null) {
            mContext.unregisterReceiver(mScreenLockReceiver);
            mScreenLockReceiver = null;
        }
        // The parked intent is started at most once and then cleared, so the second caller finds
        // nothing to start.
        if (mStartIntent != null) {
            try {
                mContext.startActivity(mStartIntent);
            } catch (Exception e) {
                mLogger.error("Failed to start activity for {}", mStartIntent, e);
            }
            mStartIntent = null;
        }
    }

    /**
     * Broadcast receiver for screen lock release
     */
    private class UnLockReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cleared before the release so the watcher thread leaves its loop and skips its own
            // release.
            mWaitingUnlockScreen = false;

            releaseScreenLockReceiver();
        }

    }

}
