/*
 * Shows the voice notification settings screen: a list of applications grouped into sections, a
 * voice-response confirmation row and a mail filter row. When it resumes with no data, it hides
 * the content, queues a delayed loading indicator and starts a loader. The loader's result fills
 * the adapter, and then a background task measures every row so the list can be given a fixed
 * height. When that task has finished, a global layout listener removes the loading indicator and
 * shows the content again. Row clicks toggle an application in a package-to-name map that is sent
 * to the setting controller after each change.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentVoiceNotificationActivity;
import jp.co.draratro.agent.client.controller.ClientSettingController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.fragments.BaseFragment;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.setting.UserSettingEvent;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;
import jp.co.draratro.agent.kizi.activities.EmailFilterSettingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment of voice notification setting menu.
 */
public class VoiceNotificationFragment extends BaseFragment implements ModelEventObserver, LoaderManager.LoaderCallbacks<List<List<VoiceNotificationSectionRowData >>> {
    /** Instance of a class to record a log output. */
    private final Logger mLogger = LoggerFactory.getLogger(VoiceNotificationFragment.class);
    /** View that displays a list of applications. */
    private ListView mListView;
    /** TextView to show the message to be displayed if no application appears. */
    private TextView mListNothingTextView;
    /** Adapter to bind data to the list view. */
    private VoiceNotificationAdapter mCustomAdapter;
    /** List to manage the application name and package name. */
    private Map<String, String> mSelectedWhiteList;
    /** Whether the voice notification function is enabled. */
    private boolean mIsVoiceNotificaitonPref;
    /** List of application data. */
    private List<List<VoiceNotificationSectionRowData>> mVoiceNotificationAppDataList;
    /** List of data to represent the category of the application. */
    private List<VoiceNotificationSectionHeaderData> mSectionList;
    /** Instance of SAgentVoiceNotificationActivity. */
    private SAgentVoiceNotificationActivity mActivity;
    /**  Instance of ClientSettingController. */
    private ClientSettingController mSettingController;
    /** TextView to display the current setting conditions of voice response. */
    private TextView mMessageReplySummary;
    /** TextView of the voice response confirmation sub header. */
    private TextView mSubRepconf;
    /** LinearLayout to display voice response confirmation settings. */
    private LinearLayout mMessageReply;
    /** Dialog of voice response confirmation settings. */
    private SetRepconfDialog mSetRepconfDialog;
    /** UserSettingModel. **/
    private UserSettingModel mUserSettingModel;
    /** View that displays the ProgressBar and TextView during loading. */
    private View mProgressView;
    /** View of mail filter line. */
    private View mMailFilterDivider;
    /** View of mail filter. */
    private View mMailFilter;
    /** Layout of Loading All Listview Item View. */
    private LinearLayout mLoadingView;
    /** Loading view Display Handler. */
    private Handler mHandler;
    /** Fixed size listview task. */
    private AsyncFixedListViewTask mAsyncFixedListViewTask;
    /** GlobalLayoutListener for listview. */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /** Flag which stops measuring of the list items. */
    boolean mForcedTerminationAsyncTask = false;

    /**
     * From Android M this overload runs on attach; the host is taken from getActivity() because
     * the Context argument is not cast here.
     */
    @Override
    public void onAttach(Context context) {
        this.mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // On Android M and later the activity is taken here instead of in onAttach(Activity).
        onAttachActivity(getActivity());
    }

