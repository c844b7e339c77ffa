package jp.co.draratro.agent.client.fragments.oobe;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.activities.TutorialControlProvider;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

/**
 * Display notification access settings screen.
 */
public class SAgentSetNotificationFragment extends Fragment {
    /**
     * Settings.Secure key listing the enabled notification listener components. It is null until
     * some listener has been enabled.
     */
    private static final String TAG = SAgentSetNotificationFragment.class.getName();
    /**
     * Notification access info.
     */
    static final String NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Control button on screen.
     */
    private Button mSetNotificationButton;
    /**
     * ImageView shown when notification access is granted.
     */
    private ImageView mImageView;
    /**
     * ControlProvider interface.
     */
    private TutorialControlProvider mProvider;
    /**
     * User settings.
     */
    private KiziUserSettingModel mUserSettingModel;

    /**
     * Restarts the activity when the notification access setting changes.
     */
    ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        // The Handler is bound to the thread that constructs the fragment, so onChange runs there.
        // Restarting the host activity makes onResume read the setting again and redraw the
        // screen.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            unregisterNotificationAccess(getActivity());
            getActivity().startActivity(new Intent(getActivity(), getActivity().getClass()));
        }
    };

    /**
     * Get the user setting model when fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(getActivity().getApplication());
    }

    /**
     * Get the user setting model when fragment is attached on older devices.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the framework's onAttach(Context) also calls this method, and that path has
        // already loaded the model. Returning here keeps the load to once per attach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachContext(activity.getApplication());
    }

    /**
     * Get the user setting model from the application.
     */
    private void onAttachContext(Application application) {
        // ClientApplication.class.cast throws ClassCastException for any other Application type. A
        // new DummyActivity is passed to register on every attach.
        mUserSettingModel = (KiziUserSettingModel) ClientApplication.class.cast(application)
                .register(new DummyActivity()).getModel(ModelType.USER_SETTING);
    }

    /**
     * Create a screen for notification setting.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.sagent_set_notification_fragment, container, false);

        mSetNotificationButton = (Button) v.findViewById(R.id.sagent_set_notification_goto_setting_button);
        mSetNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens system settings only while access is missing. Once access is granted,
                // onResume hides this button.
                if (!hasNotificationAccess(getActivity())) {
                    showNotificationAccessSettingMenu();
                }
            }
        });

        mImageView = (ImageView) v.findViewById(R.id.sagent_set_notification_completed_image);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mProvider is set in onResume, which runs before the view takes clicks. Finishing
                // is ignored until access is actually granted.
                if (hasNotificationAccess(getActivity())) {
                    mProvider.performDoneButtonClick();
                }
            }
        });
        return v;
    }

    /**
     * Update the screen and buttons according to the notification access state.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The host activity must implement TutorialControlProvider, or this cast throws.
        mProvider = (TutorialControlProvider)getActivity();
        // The observer is kept only while access is missing. A change made in system settings then
        // restarts the activity once and unregisters the observer until this screen resumes.
        if (!hasNotificationAccess(getActivity())) {
            registerNotificationAccess(getActivity());
            mSetNotificationButton.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mProvider.setNextButtonState(false, false);
            // Only the Done button's state differs between the branches. Next and Skip get (false,
            // false) either way.
            mProvider.setDoneButtonState(true, false);
        } else {
            unregisterNotificationAccess(getActivity());
            mSetNotificationButton.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mProvider.setNextButtonState(false, false);
            mProvider.setDoneButtonState(true, true);
        }
        mProvider.setBackButtonState(true, true);
        mProvider.setSkipButtonState(false, false);
    }

    /**
     * Store the confirmation if notification access is granted.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Access is checked again here because the user may be leaving for system settings. The
        // flag is only ever set to true here, never cleared.
        if (hasNotificationAccess(getActivity())) {
            mUserSettingModel.setConfirmationOfEulaAndPP(true);
        }
        mImageView.setVisibility(View.GONE);
    }

    /**
     * Unregister the observer when the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering an observer that is not registered does nothing, so this also covers the
        // case where access was granted from the start.
        unregisterNotificationAccess(getActivity());
    }

    /**
     * showNotificationAccessSettingMenu Method
     *    Display device notification access settings screen.
     */
    private void showNotificationAccessSettingMenu() {
        Intent intent = new Intent();
        intent.setAction(Settings. ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
    }

    /**
     * hasNotificationAccess Method
     *    Check whether notification access setting is performed.
     * @param context    Context
     * @return Setting complete/not-complete  true/false
     */
    public static boolean hasNotificationAccess(Context context) {
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), NOTIFICATION_LISTENERS);
        // A null setting means no listener is enabled. The match is a substring test on the
        // package name, so any listener component of this app counts.
        return enabledListeners != null && enabledListeners.contains(context.getPackageName());
    }

    /**
     * registerNotificationAccess Method
     *    Register observer to detect notification access setting changed at device.
     * @param context    Context
     */
    private void registerNotificationAccess(Context context) {
        Uri notificationUri = Settings.Secure.getUriFor(NOTIFICATION_LISTENERS);
        context.getContentResolver().registerContentObserver(notificationUri, false, mContentObserver);
    }

    /**
     * unregisterNotificationAccess Method
     *    Unregister observer of notification access setting changed.
     * @param context    Context
     */
    private void unregisterNotificationAccess(Context context) {
        context.getContentResolver().unregisterContentObserver(mContentObserver);
    }

    private class DummyActivity extends BaseActivity {
    }
}
