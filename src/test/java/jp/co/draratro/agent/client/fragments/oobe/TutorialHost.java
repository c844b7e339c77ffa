/*
 * Activity that places one tutorial step fragment, chosen through the static sStep, in a plain
 * FrameLayout and records the step button calls made through TutorialControlProvider. Each
 * button's visibility goes into mShown under a fixed key and Done clicks are counted, so tests can
 * read both after driving the fragment.
 */
package jp.co.draratro.agent.client.fragments.oobe;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.draratro.agent.client.activities.TutorialControlProvider;

/** A tutorial screen as the host app gives it: one step fragment and the step buttons' states. */
public class TutorialHost extends Activity implements TutorialControlProvider {
    /**
     * Fixed view id given to the container; the fragment is added to this id.
     */
    static final int CONTAINER = 0x7f7f0001;
    /**
     * Must be set before the activity is created; if it is null, onCreate fails when it calls
     * newInstance.
     */
    static Class<? extends Fragment> sStep;

    final Map<String, Boolean> mShown = new HashMap<>();
    int mDoneClicks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the fragment's views inflate with it.
        setTheme(android.R.style.Theme_Material_Light);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER);
        setContentView(container);
        // Only on a fresh start: after recreation the fragment manager restores the step, and
        // adding it again would place a second copy.
        if (savedInstanceState == null) {
            try {
                // commitNow attaches the fragment synchronously, so its views exist as soon as
                // setup returns.
                getFragmentManager().beginTransaction().add(CONTAINER, sStep.newInstance()).commitNow();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override public void performNextButtonClick() { }
    @Override public void performDoneButtonClick() { mDoneClicks++; }
    /**
     * Only visibility is kept for each button; the enabled flag is ignored.
     */
    @Override public void setNextButtonState(boolean enabled, boolean visibility) { mShown.put("next", visibility); }
    @Override public void setBackButtonState(boolean enabled, boolean visibility) { mShown.put("back", visibility); }
    @Override public void setDoneButtonState(boolean enabled, boolean visibility) { mShown.put("done", visibility); }
    @Override public void setSkipButtonState(boolean enabled, boolean visibility) { mShown.put("skip", visibility); }
    @Override public void setStepIndicatorState(boolean visibility) { mShown.put("step", visibility); }
}
