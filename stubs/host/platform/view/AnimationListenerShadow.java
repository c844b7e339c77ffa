// Stand-in for the platform's delivery of a view animation's listener calls. On a phone a view that
// draws an Animation gives it the handler of its window (View.applyLegacyAnimation:
// setListenerHandler), so onAnimationStart and onAnimationEnd, also those that cancel() fires, come
// as messages on the main thread. Robolectric's ShadowView runs the animation's frames itself and
// gives it no handler, so they would come at once, inside cancel(). This gives the animation the main
// thread's handler at its first frame, as the phone's drawing does. Registered for every run (the
// start and the tests) in src/test/resources/robolectric.properties.
package platform.view;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Animation.class)
public class AnimationListenerShadow {
    @RealObject
    private Animation mRealAnimation;

    @Implementation
    protected boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (ReflectionHelpers.getField(mRealAnimation, "mListenerHandler") == null) {
            mRealAnimation.setListenerHandler(new Handler(Looper.getMainLooper()));
        }
        return reflector(AnimationReflector.class, mRealAnimation).getTransformation(currentTime, outTransformation);
    }

    @ForType(Animation.class)
    interface AnimationReflector {
        @Direct
        boolean getTransformation(long currentTime, Transformation outTransformation);
    }
}