    /**
     * Kept for releases below M, where this is the only attach callback the framework calls.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        this.mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // From M on, onAttach(Context) already stores the host, so this check keeps the cast to
        // one place per attach on every release.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachActivity(activity);
        }
    }

    /**
     * The host must be a SAgentVoiceNotificationActivity; Class.cast throws ClassCastException for
     * any other activity, and a null activity is stored as null.
     */
    private void onAttachActivity(Activity activity) {
        this.mActivity = SAgentVoiceNotificationActivity.class.cast(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mLogger.debug("onCreateView is called.");
        return inflater.inflate(R.layout.sagent_voice_notification, container, false);
    }

    @SuppressLint("PrivateResource")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.mLogger.debug("onViewCreated is called.");
        // Needs mActivity, so it relies on onAttach having run first; the activity supplies the
        // controller and model instances used for the rest of the fragment's life.
        this.mSettingController
                = (ClientSettingController) this.mActivity.getController(SAgentControllerFactory.ControllerType.SETTING);
        // The handler is bound to the main looper so that mLoadingViewRunnable, posted with a
        // delay in onResume, touches views on the UI thread.
        this.mHandler = new Handler(this.mActivity.getMainLooper());

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        TextView mTitleTextView = (TextView) toolbar.findViewById(R.id.title);

        mTitleTextView.setText(this.getResources().getString(R.string.sagent_appnotification_title));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoiceNotificationFragment.this.mActivity.finish();
            }
        });

        if (savedInstanceState == null) {
            this.mActivity.addPreferenceFragment();
        }

        // These rows are looked up through the activity rather than through the fragment's own
        // view.
        this.mSubRepconf = (TextView) this.mActivity.findViewById(R.id.sub_repconf);
        this.mSetRepconfDialog = new SetRepconfDialog(this.mActivity);
        this.mMessageReply = (LinearLayout) this.mActivity.findViewById(R.id.message_reply);
        this.mMessageReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is INVISIBLE while the list loads (see setVisibleLoadAppList), so this
                // check ignores clicks during loading; isShow() keeps a second dialog from opening
                // over the first.
                if ((VoiceNotificationFragment.this.mSetRepconfDialog != null)
                        && !VoiceNotificationFragment.this.mSetRepconfDialog.isShow() &&  (v.getVisibility() == View.VISIBLE)) {
                    VoiceNotificationFragment.this.mSetRepconfDialog.show();
                }
            }
        });

        this.mMessageReplySummary = (TextView) this.mActivity.findViewById(R.id.message_reply_summary);

        this.mMailFilterDivider = this.mActivity.findViewById(R.id.mail_filter_divider);
        this.mMailFilter = this.mActivity.findViewById(R.id.mail_filter);
        this.mMailFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VoiceNotificationFragment.this.getActivity(), EmailFilterSettingActivity.class);
                VoiceNotificationFragment.this.startActivity(intent);
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater)this.mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; mLoadingViewRunnable attaches it to mLoadingView later and
        // detaches it from any earlier parent first.
        this.mProgressView = layoutInflater.inflate(R.layout.sagent_voicenotification_loading_view, null, false);
        this.mLoadingView = (LinearLayout) this.mActivity.findViewById(R.id.loading_view);

        /** Setup ListView. */
        this.mListView = (ListView) view.findViewById(R.id.app_listview);
        // Its visibility is decided in onLoadFinished and then kept by setVisibleLoadAppList while
        // it is GONE.
        this.mListNothingTextView = (TextView) view.findViewById(R.id.app_list_nothing_other);

        /** Set application data for the list. */
        this.mSelectedWhiteList = new HashMap<>();

        // Starting with empty lists gives the first adapter data to bind, and it makes the
        // emptiness test in onResume start the loader for a newly created view.
        this.mVoiceNotificationAppDataList = new ArrayList<>();
        this.mSectionList = new ArrayList<>();

        /** Instance of UserSettingModel. */
        this.mUserSettingModel = (UserSettingModel) this.mActivity.getModel(ModelType.USER_SETTING);

        // A snapshot for the first adapter only; onLoadFinished reads the setting again before it
        // builds the final adapter.
        this.mIsVoiceNotificaitonPref = this.mUserSettingModel.isNotificationFunction();

        // This adapter is temporary; onLoadFinished replaces both it and the lists it was given.
        this.mCustomAdapter
                = new VoiceNotificationAdapter(this.mActivity,
                this.mSectionList, this.mVoiceNotificationAppDataList, this.mIsVoiceNotificaitonPref);

        /** Set adapter to the list view. */
        this.mListView.setAdapter(this.mCustomAdapter);

        // The click handler reads mCustomAdapter and mVoiceNotificationAppDataList at click time,
        // so it works with whatever onLoadFinished most recently installed.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows whose layout has no application-name TextView are ignored.
                TextView mNameTextView = (TextView) view.findViewById(R.id.sagent_voicenotification_appNameText);

                if (mNameTextView == null) {
                    return;
                }
                // The "select from other applications" row is recognised by its tag string, not by
                // its position, so it can sit anywhere in the list.
                if ((mNameTextView.getTag() != null) && mNameTextView.getTag().equals(
                        VoiceNotificationFragment.this.mActivity.getResources().getString(
                                R.string.sagent_setting_menu_selectotherapp))) {
                    /**  If it in the "select from other applications" has been pressed. */
                    VoiceNotificationFragment.this.mActivity.changeFragment(new VoiceNotificationOtherAppFragment());
                } else {
                    /** When an item click of application other than "select from other application" . */
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.sagent_voicenotification_checkBox);
                    // Rows without a checkbox have nothing to toggle.
                    if (checkBox == null) {
                        return;
                    }

                    // The whole row is the click target, so the checkbox state is flipped here by
                    // hand and isChecked holds the new state.
                    boolean isChecked = !checkBox.isChecked();
                    checkBox.setChecked(isChecked);

                    // Below Lollipop the checkbox drawable is tinted by hand. With the
                    // notification function on, an unchecked box gets the secondary color and a
                    // checked box gets the accent color; with the function off, the box always
                    // gets the secondary color.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        /** Change color of checkbox. */
                        Drawable drawable = CompoundButtonCompat.getButtonDrawable(checkBox);
                        if (drawable != null) {
                            Drawable d = DrawableCompat.wrap(drawable);

                            if (VoiceNotificationFragment.this.mUserSettingModel.isNotificationFunction()) {
                                /**
                                 * Ancestor is enabled.
                                 * Descendant behavior is same with Ancestor.
                                 */
                                if (!isChecked) {
                                    DrawableCompat.setTint(d, ContextCompat.getColor(
                                            VoiceNotificationFragment.this.mActivity, R.color.radio_button_secondary_color));
                                } else {
                                    DrawableCompat.setTint(d, ContextCompat.getColor(
                                            VoiceNotificationFragment.this.mActivity, R.color.sagent_local_accent_color_light));
                                }
                            } else {
                                /**
                                 * Ancestor is disabled.
                                 * Descendant is shown with the secondary color.
                                 */
                                DrawableCompat.setTint(d, ContextCompat.getColor(
                                        VoiceNotificationFragment.this.mActivity, R.color.radio_button_secondary_color));
                            }

                            // The wrapped drawable must be set back on the checkbox for the tint
                            // to take effect.
                            checkBox.setButtonDrawable(d);
                        }
                    }

                    // The adapter resolves the flat list position to a row of some section; the
                    // cast assumes that position is an application row.
                    VoiceNotificationSectionRowData data
                            = (VoiceNotificationSectionRowData) VoiceNotificationFragment.this.mCustomAdapter.getItem(position);

                    // Only packages found in the first section go on to change the stored list.
                    // For an app that appears in no other place than a later section, the checkbox
                    // flips on screen and nothing is saved.
                    if ((data == null) || !VoiceNotificationFragment.this.hasRecommendAppList(data.getAppPackage())) {
                        return;
                    }

                    // The same package can appear in more than one section, so every copy gets the
                    // new state and stays consistent after the rows are rebound.
                    for (List<VoiceNotificationSectionRowData> appListTemp : VoiceNotificationFragment.this.mVoiceNotificationAppDataList) {
                        for (VoiceNotificationSectionRowData temp : appListTemp) {
                            if ((temp.getAppPackage() != null) && temp.getAppPackage().equals(data.getAppPackage())) {
                                temp.setAppChecked(isChecked);
                            }
                        }
                    }

                    // The map is keyed by package name with the app name as value; putting a
                    // package that is already present just replaces its name.
                    if (isChecked) {
                        VoiceNotificationFragment.this.mSelectedWhiteList.put(data.getAppPackage(), data.getAppName());
                    } else {
                        VoiceNotificationFragment.this.mSelectedWhiteList.remove(data.getAppPackage());
                    }

                    /** Registration of the White List. */
                    VoiceNotificationFragment.this.mSettingController.setNotificationAppList(VoiceNotificationFragment.this.mSelectedWhiteList);
                }
            }
        };

        this.mListView.setOnItemClickListener(itemClickListener);

        // Created here but registered only in onResume when a load starts. It fires on every
        // layout pass and acts only once the height task reports FINISHED, then removes itself so
        // later layouts cost nothing.
        this.mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (VoiceNotificationFragment.this.mAsyncFixedListViewTask != null
                        && AsyncTask.Status.FINISHED.equals(VoiceNotificationFragment.this.mAsyncFixedListViewTask
                        .getStatus())) {
                    // Cancels the loading indicator if it is still pending, removes it if it is
                    // already shown, and makes the content visible again.
                    VoiceNotificationFragment.this.clearLoadingViewRunnable();
                    VoiceNotificationFragment.this.mListView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(VoiceNotificationFragment.this.mGlobalLayoutListener);
                }
            }
        };
    }

    @Override
    public void onResume() {
        this.mLogger.debug("onResume is called.");
        super.onResume();
        // Events are received only between onResume and onPause; setRepConfSummary is called next
        // so that a change made while paused still reaches the summary.
        ModelEventBus.register(this);

        /** Apply voice response confirm settings. */
        setRepConfSummary();

        // If it is not stored list, callback for loading list is called.
        if (this.mVoiceNotificationAppDataList == null || this.mVoiceNotificationAppDataList.isEmpty()) {
            /** Set GlobalLaoutListener to finish Loading Runnable. */
            this.mListView.getViewTreeObserver().addOnGlobalLayoutListener(this.mGlobalLayoutListener);

            /** Show Loading View with Runnable. */
            this.mHandler.postDelayed(this.mLoadingViewRunnable, 300);

            /** Cal Loader callback function (onCreateLoader onLoadFinished). */
            this.getLoaderManager().restartLoader(0, null, this);

            // The content stays INVISIBLE until the global layout listener sees the height task
            // finish.
            this.setVisibleLoadAppList(false);
        }
    }

    @Override
    public void onPause() {
        this.mLogger.debug("onPause is called.");
        ModelEventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        this.mLogger.debug("onDestroyView is called.");
        super.onDestroyView();

        // Must run before mLoadingView is set to null below, because clearLoadingViewRunnable
        // calls removeAllViews on it and sets the views visible.
        clearLoadingViewRunnable();

        if (this.mAsyncFixedListViewTask != null) {
            // Raised here for makeFixedListView: the task's onCancelled sets only its own
            // field, and only after doInBackground has returned.
            this.mForcedTerminationAsyncTask = true;
            // cancel(true) may interrupt the background thread; makeFixedListView returns 0 at its
            // next row once the flag above is set.
            this.mAsyncFixedListViewTask.cancel(true);
            this.mAsyncFixedListViewTask = null;
        }

        // The listener is removed here as well, in case the task never reached FINISHED and the
        // listener never removed itself.
        this.mListView.getViewTreeObserver().removeOnGlobalLayoutListener(this.mGlobalLayoutListener);

        // mLoadingViewRunnable and onPostExecute check these fields for null, so clearing them
        // makes late callbacks do nothing.
        this.mLoadingView = null;
        this.mMessageReply = null;
        this.mMessageReplySummary = null;
        this.mSetRepconfDialog = null;
        this.mCustomAdapter = null;
        // onViewCreated sets a new empty list for the next view, which makes onResume load again.
        this.mVoiceNotificationAppDataList = null;
        this.mActivity = null;
    }

    @Override
    public Loader<List<List<VoiceNotificationSectionRowData>>> onCreateLoader(int id, Bundle args) {
        this.mLogger.debug("onCreateLoader is called.");
        VoiceNotificationAppListLoader voiceNotificationAppListLoader
                = new VoiceNotificationAppListLoader(this.mActivity, this.mUserSettingModel);
        // forceLoad starts loading as soon as the loader is created.
        voiceNotificationAppListLoader.forceLoad();
        return voiceNotificationAppListLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<List<VoiceNotificationSectionRowData>>> cursorLoader
            , List<List<VoiceNotificationSectionRowData>> voiceNotificationDataList) {

        this.mLogger.debug("onLoadFinished is called.");
        // The loader's list is used and changed in place; a placeholder row is inserted into it
        // below.
        this.mVoiceNotificationAppDataList = voiceNotificationDataList;

        int sectionIndex = 0; // SectionIndex for default listView setting

        // Get section list.
        this.mSectionList = getSectionList();

        // Set SelectedWhiteList with preloaded data
        this.mSelectedWhiteList = this.mUserSettingModel.getNotificationAppList();

        // Add an empty row at the head of the other application section.
        for (VoiceNotificationSectionHeaderData section : this.mSectionList) {
            // Sections are matched to data lists by position, so the loaded list must have at
            // least as many entries as the category string array, or get throws
            // IndexOutOfBoundsException.
            List<VoiceNotificationSectionRowData> dataSet = this.mVoiceNotificationAppDataList.get(sectionIndex);

            // The "other applications" section is found by comparing its title with a string
            // resource, so the category array and that string must match exactly.
            if (section.title.equals(this.mActivity.getResources().getString(R.string.sagent_appnotification_sub_otherapp))) {
                // Show "app_list_nothing_other" only if there's no other list
                if (dataSet.size() > 0) {
                    // Example: if the other section loads with 3 apps, the message is GONE and the
                    // section then holds 4 rows; if it loads with none, the message is VISIBLE and
                    // the section holds only the inserted row.
                    this.mListNothingTextView.setVisibility(View.GONE);
                } else {
                    this.mListNothingTextView.setVisibility(View.VISIBLE);
                }

                // A row created with the no-argument constructor goes in front of that section's
                // loaded apps.
                VoiceNotificationSectionRowData data = new VoiceNotificationSectionRowData();
                dataSet.add(0, data);
            }
            sectionIndex++;
        }

        // Read again because the setting may have changed while the loader was running.
        this.mIsVoiceNotificaitonPref = this.mUserSettingModel.isNotificationFunction();

        // Set data to adaptor.
        this.mCustomAdapter = new VoiceNotificationAdapter(this.mActivity, this.mSectionList, this.mVoiceNotificationAppDataList, this.mIsVoiceNotificaitonPref);

        // Setting a new adapter rebinds the whole list; the click handler uses this adapter from
        // now on.
        this.mListView.setAdapter(this.mCustomAdapter);

        /** AsyncTask for ListView size setting. */
        if (this.mAsyncFixedListViewTask == null) {
            // A task object is created only when the field is null, which it is on first load and
            // after onDestroyView.
            this.mAsyncFixedListViewTask = new AsyncFixedListViewTask();
        }

        try{
            // An AsyncTask instance can be executed once; RejectedExecutionException from a full
            // executor is logged here, and the list height is then left unchanged.
            this.mAsyncFixedListViewTask.execute();
        } catch (RejectedExecutionException e) {
            this.mLogger.error("onLoadFinished : RejectedExecutionException occurred!");
        }

        this.mLogger.debug("onLoadFinished is called end.");
    }

    @Override
    public void onLoaderReset(Loader<List<List<VoiceNotificationSectionRowData>>> cursorLoader) {
        this.mLogger.debug("onLoaderReset is called.");
    }

    /**
     * Called through ModelEventBus while registered; only REQUEST_UPDATE_COMM_CONFIRM has an
     * effect, and a null event makes checkNotNull throw NullPointerException.
     */
    public void onEvent(UserSettingEvent event) {
        Preconditions.checkNotNull(event);
        switch (event.getEventType()) {
            case REQUEST_UPDATE_COMM_CONFIRM: {
                /** Apply voice response confirm settings. */
                setRepConfSummary();
            }
            break;
            default:
                break;
        }
    }

    /**
     * View position changes by changing the enabled and disabled.
     *
     * @param isVoiceNotificaitonPref  If true Voice Notification Preference is true.
     */
    public void updateListView(boolean isVoiceNotificaitonPref) {
        // Requires mCustomAdapter, which is null between onDestroyView and the next onViewCreated;
        // notifyDataSetChanged rebinds the rows so the new enabled state is drawn.
        this.mLogger.debug("updateListView({}) is called.", isVoiceNotificaitonPref);
        // Set the mIsEnabled value to adapter.
        this.mCustomAdapter.setmIsEnable(isVoiceNotificaitonPref);
        this.mCustomAdapter.notifyDataSetChanged();
    }

    /**
     * Get flag which list has or not.
     *
     * @param packageName PackageName which is checked
     * @return boolean which shows list has indicated packageName or not
     */
    private boolean hasRecommendAppList(String packageName) {
        // Only the first section is searched, one row at a time; an empty data list or a package
        // not found gives false.
        if (this.mVoiceNotificationAppDataList.size() > 0) {
            for (VoiceNotificationSectionRowData voiceNotificationSectionRowData : this.mVoiceNotificationAppDataList.get(0)) {
                if (voiceNotificationSectionRowData.getAppPackage().equals(packageName)) {
                    // Already registered item.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns section data object as list.
     *
     * @return VoiceNotificationSectionHeaderData which creates object using section list
     */
    private List<VoiceNotificationSectionHeaderData> getSectionList() {
        // One header per entry of the category array, in array order; that order must match the
        // order of sections from the loader.
        String[] sectionList = this.getResources().getStringArray(R.array.sagent_notification_recommend_app_category);
        // Add section item to list.
        List<VoiceNotificationSectionHeaderData> tempSectionList = new ArrayList<>();

        for (String section : sectionList) {
            tempSectionList.add(new VoiceNotificationSectionHeaderData(section));
        }

        return tempSectionList;
    }

    /**
     * Summary text comes straight from the model's reply-confirmation flag; called on resume and
     * on each matching event.
     */
    private void setRepConfSummary() {
        String summary;
        if (this.mUserSettingModel.isCommConfirmReply()) {
            summary = this.getResources().getString(R.string.sagent_dlg_repconf_item_conf);
        } else {
            summary = this.getResources().getString(R.string.sagent_dlg_repconf_item_dontconf);
        }
        this.mMessageReplySummary.setText(summary);
    }

    /**
     * Runs on the AsyncTask's background thread. Each row view is built with no convertView and no
     * parent, measured with the list's width as an AT_MOST limit and a height spec of 0, which is
     * UNSPECIFIED, and its measured height is added to the total. Example: rows measuring 120, 96
     * and 96 px give 312.
     */
    private int makeFixedListView() {
        this.mLogger.debug("[in]makeFixedListView");
        int itemCount = this.mCustomAdapter.getCount();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(this.mListView.getWidth(),
                View.MeasureSpec.AT_MOST);
        int totalHeight = 0;

        this.mLogger.debug("itemCount = {}", itemCount);

        // The adapter's measure mode is on only during this loop.
        this.mCustomAdapter.setMeasureMode(true);

        for (int i = 0 ; i < itemCount ; i++) {
            // The flag is checked before each row so that onDestroyView can stop the loop between
            // rows; the early return gives 0.
            if (this.mForcedTerminationAsyncTask) {
                this.mLogger.debug("mForcedTerminationAsyncTask = {}", this.mForcedTerminationAsyncTask);
                return 0;
            }

            View listItem = this.mCustomAdapter.getView(i, null, null);

            listItem.measure(widthSpec, 0);

            // real heights of each rows
            totalHeight += listItem.getMeasuredHeight();

            this.mLogger.debug("totalHeight={} listItem.getMeasuredHeight({})={}", totalHeight,
                    i, listItem.getMeasuredHeight());
        }


        // Reached only when every row has been measured.
        this.mCustomAdapter.setMeasureMode(false);

        this.mLogger.debug("[out]makeFixedListView");

        return totalHeight;
    }

    /**
     * Converts density-independent pixels using the display density and truncates toward zero: 16
     * dip at density 2.0 gives 32 px, and 15 dip at density 1.5 gives 22.5, stored as 22.
     */
    private int toPixels(int dipval, DisplayMetrics dm) {
        // returns the given value in PIXEL type dimension.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipval, dm);
    }

    /**
     * Measures the rows off the UI thread and applies the resulting height on the UI thread in
     * onPostExecute.
     */
    private class AsyncFixedListViewTask extends AsyncTask<Void, Integer, Integer> {
        boolean mForcedTerminationAsyncTask = false;

        @Override
        protected void onPreExecute() {
            // Resets only this task's own flag, not the fragment field that makeFixedListView
            // checks.
            this.mForcedTerminationAsyncTask = false;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // makeFixedListView reads the fragment's fields directly, so it depends on
            // mCustomAdapter and mListView staying set while it runs.
            int totalHeight = VoiceNotificationFragment.this.makeFixedListView();

            return totalHeight;
        }

        @Override
        protected void onPostExecute(Integer totalHeight) {
            VoiceNotificationFragment.this.mLogger.debug("onPostExecute {}", totalHeight);

            // Skipped when onDestroyView has already cleared the adapter; nothing is resized then.
            if ((VoiceNotificationFragment.this.mCustomAdapter != null) && (VoiceNotificationFragment.this.mListView != null)) {
                ViewGroup.LayoutParams params = VoiceNotificationFragment.this.mListView.getLayoutParams();
                // Row heights plus one divider between each pair of rows. Example: a total of 312
                // px, divider 2 px and 3 rows give 312 + 2 × 2 = 316.
                params.height = totalHeight + (VoiceNotificationFragment.this.mListView.getDividerHeight()
                        * (VoiceNotificationFragment.this.mCustomAdapter.getCount() - 1));

                VoiceNotificationFragment.this.mListView.setLayoutParams(params);

                // The layout pass this triggers comes after onPostExecute returns, when the task
                // already reports FINISHED, so the global layout listener can then remove the
                // loading view.
                VoiceNotificationFragment.this.mCustomAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            this.mForcedTerminationAsyncTask = true;
        }
    }

    /**
     * Detaches a ViewGroup from its current parent so it can be added to another; addView would
     * throw IllegalStateException for a child that still has a parent. Null or a View that is not
     * a ViewGroup is left alone.
     */
    private void removeViewParent(View removeView) {
        if ((removeView != null) && ViewGroup.class.isInstance(removeView)) {

            ViewGroup removeViewGroup = ViewGroup.class.cast(removeView);

            ViewGroup removeViewParent = (ViewGroup) removeViewGroup.getParent();
            if (removeViewParent != null) {
                this.mLogger.debug("removeViewParent");
                removeViewParent.removeView(removeViewGroup);
            }
        }
    }

    /**
     * Posted with a delay from onResume; the null checks make it do nothing if it runs after
     * onDestroyView has cleared these fields.
     */
    private Runnable mLoadingViewRunnable = new Runnable() {
        @Override
        public void run() {
            VoiceNotificationFragment.this.mLogger.debug("LoadingViewRunnable run is called.");
            if ((VoiceNotificationFragment.this.mLoadingView != null) && (VoiceNotificationFragment.this.mProgressView != null)
                    && (VoiceNotificationFragment.this.mMessageReply != null)) {
                VoiceNotificationFragment.this.removeViewParent(VoiceNotificationFragment.this.mProgressView);
                VoiceNotificationFragment.this.mLoadingView.addView(VoiceNotificationFragment.this.mProgressView);
                // Moves the loading container down to the vertical position of the
                // reply-confirmation row, so the indicator covers the hidden content area.
                VoiceNotificationFragment.this.mLoadingView.setTranslationY(VoiceNotificationFragment.this.mMessageReply.getY());
            }
        }
    };


    /**
     * INVISIBLE rather than GONE keeps the hidden views' space in the layout during loading, and
     * setEnabled(false) stops them from taking input.
     */
    private void setVisibleLoadAppList(boolean isVisible) {

        int value = View.INVISIBLE;

        if (isVisible) {
            value = View.VISIBLE;
        }

        this.mListView.setVisibility(value);
        this.mListView.setEnabled(isVisible);
        this.mMessageReply.setVisibility(value);
        this.mMessageReply.setEnabled(isVisible);
        // Stays GONE when onLoadFinished found other applications.
        if (this.mListNothingTextView.getVisibility() != View.GONE) {
            this.mListNothingTextView.setVisibility(value);
        }
        this.mListNothingTextView.setEnabled(isVisible);
        this.mMailFilter.setVisibility(value);
        this.mMailFilter.setEnabled(isVisible);
        this.mSubRepconf.setVisibility(value);
        this.mMailFilterDivider.setVisibility(value);
    }

    /**
     * Safe to call before the runnable has run: removing a callback that is not queued and
     * clearing an empty layout have no effect; afterwards all content is visible again.
     */
    private void clearLoadingViewRunnable() {
        this.mLogger.debug("clearLoadingViewRunnable");

        this.mHandler.removeCallbacks(this.mLoadingViewRunnable);
        this.mLoadingView.removeAllViews();

        setVisibleLoadAppList(true);
    }
}
