/*
 * Shows a settings screen that hosts a greeting-message settings fragment and lets the user start
 * or stop a spoken preview of the summary information. A tap on the preview button cancels any
 * running dialog and, if no preview was running, sends one summary-info event to the dialog
 * controller. The SUMMARY_INFO_STARTED and SUMMARY_INFO_FINISHED events from the model event bus
 * set mIsSummaryInfoPreviewing, which picks the pause or play icon and decides whether the
 * nickname dialog is disabled. The activity is registered on the bus only between onResume and
 * onPause, and any preview is cancelled at both points, so each resume starts with no preview
 * running.
 */
package jp.co.draratro.agent.client.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.batterycheck.api.a2.BatteryCheckEvents;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockEvents;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationEvents;
import com.draratro.csx.sagent.recipe.greeting.api.a2.GreetingEvents;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsEvents;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleEvents;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherEvents;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.controller.ClientDialogController;
import jp.co.draratro.agent.client.controller.SAgentControllerFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;
import jp.co.draratro.agent.kizi.activities.NewsCategorySettingActivity;
import jp.co.draratro.agent.kizi.fragments.setting.NickNameDialog;
import jp.co.draratro.agent.kizi.fragments.setting.SettingGreetingMessageFragment;
import jp.co.draratro.agent.kizi.model.dialog.KiziDialogModel;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SAgentGreetingMessageActivity extends BaseActivity implements ModelEventObserver {

    private final Logger mLogger = LoggerFactory.getLogger(SAgentGreetingMessageActivity.class);

    private Handler mHandler;
    private ImageView previewIndicator;
    private ScrollView mScrollView;
    private Toolbar mToolbar;
    private ClientDialogController mDialogController;
    private KiziDialogModel mDialogModel;
    /**
     * True only between a SUMMARY_INFO_STARTED and a SUMMARY_INFO_FINISHED event; reset to false
     * in onResume. It picks the indicator icon and decides whether the nickname dialog opens
     * disabled.
     */
    private boolean mIsSummaryInfoPreviewing;
    private NickNameDialog mNickNameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mLogger.debug("onCreate() enter");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sagent_greeting_message_activity);

        this.previewIndicator = (ImageView) findViewById(R.id.preview_indicator);
        this.mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView actionBarTitle = (TextView) this.mToolbar.findViewById(R.id.title);
        actionBarTitle.setText(getResources().getString(R.string.sagent_summary_title));

        this.mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                mLogger.debug("onCreate() leave aborted");
            }
        });

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = this.getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, new SettingGreetingMessageFragment());
            transaction.commit();
        }

        // Work posted here runs on the main thread, so updateView can change the indicator
        // whatever thread calls it.
        mHandler = new Handler(getMainLooper());
        // The cast assumes the dialog model is a KiziDialogModel; any other type throws
        // ClassCastException here.
        mDialogModel = (KiziDialogModel) getModel(ModelType.DIALOG);
        mNickNameDialog = new NickNameDialog(SAgentGreetingMessageActivity.this);

        mLogger.debug("onCreate() leave completed");
    }

    @Override
    protected void onStart() {
        mLogger.debug("onStart() enter");
        super.onStart();
        // The scroll is queued rather than run at once, so the view scrolls back to the top each
        // time the screen starts.
        this.mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mLogger.debug("onStart() run enter");
                mScrollView.smoothScrollTo(0, 0);
                mLogger.debug("onStart() run leave");
            }
        });
        mLogger.debug("onStart() leave");
    }

    @Override
    protected void onResume() {
        mLogger.debug("onResume() enter");
        super.onResume();

        // The controller is fetched on every resume and must be set before the cancel call below
        // and before any preview tap uses it.
        mDialogController = (ClientDialogController) getController(SAgentControllerFactory.ControllerType.DIALOG);
        ModelEventBus.register(this);

        // Clearing the flag and cancelling any dialog makes the screen always resume in the
        // non-preview state, showing the play icon.
        mIsSummaryInfoPreviewing = false;
        chancelPreviewUtterance();
        updateView();

        mLogger.debug("onResume() leave");
    }

    @Override
    public void onPause() {
        mLogger.debug("onPause() enter");
        super.onPause();

        // The preview is cancelled while still registered; after unregistering, bus events no
        // longer reach this activity until the next onResume.
        chancelPreviewUtterance();
        ModelEventBus.unregister(this);
        mLogger.debug("onPause() leave");
    }

    /**
     * Handle tap on setNicknameTv.
     *
     * @param v NICK NAME button.
     */
    public void onClickSetNickname(View v) {
        mLogger.debug("onClickSetNickname() enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
        mNickNameDialog.show();
        // While a preview is speaking the dialog's view is disabled; SUMMARY_INFO_FINISHED enables
        // it again.
        if (mIsSummaryInfoPreviewing) {
            mNickNameDialog.setDisableView();
        }
        mLogger.debug("onClickSetNickname() leave");
    }

    /**
     * Handle tap on newsCategorySettingTV.
     *
     * @param v NEWS CATEGORY SETTING button
     */
    public void onClickNewsCategorySetting(View v) {
        mLogger.debug("onClickNewsCategorySetting() enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
            // The preview flag is only logged here; the news category screen opens whether or not
            // a preview is running.
            Intent intent = new Intent(this, NewsCategorySettingActivity.class);
            startActivity(intent);
    }

    /**
     * Handle tap on previewMessageTV.
     *
     * @param v PREVIEW MESSAGE button
     */
    public void onClickPreviewMessage(View v) {
        mLogger.debug("onClickPreviewMessage() enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
        // The toggle is decided before cancelling. If not previewing, startPreview is true, so the
        // dialog is cancelled and a new preview starts. If previewing, startPreview is false and
        // the dialog is only cancelled. The flag itself changes only when the bus events arrive,
        // so the updateView call below still shows the old icon.
        boolean startPreview = !mIsSummaryInfoPreviewing;
        chancelPreviewUtterance();
        if (startPreview) {
            startPreviewUtterance();
        }
        updateView();
        mLogger.debug("onClickPreviewMessage() leave mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
    }

    /**
     * @see {@link jp.co.draratro.agent.client.model.dialog.SummaryInfoEvent}
     */
    public void onEvent(SummaryInfoEvent event) {
        mLogger.debug("onEvent(SummaryInfoEvent:{}) enter mIsSummaryInfoPreviewing:{}", event, mIsSummaryInfoPreviewing);
        // A null event throws NullPointerException here, before the switch is reached.
        Preconditions.checkNotNull(event);
        switch (event) {
            case SUMMARY_INFO_STARTED:
                mIsSummaryInfoPreviewing = true;
                updateView();
                break;
            case SUMMARY_INFO_FINISHED:
                mIsSummaryInfoPreviewing = false;
                updateView();
                // Enables the nickname dialog's view again, undoing the disable done in
                // onClickSetNickname during a preview.
                mNickNameDialog.setEnableView();
                break;
            default:
                break;
        }

        mLogger.debug("onEvent(SummaryInfoEvent) leave mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
    }

    /**
     * After a dialog state change or a failed speech start, if the dialog context is done and the
     * nickname dialog is speaking, its view is enabled again. Other event types do nothing.
     */
    public void onEvent(DialogEvent event) {
        mLogger.debug("onEvent(DialogEvent:{}) enter", event.getEventType());
        switch (event.getEventType()) {
            case SPEECH_START_FAILED:
            case DIALOG_STATE_CHANGED:
                if (mDialogModel.getDialogContextState() == DialogModel.DialogContextState.DIALOG_CONTEXT_DONE) {
                    mLogger.debug("onEvent() KiziDialogModel.DialogContextState.DIALOG_CONTEXT_DONE");
                    if (mNickNameDialog.isSpeaking()) {
                        mLogger.debug("onEvent() mNickNameDialog.setEnableView()");
                        mNickNameDialog.setEnableView();
                    }
                }
                break;
        }
        mLogger.debug("onEvent(DialogEvent) leave");
    }

    private void startPreviewUtterance() {
        mLogger.debug("startPreviewUtterance() enter");
        // Builds one event of the summary-info main type. Each option key below is given the value
        // "SUMMARY_INFO_ON", and the built event is handed to the dialog controller.
        EventBuilder previewEventBuilder = new EventBuilder(SummaryInfoEvents.SUMMARY_INFO_MAIN_TYPE);

        previewEventBuilder.appendOption("SUMMARY_INFO_DEMO_TTS", "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(GreetingEvents.SUMMARY_INFO_GREETING_BEGIN_TYPE, "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(CommunicationEvents.SUMMARY_INFO_CHECK_MISSED_CALL_TYPE, "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(CommunicationEvents.SUMMARY_INFO_READ_SMS_TYPE, "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(ClockEvents.SUMMARY_INFO_CLOCK_DATE_TIME_TYPE, "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(ScheduleEvents.SUMMARY_INFO_READ_TYPE, "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(BatteryCheckEvents.SUMMARY_INFO_BATTERY_CHECK_TYPE, "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(NewsEvents.SUMMARY_INFO_NEWS_TYPE, "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(GreetingEvents.SUMMARY_INFO_GREETING_END_TYPE, "SUMMARY_INFO_ON");
        previewEventBuilder.appendOption(WeatherEvents.WEATHER_CHECK_TYPE, "SUMMARY_INFO_ON");

        Event event = previewEventBuilder.build();
        mDialogController.startEvent(event);
        mLogger.debug("startPreviewUtterance() leave");
    }

    private void chancelPreviewUtterance() {
        mLogger.debug("chancelPreviewUtterance() enter");
        mDialogController.cancelDialog(false);
        mLogger.debug("chancelPreviewUtterance() leave");
    }

    public void updateView() {
        mLogger.debug("updateView() enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
        // The runnable reads the flag when it runs, not when it is posted, so it shows the state
        // at that moment.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogger.debug("updateView() run enter mIsSummaryInfoPreviewing:{}", mIsSummaryInfoPreviewing);
                if (mIsSummaryInfoPreviewing) {
                    previewIndicator.setImageResource(R.drawable.sagent_ic_startup_pause);
                } else {
                    previewIndicator.setImageResource(R.drawable.sagent_ic_startup_play);
                }
                mLogger.debug("updateView() run leave");
            }
        });
        mLogger.debug("updateView() leave");
    }
}
