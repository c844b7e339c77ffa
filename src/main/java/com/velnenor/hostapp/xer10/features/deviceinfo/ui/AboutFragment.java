/*
 * Builds an about list for the host app and the connected accessory: app version, firmware
 * version, device address, and rows that open the terms of use, privacy policy, licences and
 * service status. On start it registers a content observer on the agent preferences URI and
 * asynchronously queries the "new_version_available" key. The query result sets mIsNeedUpdate,
 * which the adapter reads on every bind to show or hide an update button on the app version row.
 * The fragment also registers as a DeviceInfoListener, so each device info change rebuilds the
 * list through showDeviceInfo, and onStop undoes both registrations. Call order matters: onAttach
 * stores the activity and controllers, onActivityCreated builds the adapter and query handler from
 * them, and onStart then uses both.
 */
package com.velnenor.hostapp.xer10.features.deviceinfo.ui;

import android.app.Activity;
import android.app.ListFragment;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.hdl.core.accessory.AccessoryAddress;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.hdl.uicomponents.dialog.MaterialAlertDialog;
import com.velnenor.hostapp.xea10.R;
import com.velnenor.hostapp.xer10.activities.LicencesListActivity;
import com.velnenor.hostapp.xer10.activities.ServiceStatusActivity;
import com.velnenor.hostapp.xer10.util.PersonalDataUtil;
import com.velnenor.hostapp.xer10.voice.VoiceEngineController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.service.SAgentContract;

/**
 * Fragment that shows the connected devices software settings.
 */
public class AboutFragment extends ListFragment implements DeviceInfoListener {

    /**
     * Token for the query made on start; any result other than EXIST_NEW_VERSION clears the flag
     * and asks the voice engine controller for a fresh check.
     */
    private static final int REQUEST_TOKEN_NEW_VERSION_AVAILABLE = 0;

    /**
     * Token for queries fired by the content observer; this case only ever sets the flag, never
     * clears it or requests another check.
     */
    private static final int REQUEST_TOKEN_CHECK_NEW_VERSION_AVAILABLE = 1;

    /**
     * Result used when the cursor has no "value" column; it matches neither token's new-version
     * branch.
     */
    private static final int QUERY_ERROR = -1;

    /**
     * Preference value meaning a newer app version is available.
     */
    private static final int EXIST_NEW_VERSION = 1;

    private static final Class<AboutFragment> LOG_TAG = AboutFragment.class;

    /**
     * Looked up by feature key in onAttach, so it may be null; onStart and onStop check for that
     * before registering or unregistering.
     */
    private DeviceInfoController mDeviceController;

    /**
     * Last DeviceInfo delivered through onChange; getVersion reads its part versions.
     */
    private DeviceInfo mDeviceInfo;

    private Activity mActivity;

    private AboutAdapter mAdapter;

    /**
     * Set from the preference query result and read by the adapter on each getView to toggle the
     * update button and the "latest" suffix.
     */
    private boolean mIsNeedUpdate;

    /**
     * Keeps the version of the last part seen; it is not reset between rebuilds, so an empty part
     * list leaves the previous value in place.
     */
    private String mFirmwareVersion;

    private AccessoryController mAccessoryController;

    /**
     * Created in onActivityCreated; checkApplicationUpdate uses it, so that step must have run
     * first.
     */
    private CustomAsyncQueryHandler mCustomAsyncQueryHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the options menu so that onCreateOptionsMenu is called and can clear it.
        setHasOptionsMenu(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses mActivity, which onAttach set earlier in the lifecycle.
        mAdapter = new AboutAdapter(mActivity);
        // The handler's constructor takes the activity's ContentResolver, so the fragment must
        // already be attached here.
        mCustomAsyncQueryHandler = new CustomAsyncQueryHandler(this);

        setListAdapter(mAdapter);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
        mDeviceController = (DeviceInfoController) Feature.get("swap_feature_device_info", mActivity);
        mAccessoryController = (AccessoryController) Feature.get("hdl_feature_accessory", mActivity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDetach() {
        super.onDetach();
        HostAppLog.d(LOG_TAG, "onDetach()");
    }

    @Override
    public void onStart() {
        super.onStart();
        final ContentResolver resolver = getActivity().getContentResolver();
        // The true flag also reports changes to URIs below the preferences URI; each change
        // triggers a re-check under the observer token.
        resolver.registerContentObserver(SAgentContract.Preferences
                                                 .getContentUri(getActivity()),
                                         true,
                                         mContentObserver);
        // Starts the first check; its result arrives later, through onQueryComplete and then
        // checkQueryResult.
        checkApplicationUpdate(REQUEST_TOKEN_NEW_VERSION_AVAILABLE);
        if (mDeviceController != null) {
            mDeviceController.registerListener(this);
        }

        // Builds the list now instead of waiting for the first onChange callback.
        showDeviceInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDeviceController != null) {
            // Mirrors onStart, so that no listener or observer callbacks reach the fragment after
            // it stops.
            mDeviceController.unregisterListener(this);
        }
        getActivity()
                .getContentResolver().unregisterContentObserver(mContentObserver);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every item, so this screen shows no menu options.
        menu.clear();
    }

    @Override
    public void onChange(DeviceInfo deviceInfo) {
        // DeviceInfoListener callback; stores the new info and rebuilds every row.
        updateDeviceInfo(deviceInfo);
    }

    /**
     * Will save and update the device information shown.
     *
     * @param deviceInfo The device info from the connected device.
     */
    private void updateDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        showDeviceInfo();
    }

