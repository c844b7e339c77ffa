package com.velnenor.hostapp.xer10.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.animation.RenderNodeAnimator;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeRenderNodeAnimator;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's render thread for the animators that run there (circular reveals): under the
 * start's native graphics nothing draws frames for them, so each one finishes, with its listeners
 * told, once its start delay and duration have passed on the phone's clock ({@link #finishDue()},
 * called as time passes). The rest is Robolectric's native animator.
 */
@Implements(value = RenderNodeAnimator.class, minSdk = 30, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class PhoneRenderThread extends ShadowNativeRenderNodeAnimator {
    private static final Map<RenderNodeAnimator, Long> sRunning = new HashMap<>();

    @RealObject
    private RenderNodeAnimator mAnimator;

    @Implementation
    protected void start() {
        reflector(AnimatorReflector.class, mAnimator).start();
        sRunning.put(mAnimator, SystemClock.uptimeMillis());
    }

    /** Finishes the animators whose time is up (main thread). */
    static void finishDue() {
        long now = SystemClock.uptimeMillis();
        for (Map.Entry<RenderNodeAnimator, Long> e : new ArrayList<>(sRunning.entrySet())) {
            RenderNodeAnimator animator = e.getKey();
            if (!animator.isRunning() && !animator.isStarted()) {
                sRunning.remove(animator);
            } else if (now - e.getValue() >= animator.getStartDelay() + animator.getDuration()) {
                sRunning.remove(animator);
                ReflectionHelpers.callInstanceMethod(animator, "onFinished");
            }
        }
    }

    @ForType(RenderNodeAnimator.class)
    interface AnimatorReflector {
        @Direct
        void start();
    }
}
