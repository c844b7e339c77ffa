/*
 * Configures a ViewGroup's existing LayoutTransition so that children appearing in a tutorial
 * layout fade in from transparent while sliding up into place. The fade and slide run together as
 * one animator over 300 ms with a fast-out-slow-in curve. Siblings that shift to make room use the
 * same duration, and neither phase waits before it starts.
 */
package com.velnenor.hostapp.xer10.activities;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.ViewGroup;

public class Xer10AnimationUtils {
    private static final float LAYOUT_TRANSITION_START_ALPHA_VALUE = 0.0f;
    private static final float LAYOUT_TRANSITION_END_ALPHA_VALUE = 1.0f;
    /**
     * Start offset in pixels below the final position; the view slides up to 0.
     */
    private static final float LAYOUT_TRANSITION_START_TRANSITION_Y = 100.0f;
    private static final float LAYOUT_TRANSITION_END_TRANSITION_Y = 0.0f;
    private static final long LAYOUT_TRANSITION_DURATION = 300;

    public static void setTutorialLayoutTransitionAnimator(ViewGroup viewGroup) {
        // The group must already carry a LayoutTransition (for example from animateLayoutChanges),
        // because the calls below are made on this object without a null check.
        LayoutTransition layoutTransitionView = viewGroup.getLayoutTransition();

        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA,
                LAYOUT_TRANSITION_START_ALPHA_VALUE, LAYOUT_TRANSITION_END_ALPHA_VALUE);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                LAYOUT_TRANSITION_START_TRANSITION_Y, LAYOUT_TRANSITION_END_TRANSITION_Y);
        // The target is null because LayoutTransition assigns each appearing child as the target
        // when it runs the animator.
        ObjectAnimator animatorView = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                pvhAlpha, pvhY);
        animatorView.setInterpolator(new FastOutSlowInInterpolator());
        layoutTransitionView.setAnimator(LayoutTransition.APPEARING, animatorView);
        layoutTransitionView.setDuration(LayoutTransition.APPEARING, LAYOUT_TRANSITION_DURATION);
        // CHANGE_APPEARING gets the same 300 ms so siblings moving aside stay in step with the new
        // child.
        layoutTransitionView.setDuration(LayoutTransition.CHANGE_APPEARING,
                LAYOUT_TRANSITION_DURATION);
        layoutTransitionView.setStartDelay(LayoutTransition.APPEARING, 0);
        layoutTransitionView.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
    }
}