    /**
     * Query method about vMós status.
     * to check available new version.
     *
     * @param token token value of startQuery for vMós status.
     */
    private void checkApplicationUpdate(int token) {
        Activity activity = getActivity();
        // A detached fragment has no activity to supply the URI, so no query is made.
        if (activity == null) {
            return;
        }
        final String key = "new_version_available";
        String query = "key = ?";

        // The selection "key = ?" with this single argument matches the one preference row; a null
        // projection returns all columns, and onQueryComplete reads "value" from them.
        String[] param = new String[]{key};

        mCustomAsyncQueryHandler.startQuery(token, null,
                                            SAgentContract.Preferences.getContentUri(activity), null, query, param,
                                            null);
    }

    /**
     * callback method for CustomAsyncQueryHandler.
     * to manage the state of application updating.
     *
     * @param token  token value of startQuery for vMós status.
     * @param result query result
     */
    private void checkQueryResult(int token, int result) {
        HostAppLog.d(LOG_TAG, "checkQueryResult token:" + token + ", result:" + result);
        //check available new version if no new version has been detected.
        //show update button if available to update.
        switch (token) {
            case REQUEST_TOKEN_NEW_VERSION_AVAILABLE:
                // The controller lookup needs an activity, so a detached fragment ignores the
                // result.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                VoiceEngineController voiceEngineController =
                        (VoiceEngineController) Feature.get("hostapp_feature_voice_engine",
                                                            activity);
                // Example: result 1 sets the flag and redraws the list; result 0 or QUERY_ERROR
                // clears the flag and asks for a new check, and if the preference then changes,
                // the observer queries again under the other token.
                if (result == EXIST_NEW_VERSION) {
                    mIsNeedUpdate = true;
                    mAdapter.notifyDataSetChanged();
                } else {
                    mIsNeedUpdate = false;
                    voiceEngineController.requestSAgentCheckNewVersion();
                }
                break;
            case REQUEST_TOKEN_CHECK_NEW_VERSION_AVAILABLE:
                // Only a positive result is acted on here, so a set flag stays set until the start
                // token sees a different value.
                if (result == EXIST_NEW_VERSION) {
                    mIsNeedUpdate = true;
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                HostAppLog.w(LOG_TAG, "token is inappropriate value");
                break;
        }
    }

    /**
     * Rebuilds the list of about items from the current application and device information.
     */
    private void showDeviceInfo() {
        // Seven rows in a fixed order; the first three carry a summary and so use two-line
        // layouts, and the other four have a null summary and use the single-line layout.
        List<AboutItem> itemList = new ArrayList<>();
        itemList.add(new AboutItem(AboutType.APPLICATION_VERSION,
                                   getString(R.string.host_strings_option_about_application_version_txt),
                                   getHostAppVersion(), true));

        itemList.add(new AboutItem(AboutType.FIRMWARE_VERSION,
                                   getString(R.string.host_strings_option_about_firmware_version_txt),
                                   getVersion(), true));

        itemList.add(new AboutItem(AboutType.ADDRESS,
                                   getString(R.string.host_strings_option_about_address_txt),
                                   getAddress(), true));

        itemList.add(new AboutItem(AboutType.TERMS_OF_USE,
                                   getString(R.string.host_strings_option_about_terms_of_use_txt),
                                   true));

        itemList.add(new AboutItem(AboutType.PRIVACY_POLICY,
                                   getString(R.string.host_strings_option_about_privacy_policy_txt),
                                   true));

        itemList.add(new AboutItem(AboutType.OPEN_SOURCE_LICENSE,
                                   getString(R.string.host_strings_option_about_open_resource_licenses_txt),
                                   true));

        itemList.add(new AboutItem(AboutType.SERVICE_STATUS,
                                   getString(R.string.host_strings_option_about_service_status_txt),
                                   true));

        // Replaces the previous rows; ArrayAdapter notifies the list after each change by default.
        mAdapter.clear();
        mAdapter.addAll(itemList);
    }

    private String getHostAppVersion() {
        // Reads this package's own versionName; if the package lookup fails, the
        // unknown-information string is shown instead.
        PackageManager pm = mActivity.getPackageManager();
        String versionName;

        try {
            versionName = pm.getPackageInfo(
                    mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            HostAppLog.e(LOG_TAG, "getHostAppVersion: ", e);
            versionName = getString(R.string.unknown_device_information);
        }
        return versionName;
    }

    private String getVersion() {
        // The last part version reported is used as the firmware version
        for (DevicePartVersion partVersion : mDeviceInfo.getVersions()) {
            mFirmwareVersion = partVersion.getVersion();
        }
        String version = getString(R.string.unknown_device_information);
        // The version is shown only when one was found and the last accessory reports itself
        // connected; otherwise the unknown string is shown.
        if (mFirmwareVersion != null && mAccessoryController.getLastAccessory().isConnected()) {
            version = mFirmwareVersion;
        }
        return version;
    }

    private String getAddress() {
        // The address is shown only when it is non-null and the last accessory is connected;
        // otherwise the unknown string is shown.
        AccessoryAddress accessoryAddress = mAccessoryController.getLastAccessory().getAddress();
        String address = getString(R.string.unknown_device_information);
        if (accessoryAddress != null && mAccessoryController.getLastAccessory().isConnected()) {
            address = accessoryAddress.toString();
        }

        return address;
    }

    @Override
    public void onListItemClick(final ListView l, final View v,
            final int position, final long id) {
        // Only the four link rows react to a tap; the version, firmware and address rows fall
        // through to the default case.
        AboutItem item = (AboutItem) l.getItemAtPosition(position);

        switch (item.getType()) {
            case TERMS_OF_USE:
                openTermsOfUse();
                break;
            case PRIVACY_POLICY:
                openPrivacyPolicy();
                break;
            case OPEN_SOURCE_LICENSE:
                openLicences();
                break;
            case SERVICE_STATUS:
                openServiceStatus();
                break;
            default:
                break;
        }
    }

    private void openLicences() {
        Intent intent = new Intent(getActivity(), LicencesListActivity.class);
        getActivity().startActivity(intent);
    }

    private void openTermsOfUse() {
        // Opens the terms page in whatever app handles ACTION_VIEW for that URL.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "http://www.legal.example/terms-of-use-applications/")));
    }

    private void openPrivacyPolicy() {
        // Inflates the dialog body and has PersonalDataUtil set up the link in its description
        // view; the OK button has a null listener and only dismisses the dialog.
        View dialogView = View.inflate(getActivity(), R.layout.layout_privacy_policy_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.privacy_policy_description);
        PersonalDataUtil.setPersonalDataLink(getActivity(), title);
        new MaterialAlertDialog.Builder(getActivity())
                .setTitle(R.string.host_strings_privacy_dialogue_title_txt)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    private void openServiceStatus() {
        Intent intent = new Intent(getActivity(), ServiceStatusActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Renders rows with one of three layouts, chosen per item by getItemViewType, so recycled
     * views always have the layout their holder expects.
     */
    private class AboutAdapter extends ArrayAdapter<AboutItem> {
        private LayoutInflater mLayoutInflater;

        public AboutAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public boolean isEnabled(int position) {
            // A row is enabled by its item's clickable flag; showDeviceInfo passes true for all
            // seven rows.
            AboutItem item = getItem(position);
            return item.isClickable();
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values returned by getItemViewType: 0, 1 and 2.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            AboutItem item = getItem(position);
            // Mapping: no summary gives 0 (single-line layout), the app version row with a summary
            // gives 1 (the layout with the update button), and any other row with a summary gives
            // 2.
            if (TextUtils.isEmpty(item.getSummary())) {
                return 0;
            }
            return item.getType() == AboutType.APPLICATION_VERSION ? 1 : 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            AboutItem item = getItem(position);
            // The ListView passes a convertView of the same view type only, so a recycled holder
            // always has the fields its layout filled in.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                if (TextUtils.isEmpty(item.getSummary())) {
                    // If there is no summary, use the single line preference
                    view = mLayoutInflater
                            .inflate(R.layout.xer10_custom_single_line_preference, parent, false);
                } else {
                    if (item.getType() == AboutType.APPLICATION_VERSION) {
                        // The application version row also holds the update button
                        view = mLayoutInflater.inflate(R.layout.list_item_about, parent, false);
                            // updateButton is set only in this layout, and summary only in the two
                            // layouts that have a summary; the single-line holder has just a
                            // title.
                            viewHolder.updateButton = (Button) view
                                    .findViewById(R.id.updateBtn);
                    } else {
                        view = mLayoutInflater
                                .inflate(R.layout.xer10_custom_preference, parent, false);
                    }
                    viewHolder.summary = (TextView) view.findViewById(android.R.id.summary);
                    viewHolder.summary.setText(item.getSummary());
                }
                viewHolder.title = (TextView) view.findViewById(android.R.id.title);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            if (item.getType() == AboutType.APPLICATION_VERSION) {
                // The click listener is set again on every bind; it opens the store URL from
                // resources with ACTION_VIEW.
                viewHolder.updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse(getString(R.string.google_play_url)));
                        startActivity(marketIntent);
                    }
                });
                // Visibility follows the current flag on every bind, so a notifyDataSetChanged
                // after the flag changes updates the button.
                if (mIsNeedUpdate) {
                    viewHolder.updateButton.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.updateButton.setVisibility(View.GONE);
                }
            }
            // Summary text is set on every bind because a recycled view may still show another
            // item's text; when no update is pending, the app version gets a space and the
            // latest-version string appended.
            if (!TextUtils.isEmpty(item.getSummary())) {
                viewHolder.summary.setText(item.getSummary());
                if (item.getType() == AboutType.APPLICATION_VERSION && !mIsNeedUpdate) {
                    viewHolder.summary.append(" "
                                                      + getString(R.string
                                                                          .host_strings_option_about_sw_version_latest_txt));
                }
            }
            viewHolder.title.setText(item.getTitle());
            return view;
        }
    }

