/*
 * Runs a two-step first-use flow in one fragment container: a recognition step, then a
 * notification step, after which the activity finishes. The back and next buttons, and the
 * TutorialControlProvider callbacks, move between steps by checking which fragment is currently
 * visible. One physical button serves the next, done and skip states: its visibility and enabled
 * state combine all three flag pairs, and its label comes from the state most recently made
 * visible. The dialog controller comes from registering a placeholder BaseActivity with the
 * application.
 */
package jp.co.draratro.agent.kizi.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.activities.TutorialControlProvider;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.fragments.oobe.SAgentRecognitionFragment;
import jp.co.draratro.agent.client.fragments.oobe.SAgentSetNotificationFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentOoBEActivity extends Activity implements TutorialControlProvider {
    private final Logger mLogger = LoggerFactory.getLogger(SAgentOoBEActivity.class);
    private TextView mNextButton;
    private TextView mBackButton;
    /**
     * Flags for the three logical states the single next button can be in; they start false and
     * change only through the matching set*ButtonState callbacks.
     */
    private boolean mSkipButtonVisible;
    private boolean mDoneButtonVisible;
    private boolean mNextButtonVisible;
    private boolean mSkipButtonEnabled;
    private boolean mDoneButtonEnabled;
    private boolean mNextButtonEnabled;
    private ClientDialogController mDialogController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView();
        initClient();
        if (savedInstanceState == null) {
            changeFragment(new SAgentRecognitionFragment());
            // The dialog is started only on first creation, together with the first fragment, so a
            // configuration change does not start it again.
            mDialogController.startDialog(true);
        }
        mBackButton = (TextView) findViewById(R.id.sagent_back_btn);
        mNextButton = (TextView) findViewById(R.id.sagent_next_btn);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBackButton();
            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNextButton();
            }
        });
        mSkipButtonVisible = false;
        mDoneButtonVisible = false;
        mNextButtonVisible = false;
        mSkipButtonEnabled = false;
        mDoneButtonEnabled = false;
        mNextButtonEnabled = false;
    }

    protected void onClickBackButton() {
        Fragment fragment = getVisibleFragment();
        // Nothing happens on the first step, or when no fragment is visible, because
        // getVisibleFragment then returns null and neither instanceof check matches.
        if (fragment instanceof SAgentRecognitionFragment) {
        } else if (fragment instanceof SAgentSetNotificationFragment) {
            changeFragment(new SAgentRecognitionFragment());
        }
    }

    protected void onClickNextButton() {
        Fragment fragment = getVisibleFragment();
        if (fragment instanceof SAgentRecognitionFragment) {
            changeFragment(new SAgentSetNotificationFragment());
        } else if (fragment instanceof SAgentSetNotificationFragment) {
            finish();
        }
    }

    public Fragment getVisibleFragment() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.sagent_fragment_container);
        // A fragment that is attached but not yet visible counts as none, so button presses are
        // ignored during that window.
        if (fragment != null && fragment.isVisible()) {
            return fragment;
        }
        return null;
    }

    @Override
    public void performNextButtonClick() {
        onClickNextButton();
    }

    /**
     * Done advances exactly like next; on the notification step both finish the activity.
     */
    @Override
    public void performDoneButtonClick() {
        onClickNextButton();
    }

    @Override
    public void setBackButtonState(boolean visible, boolean enabled) {
        mBackButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        mBackButton.setEnabled(enabled);
    }

    /**
     * The parameters are not read. The button is shown if any of the next, done or skip flags is
     * visible, and enabled if any is enabled; for example, skip visible but disabled plus next
     * hidden but enabled gives a visible, enabled, white button.
     */
    private void setNextButtonVisibility(boolean isNext, boolean isEnabled) {
        boolean hasVisibleButton = mNextButtonVisible || mDoneButtonVisible || mSkipButtonVisible;
        boolean hasEnabledButton = mNextButtonEnabled || mDoneButtonEnabled || mSkipButtonEnabled;
        mNextButton.setVisibility(hasVisibleButton ? View.VISIBLE : View.INVISIBLE);
        mNextButton.setEnabled(hasEnabledButton);
        mNextButton.setTextColor(hasEnabledButton ? Color.WHITE : Color.GRAY);
    }


    @Override
    public void setNextButtonState(boolean visible, boolean enabled) {
        mNextButtonVisible = visible;
        mNextButtonEnabled = enabled;
        setNextButtonVisibility(visible, enabled);
        // Only the recognition step gets the next label; on other steps the button keeps whatever
        // label a done or skip call last set.
        if (visible && getVisibleFragment() instanceof SAgentRecognitionFragment) {
            mNextButton.setText(R.string.sagent_btn_next);
        }
    }

    @Override
    public void setDoneButtonState(boolean visible, boolean enabled) {
        mDoneButtonVisible = visible;
        mDoneButtonEnabled = enabled;
        setNextButtonVisibility(visible, enabled);
        if (visible) {
            mNextButton.setText(R.string.sagent_btn_done);
        }
    }

    @Override
    public void setSkipButtonState(boolean visible, boolean enabled) {
        mSkipButtonVisible = visible;
        mSkipButtonEnabled = enabled;
        setNextButtonVisibility(visible, enabled);
        if (visible) {
            mNextButton.setText(R.string.sagent_btn_skip);
        }
    }

    @Override
    public void setStepIndicatorState(boolean visible) {
        mLogger.debug("setStepIndicatorState({})", visible);
    }

    public void changeFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.sagent_fragment_container, fragment);
        transaction.commit();
    }

    private void setContentView() {
        setContentView(R.layout.sagent_oobe_activity);
    }

    private void initClient() {
        ClientApplication app = ClientApplication.class.cast(getApplicationContext());
        // Registering the private placeholder activity with the application returns the object
        // from which the dialog controller is taken; the placeholder class itself adds no members.
        mDialogController = (ClientDialogController) app.register(new DummyActivity())
                .getController(SAgentControllerFactory.ControllerType.DIALOG);
    }

    private class DummyActivity extends BaseActivity {

    }
}
