// Stand-in dialog logic of the core server's notification recipe: started by the phone's
// notification event, it reads the notified message the event carries.
package remote.core.recipe;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.Events;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import jp.co.draratro.agent.recipe.notification.api.a2.NotificationEvents;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationFunction;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentationCommandType;
import jp.co.draratro.agent.recipe.notification.presentation.p2.NotificationPresentationImplement;

public class NotificationRecipe extends StandInRecipe {

    public NotificationRecipe() {
        super("notification");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return null;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final NotificationPresentationImplement p = new NotificationPresentationImplement();
        p.setCommandType(NotificationPresentationCommandType.READ_NOTIFICATION);
        final Event event = dc.getInput().getEvent();
        final String data = event == null ? null : event.getEventOption(NotificationEvents.NOTIFIED_DATA_KEY);
        if (data == null) {
            say(dc, p, NotificationFunction.NOTIFICATION_READ, "none");
            return;
        }
        final NotifiedMsgItem item = SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .deserialize(data, NotifiedMsgItem.class);
        p.setEventId(event.getEventOption(Events.NOTIFICATION_ID_KEY));
        p.setNotifiedItem(data);
        say(dc, p, NotificationFunction.NOTIFICATION_READ, "read",
                item.getName() == null ? item.getBody() : item.getName() + ": " + item.getBody());
    }
}