    /**
     * Caches a row's child views in the view tag, so rebinding a recycled row needs no
     * findViewById lookups.
     */
    private static class ViewHolder {
        public TextView title;

        public TextView summary;

        public Button updateButton;
    }

    /**
     * Kinds of about rows; the click handler and the adapter's layout choice both branch on these
     * values.
     */
    enum AboutType {
        APPLICATION_VERSION,
        FIRMWARE_VERSION,
        ADDRESS,
        TERMS_OF_USE,
        PRIVACY_POLICY,
        OPEN_SOURCE_LICENSE,
        SERVICE_STATUS
    }

    /**
     * Model for one row; every field is set only by a constructor.
     */
    private static class AboutItem {
        private AboutType mType;

        private String mTitle;

        /**
         * Summary text is optional, could be null.
         */
        private String mSummary;

        private boolean mClickable;

        /**
         * Leaves mSummary null, which makes the adapter use the single-line layout.
         */
        public AboutItem(AboutType type, String title, boolean clickable) {
            mType = type;
            mTitle = title;
            mClickable = clickable;
        }

        public AboutItem(AboutType type, String title, String summary, boolean clickable) {
            mType = type;
            mTitle = title;
            mSummary = summary;
            mClickable = clickable;
        }

        public AboutType getType() {
            return mType;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getSummary() {
            return mSummary;
        }

        public boolean isClickable() {
            return mClickable;
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a pending query does not keep the fragment
     * alive; AsyncQueryHandler calls onQueryComplete on the thread that created the handler.
     */
    private static class CustomAsyncQueryHandler extends AsyncQueryHandler {
        WeakReference<AboutFragment> mFragment;

        public CustomAsyncQueryHandler(AboutFragment fragment) {
            super(fragment.getActivity().getContentResolver());
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Null once the fragment has been garbage collected; the cursor is still closed.
            AboutFragment activity = mFragment.get();
            if (cursor != null) {
                try {
                    // An empty cursor produces no callback, so the update flag stays as it was.
                    if (cursor.moveToFirst()) {
                        int result = QUERY_ERROR;
                        final String VALUE_COLUMN = "value";
                        final int index = cursor.getColumnIndex(VALUE_COLUMN);
                        // A missing column leaves QUERY_ERROR as the result, which both tokens
                        // treat as no new version.
                        if (index != -1) {
                            result = cursor.getInt(index);
                        }
                        if (activity != null) {
                            activity.checkQueryResult(token, result);
                        }
                    }
                } finally {
                    // Closed on every path, including when the fragment is gone or
                    // checkQueryResult throws.
                    cursor.close();
                }
            }
        }
    }

    /**
     * The Handler is bound to the thread that creates the fragment, so onChange runs there, and
     * each change re-queries under the observer token.
     */
    private final ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(final boolean selfChange) {
            super.onChange(selfChange);
            checkApplicationUpdate(REQUEST_TOKEN_CHECK_NEW_VERSION_AVAILABLE);
        }
    };
}
