/*
 * Shows the dialog history as a ListView timeline, with an empty-state placeholder and a listening
 * indicator drawn by a local HTML page in a WebView, all kept in step with the dialog model.
 * onResume fetches controllers and models, registers with ModelEventBus and refreshes the debug,
 * history, recognition and status views, and onEvent posts each DialogEvent to the main-thread
 * Handler. updateHistoryView rebuilds the adapter from a copy of the history. After layout it
 * fades in the new children of the newest row one after another, then shifts that row up.
 * mAnimationExecutionCnt and mUpdateHistory hold back rebuilds requested while those animations
 * run.
 */
package jp.co.draratro.agent.kizi.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.api.dialog_param.DialogParam;
import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.core.DialogState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.draratro.agent.BtDeviceSupportInfo;
import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.SAgentActivity;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.NotificationController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.debug.DebugSettingModel;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;
import jp.co.draratro.agent.kizi.fragments.recipe.EmptyView;
import jp.co.draratro.agent.kizi.fragments.recipe.ExampleView;
import jp.co.draratro.agent.kizi.fragments.recipe.HistoryAdapter;
import jp.co.draratro.agent.kizi.fragments.recipe.TimeStampView;
import jp.co.draratro.agent.kizi.fragments.recipe.UserUtteranceView;
import jp.co.draratro.agent.kizi.utils.AsyncCacheHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives DialogEvent through onEvent only between ModelEventBus.register in onResume and
 * unregister in onPause. View fields are set in onCreateView, and onDestroyView nulls most of
 * them.
 */
public class SAgentHistoryFragment extends Fragment implements ModelEventObserver {
    /**
     * Package-private, like mDialogController and mDialogModel, so that TestDialogClickListener in
     * the same package can use it.
     */
    final Logger mLogger = LoggerFactory.getLogger(SAgentHistoryFragment.class);
    private SAgentActivity mActivity;
    private ListView mListView;
    private View mRootView;
    private TextView mRecognitionTextView;
    private TextView mCancelTextView;
    private View mDebugView;
    private EditText mInputSentenceView;

    ClientDialogController mDialogController;
    private NotificationController mNotificationController;
    DialogModel mDialogModel;
    private DebugSettingModel mDebugSettingModel;
    private VoiceModel mVoiceModel;
    /**
     * The context state as last seen by onEvent. Comparing it with the model's current state lets
     * DIALOG_STATE_CHANGED act only on a real transition and know which state was left.
     */
    private DialogModel.DialogContextState mDialogContextState;

    private View mTouch_area;

    private Handler mHandler;
    private View mCoverView;
    private int mActionBarSize;
    private int mNavigationBarHeight;

    private AsyncCacheHelper mAsyncCacheHelper;

    private WebView mWebView;
    private SAgentJavaScriptInterface mSAgentJavaScriptInterface;
    private boolean mCentauriDelay;
    /**
     * The last child of the newest row that is not a raised EmptyView, found after layout. It must
     * have a positive height before the add-item animation runs.
     */
    private View mLastChildView = null;
    private int mScrollYquantity = 0;
    /**
     * Index, within the newest row's content, of the first child not yet animated in.
     * startAnimationAddItem starts from it and moves it past each child it animates, so a rebuild
     * of the same row animates only the children added since. It is reset to 0 when a rebuild
     * skips animation, when a summary is running, or when an allowed drag starts on the list.
     */
    private int mCurrentViewCount;
    /**
     * The negative of the upward shift last applied by startAnimationUpdateHistoryFlow. It is
     * passed as the top offset to setSelectionFromTop, so a rebuilt list starts where the shifted
     * row was and only the remaining distance is animated. Example: a first overflow of 300 px
     * shifts 0 to -300 and stores -300; if the next overflow is 450, the row is placed 300 px
     * above the list top and shifted 0 to -150.
     */
    private int mCurrentViewScrollSize;
    /**
     * Adapter position of the newest flow that has items, set in updateHistoryView;
     * getLastSystemDialogItem reads the flow at this position.
     */
    private int mListViewPosition = 0;

    private View mEmptyView;
    private TextView mEmpty_header;

    /**
     * Bottom space kept for the indicator, in dp. It is multiplied by density to get pixels, e.g.
     * 272 × 3.0 = 816 px.
     */
    private static final int CENTAURI_BUTTOM_HEIGHT_DP = 272;
    /**
     * Delay before the animated rebuild, counted from the start of the list's animation when the
     * state changes away from DIALOG_CONTEXT_DONE.
     */
    private static final long HISTORY_DISABLE_ANIMATION_DELAY_MILLIS = 500;
    /**
     * Delay that lets the empty placeholder's exit animation play before the history is rebuilt.
     */
    private static final long DIALOG_FLOW_ADD_ANIMATION_DELAY_MILLIS = 300;

    /**
     * Greater than 0 while row fade-ins or the row shift run, and updateHistoryView defers itself
     * while it is positive. Each row animator adds 1 on start and subtracts 1 on end. The count is
     * set to 0 before a set starts and held at 1 during the shift.
     */
    private int mAnimationExecutionCnt;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Set when updateHistoryView was deferred. The end of the row shift, or a skipped shift,
     * replays updateHistoryView(true), which clears it again.
     */
    private boolean mUpdateHistory;

    private SAgentHistoryAdviceLayout mAdviceLayout;

    /**
     * States of the listening indicator; this class sets OPEN, CLOSING and CLOSED, and compares
     * against TOP, OPEN and CLOSING.
     */
    public enum CentauriStatusType {
        CENTAURI_STATUS_TOP,
        CENTAURI_STATUS_MANUAL,
        CENTAURI_STATUS_OPEN,
        CENTAURI_STATUS_CLOSING,
        CENTAURI_STATUS_CLOSED,
        CENTAURI_STATUS_ANIMATION_OPEN,
        CENTAURI_STATUS_ANIMATION_CLOSE,
        CENTAURI_STATUS_END,
    }

    /**
     * Null until first set, so the TOP check in the RMS branch cannot match before then, while
     * showCentauri treats null like any state other than CLOSING.
     */
    private CentauriStatusType mCentauriStatusType;

    private SAgentJavaScriptInterface.IJavaScript mJavaScriptlistener;

    /**
     * super.onAttach(context) calls onAttach(Activity) in the platform Fragment, and that override
     * returns at once on API 23 and later, so onAttachActivity runs once per attach on every API
     * level.
     */
    @Override
    public void onAttach(Context context) {
        mLogger.debug("onAttach(Context context) is called.");
        super.onAttach(context);
        // AndroidSDK v23から、第一引数に指定するActivityが引数なしのonAttachは非推奨となっているので、新メソッドを利用
        onAttachActivity(getActivity());
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        mLogger.debug("onAttach is called.");
        super.onAttach(activity);
        // AndroidSDK v23から、第一引数に指定するActivityの引数なしonAttachメソッドは非推奨となっているので、v23以降は何もしない
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }

