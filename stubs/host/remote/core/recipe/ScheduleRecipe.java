// Stand-in dialog logic of the core server's schedule recipe: asks the phone for today's calendar
// events (schedule r2) and reads their times and titles.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.schedule.api.a2.PresentationScheduleType;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleApiBox;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleItem;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.ScheduleFunction;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.SchedulePresentationImplement;
import com.draratro.csx.sagent.recipe.schedule.presentation.p2.ScheduleUiDocImplement;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerInput;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerOutput;

import java.util.Calendar;

public class ScheduleRecipe extends StandInRecipe {

    private static final int READ_LIMIT = 5;

    public ScheduleRecipe() {
        super("schedule");
    }

    @Override
    protected Object ask(DialogContext dc) {
        final Calendar day = (Calendar) dc.getCurrentTime().clone();
        final ScheduleReverseInvokerInput input = new ScheduleReverseInvokerInput(ScheduleReverseInvokerCommand.READ_TODAY);
        input.setReadStartMillis(day.getTimeInMillis());
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);
        input.setReadEndMillis(day.getTimeInMillis());
        input.setmReadLimit(READ_LIMIT);
        return input;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final SchedulePresentationImplement p = new SchedulePresentationImplement();
        final ScheduleApiBox box = output instanceof ScheduleReverseInvokerOutput
                ? ((ScheduleReverseInvokerOutput) output).getScheduleApiBox() : null;
        if (box == null || box.getScheduleNormalItems() == null || box.getScheduleNormalItems().isEmpty()) {
            p.setScheduleUiDoc(new ScheduleUiDocImplement(false, PresentationScheduleType.READ_SCHEDULE));
            say(dc, p, ScheduleFunction.READ_SCHEDULE, "none");
            return;
        }
        final StringBuilder items = new StringBuilder();
        for (ScheduleItem item : box.getScheduleNormalItems()) {
            items.append(items.length() == 0 ? "" : ", ").append(time(dc, item.getStartDateInMillis())).append(' ')
                    .append(item.getTitle());
        }
        final ScheduleUiDocImplement uiDoc = new ScheduleUiDocImplement(box);
        p.setScheduleUiDoc(uiDoc);
        say(dc, p, ScheduleFunction.READ_SCHEDULE, "items", String.valueOf(box.getScheduleNormalItems().size()), items.toString());
    }
}
