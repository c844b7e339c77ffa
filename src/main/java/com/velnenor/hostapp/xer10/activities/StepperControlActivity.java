/*
 * An abstract Activity that hosts a step-by-step tutorial: it inflates a layout with quit, back,
 * next, skip and done buttons plus a step text view, and replaces step fragments in the
 * fullscreen_content container. Callers change those widgets through setters that go through
 * runOnUiThread, so they may be called from any thread. Subclasses supply the back, next, skip and
 * done click handlers, and performNextButtonClick and performDoneButtonClick route programmatic
 * clicks to the same handlers. A back press first unwinds the nested back stack of the fragment in
 * the content container before the default behavior runs. On pre-Lollipop devices every button
 * update also re-tints that button's arrow icon to match its enabled flag.
 */
package com.velnenor.hostapp.xer10.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.hostapp.xea10.R;

import jp.co.draratro.agent.client.activities.TutorialControlProvider;

/**
 * Base activity of a stepper-driven tutorial flow.
 */
public abstract class StepperControlActivity extends Activity
        implements TutorialControlProvider, StepperStateController {

    /**
     * The widget fields are looked up once in onCreate, and every setter below dereferences them,
     * so no setter may run before onCreate has assigned them.
     */
    private Button mQuitButton;

    private Button mBackButton;

    private Button mNextButton;

    private Button mSkipButton;

    private Button mDoneButton;

    private TextView mStepperView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so a recreated activity
        // starts from an empty fragment back stack; a fresh launch has a null bundle and skips
        // this.
        if (savedInstanceState != null) {
            // Reset the fragment state by clearing the current BackStack when recreated
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        mQuitButton = (Button) findViewById(R.id.tutorial_quit_button);
        mBackButton = (Button) findViewById(R.id.tutorial_back_button);
        mNextButton = (Button) findViewById(R.id.tutorial_next_button);
        mSkipButton = (Button) findViewById(R.id.tutorial_skip_button);
        mDoneButton = (Button) findViewById(R.id.tutorial_done_button);
        mStepperView = (TextView) findViewById(R.id.tutorial_stepper_view);

    }

    /**
     * Disabling hides the step text with INVISIBLE rather than GONE, so it keeps its layout space
     * and the buttons around it do not shift.
     */
    @Override
    public void setStepIndicatorState(final boolean enabled) {
        final StepperControlActivity activity = StepperControlActivity.this;
        // runOnUiThread runs the Runnable at once when already on the main thread and posts it
        // otherwise, so widget changes always happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStepperView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * Visibility and enabled are applied independently, so a button can be shown but disabled. The
     * icon refresh runs last so that its tint follows the new enabled flag.
     */
    public void setQuitButtonState(final boolean visible, final boolean enabled) {
        final StepperControlActivity activity = StepperControlActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mQuitButton.setEnabled(enabled);
                mQuitButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                updateStepperButtonDrawableIfNeeded(mQuitButton, enabled);
            }
        });
    }

    @Override
    public void setBackButtonState(final boolean visible, final boolean enabled) {
        final StepperControlActivity activity = StepperControlActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBackButton.setEnabled(enabled);
                mBackButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                updateStepperButtonDrawableIfNeeded(mBackButton, enabled);
            }
        });
    }

    @Override
    public void setNextButtonState(final boolean visible, final boolean enabled) {
        final StepperControlActivity activity = StepperControlActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNextButton.setEnabled(enabled);
                mNextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                updateStepperButtonDrawableIfNeeded(mNextButton, enabled);
            }
        });
    }

    @Override
    public void setSkipButtonState(final boolean visible, final boolean enabled) {
        final StepperControlActivity activity = StepperControlActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSkipButton.setEnabled(enabled);
                mSkipButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                updateStepperButtonDrawableIfNeeded(mSkipButton, enabled);
            }
        });
    }

    @Override
    public void setDoneButtonState(final boolean visible, final boolean enabled) {
        final StepperControlActivity activity = StepperControlActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDoneButton.setEnabled(enabled);
                mDoneButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                updateStepperButtonDrawableIfNeeded(mDoneButton, enabled);
            }
        });
    }

    /**
     * Passes a null view, so onNextButtonClick implementations must not rely on the view argument;
     * the same holds for onDoneButtonClick below.
     */
    @Override
    public void performNextButtonClick() {
        final StepperControlActivity activity = StepperControlActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onNextButtonClick(null);
            }
        });
    }

    @Override
    public void performDoneButtonClick() {
        final StepperControlActivity activity = StepperControlActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDoneButtonClick(null);
            }
        });
    }

    /**
     * Only the fragment in fullscreen_content is checked. If it has nested child entries, one is
     * popped and the activity's own stack is left alone; otherwise the framework default runs,
     * which pops the activity's fragment back stack before finishing.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fullscreen_content);
        if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Empty by default, unlike the other four handlers, which every subclass must implement.
     */
    public void onQuitButtonClick(View view) {
    }

    public abstract void onBackButtonClick(View view);

    public abstract void onNextButtonClick(View view);

    public abstract void onSkipButtonClick(View view);

    public abstract void onDoneButtonClick(View view);

    /**
     * position indexes the tutorial_step_list string array, which is read again on each call; for
     * example position 2 shows the third entry. An index outside the array throws
     * ArrayIndexOutOfBoundsException on the UI thread.
     */
    @Override
    public void setStepIndicatorPosition(final int position) {
        final StepperControlActivity activity = StepperControlActivity.this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] stepList = getResources().getStringArray(R.array.tutorial_step_list);
                mStepperView.setText(stepList[position]);
            }
        });
    }

    /**
     * No-op here; TutorialBaseActivity overrides it to save the flag.
     */
    @Override
    public void setStepProgress(boolean completed) {
        // Not implemented here
    }

    /**
     * No-op here; TutorialActivity overrides it.
     */
    @Override
    public void startFirstPageWithAnimationAndFinish() {
        // Not implemented here
    }

    /**
     * Each step is pushed onto the back stack under backStackName, and TutorialActivity's back
     * stack listener matches that name to choose the current state, so the name must be one that
     * listener knows.
     */
    @Override
    public void startStep(Fragment fragment, String backStackName) {
        replaceFragment(true, backStackName, R.id.fullscreen_content, fragment);
    }

    /**
     * Delegates with a null back stack name; an unnamed entry can still be popped, but no name
     * comparison will match it.
     */
    protected void replaceFragment(boolean addToBackStack, int containerViewId,
                                   Fragment fragment) {
        replaceFragment(addToBackStack, null, containerViewId, fragment);
    }

    /**
     * Both branches set fade animations for enter, exit, pop enter and pop exit, and differ only
     * in whether the replace is pushed onto the back stack. commitAllowingStateLoss lets the
     * commit go through after state has been saved, and in that case the change may be lost if the
     * activity is restored.
     */
    protected void replaceFragment(boolean addToBackStack, String backStackName,
                                   int containerViewId, Fragment fragment) {
        if (addToBackStack) {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                            android.R.animator.fade_in, android.R.animator.fade_out)
                    .addToBackStack(backStackName)
                    .replace(containerViewId, fragment)
                    .commitAllowingStateLoss();
        } else {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                            android.R.animator.fade_in, android.R.animator.fade_out)
                    .replace(containerViewId, fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Backport Drawable tint for older devices
     */
    private void updateStepperButtonDrawableIfNeeded(Button view, boolean enabled) {
        // Back and quit get the back icon on the left, and every other button gets the next icon
        // on the right, chosen by identity comparison with the fields. The wrapped drawable is
        // mutated so tinting it does not change other users of the same resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable;
            boolean backOrQuit = view == mBackButton || view == mQuitButton;
            drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, backOrQuit
                    ? R.drawable.ic_back : R.drawable.ic_next));
            DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(this, enabled
                    ? R.color.stepper_button_text_color : R.color.stepper_button_disabled_text_color));
            if (backOrQuit) {
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        }
    }
}
