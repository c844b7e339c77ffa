// Stand-in dialog logic of the core server's help recipe: asks the phone for the help recipe's
// latest history (help r2) and tells what can be asked, naming what was asked last when the phone
// holds it.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.presentation.p2.HelpPresentation;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.help.presentation.p2.HelpFunction;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerInput;
import com.draratro.csx.sagent.recipe.help.reverse_invoker.r2.HelpReverseInvokerOutput;

import java.util.List;

public class HelpRecipe extends StandInRecipe {

    public HelpRecipe() {
        super("help");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return new HelpReverseInvokerInput(HelpReverseInvokerCommand.GET_DATA);
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final String json = output instanceof HelpReverseInvokerOutput ? ((HelpReverseInvokerOutput) output).getData() : null;
        final List<HistoryItem> last = json == null ? null : HistoryObject.fromJson(json).getHistoryItemList();
        say(dc, new HelpPresentation(), HelpFunction.HELP_LIST, "list");
        if (last != null && !last.isEmpty()) {
            say(dc, new HelpPresentation(), HelpFunction.HELP_LIST, "last",
                    last.get(0).getClass().getSimpleName().replace("HistoryItem", ""));
        }
    }
}
