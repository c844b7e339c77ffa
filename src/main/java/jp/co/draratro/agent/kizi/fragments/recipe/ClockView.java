/*
 * Builds a clock card for the timeline whose layout and text depend on the presentation's
 * ClockFunction and the voice locale. The constructor chooses a case, and the update helpers
 * format the time or date with DateFormatUtil before passing the pieces to one of two setters.
 * setClockTextView fills a four-slot layout used for times, timers and alarms, and
 * setClock2LineTextView fills a three-slot layout used for dates. Each setter inflates its layout
 * into this view and rebinds the view fields, hiding any slot whose text is null or empty.
 * Anything that touches mLine or the time group must run after a setter, because those views exist
 * only once a layout is inflated.
 */
package jp.co.draratro.agent.kizi.fragments.recipe;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;

import java.util.Calendar;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.activities.BaseActivity;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.DateFormatUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClockView extends LinearLayout {
    private final Logger mLogger = LoggerFactory.getLogger(ClockView.class);
    /**
     * Source of the current locale, read by every formatting helper below.
     */
    private VoiceModel mVoiceModel;

    /**
     * Divider from whichever layout was last inflated; it is null until a setter runs.
     */
    private View mLine;
    private ImageView mTerminationIcon;
    private TextView mFirstTextView;
    private TextView mSecondTextView;
    private TextView mThirdTextView;
    private TextView mFourthTextView;

    public ClockView(final Context context, final ClockPresentation presentation, boolean isJpLanguage) {
        super(context, null);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(presentation);

        // BaseActivity.class.cast throws ClassCastException when the context is not a
        // BaseActivity.
        mVoiceModel = (VoiceModel) BaseActivity.class.cast(context).getModel(ModelType.VOICE);
        mLogger.debug("ClockView ActionType={} Function={} FunctionState={}", presentation.getActionType(), presentation.getRecipeFunction(), presentation.getRecipeFunctionState());

        // The presentation's date-time calendar serves the clock, date and summary cases; the
        // timer and alarm cases use their own values.
        Calendar cal = presentation.getDateTimeCalendar();
        // Each case inflates exactly one layout through a single setter call; a function value not
        // listed here inflates nothing and leaves the view without children.
        switch (ClockFunction.class.cast(presentation.getRecipeFunction())) {
            case CLOCK_TIME_12H_AM:
            case CLOCK_TIME_12H_PM:
            case CLOCK_TIME_24H:
                updateClockTime(cal);
                break;
            case CLOCK_DATE:
                updateClockDate(cal);
                break;
            case CLOCK_SET_TIMER:
                // The duration arrives as a string of seconds, and Long.parseLong throws
                // NumberFormatException for text that is not a decimal long. The two halves of the
                // split fill the first and second slots, and the third and fourth are hidden.
                Pair<String, String> time = DateFormatUtil.getDateFormatTimerSplit(Long.parseLong(presentation.getDurationSecond()));
                setClockTextView(time.first, time.second, null, null);
                // For a TIMER_SET action the time group inside the layout just inflated is hidden;
                // this lookup only finds it because setClockTextView has already run.
                if (presentation.getActionType().equals("TIMER_SET")) {
                    findViewById(R.id.timeline_clock_time_group).setVisibility(GONE);
                }
                break;
            case CLOCK_SET_ALARM:
            case CLOCK_SET_ALARM_12H_AM:
            case CLOCK_SET_ALARM_12H_PM:
            case CLOCK_SET_ALARM_24H:
                // With an alarm calendar the time is formatted like a clock time, with its AM/PM
                // placement; otherwise the alarm time string goes alone into the second slot.
                if (presentation.getAlarmCalendar() != null) {
                    updateClockTime(presentation.getAlarmCalendar());
                } else {
                    setClockTextView(null, presentation.getAlarmTime(), null, null);
                }
                if (presentation.getActionType().equals("ALARM_SET")) {
                    findViewById(R.id.timeline_clock_time_group).setVisibility(GONE);
                }
                break;
            case SUMMARY_INFO_DATE:
                updateClockDate(cal);
                // mLine here comes from the two-line layout that updateClockDate inflated, so this
                // line must stay after the update call.
                mLine.setVisibility(VISIBLE);
                break;
            case SUMMARY_INFO_TIME:
                updateClockTime(cal);
                mLine.setVisibility(VISIBLE);
                break;
            case SUMMARY_INFO_DATE_TIME:
                updateClockTimeDate(cal);
                mLine.setVisibility(VISIBLE);
                break;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLogger.debug("onFinishInflate");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLogger.debug("onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        mLogger.debug("onDetachedFromWindow");
        mFirstTextView = null;
        mSecondTextView = null;
        super.onDetachedFromWindow();
    }

    /**
     * Formats the short time for the voice locale and places the AM/PM marker as the locale's
     * tense type says: before the time in the first slot, after it in the third slot, or not at
     * all. For example, with marker "PM", first_12_tenses puts "PM " (the trailing space separates
     * it from the time) ahead of the time, while last_12_tenses shows "PM" in its own slot after
     * it.
     */
    private void updateClockTime(Calendar cal) {
        String formatText = DateFormatUtil.getDisplayTimeShort(mVoiceModel.getCurrentLocale(), cal);
        DateFormatUtil.TensesType tense = DateFormatUtil.getDisplayTensesType(mVoiceModel.getCurrentLocale());

        switch (tense) {
            case first_12_tenses:
                setClockTextView(DateFormatUtil.getDisplayAMPM(mVoiceModel.getCurrentLocale(), cal) + " ", formatText, null, null);
                break;
            case last_12_tenses:
                setClockTextView(null, formatText, DateFormatUtil.getDisplayAMPM(mVoiceModel.getCurrentLocale(), cal), null);
                break;
            default:
                setClockTextView(null, formatText, null, null);
                break;
        }
    }

    /**
     * Uses the same AM/PM placement as updateClockTime and adds the full date in the fourth slot.
     */
    private void updateClockTimeDate(Calendar cal) {
        String formatTimeText = DateFormatUtil.getDisplayTimeShort(mVoiceModel.getCurrentLocale(), cal);
        String formatDayText = DateFormatUtil.getDisplayDateFull(mVoiceModel.getCurrentLocale(), cal);
        DateFormatUtil.TensesType tense = DateFormatUtil.getDisplayTensesType(mVoiceModel.getCurrentLocale());

        switch (tense) {
            case first_12_tenses:
                setClockTextView(DateFormatUtil.getDisplayAMPM(mVoiceModel.getCurrentLocale(), cal) + " ", formatTimeText, null, formatDayText);
                break;
            case last_12_tenses:
                setClockTextView(null, formatTimeText, DateFormatUtil.getDisplayAMPM(mVoiceModel.getCurrentLocale(), cal), formatDayText);
                break;
            default:
                setClockTextView(null, formatTimeText, null, formatDayText);
                break;
        }
    }

    /**
     * Uses the two-line layout with the short date in the middle slot and the weekday before it
     * when the locale puts the short weekday first, otherwise after it.
     */
    private void updateClockDate(Calendar cal) {
        String formatDayText = DateFormatUtil.getDisplayDateShort(mVoiceModel.getCurrentLocale(), cal);
        String weekText = DateFormatUtil.getDisplayWeek(mVoiceModel.getCurrentLocale(), cal);
        if (DateFormatUtil.getDisplayShortWeekFirstPlace(mVoiceModel.getCurrentLocale())) {
            setClock2LineTextView(weekText, formatDayText, null);
        } else {
            setClock2LineTextView(null, formatDayText, weekText);
        }
    }

    /**
     * Inflates the four-slot layout into this view and rebinds every view field to it; a second
     * call would add a second copy, which is why each constructor path calls a setter only once.
     */
    private void setClockTextView(String firstText, String secondText, String thirdText, String fourthText) {
        LayoutInflater.from(getContext()).inflate(R.layout.sagent_timeline_clock, this);
        mLine = findViewById(R.id.line);
        mTerminationIcon = (ImageView) findViewById(R.id.termination_icon);
        mFirstTextView = (TextView) findViewById(R.id.first);
        mSecondTextView = (TextView) findViewById(R.id.second);
        mThirdTextView = (TextView) findViewById(R.id.third);
        mFourthTextView = (TextView) findViewById(R.id.fourth);

        // A null or empty slot is set to GONE so it takes no space, and a non-empty one is made
        // visible and filled. The same rule holds for each slot below.
        if (firstText == null || firstText.isEmpty()) {
            mFirstTextView.setVisibility(GONE);
        } else {
            mFirstTextView.setVisibility(VISIBLE);
            mFirstTextView.setText(firstText);
        }

        if (secondText == null || secondText.isEmpty()) {
            mSecondTextView.setVisibility(GONE);
        } else {
            mSecondTextView.setVisibility(VISIBLE);
            mSecondTextView.setText(secondText);
        }

        if (thirdText == null || thirdText.isEmpty()) {
            mThirdTextView.setVisibility(GONE);
        } else {
            mThirdTextView.setVisibility(VISIBLE);
            mThirdTextView.setText(thirdText);
        }

        if (fourthText == null || fourthText.isEmpty()) {
            mFourthTextView.setVisibility(GONE);
        } else {
            mFourthTextView.setVisibility(VISIBLE);
            mFourthTextView.setText(fourthText);
        }
    }

    /**
     * Three-slot variant for dates that binds the first three fields to the weekday-before, date
     * and weekday-after views and leaves mFourthTextView unassigned.
     */
    private void setClock2LineTextView(String firstText, String secondText, String thirdText) {
        LayoutInflater.from(getContext()).inflate(R.layout.sagent_timeline_clock_2line, this);
        mLine = findViewById(R.id.line);
        mTerminationIcon = (ImageView) findViewById(R.id.termination_icon);
        mFirstTextView = (TextView) findViewById(R.id.week_first);
        mSecondTextView = (TextView) findViewById(R.id.date);
        mThirdTextView = (TextView) findViewById(R.id.week_last);

        if (firstText == null || firstText.isEmpty()) {
            mFirstTextView.setVisibility(GONE);
        } else {
            mFirstTextView.setVisibility(VISIBLE);
            mFirstTextView.setText(firstText);
        }

        if (secondText == null || secondText.isEmpty()) {
            mSecondTextView.setVisibility(GONE);
        } else {
            mSecondTextView.setVisibility(VISIBLE);
            mSecondTextView.setText(secondText);
        }

        if (thirdText == null || thirdText.isEmpty()) {
            mThirdTextView.setVisibility(GONE);
        } else {
            mThirdTextView.setVisibility(VISIBLE);
            mThirdTextView.setText(thirdText);
        }
    }
}
