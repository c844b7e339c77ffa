/*
 * Turns a clock presentation into a request to the device's clock app. runPresentation casts the
 * presentation and reads its action type. For ALARM_SET or TIMER_SET it sends an AlarmClock intent
 * built from the presentation's string fields; any other action sends nothing. The listener is
 * told NO_ERROR on every path that returns normally, including when the presentation is not a
 * ClockPresentation.
 */
package jp.co.draratro.agent.client.model.recipe.clock;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;

public class ClockPresenterItem extends BasePresenterItem {

    private Context mContext;

    public ClockPresenterItem(final PresenterParam param) {
        super(param);

        mContext = param.getContext();
    }

    @Override
    public void runPresentation(final Presentation presentation, final PresentationContext context, final PresenterItemListener listener) throws InterruptedException {

        final ClockPresentation clockPresentation = getClockPresentation(presentation);
        if (clockPresentation == null) {
            // Finish presentation
            listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
            return;
        }

        final String action = clockPresentation.getActionType();

        // The constant is written first, so a null action matches neither branch and no intent is
        // sent.
        if("ALARM_SET".equals(action)) {
            // create intent based on action
            setAlarm(clockPresentation.getHour(), clockPresentation.getMinute(), clockPresentation.getMessage(), false);
        }else if("TIMER_SET".equals(action)) {
            // create intent based on action
            setTimer(clockPresentation.getDurationSecond(), clockPresentation.getMessage());
        }

        // Finish presentation
        listener.onCompletedPresentation(SAgentErrorCode.NO_ERROR);
    }

    private void setAlarm(final String hour, final String minute, final String message, final boolean skipUI){
        // Hour and minute arrive as strings. Integer.parseInt throws NumberFormatException on
        // non-numeric text, which leaves runPresentation before the listener is called.
        int intHour = Integer.parseInt(hour);
        int intMinute = Integer.parseInt(minute);
        final Intent launchIntent = new Intent(AlarmClock.ACTION_SET_ALARM);
        launchIntent.putExtra(AlarmClock.EXTRA_HOUR, intHour);
        launchIntent.putExtra(AlarmClock.EXTRA_MINUTES, intMinute);
        launchIntent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        // The clock app is asked to set the alarm without showing its own UI when skipUI is true.
        launchIntent.putExtra(AlarmClock.EXTRA_SKIP_UI, skipUI);
        // Needed to start an activity from a Context that is not an Activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(launchIntent);
    }

    private void setTimer(final String durationSecond, final String message){
        // The duration is in seconds, so "90" requests a 90-second timer; non-numeric text throws
        // here just as in setAlarm.
        int durationSec = Integer.parseInt(durationSecond);
        final Intent launchIntent = new Intent(AlarmClock.ACTION_SET_TIMER);
        launchIntent.putExtra(AlarmClock.EXTRA_LENGTH, durationSec);
        launchIntent.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        launchIntent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(launchIntent);
    }

    private ClockPresentation getClockPresentation(final Presentation presentation){
        // If Presentation is ClockPresentation, cast to ClockPresentation
        if (presentation instanceof ClockPresentation) {
            return (ClockPresentation)presentation;
        }
        return null;
    }

}
