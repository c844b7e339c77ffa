/*
 * Plays an inflated LED animator on an ImageView in an endless loop, using itself as the listener
 * and restarting the animator from onAnimationEnd. To stop, the listener is removed before
 * cancelling, because cancel also fires onAnimationEnd, which would otherwise start it again.
 */
package com.velnenor.hostapp.xer10.activities.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.widget.ImageView;

import com.velnenor.hostapp.xea10.R;

/**
 * Animation of LED.
 */

public class TutorialLedAnimation implements Animator.AnimatorListener {

    private Animator mAnimator;

    private Context mContext;

    public TutorialLedAnimation(Context context) {
        mContext = context;
    }

    //Start of LED animation.
    public void startLedAnimation(ImageView imageView){
        // Stops any earlier animator first, so only one looping animator drives a target at a
        // time.
        if (mAnimator != null) {
            stopLedAnimation();
        }
        mAnimator = AnimatorInflater.loadAnimator(mContext, R.animator.tutorial_led_anim);
        mAnimator.setTarget(imageView);
        mAnimator.addListener(this);
        mAnimator.start();
    }

    //Stop of LED animation.
    public void stopLedAnimation(){
        // The listener must be removed before cancel; otherwise the onAnimationEnd that cancel
        // triggers would restart the loop.
        mAnimator.removeListener(this);
        if(mAnimator.isRunning()){
            mAnimator.cancel();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Restarting the animator when it ends is what makes the animation loop until
        // stopLedAnimation is called.
        mAnimator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // do nothing
    }
}
