/*
 * Decides whether a notification is an intent action whose string list extra names a known recipe
 * and command pair. It is used as a BaseNotificationCondition, built from a ModelProvider.
 */
package jp.co.draratro.agent.client.model.notification.intent;

import com.draratro.csx.sagent.common.util.common.StringUtil;

import java.util.List;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

public class IntentActionNotificationCondition extends BaseNotificationCondition {
    /**
     * The handler uses the same key to read the list again, so both classes see the same entries.
     */
    public static final String EXTRA_STRING_ARRAY_LIST_PARAM = "com.draratro.csx.sagent.client.action.STRING_ARRAY_LIST_PARAM";

    public IntentActionNotificationCondition(final ModelProvider modelProvider) {
        super(modelProvider);
    }

    @Override
    public boolean isMatch(final NotificationObject notificationObject) {
        // Any other kind of notification object never matches.
        if (notificationObject instanceof IntentActionNotificationObject) {
            List<String> list = ((IntentActionNotificationObject) notificationObject).getStringArrayListExtra(
                    EXTRA_STRING_ARRAY_LIST_PARAM);
            return list.isEmpty() ? false : isTargetEvent(list);
        }
        return false;
    }

    private boolean isTargetEvent(final List<String> list) {
        // Entry 0 is read as the recipe and entry 1 as the command, and any further entries are
        // ignored. With ["COMMUNICATION", "REPLY", "x"], only the first two are checked.
        if (list.size() < 2) {
            return false;
        }
        String recipe = list.get(0);
        String command = list.get(1);
        if (StringUtil.isEmpty(recipe) || StringUtil.isEmpty(command)) {
            return false;
        }
        // Every constant in IntentActionEventList is tried, and the first exact match ends the
        // scan.
        for (IntentActionEventList eventList : IntentActionEventList.values()) {
            if (eventList.isMatch(recipe, command)) {
                return true;
            }
        }
        return false;
    }
}
