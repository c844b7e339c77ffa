/*
 * Runs the speech-recognition step of a setup tutorial. It asks the user to speak, plays an
 * animation in a WebView while the dialog listens, and then shows what the user said. Accessory
 * availability and the dialog model's context state pick a SAgentRecognitionFragmentState.
 * executeStateProcess then calls back into setHelloView, setSkipView, setDoneView or
 * startRecognition. Model events arrive through ModelEventBus, registered in onResume and
 * unregistered in onDestroyView, and are re-posted to a main-looper Handler. The animation is
 * driven by evaluateJavascript calls (wake, confirm, done), and its state is tracked in
 * mCentauriStatusType, which the page's JavaScript callbacks also update.
 */
package jp.co.draratro.agent.client.fragments.oobe;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.Locale;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.activities.TutorialControlProvider;
import jp.co.draratro.agent.client.apps.ApplicationController;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.Accessory.AccessoryEvent;
import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.ResourceUtil;
import jp.co.draratro.agent.kizi.fragments.SAgentJavaScriptInterface;
import jp.co.draratro.agent.kizi.model.history.item.UserDialogItem;
import jp.co.draratro.agent.kizi.model.setting.KiziUserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;
import static jp.co.draratro.agent.client.fragments.oobe.SAgentRecognitionFragmentState.DEVICE_CONNECTED_AND_NOT_RECOGNIZING;
import static jp.co.draratro.agent.client.fragments.oobe.SAgentRecognitionFragmentState.DEVICE_CONNECTED_AND_RECOGNIZING;
import static jp.co.draratro.agent.client.fragments.oobe.SAgentRecognitionFragmentState.DEVICE_NOT_CONNECTED;
import static jp.co.draratro.agent.client.fragments.oobe.SAgentRecognitionFragmentState.FINISHED_RECOGNIZING;