        onAttachActivity(activity);
    }

    /**
     ** AndroidSDK v23以降と以前の両方で呼ばれるonAttachの処理
     **/
    private void onAttachActivity(Activity activity) {
        mLogger.debug("onAttachActivity is called.");
        // The cast throws ClassCastException unless the host is a SAgentActivity. The Handler on
        // the main looper is the one that onEvent, runOnMainThread and updateStatusVisualView post
        // to.
        mActivity = SAgentActivity.class.cast(activity);
        mHandler = new Handler(mActivity.getMainLooper());
    }

    @Override
    public void onResume() {
        mLogger.debug("onResume");
        super.onResume();

        mCentauriDelay = false;

        // Controllers and models are fetched again on each resume, before ModelEventBus.register,
        // so events and updateAllViews see the host's current instances.
        mDialogController = mActivity.getController(SAgentControllerFactory.ControllerType.DIALOG);
        mNotificationController = mActivity.getController(SAgentControllerFactory.ControllerType.NOTIFICATION);
        mDialogModel = mActivity.getModel(ModelType.DIALOG);
        mDebugSettingModel = mActivity.getModel(ModelType.DEBUG_SETTING);
        // Snapshot used by onEvent to detect state changes.
        mDialogContextState = mDialogModel.getDialogContextState();
        mVoiceModel = mActivity.getModel(ModelType.VOICE);
        // If listening is already under way, the indicator is opened. showCentauri does nothing
        // until the page reports itself initialized, and onInitialized repeats this check for that
        // case.
        if (mDialogModel != null && DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING
                .equals(mDialogModel.getDialogContextState())) {
            showCentauri(0);
        }
        ModelEventBus.register(this);

        // mAdviceLayout is looked up in onCreateView, so this step needs the view to exist.
        mAdviceLayout.setup(this, mRootView);

        updateAllViews();
    }

    @Override
    public void onPause() {
        // Unregistering first keeps events from touching views while paused; the indicator is then
        // ended with the page's done() and recorded as CLOSED.
        ModelEventBus.unregister(this);
        if (isCentauriValid()) {
            mWebView.evaluateJavascript("done()", null);
            setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
        }
        // Stops the rotation that updateHistoryView starts when it shows the placeholder.
        mAdviceLayout.stopRotation();
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLogger.debug("onCreateView");
        mRootView = inflater.inflate(R.layout.sagent_history, container, false);

        mListView = (ListView) mRootView.findViewById(R.id.listView);
        // During a drag the move is swallowed (return true) while the dialog is not
        // DIALOG_CONTEXT_DONE and the newest system item is missing or not DialogState.DONE.
        // Otherwise the adapter's current view count is reset to 0, and returning false lets the
        // ListView scroll.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    SystemDialogItem item = getLastSystemDialogItem();
                    // Example: with context PROCESSING and the newest system item in ERROR,
                    // scrolling is blocked; with context DONE it is always allowed.
                    if ((DialogModel.DialogContextState.DIALOG_CONTEXT_DONE != mDialogModel.getDialogContextState())
                            && ((item == null)
                            || ((item != null) && (item.getPresentationSet().getDialogState() != DialogState.DONE)))) {
                        return true;
                    }

                    if ((mListView != null) && (mListView.getAdapter() != null)) {
                        HistoryAdapter.class.
                                cast(mListView.getAdapter()).setCurrentViewCount(0);
                    }
                }
                return false;
            }
        });
        mRecognitionTextView = (TextView) mRootView.findViewById(R.id.btn_recognition);
        mRecognitionTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogController.startDialog(false);
            }
        });
        mCancelTextView = (TextView) mRootView.findViewById(R.id.btn_cancel);
        mCancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialogController.cancelDialog(true);
            }
        });

        mDebugView = mRootView.findViewById(R.id.debug_layout);
        mInputSentenceView = (EditText) mRootView.findViewById(R.id.text_input_sentence);
        // Debug row that sends the typed sentence to the dialog controller with a new DialogParam;
        // empty input is ignored.
        Button btn_input = (Button) mRootView.findViewById(R.id.btn_input_sentence);
        btn_input.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = mInputSentenceView.getText().toString();
                if (StringUtil.isNotEmpty(text)) {
                    mDialogController.putSentence(text, new DialogParam());
                }
            }
        });
        mTouch_area = mRootView.findViewById(R.id.touch_area);
        BtDeviceSupportInfo.NoDevice.isSupported();
        mTouch_area.setVisibility(View.GONE);

        setupCentauri(mRootView);

        mCoverView = mRootView.findViewById(R.id.cover_view);

        // Runs after the first layout, when window sizes and theme dimensions can be read and
        // mListView has a real height. It removes itself so the work happens once, then refreshes
        // all views so the adapter is rebuilt with those measurements.
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                mNavigationBarHeight = getNavigationBarHeight(getActivity());
                TypedArray actionbarSizeTypedArray = mActivity.getTheme().obtainStyledAttributes(
                        new int[] { android.R.attr.actionBarSize });
                mActionBarSize =
                        (int) actionbarSizeTypedArray.getDimension(0, 0);
                // A TypedArray must be recycled after use.
                actionbarSizeTypedArray.recycle();
                mCoverView.getViewTreeObserver().
                        removeOnGlobalLayoutListener(mGlobalLayoutListener);
                updateAllViews();
            }
        };
        mCoverView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);

        // The density from these metrics converts dp to pixels for the indicator height.
        mDisplayMetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        mEmptyView = mRootView.findViewById(R.id.history_empty);
        mEmpty_header = (TextView) mRootView.findViewById(R.id.empty_header);

        mAdviceLayout = (SAgentHistoryAdviceLayout) mRootView.findViewById(R.id.advice_layout);
        mAsyncCacheHelper = mActivity.getAsyncCacheHelperInstance();
        return mRootView;
    }

    /**
     * Prepares the transparent WebView that draws the indicator. JavaScript and file-URL access
     * let the asset page run and load its files. The bridge object is registered before loadUrl
     * because interfaces added with addJavascriptInterface are only visible to pages loaded
     * afterwards.
     */
    private void setupCentauri(View parent) {
        // init WebView
        mWebView = (WebView) parent.findViewById(R.id.webview);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        // init JavaScript library
        mJavaScriptlistener = new SAgentJavaScriptInterface.IJavaScript() {

            @Override
            public void onStartAnimation(String status) {
                // CLOSING keeps showCentauri from waking the page while its closing animation
                // runs.
                setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSING);
            }

            @Override
            public void onInitialized() {
                // Covers the case where listening began before the page was ready, since earlier
                // showCentauri calls skip an uninitialized page.
                if (mDialogModel != null && DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING
                        .equals(mDialogModel.getDialogContextState())) {
                    showCentauri(0);
                }
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public void onClosed() {
                setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
            }

            @Override
            public void updateAnimation(float distance) {
            }
        };

        mSAgentJavaScriptInterface = new SAgentJavaScriptInterface(getActivity(), mJavaScriptlistener);
        mWebView.addJavascriptInterface(mSAgentJavaScriptInterface, SAgentJavaScriptInterface.API_NAME);

        mWebView.loadUrl("file:///android_asset/audioring/index.html");
    }

    /**
     * Every page call in this class is guarded by this check. It is false until the bridge reports
     * itself initialized, and again after onDestroyView clears mWebView.
     */
    private boolean isCentauriValid() {
        if (mSAgentJavaScriptInterface == null || !mSAgentJavaScriptInterface.isInitialized() || mWebView == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hides the cover at once. Then, on the main thread, it passes the level to the bridge, calls
     * wake() and marks the state OPEN, unless the page is closing. Callers in this class pass 0.
     */
    private void showCentauri(final int rms) {
        mCoverView.setVisibility(View.INVISIBLE);
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (isCentauriValid()) {
                    mSAgentJavaScriptInterface.setPressure(rms);
                    if (CentauriStatusType.CENTAURI_STATUS_CLOSING != getCentauriStatusType()) {
                        mWebView.evaluateJavascript("wake()", null);
                        setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_OPEN);
                    }
                }
            }
        });
    }

    /**
     * mHandler exists only after attach; before that the runnable is dropped.
     */
    private void runOnMainThread(Runnable runnable) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(runnable);
    }

    private void setCentauriStatusType(CentauriStatusType statusType) {
        mCentauriStatusType = statusType;
    }

    private CentauriStatusType getCentauriStatusType() {
        return mCentauriStatusType;
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceState) {
        mLogger.debug("onViewCreated");
        // Debug buttons. The first and third each build a notification stamped with the current
        // time and add it to the notification controller, wrapped in a StatusBarNotificationObject
        // with a package name and a label. The second does nothing.
        Button test01 = (Button) view.findViewById(R.id.btn_check_test01);
        test01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                long when = cal.getTimeInMillis();
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(mActivity);
                builder.setContentTitle("John");
                builder.setContentText("Hello");

                // Messages
                StatusBarNotificationObject sbnObj =
                        new StatusBarNotificationObject(when,
                                "com.sonyericsson.conversations",
                                "Messge",
                                builder.build());
                mNotificationController.add(sbnObj);
            }
        });
        Button test02 = (Button) view.findViewById(R.id.btn_check_test02);
        test02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        Button test03 = (Button) view.findViewById(R.id.btn_check_test03);
        test03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                long when = cal.getTimeInMillis();
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(mActivity);
                builder.setContentTitle("Socialife \u5b9a\u6642\u30cb\u30e5\u30fc\u30b9");
                builder.setContentText("\u4eca\u4f7f\u3063\u3066\u3044\u305f\u3089\u75db\u3044\u3068\u601d\u3046\u30cd\u30c3\u30c8\u30b9\u30e9\u30f3\u30b0 1\u4f4d\u300c\u306a\u3046\u300d");
                StatusBarNotificationObject sbnObj =
                        new StatusBarNotificationObject(when,
                                "com.draratro.nfx.app.sfrc",
                                "Socialife",
                                builder.build());
                mNotificationController.add(sbnObj);
            }
        });
    }

    @Override
    public void onDestroyView() {
        mLogger.debug("onDestroyView");
        // Detaching the adapter and nulling the view fields makes code that checks mListView, such
        // as updateHistoryViewRunnable, skip its work once it runs later.
        mListView.setAdapter(null);
        mListView = null;
        mRootView = null;
        mCancelTextView = null;
        mRecognitionTextView = null;
        mInputSentenceView = null;
        mDebugView = null;

        mTouch_area = null;
        // The page is ended and the bridge removed before the WebView reference is dropped.
        if (isCentauriValid()) {
            mWebView.evaluateJavascript("done()", null);
            setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
            mWebView.removeJavascriptInterface(SAgentJavaScriptInterface.API_NAME);
        }
        mWebView = null;
        mCoverView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        mDialogController = null;
        super.onDetach();
    }

    /**
     * Posts the handling to the main thread and ignores events that arrive once the activity is
     * gone or finishing. A null event throws NullPointerException from checkNotNull.
     */
    public void onEvent(final DialogEvent event) {
        Preconditions.checkNotNull(event);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                long duration = 0L;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                mLogger.debug("onEvent getEventType={} DialogContextState={}",
                        event.getEventType().name(),
                        mDialogModel.getDialogContextState().name());
                switch (event.getEventType()) {
                    case DIALOG_STATE_CHANGED:
                        // The label is refreshed on every state event; the rest runs only when the
                        // state differs from the snapshot.
                        updateRecognitionView();

                        if (mDialogContextState != mDialogModel.getDialogContextState()) {

                            // Leaving DONE, e.g. DONE to RECOGNIZING with no summary running: the
                            // list plays its start animation and an animated rebuild follows after
                            // 500 ms.
                            if ((mListView != null) && (mDialogContextState == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE)
                                    && !mDialogModel.isSummaryInfoRunning()) {

                                mCentauriDelay = true;
                                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                                        R.anim.sagent_timeline_recognizing_start_animation);
                                mListView.startAnimation(animation);
                                duration = HISTORY_DISABLE_ANIMATION_DELAY_MILLIS;
                                mHandler.postDelayed(updateHistoryViewRunnable, duration);
                            }
                            // The snapshot is updated before the next check, so that check tests
                            // the state just entered.
                            mDialogContextState = mDialogModel.getDialogContextState();
                            // Entering DONE with no row animation running and no summary: the
                            // indicator is closed with confirm(), the cover is shown, and the
                            // history is rebuilt at once without animation.
                            if ((mDialogContextState == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE) &&
                                    (mAnimationExecutionCnt == 0) &&
                                    !mDialogModel.isSummaryInfoRunning()) {
                                if (isCentauriValid()) {
                                    mCoverView.setVisibility(View.VISIBLE);
                                    mWebView.evaluateJavascript("confirm()", null);
                                    setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
                                }
                                updateHistoryView(false);
                            }
                            updateStatusVisualView();
                        }
                        break;
                    case DIALOG_RMS_CHANGED:
                        if (isCentauriValid()) {

                            // Each level update feeds the bridge and calls wake(); only a TOP
                            // state is promoted to OPEN here.
                            mSAgentJavaScriptInterface.setPressure(event.getIntExtra());
                            mWebView.evaluateJavascript("wake()", null);
                            if (CentauriStatusType.CENTAURI_STATUS_TOP == getCentauriStatusType()) {
                                setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_OPEN);
                            }
                        }
                        break;
                    case UPDATE_DIALOG_FLOW:
                        // If the placeholder is showing, its exit animation plays and the rebuild
                        // waits 300 ms. Otherwise the delay stays 0 and the rebuild runs as the
                        // next queued message.
                        if (mEmptyView.getVisibility() == View.VISIBLE) {
                            duration = DIALOG_FLOW_ADD_ANIMATION_DELAY_MILLIS;
                            Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                                    R.anim.sagent_timeline_first_recognizing_end_animation);
                            mEmptyView.startAnimation(animation);
                        }
                        mHandler.postDelayed(updateHistoryViewRunnable, duration);
                        break;
                }
            }
        });
    }

    /**
     * Shared runnable for delayed animated rebuilds. It does nothing after onDestroyView has
     * cleared mListView or once the activity is finishing.
     */
    private Runnable updateHistoryViewRunnable = new Runnable() {

        @Override
        public void run() {
            final Activity activity = getActivity();
            if (mListView != null && activity != null && !activity.isFinishing()) {
                mCentauriDelay = false;
                updateHistoryView(true);
            }
        }
    };

    private Runnable setStateRecognizingRunnable = new Runnable() {

        @Override
        public void run() {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (isCentauriValid()) {
                mCoverView.setVisibility(View.VISIBLE);
                mWebView.evaluateJavascript("confirm()", null);
                setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
            }
        }
    };

    /**
     * Called from onResume and once from the first-layout listener.
     */
    private void updateAllViews() {
        updateDebugView();
        updateHistoryView(true);
        updateRecognitionView();
        updateStatusVisualView();
    }

    private void updateDebugView() {
        mLogger.debug("updateDebugView");
        final Activity activity = getActivity();
        if ((mDebugView == null) || (activity == null) || (activity.isFinishing())) {
            return;
        }

        if (mDebugSettingModel.isVisibleDebugWidget()) {
            mDebugView.setVisibility(View.VISIBLE);
        } else {
            mDebugView.setVisibility(View.GONE);
        }
    }

    /**
     * While animations run, this only records that an update is pending. Otherwise it chooses
     * between the placeholder and the list, installs a new adapter and selects the newest
     * non-empty flow. After layout it either animates the new children (isAnime true) or reveals
     * everything at once.
     */
    private void updateHistoryView(final boolean isAnime) {
        mLogger.debug("updateHistoryView isAnime={}", isAnime);
        final Activity activity = getActivity();

        // postpone the update while item animations are running
        if (mAnimationExecutionCnt > 0) {
            mUpdateHistory = true;
            return;
        }
        mAnimationExecutionCnt = 0;
        mUpdateHistory = false;

        // The adapter gets a shallow copy, so flows added to the model later appear only after
        // another rebuild.
        List<DialogFlow> list = new ArrayList<>(mDialogModel.getDialogFlowHistory());
        if (mListView == null || activity == null || activity.isFinishing()) {
            return;
        }
        // Placeholder case: no flows, an empty first flow, or an empty newest flow while
        // listening. Example: flows of 2 and 0 items show the placeholder while RECOGNIZING but
        // the list when DONE.
        if (list.isEmpty() || list.get(0).getDialogItemList().isEmpty() || (
                list.get(list.size() - 1).getDialogItemList().isEmpty()
                        && mDialogModel.getDialogContextState()
                        == DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING
        )) {

            // The placeholder plays its start animation with a localized header and the rotating
            // advice, and the list is taken out of layout.
            mEmptyView.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(),
                    R.anim.sagent_timeline_first_recognizing_start_animation);
            mEmptyView.startAnimation(animation);

            mEmpty_header.setVisibility(View.VISIBLE);

            mEmpty_header
                    .setText(getLangTypeString(R.string.sagent_timeline_whatcanidoforyou,
                            false));

            mAdviceLayout.setVisibility(View.VISIBLE);
            mAdviceLayout.doRotation();

            mListView.setVisibility(View.GONE);
        } else {
            // When coming from the placeholder with an empty newest flow (the state is no longer
            // RECOGNIZING), the list appears with the forced-termination animation. When coming
            // from the placeholder with content, the list stays INVISIBLE until the add-item set
            // starts and shows it.
            if ((mEmptyView.getVisibility() == View.VISIBLE) && list.get(list.size() - 1).getDialogItemList().isEmpty()) {
                mListView.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim
                        .sagent_timeline_recognizing_forced_termination_animation);
                mListView.startAnimation(animation);

            } else if (mEmptyView.getVisibility() == View.VISIBLE) {
                mListView.setVisibility(View.INVISIBLE);
            } else {
                mListView.setVisibility(View.VISIBLE);
            }
            mEmptyView.setVisibility(View.GONE);

            // During a summary the list stays hidden and both counters restart, so the next
            // rebuild animates the row from its first child at offset 0.
            if (mDialogModel.isSummaryInfoRunning()) {
                mListView.setVisibility(View.INVISIBLE);
                mCurrentViewScrollSize = 0;
                mCurrentViewCount = 0;
            }
            HistoryAdapter adapter = new HistoryAdapter(mActivity, list);
            // Pixel values handed to the adapter: the indicator height, the navigation bar height,
            // and the list height, which is 0 before the first-layout listener has run.
            adapter.setCentauriHeight((int) (CENTAURI_BUTTOM_HEIGHT_DP * mDisplayMetrics.density));
            adapter.setNavigationBarHeight(mNavigationBarHeight);
            adapter.setListViewHeight(mListView.getHeight());
            adapter.setDensity(mDisplayMetrics.density);
            adapter.setCurrentViewCount(mCurrentViewCount);
            mListView.setAdapter(adapter);

            // Selects the newest flow that has items. Example: with 4 flows, the last empty and
            // the third not, i = 2 gives position getCount() - 2. An empty first flow goes to the
            // placeholder branch, so the loop finds a flow by i = list.size() at the latest.
            if (!list.get(list.size() - 1).getDialogItemList().isEmpty()) {
                mListViewPosition = mListView.getCount() - 1;
                mListView.setSelectionFromTop(mListViewPosition, mCurrentViewScrollSize);
            } else {
                // End point is not talk message
                for (int i = 2; i <= (list.size()); ++i) {
                    if (!list.get(list.size() - i).getDialogItemList().isEmpty()) {
                        mListViewPosition = mListView.getCount() - i;
                        mListView.setSelectionFromTop(mListViewPosition, mCurrentViewScrollSize);
                        break;
                    }
                }
            }
            // Posted so that it runs after the ListView has laid out the new adapter's rows and
            // their heights are known.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    mLastChildView = getLastChildView();
                    if (getLastView() != null) {
                        mLogger.debug(
                                "scrollTo getLastView().getTop()={} getLastView().getBottom()={} getLastView().getHeight()={} (getLastView().getHeight() - getLastView().getBottom())={}",
                                getLastView().getTop(), getLastView().getBottom(),
                                getLastView().getHeight(), getLastView().getHeight() - getLastView().getBottom());
                    }
                    // Animates only when asked to and when the newest row's last child is
                    // measured. Otherwise the list is shown at once and the counters are reset, so
                    // nothing counts as animated.
                    if (isAnime && mLastChildView != null && mLastChildView.getHeight() > 0) {
                        startAnimationAddItem();
                    } else {
                        mCoverView.setVisibility(View.VISIBLE);
                        if (mEmptyView != null && mListView != null &&
                                mLastChildView != null && mLastChildView.getHeight() > 0) {
                            mEmptyView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                        }
                        mCurrentViewScrollSize = 0;
                        mCurrentViewCount = 0;
                        mAnimationExecutionCnt = 0;
                    }
                    mLogger.debug("[Cache]History ({}) == ({})", DialogModel.DialogContextState.DIALOG_CONTEXT_DONE,
                            mDialogModel.getDialogContextState());
                    // Once the dialog is DONE, the communication image cache is cleared after each
                    // rebuild.
                    if (mAsyncCacheHelper != null && mDialogModel != null &&
                            DialogModel.DialogContextState.DIALOG_CONTEXT_DONE ==
                                    mDialogModel.getDialogContextState()) {
                        mAsyncCacheHelper.clearCommunicationImageCache();
                    }
                }
            });
        }
    }

    /**
     * A ListView holds children only for visible rows, so the last adapter position maps to child
     * count - first visible - 1. Example: 10 rows with row 7 first on screen gives child 2.
     * getChildAt returns null when that row is off screen.
     */
    private View getLastView() {
        if (mListView == null) {
            mLogger.debug("getLastView() mListView = null");
            return null;
        } else {
            int listViewLastPosition = mListView.getCount() - mListView.getFirstVisiblePosition() - 1;
            return (listViewLastPosition >= 0) ? mListView.getChildAt(listViewLastPosition) : null;
        }
    }

    /**
     * Looks inside the row's first child when it is a ViewGroup, then scans backwards and returns
     * the first child that is not a raised EmptyView. Returns null when the row is missing,
     * unmeasured, or holds only raised EmptyViews. The result is also stored in mLastChildView.
     */
    private View getLastChildView() {
        View targetView = getLastView();
        mLastChildView = null;
        if (targetView != null && targetView.getHeight() > 0 && ViewGroup.class.isInstance(targetView)) {
            ViewGroup vgLastView = ViewGroup.class.cast(targetView);
            if (ViewGroup.class.isInstance(vgLastView.getChildAt(0))) {
                vgLastView = ViewGroup.class.cast(vgLastView.getChildAt(0));
            }
            if (vgLastView.getChildCount() > 0) {
                for (int i = vgLastView.getChildCount() - 1; i >= 0; i--) {
                    mLogger.debug("ChildAt({}) isEmptyViewToRaisePosition={} getHeight={}",
                            i,
                            EmptyView.class.isInstance(vgLastView.getChildAt(i)) ?
                                    EmptyView.class.
                                            cast(vgLastView.getChildAt(i)).isRaise()
                                    : false,
                            vgLastView.getChildAt(i).getHeight());
                    if (!EmptyView.class.isInstance(vgLastView.getChildAt(i))
                            || !EmptyView.class.cast(vgLastView.getChildAt(i)).isRaise()) {
                        mLastChildView = vgLastView.getChildAt(i);
                        break;
                    }
                }
            }
        }
        return mLastChildView;
    }

    /**
     * Child count of the newest row's content, using the same unwrapping as getLastChildView; 0
     * when the row is missing or unmeasured.
     */
    private int getLastViewCount() {
        View targetView = getLastView();
        int lastViewCount = 0;
        if (targetView != null && targetView.getHeight() > 0 && ViewGroup.class.isInstance(targetView)) {
            ViewGroup vgLastView = ViewGroup.class.cast(targetView);
            if (ViewGroup.class.isInstance(vgLastView.getChildAt(0))) {
                vgLastView = ViewGroup.class.cast(vgLastView.getChildAt(0));
            }
            lastViewCount = vgLastView.getChildCount();

        }
        return lastViewCount;
    }

    /**
     * Returns the child at index unless it is a raised EmptyView or a TimeStampView, so
     * startAnimationAddItem never animates those. Also returns null for a missing or unmeasured
     * row.
     */
    private View getLastChildViewAt(int index) {
        View targetView = getLastView();
        if (targetView != null && targetView.getHeight() > 0 && ViewGroup.class.isInstance(targetView)) {
            ViewGroup vgLastView = ViewGroup.class.cast(targetView);
            if (ViewGroup.class.isInstance(vgLastView.getChildAt(0))) {
                vgLastView = ViewGroup.class.cast(vgLastView.getChildAt(0));
            }

            if (vgLastView.getChildCount() >= index) {
                mLogger.debug("ChildAt({}) isEmptyViewToRaisePosition={} getHeight={}",
                        index,
                        EmptyView.class.isInstance(vgLastView.getChildAt(index)) ?
                                EmptyView.class.
                                        cast(vgLastView.getChildAt(index)).isRaise()
                                : false,
                        vgLastView.getChildAt(index).getHeight());
                if ((!EmptyView.class.isInstance(vgLastView.getChildAt(index))
                        || !EmptyView.class.cast(vgLastView.getChildAt(index)).isRaise())
                        && !TimeStampView.class.isInstance(vgLastView.getChildAt(index))) {
                    return vgLastView.getChildAt(index);
                }
            }
        }
        return null;
    }

    /**
     * Same mapping as getLastView, one row earlier.
     */
    private View getSecondLastView() {
        if (mListView == null) {
            mLogger.debug("getSecondLastView() mListView = null");
            return null;
        } else {
            int listViewLastPosition = mListView.getCount() - mListView.getFirstVisiblePosition() - 2;
            return (listViewLastPosition >= 0) ? mListView.getChildAt(listViewLastPosition) : null;
        }
    }

    /**
     * Height of the row above its last user utterance. Example: children of 40 (timestamp), 100
     * (user), 300, 80 (user) and 200 px in a 720 px row give a tail of 280 and a result of 440.
     */
    private int getHeightFromFirstToLastUser(View targetView) {
        if (targetView == null) {
            mLogger.debug("getHeightFromFirstToLastUser targetView==null");
            return 0;
        }
        int heightFromLastUserToLast = getHeightFromLastUserToLast(targetView);
        int height = targetView.getHeight();

        height -= heightFromLastUserToLast;
        mLogger.debug("getHeightFromFirstToLastUser height={}", height);
        return height;
    }

    /**
     * The running sum restarts at each UserUtteranceView, so it ends as the height of the last
     * user view plus everything after it; in the example above, 80 + 200 = 280. With no user view
     * the result is 0.
     */
    private int getHeightFromLastUserToLast(View targetView) {
        if (targetView == null) {
            mLogger.debug("getHeightFromLastUserToLast targetView==null");
            return 0;
        }
        int height = 0;
        if (targetView != null && targetView.getHeight() > 0 && ViewGroup.class.isInstance(targetView)) {
            ViewGroup vgLastView = ViewGroup.class.cast(targetView);
            if (ViewGroup.class.isInstance(vgLastView.getChildAt(0))) {
                vgLastView = ViewGroup.class.cast(vgLastView.getChildAt(0));
            }
            View lastUserView = null;
            for (int i = 0; i < vgLastView.getChildCount(); i++) {
                boolean userVg = UserUtteranceView.class.isInstance(vgLastView.getChildAt(i));
                mLogger.debug("getHeightFromLastUserToLast ChildAt({}) user={} getHeight={}",
                        i, userVg, vgLastView.getChildAt(i).getHeight());
                if (userVg) {
                    lastUserView = vgLastView.getChildAt(i);
                    height = 0;
                }
                height += vgLastView.getChildAt(i).getHeight();
            }
            if (lastUserView == null) {
                height = 0;
            }
            mLogger.debug("getHeightFromLastUserToLast height={}", height);
        }
        return height;
    }

    /**
     * Returns how much the parent of the target view is taller than the list view.
     *
     * @param targetView view whose parent is measured
     * @return parent height minus list view height, or 0 if unavailable
     */
    private int getScrollYAnimetionValue(View targetView) {
        mLogger.debug(" targetView={} mListView={}", targetView, mListView);
        // Example: a 1500 px container in a 1200 px list gives 300; 0 or less means no shift is
        // needed.
        int heightScrollBarContent = 0;
        if (mListView != null && targetView != null && targetView.getParent() != null) {
            heightScrollBarContent = ViewGroup.class.cast(targetView.getParent()).getHeight() - mListView.getHeight();
        }
        return heightScrollBarContent;
    }

    /**
     * Animates the newest row's children from mCurrentViewCount onward, one after another, in a
     * single AnimatorSet. When the set ends, startAnimationUpdateHistoryFlow may shift the row up.
     */
    private void startAnimationAddItem() {
        List<Animator> animatorsAddItem = new ArrayList<Animator>();
        // for listItem
        View viewListItem = null;
        int startViewCount = mCurrentViewCount;
        for (int i = startViewCount; i < getLastViewCount(); i++) {
            viewListItem = getLastChildViewAt(i);
            if (viewListItem != null) {

                // An ExampleView at the start index is shown without animation and does not
                // advance mCurrentViewCount.
                if ((i == startViewCount) && ExampleView.class.isInstance(viewListItem)) {
                    viewListItem.setVisibility(View.VISIBLE);
                    continue;
                }

                // Hidden until its own animator starts, so children later in the sequence do not
                // show early.
                viewListItem.setVisibility(View.INVISIBLE);
                mLogger.debug("animation i={} mCurrentViewCount={}", i, mCurrentViewCount);

                DecelerateInterpolator decelerator = new DecelerateInterpolator(2.0f);

                // Fades in from transparent and slides up 200 px into place over 300 ms, slowing
                // toward the end.
                final ObjectAnimator objectAnimatorAddItem = ObjectAnimator
                        .ofPropertyValuesHolder(viewListItem,
                                PropertyValuesHolder.ofFloat("alpha", 0, 1),
                                PropertyValuesHolder.ofFloat("translationY", 200, 0));
                objectAnimatorAddItem.setDuration(300);
                objectAnimatorAddItem.setInterpolator(decelerator);

                objectAnimatorAddItem.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // for ListItem
                        mLogger.debug("onAnimationStart mAnimationExecutionCnt={} {}", mAnimationExecutionCnt,
                                animation.toString());
                        // Counting on start makes updateHistoryView defer while any child is
                        // fading in.
                        mAnimationExecutionCnt++;

                        View targetView = (View) ObjectAnimator.class.cast(animation).getTarget();
                        if (targetView != null) {
                            // Alpha is set to 0 before VISIBLE so the view does not show at full
                            // opacity before the first animated frame.
                            targetView.setAlpha(0);
                            targetView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                        mLogger.debug("onAnimationRepeat {}", animation.toString());
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // for ListItem
                        mLogger.debug("onAnimationEnd isStarted={} mAnimationExecutionCnt={} {}",
                                animation.isStarted(), mAnimationExecutionCnt, animation.toString());
                        View targetView = (View) ObjectAnimator.class.cast(animation).getTarget();
                        if (targetView != null) {
                            targetView.setAlpha(1);
                            targetView.setVisibility(View.VISIBLE);
                        }
                        mAnimationExecutionCnt--;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                        mLogger.debug("onAnimationCancel {}", animation.toString());
                        View targetView = (View) ObjectAnimator.class.cast(animation).getTarget();
                        if (targetView != null) {
                            targetView.setAlpha(1);
                            targetView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animatorsAddItem.add(objectAnimatorAddItem);
                // Example: starting at 2 with non-example children at 2 and 3 leaves
                // mCurrentViewCount at 4, so the next rebuild of this row animates from child 4.
                if (!ExampleView.class.isInstance(viewListItem)) {
                    mCurrentViewCount = i + 1;
                }
            }
        }

        if (animatorsAddItem.size() > 0) {
            // Animation for scroll
            final AnimatorSet animatorSetAddItem = new AnimatorSet();
            animatorSetAddItem.removeAllListeners();
            animatorSetAddItem.playSequentially(animatorsAddItem);
            animatorSetAddItem.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    mLogger.debug("animatorSet onAnimationStart , mAnimationExecutionCnt={} {}",
                            mAnimationExecutionCnt, animation.toString());
                    if (mListView != null) {
                        // Reveals a list that was left INVISIBLE when the placeholder was
                        // replaced.
                        mListView.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                    mLogger.debug("animatorSet onAnimationRepeat {}", animation.toString());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mLogger.debug("animatorSet onAnimationEnd isStarted={} mAnimationExecutionCnt={} {}",
                            AnimatorSet.class.cast(animation).isStarted(), mAnimationExecutionCnt,
                            animation.toString());
                    startAnimationUpdateHistoryFlow(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                    mLogger.debug("animatorSet onAnimationCancel {}", animation.toString());
                }
            });

            // Cleared before start; the row animators then count themselves up and down.
            mAnimationExecutionCnt = 0;
            animatorSetAddItem.start();
        }
    }

    /**
     * Decides whether the row must shift up after the fade-ins. A newest system item in DONE or
     * ERROR ends the sequence without a shift, and so does a row that fits the list. In both cases
     * the counter is released and a deferred rebuild is replayed.
     */
    private void startAnimationUpdateHistoryFlow(Animator animation) {
        DialogState dialogState = DialogState.DONE;
        SystemDialogItem lastDialog = getLastSystemDialogItem();
        if (lastDialog != null) {
            dialogState = lastDialog.getPresentationSet().getDialogState();

            if (dialogState == DialogState.DONE || dialogState == DialogState.ERROR) {
                mAnimationExecutionCnt = 0;
                if (mUpdateHistory) {
                    updateHistoryView(true);
                }
                return;
            }
        }
        AnimatorSet animatorSet = AnimatorSet.class.cast(animation);
        // Proceeds only when the set has finished or no row animation is counted.
        if (!(((animatorSet != null) && !animatorSet.isStarted()) || (mAnimationExecutionCnt <= 0))) {
            return;
        }

        List<Animator> list = animatorSet.getChildAnimations();
        // The last animator's target is the last child that was faded in; its parent is the
        // container that gets shifted.
        View view = (View) ObjectAnimator.class.cast(list.get(list.size() - 1)).getTarget();
        if (view == null || (getScrollYAnimetionValue(view) <= 0)) {
            mAnimationExecutionCnt = 0;
            if (mUpdateHistory) {
                updateHistoryView(true);
            }
            return;
        }

        // Holding the counter at 1 keeps rebuilds deferred until the shift ends or is cancelled.
        mAnimationExecutionCnt = 1;
        final View viewParent = ViewGroup.class.cast(view.getParent());

        AccelerateInterpolator acceleration = new AccelerateInterpolator(3.0f);

        // Shifts by the full overflow minus the part already applied through setSelectionFromTop;
        // mCurrentViewScrollSize has a worked example.
        final ObjectAnimator objectAnimatorUpdateHistoryView =
                ObjectAnimator.ofPropertyValuesHolder(viewParent,
                        PropertyValuesHolder.ofFloat("translationY", 0, getScrollYAnimetionValue(view) * -1 -
                                mCurrentViewScrollSize));
        mCurrentViewScrollSize = -1 * getScrollYAnimetionValue(view);
        objectAnimatorUpdateHistoryView.setDuration(300);
        objectAnimatorUpdateHistoryView.setInterpolator(acceleration);
        objectAnimatorUpdateHistoryView.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mLogger.debug("onAnimationStart {}", animation.toString());
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

                mLogger.debug("onAnimationRepeat {}", animation.toString());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLogger.debug("onAnimationEnd {}", animation.toString());
                // End and cancel both release the counter and replay a deferred rebuild.
                mAnimationExecutionCnt = 0;
                if (mUpdateHistory) {
                    updateHistoryView(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                mLogger.debug("onAnimationCancel {}", animation.toString());
                mAnimationExecutionCnt = 0;
                if (mUpdateHistory) {
                    updateHistoryView(true);
                }
            }
        });
        objectAnimatorUpdateHistoryView.start();

    }

    /**
     * Computes a scroll offset for the newest row from the space above the indicator. When the row
     * is measured, the offset depends on whether the newest item ended (DONE or ERROR) and on how
     * tall the tail from the last user utterance is. Otherwise it falls back to the previous
     * offset or to the second-last row.
     */
    private void scrollToPosition() {
        View targetView = getLastView();
        if (targetView == null) {
            return;
        }
        int listViewHeight = mListView.getHeight();
        // The visible height above the indicator, e.g. 1600 - 272 × 3.0 = 784 px.
        int displayViewHeight = listViewHeight - (int) (CENTAURI_BUTTOM_HEIGHT_DP * mDisplayMetrics.density);
        mLogger.debug("childView.getTop()={} getBottom()={}", targetView.getTop(), targetView.getBottom());
        if ((targetView.getHeight() > 0)) {
            int heightFromLastUserToLast = getHeightFromLastUserToLast(getLastView());
            int heightFromFirstToLastUser = getHeightFromFirstToLastUser(getLastView());
            DialogState dialogState = DialogState.DONE;
            List<DialogFlow> list = new ArrayList<>(mDialogModel.getDialogFlowHistory());
            if (list.size() > 0) {
                DialogItem lastItem = list.get(list.size() - 1).peekLast();
                if ((lastItem != null) && SystemDialogItem.class.isInstance(lastItem)) {
                    dialogState =
                            SystemDialogItem.class.cast(lastItem).getPresentationSet().getDialogState();
                }
            }
            mLogger.debug("dialogState={}", dialogState);
            switch (dialogState) {
                case DONE:
                case ERROR:
                    // Finished dialog: scrolls to the top of the last user utterance if there is
                    // one, else to the top of the row.
                    if (heightFromLastUserToLast != 0) {
                        mScrollYquantity = targetView.getTop() + heightFromFirstToLastUser;
                        mLogger.debug(
                                "#1 ScrollY={} heightFromFirstToLastUser={} heightFromLastUserToLast={}",
                                mScrollYquantity, heightFromFirstToLastUser, heightFromLastUserToLast);
                    } else {
                        mScrollYquantity = targetView.getTop();
                        mLogger.debug(
                                "#2 ScrollY={} heightFromFirstToLastUser={} heightFromLastUserToLast={}",
                                mScrollYquantity, heightFromFirstToLastUser, heightFromLastUserToLast);
                    }
                    break;
                default:
                    if (heightFromLastUserToLast != 0) {
                        // If the tail fits the visible area, the last user utterance is aligned at
                        // the top.
                        if (displayViewHeight > heightFromLastUserToLast) {
                            mScrollYquantity = targetView.getTop() + heightFromFirstToLastUser;
                            mLogger.debug(
                                    "#3 ScrollY={} heightFromFirstToLastUser={} heightFromLastUserToLast={}",
                                    mScrollYquantity, heightFromFirstToLastUser, heightFromLastUserToLast);
                        } else {
                            // If the tail is taller than the visible area, the scroll goes further
                            // by the excess. Example: top 0, 440 above the last user utterance, a
                            // tail of 900 and a visible height of 784 give 440 + 116 = 556.
                            mScrollYquantity =
                                    targetView.getTop()
                                            + heightFromFirstToLastUser
                                            -
                                            (displayViewHeight - heightFromLastUserToLast);
                            mLogger.debug(
                                    "#4 ScrollY={} heightFromFirstToLastUser={} heightFromLastUserToLast={} (displayViewHeight - heightFromLastUserToLast)={}",
                                    mScrollYquantity, heightFromFirstToLastUser, heightFromLastUserToLast,
                                    (displayViewHeight - heightFromLastUserToLast));
                        }
                    } else {
                        if (displayViewHeight > heightFromLastUserToLast) {
                            mScrollYquantity = targetView.getTop();
                            mLogger.debug(
                                    "#5 ScrollY={} heightFromFirstToLastUser={} heightFromLastUserToLast={}",
                                    mScrollYquantity, heightFromFirstToLastUser, heightFromLastUserToLast);
                        } else {
                            mScrollYquantity =
                                    targetView.getTop()
                                            + (heightFromLastUserToLast - displayViewHeight);
                            mLogger.debug(
                                    "#6 ScrollY={} heightFromFirstToLastUser={} heightFromLastUserToLast={} (displayViewHeight - heightFromLastUserToLast)={}",
                                    mScrollYquantity, heightFromFirstToLastUser, heightFromLastUserToLast,
                                    (displayViewHeight - heightFromLastUserToLast));
                        }
                    }
                    break;
            }
            mListView.setScrollY(mScrollYquantity);
        } else {
            // Row not measured yet: the stored offset is reused if the row starts on screen.
            // Otherwise the scroll goes to the second-last row's last user utterance, or back by
            // that row's whole height. With none of these, the scroll is left unchanged.
            int userViewUtterance = getHeightFromLastUserToLast(getSecondLastView());
            int secondViewHeight = (getSecondLastView() != null) ? getSecondLastView().getHeight() : 0;
            if ((targetView.getTop() < listViewHeight) && (mScrollYquantity != 0)) {
                mLogger.debug(
                        "#7 ScrollY={} displayViewHeight={} getTop()={} mScrollYquantity={}",
                        mScrollYquantity, displayViewHeight, targetView.getTop(),
                        mScrollYquantity);
                mListView.setScrollY(mScrollYquantity);
            } else if (userViewUtterance != 0) {
                mLogger.debug(
                        "#8 ScrollY={} mScrollYquantity={} listViewHeight={} getHeightFromLastUserToLast={} getSecondLastView={}",
                        targetView.getTop() - userViewUtterance, mScrollYquantity,
                        listViewHeight, userViewUtterance, secondViewHeight);
                mListView.setScrollY(targetView.getTop() - userViewUtterance);
            } else if (secondViewHeight != 0) {
                mLogger.debug(
                        "#9 ScrollY={} mScrollYquantity={} listViewHeight={} getHeightFromLastUserToLast={} getSecondLastView={}",
                        targetView.getTop() - secondViewHeight, mScrollYquantity,
                        listViewHeight, userViewUtterance, secondViewHeight);
                mListView.setScrollY(targetView.getTop() - secondViewHeight);
            } else {
                mLogger.debug(
                        "#10 ScrollY={} mScrollYquantity={} listViewHeight={} getHeightFromLastUserToLast={} getSecondLastView={}",
                        0, mScrollYquantity, listViewHeight, userViewUtterance,
                        secondViewHeight);
            }
        }
    }

    /**
     * Sets the status label from the context state; DONE and any unlisted state share the done
     * label. The debug recognition layout, when present, follows the debug-widget setting.
     */
    private void updateRecognitionView() {
        mLogger.debug("updateRecognitionView");

        final Activity activity = getActivity();
        if ((mRecognitionTextView == null) || (activity == null) || (activity.isFinishing())) {
            return;
        }
        int resource = -1;
        switch (mDialogModel.getDialogContextState()) {
            case DIALOG_CONTEXT_RECOGNIZING:
                resource = R.string.sagent_dialog_context_recognizing;
                break;
            case DIALOG_CONTEXT_PROCESSING:
                resource = R.string.sagent_dialog_context_processing;
                break;
            case DIALOG_CONTEXT_PRESENTATION_RUNNING:
                resource = R.string.sagent_dialog_context_speaking;
                break;
            case DIALOG_CONTEXT_DONE:
            default:
                resource = R.string.sagent_dialog_context_done;
                break;
        }
        mRecognitionTextView.setText(resource);

        if (mDebugSettingModel.isVisibleDebugWidget()) {
            if (mRootView.findViewById(R.id.debug_recognition_layout) != null)
                mRootView.findViewById(R.id.debug_recognition_layout).setVisibility(View.VISIBLE);
        } else {
            if (mRootView.findViewById(R.id.debug_recognition_layout) != null)
                mRootView.findViewById(R.id.debug_recognition_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Posted to the main thread. Listening opens the indicator unless it is already OPEN, so a
     * running animation is not restarted. Processing and presentation close it with confirm(), and
     * DONE also shows the cover.
     */
    private void updateStatusVisualView() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (mDialogModel.getDialogContextState()) {
                    case DIALOG_CONTEXT_RECOGNIZING:
                        // On listening state, an already opened animation is not reset.
                        if (mCentauriStatusType == CentauriStatusType.CENTAURI_STATUS_OPEN) {
                            /* nop */
                        } else {
                            showCentauri(0);
                        }

                        break;
                    case DIALOG_CONTEXT_PROCESSING:
                    case DIALOG_CONTEXT_PRESENTATION_RUNNING:
                        // The cover is left as it is here, unlike in the DONE case.
                        if (isCentauriValid()) {
                            mWebView.evaluateJavascript("confirm()", null);
                            setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
                        }
                        break;
                    case DIALOG_CONTEXT_DONE:
                        if (isCentauriValid()) {
                            mCoverView.setVisibility(View.VISIBLE);
                            mWebView.evaluateJavascript("confirm()", null);
                            setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The top of the window's visible frame, which equals the status bar height when the status
     * bar covers the top; 0 if nothing does.
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int topBarHeight = rectangle.top;
        return topBarHeight;
    }

    /**
     * The physical height minus the height available to the app, e.g. 1920 - 1794 = 126 px. With
     * the bar on the side the heights match and the result is 0.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point realSize = new Point(0, 0);
        Point size = new Point(0, 0);

        display.getRealSize(realSize);
        display.getSize(size);

        return realSize.y - size.y;
    }

    /**
     * Looks up a string by its key text for the voice model's locale, falling back to Locale.US
     * (key en_US). With quoted set, the quote template for the same locale is fetched and the base
     * string is formatted into it.
     */
    protected String getLangTypeString(String id, boolean quoted) {
        Locale locale = mVoiceModel.getCurrentLocale();
        if (locale == null) {
            locale = Locale.US;
        }
        String langType = locale.toString();
        String baseStr = ResourceUtil.getLangTypeString(mActivity, langType, id);
        if (quoted) {
            String quoteStr =
                    ResourceUtil.getLangTypeString(mActivity,
                            langType,
                            getResources().getString(R.string.sagent_samplephrase_quote));

            return String.format(quoteStr, baseStr);
        }
        return baseStr;
    }

    /**
     * The resource string itself is the key used for the locale-specific lookup.
     */
    protected String getLangTypeString(int resId, boolean quoted) {
        return getLangTypeString(getResources().getString(resId), quoted);
    }

    /**
     * Returns the last item of the flow at mListViewPosition when it is a SystemDialogItem.
     * Returns null when the list is gone, empty or shorter than that position, or when the last
     * item is of another kind.
     */
    private SystemDialogItem getLastSystemDialogItem() {
        SystemDialogItem ret = null;

        if (mListView == null) {
            mLogger.error("getLastSystemDialogItem() mListView is null");
            return null;
        }

        int listCount = mListView.getCount();
        if ((listCount <= 0) || (mListViewPosition > (listCount - 1))) {
            // No items in the list, or the position is out of the list
            mLogger.error("getLastSystemDialogItem() listCount = {}, mListViewPosition = {}",
                    listCount, mListViewPosition);
            return null;
        }

        Object item = mListView.getItemAtPosition(mListViewPosition);
        DialogItem lastItem = null;
        if (item != null) {
            // Adapter items are expected to be DialogFlow; any other type throws
            // ClassCastException.
            lastItem = DialogFlow.class.cast(item).peekLast();
        }
        if ((lastItem != null) && (lastItem instanceof SystemDialogItem)) {
            ret = (SystemDialogItem) lastItem;
        }
        return ret;
    }
}
