package jp.co.draratro.agent.kizi.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dummy activity that finishes itself after a given duration.
 */
public class DummyActivity extends AppCompatActivity {

    // <editor-fold desc="Public constants">
    /**
     * Intent extra key for the time in milliseconds before this activity finishes
     */
    public static final String EXTRA_SAGENT_DURATION_TIME
            = "jp.co.draratro.agent.kizi.activities.EXTRA_SAGENT_DURATION_TIME";
    // </editor-fold>

    // <editor-fold desc="Private fields">
    private final Logger mLogger = LoggerFactory.getLogger(DummyActivity.class);
    // </editor-fold>

    // <editor-fold desc="Overrides">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int durationTime = getIntent().getIntExtra(EXTRA_SAGENT_DURATION_TIME, 500);
        mLogger.debug("durationTime:{}", durationTime);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, durationTime);
    }
    // </editor-fold>
}
