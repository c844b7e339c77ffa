// Stand-in dialog logic of the core server's battery check recipe: asks the phone for its own and
// the headset's battery level (batterycheck r2) and tells them.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckFunction;
import com.draratro.csx.sagent.recipe.batterycheck.presentation.p2.BatteryCheckPresentationImplement;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckSlotCheckResultStatus;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;

public class BatteryCheckRecipe extends StandInRecipe {

    public BatteryCheckRecipe() {
        super("batterycheck");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return new BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand.BATTERY_CHECK);
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final BatteryCheckPresentationImplement p = new BatteryCheckPresentationImplement();
        final BatteryCheckReverseInvokerOutput battery = (BatteryCheckReverseInvokerOutput) output;
        if (battery == null || battery.getSmartphoneBatteryCheckResult() != BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS) {
            say(dc, p, BatteryCheckFunction.BATTERY_CHECK, "unknown");
            return;
        }
        p.setSmartPhoneBatteryLevel(battery.getSmartphoneBatteryLevel());
        p.setAccessoryBatteryLevel(battery.getAccessoryBatteryLevel());
        if (battery.getAccessoryBatteryCheckResult() == BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS) {
            say(dc, p, BatteryCheckFunction.BATTERY_CHECK, "both", String.valueOf(battery.getSmartphoneBatteryLevel()),
                    String.valueOf(battery.getAccessoryBatteryLevel()));
        } else {
            say(dc, p, BatteryCheckFunction.BATTERY_CHECK, "phone", String.valueOf(battery.getSmartphoneBatteryLevel()));
        }
    }
}
