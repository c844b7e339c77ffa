// Stand-in dialog logic of the core server's clock recipe: asks the phone when the time was last
// told (clock r2), then tells the time (or sets the alarm / timer the utterance names) and records
// this check in the history.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.clock.api.a2.ClockCheckTimeHistoryItem;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentationImplement;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerInput;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2.ClockReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;

public class ClockRecipe extends StandInRecipe {

    public ClockRecipe() {
        super("clock");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return find(dc, "alarm") == null && find(dc, "timer") == null
                ? new ClockReverseInvokerInput(ClockReverseInvokerCommand.GET_HISTORY_CLOCK_READ_TIME) : null;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final ClockPresentationImplement p = new ClockPresentationImplement();
        final String alarm = find(dc, "alarm");
        final String timer = find(dc, "timer");
        if (alarm != null) {
            final String[] hm = alarm.split("[:時]");
            p.setAlarmType("ALARM_SET");
            p.setHour(hm[0]);
            p.setMinute(hm.length > 1 && !hm[1].isEmpty() ? hm[1] : "0");
            say(dc, p, ClockFunction.CLOCK_SET_ALARM, "alarm_set", p.getHour(), String.format("%02d", Integer.parseInt(p.getMinute())));
        } else if (timer != null) {
            p.setTimerType("TIMER_SET");
            p.setDurationSecond(String.valueOf(Integer.parseInt(timer) * 60));
            say(dc, p, ClockFunction.CLOCK_SET_TIMER, "timer_set", timer);
        } else {
            final long now = dc.getCurrentTimeInMillis();
            final Long last = output instanceof ClockReverseInvokerOutput ? ((ClockReverseInvokerOutput) output).getTimeInMillis() : null;
            p.setDateTimeType("DATE_TIME");
            p.setDateTimeCalendar(dc.getCurrentTime());
            if (last != null && last > 0) {
                say(dc, p, ClockFunction.CLOCK_DATE, "time_again", time(dc, now), time(dc, last));
            } else {
                say(dc, p, ClockFunction.CLOCK_DATE, "time", time(dc, now));
            }
            dc.addHistoryItem(new ClockCheckTimeHistoryItem(now));
        }
    }
}
