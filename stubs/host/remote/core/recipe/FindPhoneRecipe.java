// Stand-in dialog logic of the core server's find-phone recipe: answers at once; the phone rings
// when it presents the answer.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphoneFunction;
import com.draratro.csx.sagent.recipe.findphone.presentation.p2.FindphonePresentation;

public class FindPhoneRecipe extends StandInRecipe {

    public FindPhoneRecipe() {
        super("findphone");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return null;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        say(dc, new FindphonePresentation(), FindphoneFunction.FIND_PHONE, "ringing");
    }
}
