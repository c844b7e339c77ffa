/*
 * Turns an intent action notification into a dialog event. It receives the event value, asks the
 * notification model for the stored intent object, and reads its string list extra. It then checks
 * that list and, if it names REPLY_SNS, starts a notified message reply event through the base
 * class.
 */
package jp.co.draratro.agent.client.model.notification.intent;

import com.draratro.csx.sagent.common.util.common.StringUtil;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationEvents;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntentActionNotificationHandler extends BaseNotificationHandler {
    private final Logger mLogger = LoggerFactory.getLogger(IntentActionNotificationHandler.class);

    public IntentActionNotificationHandler(final DialogConductorManager manager) {
        super(manager);
    }

    public void onReceiveNotification(final NotificationEventValue eventValue) {
        String recipe;
        String command;

        mLogger.debug("onReceiveNotification");

        // Values of any other notification type are ignored, so the cast in
        // getIntentExtraParamList is only reached for intent actions.
        if (eventValue.getType() != NotificationType.INTENT_ACTION) {
            return;
        }

        // After the filter, the list is either empty or has at least two non-empty entries, so
        // get(0) and get(1) below cannot go out of range.
        List<String> extraParamList = invalidParamfilter(getIntentExtraParamList(eventValue));

        if (extraParamList.isEmpty()) {
            return;
        }
        recipe = extraParamList.get(0);
        command = extraParamList.get(1);

        mLogger.debug("recipe = {}, command = {}", recipe, command);

        // Only the REPLY_SNS pair produces an event, and that event carries no options.
        if (IntentActionEventList.REPLY_SNS.isMatch(recipe, command)) {
            Event event = new EventBuilder(CommunicationEvents.NOTIFIED_MESSAGE_REPLY_TYPE).build();
            putEvent(event);
        }
    }

    private List<String> getIntentExtraParamList(final NotificationEventValue eventValue) {
        // This expects the object stored for this event value to be an
        // IntentActionNotificationObject. Any other type fails with a ClassCastException.
        return ((IntentActionNotificationObject) (
                (NotificationModel) getModel(ModelType.NOTIFICATION)).getNotificationObject(eventValue)).
                getStringArrayListExtra(IntentActionNotificationCondition.EXTRA_STRING_ARRAY_LIST_PARAM);
    }

    /**
     * This is stricter than the condition's check, because one empty entry anywhere rejects the
     * whole list. For example, ["COMMUNICATION", "REPLY", ""] passes the condition but becomes
     * empty here.
     */
    private List<String> invalidParamfilter(final List<String> params) {
        if (params.size() < 2) {
            return Collections.emptyList();
        }

        for (String param : params) {
            if (StringUtil.isEmpty(param)) {
                return Collections.emptyList();
            }
        }

        return params;
    }

}
