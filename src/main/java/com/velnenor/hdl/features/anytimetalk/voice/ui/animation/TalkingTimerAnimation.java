/*
 * Shows how long the user has been talking as timer text that counts up once a second. One shared
 * instance, from getInstance, wraps a CountUpTimer whose ticks format the elapsed time into a
 * weakly held TextView on the main thread. From ten minutes on, each tick marks the controller's
 * last talk as auto-disconnected, changes the text colour and calls the observer. start clears
 * that flag, and stop hides and zeroes the text only while the flag is unset, so a limit-reached
 * time stays on screen.
 */
package com.velnenor.hdl.features.anytimetalk.voice.ui.animation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TalkingTimerAnimation{

    public interface TalkingTimerObserver{
        void onTalkTimeLimit();
    }

    private static final Class<TalkingTimerAnimation> LOG_TAG = TalkingTimerAnimation.class;

    private static final long MAX_MY_TALK_TIME = 1000L * 60 * 10; //10 min;
    private static final long PERIOD = 1000L; // Timer-Tick Period:1s

    private final AnytimeTalkVoiceController mAnytimeTalkVoiceController;
    /**
     * The single instance keeps the context from the first getInstance call for its whole life.
     */
    private static TalkingTimerAnimation mTalkingTimerAnimation;
    private static final SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
    private SimpleDateFormat mDateFormat;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Weak, so the shared instance does not keep a discarded view alive. Each use checks for null
     * and skips the UI work when the view is gone.
     */
    private WeakReference<TextView> mTalkingTime = new WeakReference<>(null);
    private boolean mIsPlaying = false;
    private TalkingTimerObserver mTalkingTimerObserver;
    /**
     * CountUpTimer takes its looper when the instance is built. Ticks arrive on that thread and
     * are moved to the main thread here.
     */
    private CountUpTimer mCountUpTimer = new CountUpTimer(PERIOD) {
        @Override
        public void onTick(final long elapsedMillis) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView textView = mTalkingTime.get();
                    if (textView != null) {
                        textView.setText(mDateFormat.format(elapsedMillis));

                        // The check is >=, so once the limit is reached the flag, colour and
                        // observer call repeat on every following tick until stop. All of this is
                        // skipped when the view has been collected.
                        if (elapsedMillis >= MAX_MY_TALK_TIME) {
                            mAnytimeTalkVoiceController.setLastTalkAutoDisconnected(true);
                            textView.setTextColor(ContextCompat.getColor(mContext, R.color.anytime_talk_talk_time_limit_color));
                            mTalkingTimerObserver.onTalkTimeLimit();
                        }
                    }
                }
            });
        }
    };

    private TalkingTimerAnimation(Context context) {
        mIsPlaying = false;
        mContext = context;
        // The pattern comes from a string resource. Locale.ENGLISH keeps the output independent of
        // the device locale.
        mDateFormat = new SimpleDateFormat(context.getString(R.string.anytime_talk_talk_timer_format), Locale.ENGLISH);
        // UTC stops the epoch-based formatter from adding a local offset, so the millisecond count
        // prints as a plain duration.
        mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        mAnytimeTalkVoiceController = (AnytimeTalkVoiceController) Feature.get("hdl_feature_anytime_talk_voice", mContext);
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances. The context is ignored
     * once the instance exists.
     */
    public static synchronized TalkingTimerAnimation getInstance(Context context) {
        if (mTalkingTimerAnimation == null) {
            mTalkingTimerAnimation = new TalkingTimerAnimation(context);
        }

        return mTalkingTimerAnimation;
    }

    public void setTalkingTimeObserver(TalkingTimerObserver talkingTimerObserver) {
        mTalkingTimerObserver = talkingTimerObserver;
    }

    public void setTalkingTimeView(TextView talkingTimeTextView) {
        mTalkingTime = new WeakReference<>(talkingTimeTextView);
    }

    public void start() {
        HostAppLog.d(LOG_TAG, "start()");
        // Prevents a second start from restarting the count, which would reset the elapsed time to
        // zero.
        if (!mIsPlaying) {
            mIsPlaying = true;
            mCountUpTimer.start();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView textView = mTalkingTime.get();
                    if (textView != null) {
                        // Clears the auto-disconnect flag for each new talk so that a later stop
                        // hides the text again.
                        mAnytimeTalkVoiceController.setLastTalkAutoDisconnected(false);
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.anytime_talk_hint_text_color));
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
    
    public void stop() {
        HostAppLog.d(LOG_TAG, "stop()");
        mIsPlaying = false;
        mCountUpTimer.stop();
        mCountUpTimer.reset();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HostAppLog.d(LOG_TAG, "reset time text");
                TextView textView = mTalkingTime.get();
                if (textView != null) {
                    // After a limit-triggered disconnect, the final time and limit colour stay
                    // visible. Otherwise the text is hidden and reset to the zero time.
                    if(!mAnytimeTalkVoiceController.isLastTalkAutoDisconnected()) {
                        textView.setVisibility(View.INVISIBLE);
                        textView.setText(mDateFormat.format(0));
                    }
                }
            }
        });
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    private void runOnUiThread(Runnable runnable) {
        // On the main thread the work runs at once. Other threads post it to the main looper.
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
