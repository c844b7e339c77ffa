/*
 * Shows a title and an advice phrase that cycles through a static array of sample phrases about
 * every five seconds. setup must run first: it binds the two TextViews, loads the fade animations
 * and caches the string array. doRotation then starts a background thread whose loop sleeps and
 * posts fade-out and fade-in runnables to the UI thread. The thread and the runnables share
 * mRotationRunning, which stopRotation clears and onDetachedFromWindow triggers. The phrase index
 * is static, so a new layout continues from where an earlier one stopped.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentHistoryAdviceLayout extends LinearLayout {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentHistoryAdviceLayout.class);
    /**
     * Each cycle waits ROTATION_DELAY, queues fade-out after another 500 ms and fade-in after 1000
     * ms, then sleeps ROTATION_INTERVAL minus ROTATION_DELAY, so one cycle takes 500 + 4500 = 5000
     * ms of thread time.
     */
    private static final int ROTATION_DELAY = 500;
    private static final int ROTATION_INTERVAL = 5000;

    private SAgentHistoryFragment mFragment;
    private Thread mRotationThread;
    private Animation mFadeInAnimation;
    private Animation mFadeOutAnimation;
    private TextView mAdviceTitle;
    private TextView mAdvicePhrase;
    private boolean mRotationRunning;
    private boolean mRotationDone;
    /**
     * Index into sHowtospeakSamples, shared by every instance and wrapped back to 0 at the array
     * length.
     */
    private static int sCounter;

    private static String[] sHowtospeakSamples;

    public SAgentHistoryAdviceLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SAgentHistoryAdviceLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAgentHistoryAdviceLayout(Context context) {
        super(context);
    }

    public void setup(SAgentHistoryFragment fm, View v) {
        mFragment = fm;

        // Loaded at most once and then kept for all instances.
        if (sHowtospeakSamples == null) {
            sHowtospeakSamples =
                    getResources().getStringArray(R.array.sagent_howtospeak_samples);
        }
        mAdviceTitle = (TextView) v.findViewById(R.id.advice_phrase_title);
        mAdvicePhrase = (TextView) v.findViewById(R.id.advice_phrase);
        mAdviceTitle.setText(mFragment.getLangTypeString(R.string.sagent_timeline_youcansay, false));

        mFadeInAnimation = AnimationUtils.loadAnimation(
                getContext(), R.anim.sagent_history_advice_fadein_animation);
        mFadeOutAnimation = AnimationUtils.loadAnimation(
                getContext(), R.anim.sagent_history_advice_fadeout_animation);

    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow()");
        super.onDetachedFromWindow();
        stopRotation();
    }

    private Thread createRotationThread() {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                mRotationDone = false;
                while(continueRotation()) {
                    mLogger.debug("sCounter:" + sCounter);
                    int fadeoutDelay = ROTATION_DELAY;
                    // Fade-in is queued 500 ms after fade-out, so the phrase fades out before its
                    // text is replaced.
                    int fadeinDelay = fadeoutDelay + 500;
                    try {
                        Thread.sleep(ROTATION_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    mLogger.debug("fadeoutDelay:" + fadeoutDelay);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each posted runnable rechecks the flag on the UI thread, so work
                            // queued just before stopRotation does nothing.
                            if (mRotationRunning) {
                                mAdvicePhrase.startAnimation(mFadeOutAnimation);
                            }
                        }
                    }, fadeoutDelay);
                    mLogger.debug("fadeinDelay:" + fadeinDelay);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRotationRunning) {
                                // sCounter is read when this runs, after the loop below has
                                // already advanced it.
                                mAdvicePhrase.setText(
                                        mFragment.getLangTypeString(sHowtospeakSamples[sCounter], true));
                                mAdvicePhrase.startAnimation(mFadeInAnimation);
                            }
                        }
                    }, fadeinDelay);

                    sCounter++;
                    if (sCounter >= sHowtospeakSamples.length) {
                        sCounter = 0;
                    }

                    try {
                        Thread.sleep(ROTATION_INTERVAL - ROTATION_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Lets doRotation tell that the thread has exited and a new one must be started. If rotation
     * is restarted before the loop sees the stop, the thread keeps running.
     */
    private synchronized boolean continueRotation() {
        if (!mRotationRunning) {
            mRotationDone = true;
        }
        return mRotationRunning;
    }

    synchronized void doRotation() {
        mLogger.debug("doRotation() mRotationRunning:" + mRotationRunning + "mRotationDone:" + mRotationDone);
        // A call while already running changes nothing. If the old thread has not yet seen a stop,
        // setting the flag again lets it keep looping and no second thread is started.
        if (!mRotationRunning) {
            mRotationRunning = true;

            if (mRotationThread == null || mRotationDone) {
                mRotationThread = createRotationThread();
                mRotationDone = false;
                mRotationThread.start();
            }
            // The same start animation goes to title and phrase; clearing the phrase first drops
            // any fade left from earlier rotation.
            Animation startAnimation = AnimationUtils.loadAnimation(
                    getContext().getApplicationContext(),
                    R.anim.sagent_timeline_first_recognizing_start_animation);
            mAdviceTitle.setAnimation(startAnimation);
            mAdvicePhrase.clearAnimation();
            mAdvicePhrase.setAnimation(startAnimation);
        }
    }

    synchronized void stopRotation() {
        mLogger.debug("stopRotation()");
        // This only clears the flag, and the thread ends at its next loop check, up to about five
        // seconds later.
        mRotationRunning = false;
    }
}
