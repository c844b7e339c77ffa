package com.velnenor.hdl.features.anytimetalk.voice.ui.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velnenor.hdl.features.anytimetalk.voice.AnytimeTalkVoiceController;
import com.velnenor.hdl.features.anytimetalk.voice.R;

/**
 * Base for multi-step setup screens. It hosts step fragments in fullscreen_content, with back/next
 * buttons and a step indicator.
 */
public abstract class AnytimeTalkSetupStepperBaseActivity extends AnytimeTalkSetupBaseActivity
        implements StepperStateController, TutorialControlProvider {

    private TextView mStepperView;
    private Button mNextButton;
    private Button mBackButton;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stepper);

        // Clears the restored back stack
        if (savedInstanceState != null) {
            // On recreation the restored back stack is popped in full, so the subclass starts its
            // steps from the beginning.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        mBackButton = (Button) findViewById(R.id.stepper_back_button);
        mNextButton = (Button) findViewById(R.id.stepper_next_button);
        mStepperView = (TextView) findViewById(R.id.stepper_page);
    }

    protected void setFullscreenContentView(int layoutResId) {
        // Replaces any previous content. requestApplyInsets makes the newly inflated views receive
        // window insets.
        ViewGroup fullscreenContent = (ViewGroup) findViewById(R.id.fullscreen_content);
        fullscreenContent.removeAllViews();
        getLayoutInflater().inflate(layoutResId, fullscreenContent);
        ViewCompat.requestApplyInsets(fullscreenContent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the superclass has refreshed drawables and text, so button labels and icons
        // are reapplied on each resume.
        setupStepperButtonLayout();
    }

    /**
     * Pops the child back stack of the current fragment if it has entries,
     * otherwise performs the default back behavior.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fullscreen_content);
        // Nested fragment back stacks are unwound first. Only when they are empty does Back go to
        // the activity's own stack.
        if (fragment != null && fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Moves previous page
     *
     * @param view
     */
    public void onBackButtonClick(View view) {
    }

    /**
     * Move next page
     *
     * @param view
     */
    public void onNextButtonClick(View view) {
    }

    public void onDoneButtonClick(View view) {
    }

    @Override
    public void setStepIndicatorPosition(final int pageNum) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The total step count is fixed at PAGE_NUMBER_MAX (3). For example, pageNum 2 is
                // formatted with arguments 2 and 3.
                final String string = getAppString(R.string.string_step_count, pageNum,
                        AnytimeTalkVoiceController.PAGE_NUMBER_MAX);
                mStepperView.setText(string);
            }
        });
    }

    @Override
    public void startStep(Fragment fragment, String enterPageName) {
        replaceFragment(true, enterPageName, R.id.fullscreen_content, fragment);
    }

    /**
     * Set state of back button
     *
     * @param visible visibility of back button
     * @param enabled enabled state of back button
     */
    @Override
    public void setBackButtonState(boolean visible, boolean enabled) {
        setButtonState(mBackButton, visible, enabled);
    }

    /**
     * Set state of next button
     *
     * @param visible visibility of next button
     * @param enabled enable state of next button
     */
    @Override
    public void setNextButtonState(boolean visible, boolean enabled) {
        // Alpha is lowered only for a visible but disabled button. It is set on the calling
        // thread, while enabled and visibility changes are posted to the UI thread.
        if (visible && !enabled) {
            mNextButton.setAlpha(getAlphaValue(R.dimen.button_disabled_alpha));
        } else {
            mNextButton.setAlpha(getAlphaValue(R.dimen.button_enabled_alpha));
        }
        setButtonState(mNextButton, visible, enabled);
    }

    @Override
    public void setStepIndicatorState(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStepperView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void performNextButtonClick() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes a null view, so onNextButtonClick overrides must not rely on the view
                // argument.
                AnytimeTalkSetupStepperBaseActivity.this.onNextButtonClick(null);
            }
        });
    }

    /**
     * Replaces current fragment using specific animation.
     *
     * @param backStack    Add to backStack
     * @param enterPage    Next page
     * @param layoutId     Layout Id to set fragment
     * @param nextFragment Fragment to display
     */
    protected void replaceFragment(boolean backStack, String enterPage, int layoutId,
                                   Fragment nextFragment) {
        replaceFragment(backStack, enterPage, layoutId, nextFragment, null);
    }

    /**
     * Replaces current fragment using specific animation and specific fragment tag.
     *
     * @param backStack    Add to backStack
     * @param enterPage    Next page
     * @param layoutId     Layout Id to set fragment
     * @param nextFragment Fragment to display
     * @param fragmentTag  Fragment tag
     */
    protected void replaceFragment(boolean backStack, String enterPage, int layoutId,
                                   Fragment nextFragment, String fragmentTag) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animators cover enter, exit, pop-enter and pop-exit.
        transaction.setCustomAnimations(
                android.R.animator.fade_in, android.R.animator.fade_out,
                android.R.animator.fade_in, android.R.animator.fade_out);

        if (backStack) {
            transaction.addToBackStack(enterPage);
        }
        if (fragmentTag == null) {
            transaction.replace(layoutId, nextFragment);
        } else {
            transaction.replace(layoutId, nextFragment, fragmentTag);
        }
        // Allows committing after onSaveInstanceState without an IllegalStateException. The
        // transaction may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    protected Button getBackButton() {
        return mBackButton;
    }

    protected Button getNextButton() {
        return mNextButton;
    }

    /**
     * Sets button text and drawable asset on stepper buttons.
     */
    protected void setupStepperButtonLayout() {
        mBackButton.setText(getAppString(R.string.strings_back_txt));
        mNextButton.setText(getAppString(R.string.strings_next_txt));

        Resources resources = getResources();
        int iconSize = resources.getDimensionPixelSize(R.dimen.anytime_talk_setup_stepper_icon_size);
        int enabledColor = ContextCompat.getColor(this, android.R.color.white);
        int disabledColor = ContextCompat.getColor(this, R.color.anytime_talk_setup_button_text_disabled_color);

        // Adds drawable to be located left of the back button.
        final String backDrawableName = getString(R.string.stepper_button_drawable_start);
        Drawable backDrawable = mAnytimeTalkVoiceController.getDrawable(backDrawableName);
        // Bounds are required because setCompoundDrawables uses the drawable's own bounds rather
        // than its intrinsic size.
        backDrawable.setBounds(0, 0, iconSize, iconSize);

        // The tint reflects the enabled state at the time this runs. Later setButtonState calls do
        // not retint the icon.
        int backColor = mBackButton.isEnabled() ? enabledColor : disabledColor;
        DrawableCompat.setTint(backDrawable, backColor);
        mBackButton.setCompoundDrawables(backDrawable, null, null, null);

        // Adds drawable to be located right of the next button.
        final String nextDrawableName = getString(R.string.stepper_button_drawable_end);
        Drawable nextDrawable = mAnytimeTalkVoiceController.getDrawable(nextDrawableName);
        nextDrawable.setBounds(0, 0, iconSize, iconSize);
        int nextColor = mNextButton.isEnabled() ? enabledColor : disabledColor;
        DrawableCompat.setTint(nextDrawable, nextColor);

        mNextButton.setCompoundDrawables(null, null, nextDrawable, null);
    }

    private void setButtonState(final View button, final boolean visible,
            final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(enabled);
                button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /**
     * return float value of given id.
     *
     * @param id a resid value to get
     */
    private float getAlphaValue(int id) {
        TypedValue tv = new TypedValue();
        // The dimen resource must hold a float-typed value for getFloat to return it.
        getResources().getValue(id, tv, true);
        return tv.getFloat();
    }
}
