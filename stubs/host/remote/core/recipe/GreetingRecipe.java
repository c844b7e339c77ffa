// Stand-in dialog logic of the core server's greeting recipe: answers a greeting at once with the
// greeting that fits the hour of the dialog's clock.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultPresentation;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.greeting.presentation.p2.GreetingFunction;

import java.util.Calendar;

public class GreetingRecipe extends StandInRecipe {

    public GreetingRecipe() {
        super("greeting");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return null;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final int hour = dc.getCurrentTime().get(Calendar.HOUR_OF_DAY);
        say(dc, new DefaultPresentation(), GreetingFunction.GREETING, hour < 11 ? "morning" : hour < 18 ? "day" : "evening");
    }
}
