package jp.co.draratro.agent.client.activities;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.kizi.activities.DummyActivity;
import jp.co.draratro.agent.kizi.apps.NotificationService;
import jp.co.draratro.agent.kizi.fragments.SAgentPlaceholderFragment;
import jp.co.draratro.agent.kizi.utils.AsyncCacheHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main Activity for SmartAgent
 */
public class SAgentActivity extends BaseActivity {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentActivity.class);

    /**
     * Mask of the start parameter bits (256 and above) in the start-up extra.
     */
    public static final int START_PARAM_SCOPE = 0xFFFFFF00;

    /**
     * if you want update TTS, set this flag
     */
    public static final int START_PARAM_MUST_UPDATE_TTS = 0x00000100;

    /**
     * Mask of the STARTING_FROM_XXXX bits in the start-up extra.
     */
    public static final int STARTING_FROM_AVAILABLE = 3;
    /**
     * The low two bits name the source, and bits from 0x100 up carry options. For example, 0x102
     * means STARTING_FROM_HOST with START_PARAM_MUST_UPDATE_TTS.
     */
    public static final int STARTING_FROM_NOTIFICATION = 1;
    public static final int STARTING_FROM_HOST = 2;
    public static final String NOTIFY_START_UP_APP = "jp.co.draratro.agent.client.activities.NOTIFY_START_UP_APP";
    /**
     * Passed to AsyncCacheHelper as its maximum size.
     */
    private static final int CACHE_MAXSIZE = 5;

    private AsyncCacheHelper mAsyncCacheHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sagent_activity);
        // Lay out behind the status bar and the navigation bar
        findViewById(R.id.sagent_container).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Only on a fresh start; after recreation the restored fragment is reused rather than
        // duplicated.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.sagent_container, new SAgentPlaceholderFragment());
            transaction.commit();
        }
        // for local image cache
        mAsyncCacheHelper = new AsyncCacheHelper(this, CACHE_MAXSIZE);

        showTtsUpdateIfNeeded();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() and the extras check below read the new
        // launch, not the one that first created the activity.
        setIntent(intent);

        showTtsUpdateIfNeeded();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mLogger.debug("onBackPressed()");
        // On API 21 and above nothing extra happens. Below that, DummyActivity is started before
        // this activity finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // do nothing
            mLogger.debug("onBackPressed() nothing to do. sdk int={}", Build.VERSION.SDK_INT);
        } else {
            Intent intent = new Intent(this, DummyActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * get the helper for the image cache
     *
     * @return the AsyncCacheHelper of this activity
     */
    public AsyncCacheHelper getAsyncCacheHelperInstance() {
        return mAsyncCacheHelper;
    }

    private int getExtrasNotificationStartUpApp() {
        Bundle extra = getIntent().getExtras();
        // Missing or empty extras count as 0, meaning no source bits and no options.
        if (extra == null || extra.isEmpty()) {
            return 0;
        }
        return extra.getInt(NOTIFY_START_UP_APP, 0);
    }

    /**
     * get intent extras is STARTING_FROM_XXXX
     *
     * @return true or false
     */
    public boolean needsNotificationStartUpApp() {
        // True if either source bit, NOTIFICATION or HOST, is set; option bits are ignored here.
        return (getExtrasNotificationStartUpApp() & STARTING_FROM_AVAILABLE) > 0;
    }

    /**
     * Function to know a option of opened by notification or from host application
     *
     * @param intent something of START_PARAM_XXXX
     */
    public boolean hasOptionNotificationStartUpApp(int intent) {
        // True if any bit of the given mask is also set in the launch extra.
        return (intent & getExtrasNotificationStartUpApp()) > 0;
    }

    private void showTtsUpdateIfNeeded() {
        mLogger.debug("showTtsUpdateIfNeeded intent={} from={} param={}",
                getIntent().toString(),
                Integer.toHexString(getExtrasNotificationStartUpApp() & STARTING_FROM_AVAILABLE),
                Integer.toHexString(getExtrasNotificationStartUpApp() & START_PARAM_SCOPE));
        // NotificationService starts only when the activity was opened from a notification or the
        // host and the TTS update flag is set. The whole extra value is forwarded unchanged.
        if (needsNotificationStartUpApp() && hasOptionNotificationStartUpApp(START_PARAM_MUST_UPDATE_TTS)) {
            Intent intent = new Intent(this, NotificationService.class);
            intent.putExtra(NOTIFY_START_UP_APP, getExtrasNotificationStartUpApp());
            startService(intent);
        }
    }
}
