/*
 * Handles an alarm-set check by asking the helper to set a smart alarm at the requested time, then
 * turns the helper's result into a clock check status. invoke passes only ClockReverseInvokerInput
 * on to invokeClockRequest. Other inputs, other commands and unmatched result values all yield
 * null. Too-early and too-late failures share the generic set-alarm failure, while a full alarm
 * list and a conflict each get their own status.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.clock.r1;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockReverseInvokerInput;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1.ClockSlotCheckResultStatus;
import com.draratro.csx.sagent.util.smart_alarm.SmartAlarmSetResult;

import java.util.Locale;

public class ClockReverseInvokerTarget extends ReverseInvokerTarget {
    @Override
    public Object invoke(Context context, Object input, Locale locale)
            throws InterruptedException {
        // Any other input type, including null, returns null instead of throwing.
        if (input instanceof ClockReverseInvokerInput) {
            return invokeClockRequest((ClockReverseInvokerInput) input, locale, context);
        }
        return null;
    }

    private ClockReverseInvokerOutput invokeClockRequest(ClockReverseInvokerInput input, Locale locale, Context context) throws InterruptedException {

        // Stays null for commands other than ALARM_SET_CHECK, and for any result value that has no
        // case below.
        ClockReverseInvokerOutput output = null;

        switch (input.getCommandType()) {
        case ALARM_SET_CHECK:
            // The helper is used without a null check, so it must be present for this command.
            SmartAlarmSetResult result = getHelper().setSmartAlarm(input.getAlarmTimeInMillis());

            // A missing result is reported the same way as a too-early or too-late failure.
            if (result == null) {
                output = new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_SET_ALARM);
            } else {
                switch (result) {
                case SUCCESS:
                    output = new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_SUCCESS);

                    break;
                // Too early and too late both collapse into CHECK_RESULT_FAIL_SET_ALARM; only full
                // and conflict map to distinct statuses.
                case FAILED_TOO_EARLY:
                    output = new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_SET_ALARM);
                    break;
                case FAILED_TOO_LATE:
                    output = new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_SET_ALARM);
                    break;
                case FAILED_FULL:
                    output = new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_FULL_SET_ALARM);
                    break;
                case FAILED_CONFLICT:
                    output = new ClockReverseInvokerOutput(ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_CONFLICT_SET_ALARM);
                    break;
                default:
                    break;

                }
            }
            break;
        default:
            break;
        }

        return output;
    }
}