public class SAgentRecognitionFragment
        extends Fragment
        implements ModelEventObserver, SAgentRecognitionFragmentState.IFragment {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Set to DEVICE_NOT_CONNECTED on every attach. Once it reaches FINISHED_RECOGNIZING, setState
     * refuses any further change.
     */
    private SAgentRecognitionFragmentState mRecognitionState;

    /**
     * True between onResume and onPause.
     */
    private boolean mActivityLifeCycle;

    private ClientDialogController mClientDialogController;
    private DialogModel mDialogModel;
    private AccessoryModel mAccessoryModel;
    private VoiceModel mVoiceModel;
    private KiziUserSettingModel mUserSettingModel;

    private LinearLayout mFragmentLayout;
    /**
     * The hello and done views are inflated once and swapped in and out of mFragmentLayout.
     * isHelloView and isDoneView find them by comparing object identity with the layout's
     * children.
     */
    private View mHelloView;
    private View mDoneView;
    private WebView mWebView;
    /**
     * A child of the hello view that covers the WebView while the animation is closed. It is
     * hidden 200 ms after a wake and shown again on pause or when the dialog is done.
     */
    private View mCover_view;
    private SAgentJavaScriptInterface.IJavaScript mJavaScriptlistener;
    private SAgentJavaScriptInterface mJavaScriptInterface;
    private Handler mHandler;
    /**
     * Filled on SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END and reset to "" whenever the hello
     * view is newly added. The done view trims it and shows it in quotes.
     */
    private String mUserSpeechRecognitionResult;
    private TutorialControlProvider mProvider;
    /**
     * Null until the first set, so checks for "!= CENTAURI_STATUS_OPEN" treat the initial state as
     * not open.
     */
    private CentauriStatusType mCentauriStatusType;


    /**
     * On API 23 and above the framework calls this overload, and its super call also reaches
     * onAttach(Activity). The SDK check there keeps onAttachContext from running twice.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        onAttachContext(getActivity().getApplication());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachContext(activity.getApplication());
        }
    }

    /**
     * The casts throw ClassCastException unless the application is a ClientApplication and the
     * host activity implements TutorialControlProvider. The Handler uses the main looper, so every
     * runnable posted through it runs on the UI thread.
     */
    private void onAttachContext(final Application a) {
        ClientApplication application = ClientApplication.class.cast(a);

        // A throwaway BaseActivity is registered only to obtain the ApplicationController that
        // hands out the shared controller and models.
        ApplicationController applicationController = application.register(new DummyActivity());

        mClientDialogController = (ClientDialogController) applicationController.getController(
                SAgentControllerFactory.ControllerType.DIALOG);
        mDialogModel = (DialogModel) applicationController.getModel(ModelType.DIALOG);
        mVoiceModel = (VoiceModel) applicationController.getModel(ModelType.VOICE);
        mUserSettingModel = (KiziUserSettingModel) applicationController.getModel(ModelType.USER_SETTING);
        mHandler = new Handler(application.getMainLooper());
        mProvider = (TutorialControlProvider) getActivity();
        mAccessoryModel = (AccessoryModel) applicationController.getModel(ModelType.ACCESSORY);
        mRecognitionState = DEVICE_NOT_CONNECTED;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the root to its container
        // itself.
        View root = inflater.inflate(R.layout.sagent_recognition_fragment, container, false);

        mFragmentLayout = (LinearLayout) root.findViewById(R.id.fragment_layout);

        // Inflated with no parent; they are attached later with addView.
        mHelloView = getActivity().getLayoutInflater().inflate(R.layout.sagent_recognition_hello_view, null);
        mDoneView = getActivity().getLayoutInflater().inflate(R.layout.sagent_recognition_done_view, null);
        mCover_view = mHelloView.findViewById(R.id.cover_view);
        // Must run after the hello view exists, because the WebView lives inside it. It starts
        // loading the animation page right away.
        setupCentauri(mHelloView);
        return root;
    }

    /**
     * Maps accessory availability plus dialog context to a state. For example, accessory available
     * with DIALOG_CONTEXT_DONE gives DEVICE_CONNECTED_AND_NOT_RECOGNIZING, which starts a dialog
     * and shows the hello view. A context not listed leaves the state unchanged.
     */
    private void updateRecognitionState() {
        if (mAccessoryModel.isAvailable()) {
            DialogModel.DialogContextState dialogContextState = mDialogModel.getDialogContextState();

            switch(dialogContextState) {
                case DIALOG_CONTEXT_DONE:
                case DIALOG_CONTEXT_STOPPED:
                    setState(DEVICE_CONNECTED_AND_NOT_RECOGNIZING);
                    break;
                case DIALOG_CONTEXT_RECOGNIZING:
                case DIALOG_CONTEXT_PROCESSING:
                case DIALOG_CONTEXT_PRESENTATION_RUNNING:
                    setState(DEVICE_CONNECTED_AND_RECOGNIZING);
                    break;
                default:
                    break;
            }
        }
        else {
            setState(DEVICE_NOT_CONNECTED);
        }
        // Runs even when the state did not change, so the current state's view is applied again on
        // each resume.
        executeStateProcess();
    }

    @Override
    public void onResume() {
        super.onResume();

        mActivityLifeCycle = true;
        updateRecognitionState();

        // Brings the animation in line with the dialog as it stands now, before bus events start
        // arriving.
        updateOfEvent();

        ModelEventBus.register(this);
    }

    @Override
    public void onPause() {
        // Closes the animation and shows the cover, so the next wake after resume starts from a
        // covered, closed animation.
        if (isCentauriValid()) {
            mWebView.evaluateJavascript("done()", null);
            setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
            mCover_view.setVisibility(View.VISIBLE);
        }
        mActivityLifeCycle = false;
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        // Unregistered first so no new event runnables are posted while the views are being
        // released.
        ModelEventBus.unregister(this);
        mCover_view = null;
        // Stops any dialog this screen started.
        mClientDialogController.cancelDialog(false);
        if (isCentauriValid()) {
            mWebView.evaluateJavascript("done()", null);
            setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
            mWebView.removeJavascriptInterface(SAgentJavaScriptInterface.API_NAME);
        }
        // With mWebView null, isCentauriValid returns false, so runnables still queued skip all
        // animation work.
        mWebView = null;

        super.onDestroyView();
    }

    /**
     * If the hello view is already showing, this only wakes the animation when it is not open.
     * Otherwise it clears the last utterance, swaps the hello view in, wakes the animation and
     * sets every tutorial button and the step indicator to false.
     */
    @Override
    public void setHelloView() {
        if (isHelloView()) {
            if (mCentauriStatusType != CentauriStatusType.CENTAURI_STATUS_OPEN) {
                showCentauri(0);
            }
            return;
        }

        mUserSpeechRecognitionResult = "";
        mFragmentLayout.removeAllViews();
        addHelloViewToLayout();
        if (mCentauriStatusType != CentauriStatusType.CENTAURI_STATUS_OPEN) {
            showCentauri(0);
        }
        updateIndicatorAreaForHelloView();
    }

    /**
     * The hello text is a format string filled with the annotation phrase in the voice model's
     * locale, without quotes.
     */
    private void addHelloViewToLayout() {
        mFragmentLayout.removeAllViews();
        TextView helloString = (TextView) mHelloView.findViewById(R.id.textview_sagent_oobe_recog_hello);
        helloString.setText(
                String.format(getResources().getString(R.string.sagent_oobe_recog_hello),
                getLangTypeString(R.string.sagent_oobe_annotation_hello, false)));
        mFragmentLayout.addView(mHelloView);
    }

    private boolean isHelloView() {
        int num = mFragmentLayout.getChildCount();
        for (int cnt = 0; cnt < num; cnt++) {
            View view = mFragmentLayout.getChildAt(cnt);
            if (mHelloView.equals(view)) {
                return true;
            }
        }
        return false;
    }

    private boolean isDoneView() {
        int num = mFragmentLayout.getChildCount();
        for (int cnt = 0; cnt < num; cnt++) {
            View view = mFragmentLayout.getChildAt(cnt);
            if (mDoneView.equals(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty layout counts as the skip view.
     */
    private boolean isSkipView() {
        if (mFragmentLayout.getChildCount() == 0) {
            return true;
        }
        return false;
    }

    /**
     * The indicator area is updated on every call, even when the layout is already empty.
     */
    @Override
    public void setSkipView() {
        updateIndicatorAreaForDoneViewWithoutAccessory();
        if (isSkipView()) {
            return;
        }
        mFragmentLayout.removeAllViews();
    }

    /**
     * Works in two delayed steps on the main looper. At 600 ms the hello text is hidden and the
     * animation plays its confirm close. At 700 ms the layout is swapped to the done view showing
     * the utterance. Each step re-checks the activity because the fragment may be gone by then.
     */
    @Override
    public void setDoneView() {
        if (isDoneView()) {
            return;
        }

        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The hello text is restored to visible at 700 ms, so the shared hello view is
                // ready if it is shown again.
                TextView helloString = (TextView) mHelloView.findViewById(R.id.textview_sagent_oobe_recog_hello);
                helloString.setVisibility(View.INVISIBLE);

                if (isCentauriValid()) {
                    mWebView.evaluateJavascript("confirm()", null);
                    setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
                }
            }
        }, 600);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                mFragmentLayout.removeAllViews();
                TextView helloString = (TextView) mHelloView.findViewById(R.id.textview_sagent_oobe_recog_hello);
                helloString.setVisibility(View.VISIBLE);
                TextView resultTextView = (TextView) mDoneView.findViewById(R.id.textview_sagent_oobe_recog_result);
                mUserSpeechRecognitionResult = mUserSpeechRecognitionResult.trim();
                // Example: the utterance "  hi " trims to "hi" and stays visible. An empty or
                // whitespace-only result hides the line.
                if (!mUserSpeechRecognitionResult.isEmpty()) {
                    resultTextView.setVisibility(View.VISIBLE);
                } else {
                    resultTextView.setVisibility(View.GONE);
                }
                // The text is still set when the line is hidden, so an empty result becomes just
                // the quote characters.
                resultTextView.setText(getLangTypeString(mUserSpeechRecognitionResult, true));
                TextView doneString = (TextView) mDoneView.findViewById(R.id.textview_sagent_oobe_recog_done);
                doneString.setText(getResources().getString(R.string.sagent_oobe_recog_done));
                mFragmentLayout.addView(mDoneView);
                updateIndicatorAreaForDoneView();
            }
        }, 700);
    }

    @Override
    public void startRecognition() {
        checkNotNull(mClientDialogController);
        // Starting the dialog leads to RMS, task-end and presentation events that move this screen
        // forward.
        mClientDialogController.startDialog(true);
    }

    @Override
    public void setState(SAgentRecognitionFragmentState state) {

        // Once FINISHED_RECOGNIZING is reached, later accessory or dialog changes can no longer
        // move the screen back to the hello or skip views.
        mLogger.debug("<{}>setState() enter. current = {}.", Thread.currentThread().getId(), mRecognitionState.toString());

        if (mRecognitionState == FINISHED_RECOGNIZING) {
            mLogger.debug("<{}>setState() leave. already in FINISHED_RECOGNIZING.");
            return;
        }

        mRecognitionState = state;
        mLogger.debug("setState() leave. updated = {}.", mRecognitionState.toString());
    }

    /**
     * The state's process may itself call setState. DEVICE_CONNECTED_AND_NOT_RECOGNIZING moves to
     * DEVICE_CONNECTED_AND_RECOGNIZING during its own run.
     */
    private void executeStateProcess() {
        mRecognitionState.process(this);
    }

    /**
     * While listening, every button and the step indicator get false.
     */
    private void updateIndicatorAreaForHelloView() {
        mLogger.debug("<{}>updateIndicatorAreaForHelloView().", Thread.currentThread().getId());

        mProvider.setNextButtonState(false, false);
        mProvider.setBackButtonState(false, false);
        mProvider.setStepIndicatorState(false);

        mProvider.setDoneButtonState(false, false);
        mProvider.setSkipButtonState(false, false);
    }

    /**
     * After a result, next, back and the step indicator get true; done and skip get false.
     */
    private void updateIndicatorAreaForDoneView() {
        mLogger.debug("<{}>updateIndicatorAreaForDoneView().", Thread.currentThread().getId());

        mProvider.setNextButtonState(true, true);
        mProvider.setBackButtonState(true, true);
        mProvider.setStepIndicatorState(true);

        mProvider.setDoneButtonState(false, false);
        mProvider.setSkipButtonState(false, false);
    }

    /**
     * With no accessory, only skip and the step indicator get true.
     */
    private void updateIndicatorAreaForDoneViewWithoutAccessory() {
        mLogger.debug("<{}>updateIndicatorAreaForDoneViewWithoutAccessory().", Thread.currentThread().getId());

        mProvider.setSkipButtonState(true, true);
        mProvider.setStepIndicatorState(true);

        mProvider.setNextButtonState(false, false);
        mProvider.setBackButtonState(false, false);

        mProvider.setDoneButtonState(false, false);
    }

    /**
     * Re-posted to the main Handler so views are touched on the UI thread whatever thread the bus
     * uses. Example: the accessory becomes available, the state becomes
     * DEVICE_CONNECTED_AND_NOT_RECOGNIZING, a dialog starts and the hello view appears. A
     * disconnect empties the layout through setSkipView.
     */
    public void onEvent(final AccessoryEvent event) {
        checkNotNull(event);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (event.getEventType()) {
                    case AVAILABLE_STATUS_CHANGED : {
                        boolean available = mAccessoryModel.isAvailable();

                        mLogger.debug("onEvent(AccessoryEvent.AVAILABLE_STATUS_CHANGED : {})", available);

                        setState(available ? DEVICE_CONNECTED_AND_NOT_RECOGNIZING : DEVICE_NOT_CONNECTED);

                        executeStateProcess();

                        break;
                    }
                    default: {
                        mLogger.debug("onEvent(AccessoryEvent.{})", event.getEventType().toString());
                        break;
                    }
                }
            }
        });
    }

    /**
     * RMS changes feed the animation level. PRESENTATION_STARTED ends recognition and shows the
     * done view. Task end records the utterance before the done view is built.
     */
    public void onEvent(final DialogEvent event) {
        checkNotNull(event);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                event.getEventType();
                mLogger.debug("onEvent(DialogEvent.{})", event.getEventType().toString());
                switch (event.getEventType()) {
                    case DIALOG_RMS_CHANGED : {
                        showCentauri(event.getIntExtra());
                        break;
                    }
                    case PRESENTATION_STARTED : {
                        setState(FINISHED_RECOGNIZING);
                        executeStateProcess();

                        break;
                    }
                    case SPEECH_RECOGNITION_FOREGROUND_DIALOG_TASK_END:
                        // Falls through into default, which only breaks.
                        mUserSpeechRecognitionResult = getUserSpeechRecognitionResult();
                    default: {
                        break;
                    }
                }
            }
        });
    }

    /**
     * Recognizing wakes the animation. Processing plays the confirm close. Done also shows the
     * cover. Returns early, logging the model, if the model or activity is missing or the activity
     * is finishing.
     */
    private void updateOfEvent() {

        if (mDialogModel == null || getActivity() == null || getActivity().isFinishing()) {
            mLogger.error("updateOfEvent() mDialogModel = {}", mDialogModel);
            return;
        }

        DialogModel.DialogContextState state = mDialogModel.getDialogContextState();
        mLogger.debug("updateOfEvent() state = {}", state.toString());
        switch(state) {
            case DIALOG_CONTEXT_RECOGNIZING:
                if (mCentauriStatusType != CentauriStatusType.CENTAURI_STATUS_OPEN) {
                    showCentauri(0);
                }
                break;
            case DIALOG_CONTEXT_PROCESSING:
                if (isCentauriValid()) {
                    mWebView.evaluateJavascript("confirm()", null);
                    setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
                }
                break;
            case DIALOG_CONTEXT_DONE:
                if (isCentauriValid()) {
                    mCover_view.setVisibility(View.VISIBLE);
                    mWebView.evaluateJavascript("confirm()", null);
                    setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the newest dialog flow in the history and returns the utterance of its first
     * UserDialogItem. Returns "" if the history is empty or the flow has no user item.
     */
    private String getUserSpeechRecognitionResult() {
        String result = "";
        if (!mDialogModel.getDialogFlowHistory().isEmpty()) {
            Collection<DialogItem> itemList =
                mDialogModel.getDialogFlowHistory()
                    .get(mDialogModel.getDialogFlowHistory().size() - 1)
                    .getDialogItemList();
            for (DialogItem item : itemList) {
                if (UserDialogItem.class.isInstance(item)) {
                    result = ((UserDialogItem) item).getUtterance();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Resolves str for the voice model's locale, falling back to Locale.US. With toBeInQuotes, the
     * result is placed into the sagent_samplephrase_quote format, which is resolved for the same
     * locale.
     */
    private String getLangTypeString(String str, boolean toBeInQuotes) {
        Locale locale = mVoiceModel.getCurrentLocale();
        if (locale == null) {
            locale = Locale.US;
        }
        String retStr = ResourceUtil.getLangTypeString(getActivity(), locale.toString(), str);
        if (toBeInQuotes) {
            retStr =
                String.format(
                    ResourceUtil.getLangTypeString(
                        getActivity(),
                        locale.toString(),
                        getResources().getString(R.string.sagent_samplephrase_quote)),
                    retStr);
        }
        return retStr;
    }
    private String getLangTypeString(int strId, boolean toBeInQuotes) {
        return getLangTypeString(getResources().getString(strId), toBeInQuotes);
    }

    /**
     * Centauri(音声認識の最中に出てくるアニメーション）の初期設定を行う。
     */
    private void setupCentauri(View view) {
        // The WebView is looked up in the given view, which is the hello view.
        mWebView = (WebView) view.findViewById(R.id.webview);

        // A fully transparent background lets the layout show through behind the animation.
        mWebView.setBackgroundColor(0x00000000);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // onInitialized wakes the animation if the dialog is already recognizing, because wakes
        // requested before initialization are skipped by isCentauriValid. onStartAnimation marks
        // CLOSING, which blocks further wakes until onClosed marks CLOSED.
        mJavaScriptlistener = new SAgentJavaScriptInterface.IJavaScript() {
            @Override
            public void onInitialized() {
                if (mDialogModel != null
                        && DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING.equals(mDialogModel.getDialogContextState())) {
                    showCentauri(0);
                }
            }

            @Override
            public void onStartAnimation(String animationId) {
                setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSING);
            }

            @Override
            public void updateAnimation(float v) {
            }

            @Override
            public void onClosed() {
                setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_CLOSED);
            }

            @Override
            public void onDestroy() {

            }
        };
        mJavaScriptInterface = new SAgentJavaScriptInterface(getActivity(), mJavaScriptlistener);
        // Registered before loadUrl because a JavaScript interface takes effect on the next page
        // load.
        mWebView.addJavascriptInterface(mJavaScriptInterface, SAgentJavaScriptInterface.API_NAME);

        mWebView.loadUrl("file:///android_asset/audioring/index.html");
    }

    /**
     * True only after the page has reported initialization and before onDestroyView releases the
     * WebView.
     */
    private boolean isCentauriValid() {
        return (mJavaScriptInterface != null
                && mJavaScriptInterface.isInitialized()
                && mWebView != null);
    }

    /**
     * 発話レベルに応じてWebviewを表示する。
     */
    private void showCentauri(final int rms) {
        // Posted to the main looper, so it runs after the current task. The pressure level is
        // passed on whenever the page is valid. While the animation is CLOSING the wake is
        // skipped; otherwise it wakes, is marked OPEN, and the cover is hidden 200 ms later if it
        // is showing.
        runOnMainThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (isCentauriValid()) {
                            mJavaScriptInterface.setPressure(rms);
                            if (CentauriStatusType.CENTAURI_STATUS_CLOSING == getCentauriStatusType()) {
                                return;
                            }
                            mWebView.evaluateJavascript("wake()", null);
                            setCentauriStatusType(CentauriStatusType.CENTAURI_STATUS_OPEN);
                            if (mCover_view.getVisibility() == View.VISIBLE) {
                                hideCoverViewDelayed(200);
                            }
                        }
                    }
                });
    }

    private void hideCoverViewDelayed(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mCover_view is checked because onDestroyView sets it to null before this may
                // run.
                if ((getActivity() != null) && !getActivity().isFinishing() && mCover_view != null) {
                    mCover_view.setVisibility(View.INVISIBLE);
                }
            }
        }, delay);
    }

    private void runOnMainThread(Runnable runnable) {
        // Before attach there is no Handler, and the runnable is dropped.
        if (mHandler == null) {
            return;
        }

        mHandler.post(runnable);
    }

    private void setCentauriStatusType(CentauriStatusType type) {
        mCentauriStatusType = type;
    }

    private CentauriStatusType getCentauriStatusType() {
        return mCentauriStatusType;
    }

    /**
     * Created only to be passed to application.register.
     */
    private class DummyActivity extends BaseActivity {
    }

    /**
     * Centauri(音声認識の最中に出てくるアニメーション）の移行状態を表現する列挙型
     */
    private enum CentauriStatusType {
        CENTAURI_STATUS_TOP,
        CENTAURI_STATUS_MANUAL,
        CENTAURI_STATUS_OPEN,
        CENTAURI_STATUS_CLOSING,
        CENTAURI_STATUS_CLOSED,
        CENTAURI_STATUS_ANIMATION_OPEN,
        CENTAURI_STATUS_ANIMATION_CLOSE,
        CENTAURI_STATUS_END
    }
}
