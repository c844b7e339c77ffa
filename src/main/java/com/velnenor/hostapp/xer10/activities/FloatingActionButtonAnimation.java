/*
 * Runs a repeating attention cue on a button. After a 1.2 s delay the button grows to 110% over 1
 * s. It then shrinks back while a separate ripple view scales from 1.1x to 2x and fades out, and
 * when the shrink ends the same grow animator is started again. The context and views are held
 * weakly, and each step quietly does nothing once its view is gone.
 * stopFloatingActionButtonAnimation breaks the loop, and a shared-preference flag records whether
 * the animation is enabled, which the start method itself does not check.
 */
package com.velnenor.hostapp.xer10.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.velnenor.hostapp.xea10.R;

import java.lang.ref.WeakReference;

/**
 * The animation of floating action button is defined per this class.
 * To encourage users to press the button that has important goal.
 *
 */
public class FloatingActionButtonAnimation {

    /**
     * The size of expanding animation for button.
     * To give the visibility the button, it is slightly enlargement.
     */
    private static final float SCALE_SIZE_BUTTON_EXPAND = 1.1f;

    /**
     * The size when the item is not animated.
     */
    private static final float SCALE_SIZE_BUTTON_DEFAULT = 1.0f;

    /**
     * The size of expanding animation for ripple.
     */
    private static final float SCALE_SIZE_RIPPLE_EXPAND = 2.0f;

    /**
     * The alpha value of ripple animation.
     * The range of value is 0.0f to 1.0f.
     */
    private static final float ALPHA_RIPPLE_DEFAULT = 0.5f;

    /**
     * End alpha of the ripple, which is fully transparent.
     */
    private static final float ALPHA_RIPPLE_TRANSPARENT = 0.0f;

    /**
     * Durations are in milliseconds. The start delay applies to every start of the grow animator,
     * including restarts, so one cycle lasts about 1200 + 1000 + 1000 = 3200 ms.
     */
    private static final long DURATION_START_DELAY_ANIMATION = 1200L;
    private static final long DURATION_BUTTON_EXPAND_ANIMATION = 1000L;
    private static final long DURATION_BUTTON_WITHER_ANIMATION = 1000L;
    private static final long DURATION_RIPPLE_EXPAND_ANIMATION = 500L;

    /**
     * Weak references keep this helper from holding the activity or its views alive, so every use
     * must check get() for null.
     */
    private WeakReference<View> mButtonView;
    private WeakReference<View> mRippleView;
    private WeakReference<Context> mContext;

    private SharedPreferences mSharedPreferences;

    /**
     * Grow animator of the current loop. It is null before the first start and after a stop, and
     * the shrink listener restarts it only while it is non-null.
     */
    private ObjectAnimator mExpandAnim;

