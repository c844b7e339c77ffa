// Stand-in dialog logic of the core server's default recipe: the answer when no other recipe takes
// the utterance (it attaches to every sentence with the lowest score).
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultFunction;
import com.draratro.csx.sagent.recipe.common.presentation.p2.DefaultPresentation;
import com.draratro.csx.sagent.recipe.core.AttachResult;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;

public class DefaultRecipe extends StandInRecipe {

    public DefaultRecipe() {
        super("default");
    }

    @Override
    public AttachResult attach(DialogContext dc) {
        return new AttachResult(sentence(dc).isEmpty() ? 0 : 1, Step.ANSWER);
    }

    @Override
    protected Object ask(DialogContext dc) {
        return null;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        say(dc, new DefaultPresentation(), DefaultFunction.DEFAULT, "not_understood", sentence(dc));
    }
}
