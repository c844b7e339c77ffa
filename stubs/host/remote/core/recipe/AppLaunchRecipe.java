// Stand-in dialog logic of the core server's app launch recipe: asks the phone to launch the app the
// utterance names (applaunch r2); the phone opens it when it presents the answer.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchFunction;
import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchPresentationImplement;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2.AppLaunchReverseInvokerInput;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.common.presentation.implement.PresentationUtil;

public class AppLaunchRecipe extends StandInRecipe {

    public AppLaunchRecipe() {
        super("applaunch");
    }

    @Override
    protected Object ask(DialogContext dc) {
        final AppLaunchReverseInvokerInput input = new AppLaunchReverseInvokerInput(AppLaunchReverseInvokerCommand.LAUNCH_APP);
        input.setAppName(find(dc, "app"));
        return input;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final String app = find(dc, "app");
        final AppLaunchPresentationImplement p = new AppLaunchPresentationImplement();
        p.setAppName(app);
        p.setFoundAppMessage(text(dc, "found", app));
        p.setFoundAppMessageDisp(text(dc, "found", app));
        p.setNotFoundAppMessage(text(dc, "not_found", app));
        p.setNotFoundAppMessageDisp(text(dc, "not_found", app));
        p.setmAppStartErrorMessage(text(dc, "error", app));
        p.setmAppStartErrorMessageDisp(text(dc, "error", app));
        p.setRecipeFunction(AppLaunchFunction.APP_LAUNCH);
        dc.setRecipeFunction(AppLaunchFunction.APP_LAUNCH);
        // the phone speaks the found or not-found message once it has looked for the app
        dc.addPresentationOutput(p);
    }

    private String text(DialogContext dc, String name, String app) {
        return PresentationUtil.getReplacedText(dc.getResources().get(phrase(name)), new String[] {app == null ? "" : app});
    }
}
