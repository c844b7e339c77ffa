/*
 * Shows a tickable list of apps that is loaded in the background, and records which apps the user
 * ticks as the notification app list. On each resume it restarts a loader and posts a delayed
 * loading footer. When the list arrives, it drops the host app's own package, binds a fresh
 * adapter, and switches between the list and an empty-state view. A tap toggles the row's
 * checkbox, updates a package-to-name map taken from the user settings model, and passes the whole
 * map to the settings controller. The back key and the toolbar arrow both replace this fragment
 * with VoiceNotificationFragment, and attachment must cache the activity and model before
 * onViewCreated uses them.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceNotificationOtherAppFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<VoiceNotificationSectionRowData>> { // NOPMD

    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationOtherAppFragment.class);
    /**
     * Loading row shown at the end of the list; it is inflated again on every resume and removed
     * on pause or when loading finishes.
     */
    private View mFooterView;
    /**
     * Main-looper handler used only to post and cancel the delayed footer.
     */
    private Handler mHandler;
    private ClientSettingController mSettingController;
    private SAgentVoiceNotificationActivity mActivity;
    private ListView mListView;
    private VoiceNotificationAdapter mAdapter;
    private TextView mListNothingView;
    /**
     * Rows backing the adapter; onLoadFinished replaces them with the loader's list, and a tap
     * updates a row's checked flag.
     */
    private List<VoiceNotificationSectionRowData> mVoiceNotificationAppDataList;
    /**
     * Selected apps keyed by package name, with the app name as value; the whole map goes to the
     * controller after each change.
     */
    private Map<String, String> mSelectedWhiteList;
    private UserSettingModel mUserSettingModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachActivity(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);

        // Returns early on API 23 and later so the setup is not run twice; earlier platforms call
        // only this overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        onAttachActivity(activity);
    }

    private void onAttachActivity(Activity activity) {
        // The cast throws if the host is not a SAgentVoiceNotificationActivity.
        mActivity = (SAgentVoiceNotificationActivity) activity;
        mUserSettingModel = (UserSettingModel) mActivity.getModel(ModelType.USER_SETTING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLogger.debug("onCreateView is called.");

        View root = inflater.inflate(R.layout.sagent_voice_notification_other_app_selection, container, false);

        // Giving the root focus lets its key listener receive the back key.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Both key-down and key-up of back are consumed, but the switch happens only
                    // on key-up, so one press replaces the fragment once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        mActivity.changeFragment(new VoiceNotificationFragment());
                    }
                    return true;
                }

                return false;
            }
        });
        return root;
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mLogger.debug("onViewCreated is called.");

        mSettingController = (ClientSettingController) mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);
        mVoiceNotificationAppDataList = new ArrayList<VoiceNotificationSectionRowData>();
        // Bound to the main looper so the footer runnable touches the ListView on the UI thread.
        mHandler = new Handler(mActivity.getMainLooper());

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.sagent_setting_title_selectotherapp));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.changeFragment(new VoiceNotificationFragment());
            }
        });

        mSelectedWhiteList = new HashMap<String, String>();
        // The map from the settings model becomes the working selection and replaces the empty
        // HashMap created above.
        mSelectedWhiteList = mUserSettingModel.getNotificationAppList();

        mListView = (ListView) view.findViewById(R.id.app_listview);

        // Starts with the empty list so the ListView has an adapter before the loader delivers
        // data.
        mAdapter = new VoiceNotificationAdapter(mActivity, R.layout.sagent_voicenotification_list_row, mVoiceNotificationAppDataList);
        mListView.setAdapter(mAdapter);
        mListNothingView = (TextView) view.findViewById(R.id.app_list_nothing);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.sagent_voicenotification_checkBox);
                // The visible checkbox is flipped first, and its new state then drives both the
                // map and the row data.
                boolean isChecked = !checkBox.isChecked();
                checkBox.setChecked(isChecked);

                VoiceNotificationSectionRowData alignsectionRowData = mAdapter.getItem(index);

                if (alignsectionRowData != null) {
                    if (isChecked) {
                        mSelectedWhiteList.put(alignsectionRowData.getAppPackage(), alignsectionRowData.getAppName());
                    } else {
                        mSelectedWhiteList.remove(alignsectionRowData.getAppPackage());
                    }
                    // The full map is handed to the controller on every tap, not only the changed
                    // entry.
                    mSettingController.setNotificationAppList(mSelectedWhiteList);
                    // Keeps the row model in step so that getView restores the right tick when
                    // this row is rebound or recycled.
                    mVoiceNotificationAppDataList.get(index).setAppChecked(isChecked);
                }
            }
        });
    }

    /**
     * Adds the footer as a non-selectable row. It is posted 300 ms after resume and cancelled if
     * loading ends or the fragment pauses first, so a fast load never shows it.
     */
    private Runnable footerViewRunnable = new Runnable() {
        @Override
        public void run() {
            mListView.addFooterView(mFooterView, null, false);
        }
    };

    @Override
    public void onPause() {
        // Removes a footer that is already shown and cancels a pending add, so the next resume,
        // which inflates a new footer, does not stack a second one.
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mFooterView);
        }
        mHandler.removeCallbacks(footerViewRunnable);

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter and drops the references; mActivity and mUserSettingModel are set
        // again only through onAttachActivity.
        mListView.setAdapter(null);
        mListView = null;
        mListNothingView = null;
        mSettingController = null;
        mActivity = null;
        mUserSettingModel = null;
        mSelectedWhiteList = null;
        mVoiceNotificationAppDataList = null;

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        mLogger.debug("onResume is called.");

        super.onResume();

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFooterView = inflater.inflate(R.layout.sagent_voicenotification_loading_view, null, false);
        // Loading footer appears with a delay
        mHandler.postDelayed(footerViewRunnable, 300L);

        // Restarting id 0 discards any earlier loader and builds a new one through onCreateLoader,
        // so the app list is reloaded on every resume.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<VoiceNotificationSectionRowData>> onCreateLoader(int id, Bundle args) {
        mLogger.debug("onCreateLoader is called.");

        VoiceNotificationOtherAppListLoader loader = new VoiceNotificationOtherAppListLoader(mActivity, mUserSettingModel);
        // The loader does not override onStartLoading, so forceLoad is what starts
        // loadInBackground.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<VoiceNotificationSectionRowData>> loader, List<VoiceNotificationSectionRowData> appDataList) {
        mLogger.debug("onLoadFinished is called.");
        // Loading is done: remove the footer if it was added, and cancel it if it is still
        // pending.
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mFooterView);
        }
        mHandler.removeCallbacks(footerViewRunnable);
        this.mVoiceNotificationAppDataList = appDataList;

        final String sAgentPackageName = mActivity.getPackageName();

        // Starts as a fresh placeholder, and the loop keeps the last row whose package equals the
        // host app's package. If none matches, the placeholder is not in the list and remove
        // changes nothing; for example, rows A, host, B become A, B.
        VoiceNotificationSectionRowData alignsectionRowData = new VoiceNotificationSectionRowData();
        for (VoiceNotificationSectionRowData sectionRowData : this.mVoiceNotificationAppDataList) {
            if (sectionRowData.getAppPackage().equals(sAgentPackageName)) {
                alignsectionRowData = sectionRowData;
            }
        }
        if (alignsectionRowData != null) {
            this.mVoiceNotificationAppDataList.remove(alignsectionRowData);
        }

        // A new adapter wraps the loaded list, because the old adapter still holds the earlier
        // list.
        mAdapter = new VoiceNotificationAdapter(mActivity, R.layout.sagent_voicenotification_list_row, this.mVoiceNotificationAppDataList);
        mListView.setAdapter(mAdapter);

        // An empty result hides the list and shows the "nothing" text instead.
        if ((this.mVoiceNotificationAppDataList == null) || (this.mVoiceNotificationAppDataList.size() == 0)) {
            mListNothingView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mListNothingView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<VoiceNotificationSectionRowData>> loader) {
    }

    /**
     * Binds each row's name, icon and checked state. The count and the items come straight from
     * the list passed in, which is the same list the fragment updates on tap.
     */
    private static class VoiceNotificationAdapter extends ArrayAdapter<VoiceNotificationSectionRowData> {
        Context mContext;
        final List<VoiceNotificationSectionRowData> mAppDataList;
        final LayoutInflater mLayoutInflater;

        public VoiceNotificationAdapter(Context context, int layoutResourceId, List<VoiceNotificationSectionRowData> appDataList) {
            super(context, layoutResourceId, appDataList);

            this.mContext = context;
            this.mAppDataList = appDataList;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mAppDataList.size();
        }

        @Override
        public VoiceNotificationSectionRowData getItem(int position) {
            return mAppDataList.get(position);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row view when there is one and inflates a new one only otherwise.
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.sagent_voicenotification_list_row, parent, false);
            }
            TextView appNameTextView = (TextView) view.findViewById(R.id.sagent_voicenotification_appNameText);
            appNameTextView.setText(mAppDataList.get(position).getAppName());

            ImageView appImageView = (ImageView) view.findViewById(R.id.sagent_voicenotification_appImageView);
            appImageView.setImageDrawable(getVoiceNotificationAppIcon(mAppDataList.get(position).getAppPackage()));

            CheckBox checkBox = (CheckBox) view.findViewById(R.id.sagent_voicenotification_checkBox);
            // Set on every bind so that a reused view does not keep the previous row's tick.
            checkBox.setChecked(mAppDataList.get(position).isAppChecked());
            return view;
        }

        /**
         * Asks the package manager for the package's icon. On any lookup error, or with no context
         * or package manager, it returns null and the row shows no image.
         */
        private Drawable getVoiceNotificationAppIcon(String packageName) {
            Drawable icon = null;
            if (mContext != null) {
                PackageManager pManager = mContext.getPackageManager();
                if (pManager != null) {
                    try {
                        icon = pManager.getApplicationIcon(packageName);
                    } catch (Exception e) {
                    }
                }
            }
            return icon;
        }
    }
}