    public FloatingActionButtonAnimation(Context context, View buttonView, View rippleView) {
        mContext = new WeakReference<>(context);
        mButtonView = new WeakReference<>(buttonView);
        mRippleView = new WeakReference<>(rippleView);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns whether floating button animation is enabled or not.
     * @return true is animation is enabled, or false
     */
    protected boolean isFloatingActionButtonAnimationEnable() {
        // Returns false when the context has been collected, whatever the stored value. An unset
        // key counts as enabled.
        Context context = mContext.get();
        return context != null && mSharedPreferences.getBoolean(context.getString(
                R.string.floating_button_anim_pref_key), true);
    }

    /**
     * Sets floating button animation enable.
     * @param isEnabled true to enable the animation, otherwise false
     */
    protected void setFloatingActionButtonAnimationEnable(boolean isEnabled) {
        // When the context is gone, the write is dropped. apply() persists asynchronously.
        Context context = mContext.get();
        if (context != null) {
            mSharedPreferences.edit()
                    .putBoolean(
                            context.getString(R.string.floating_button_anim_pref_key),
                            isEnabled)
                    .apply();
        }
    }

    /**
     * Stops animation.
     */
    protected void stopFloatingActionButtonAnimation() {
        // The listener is removed before cancel() because cancelling an Animator also delivers
        // onAnimationEnd, which would otherwise start the shrink and ripple phases.
        if (mExpandAnim != null) {
            mExpandAnim.removeListener(mExpandAnimationListener);
            mExpandAnim.cancel();
            // Clearing the field stops a running shrink from restarting the loop and makes the
            // next start build a fresh animator.
            mExpandAnim = null;
        }
    }

    /**
     * Builds a new animator only when none exists or the current one is not started; isStarted()
     * is true during the start delay, so repeated calls in that window do not stack.
     */
    protected void startFloatingActionButtonExpandAnimation() {
        View button = mButtonView.get();
        if (button == null) {
            return;
        }

        if (mExpandAnim == null || !mExpandAnim.isStarted()) {
            // The pivot is the button centre, computed once here with integer division, so a width
            // of 45 gives pivot 22. A button not yet laid out has width 0 and scales from its
            // corner.
            mExpandAnim = ObjectAnimator.ofPropertyValuesHolder(
                    button,
                    PropertyValuesHolder.ofFloat(
                            "scaleX",
                            SCALE_SIZE_BUTTON_DEFAULT,
                            SCALE_SIZE_BUTTON_EXPAND),
                    PropertyValuesHolder.ofFloat(
                            "scaleY",
                            SCALE_SIZE_BUTTON_DEFAULT,
                            SCALE_SIZE_BUTTON_EXPAND),
                    PropertyValuesHolder.ofFloat(
                            "pivotX",
                            button.getWidth() / 2),
                    PropertyValuesHolder.ofFloat(
                            "pivotY",
                            button.getHeight() / 2));
            mExpandAnim.setInterpolator(new LinearOutSlowInInterpolator());
            mExpandAnim.setStartDelay(DURATION_START_DELAY_ANIMATION);
            mExpandAnim.setDuration(DURATION_BUTTON_EXPAND_ANIMATION);
            // This listener chains the shrink and ripple phases onto each natural end of the grow
            // phase.
            mExpandAnim.addListener(mExpandAnimationListener);
            mExpandAnim.start();
        }
    }

    private final Animator.AnimatorListener mExpandAnimationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            //NothingTodo.
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The shrink and the ripple start together. The ripple finishes after 500 ms, half way
            // through the shrink.
            startFloatingActionButtonWitherAnimation();
            startRippleAnimation();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            //NothingTodo
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            //NothingTodo
        }
    };

    private void startRippleAnimation() {
        View ripple = mRippleView.get();
        if (ripple == null) {
            return;
        }

        // Centre of the ripple for the scale pivot, truncated by integer division before widening
        // to float.
        float centerPosX = ripple.getWidth() / 2;
        float centerPosY = ripple.getHeight() / 2;
        boolean shareInterpolator = true;
        AnimationSet rippleAnimSet = new AnimationSet(shareInterpolator);

        // Starts at 1.1x to match the button's expanded size at this moment and grows to 2x around
        // the centre.
        ScaleAnimation scaleAnim = new ScaleAnimation(
                SCALE_SIZE_BUTTON_EXPAND,
                SCALE_SIZE_RIPPLE_EXPAND,
                SCALE_SIZE_BUTTON_EXPAND,
                SCALE_SIZE_RIPPLE_EXPAND,
                centerPosX,
                centerPosY);
        scaleAnim.setInterpolator(new FastOutSlowInInterpolator());
        scaleAnim.setDuration(DURATION_RIPPLE_EXPAND_ANIMATION);

        // Fades from half opacity to invisible over the same 500 ms as the scale.
        AlphaAnimation alphaAnim = new AlphaAnimation(
                ALPHA_RIPPLE_DEFAULT,
                ALPHA_RIPPLE_TRANSPARENT);
        alphaAnim.setDuration(DURATION_RIPPLE_EXPAND_ANIMATION);

        rippleAnimSet.addAnimation(scaleAnim);
        rippleAnimSet.addAnimation(alphaAnim);

        // This is a view animation, so the ripple is only drawn scaled and faded; its scale and
        // alpha properties are not changed.
        ripple.startAnimation(rippleAnimSet);
    }

    /**
     * A new shrink animator is created each cycle and not stored, so stop cannot cancel it; its
     * end listener checks mExpandAnim instead.
     */
    private void startFloatingActionButtonWitherAnimation() {
        View button = mButtonView.get();
        if (button == null) {
            return;
        }

        ObjectAnimator witherAnim = ObjectAnimator.ofPropertyValuesHolder(
                button,
                PropertyValuesHolder.ofFloat(
                        "scaleX",
                        SCALE_SIZE_BUTTON_EXPAND,
                        SCALE_SIZE_BUTTON_DEFAULT),
                PropertyValuesHolder.ofFloat(
                        "scaleY",
                        SCALE_SIZE_BUTTON_EXPAND,
                        SCALE_SIZE_BUTTON_DEFAULT),
                PropertyValuesHolder.ofFloat(
                        "pivotX",
                        button.getWidth() / 2),
                PropertyValuesHolder.ofFloat(
                        "pivotY",
                        button.getHeight() / 2));
        witherAnim.setInterpolator(new FastOutSlowInInterpolator());
        witherAnim.setDuration(DURATION_BUTTON_WITHER_ANIMATION);
        witherAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                //NothingTodo.
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting the stored grow animator repeats the cycle, including its 1200 ms
                // delay.
                if (mExpandAnim != null) {
                    mExpandAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                //NothingTodo
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //NothingTodo
            }
        });
        witherAnim.start();
    }
}
