// Stand-in dialog logic of the core server's communication recipe: the phone serves no
// communication target in this client's component config, so it answers at once with the call, or
// the message, to the number the utterance names; the phone places the call or sends the message
// when it presents the answer.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.api.contact.PhoneNumberItem;
import com.draratro.csx.sagent.recipe.common.presentation.PresentationActionType;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationFunction;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationPresentationImplement;
import com.draratro.csx.sagent.recipe.communication.presentation.p2.CommunicationUiDocImplement;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;

import java.util.Collections;

public class CommunicationRecipe extends StandInRecipe {

    public CommunicationRecipe() {
        super("communication");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return null;
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final CommunicationPresentationImplement p = new CommunicationPresentationImplement();
        final String number = find(dc, "number");
        if (number == null) {
            say(dc, p, null, "no_number");
            return;
        }
        final String body = find(dc, "body");
        final ContactItem contact = new ContactItem(0, number, null, null, null, null, Collections.<String>emptyList(),
                Collections.singletonList(new PhoneNumberItem(number)), null, null, 0);
        final CommunicationUiDocImplement uiDoc = new CommunicationUiDocImplement(false,
                body == null ? CommunicationType.CALL_PHONE : CommunicationType.SEND_MESSAGE);
        uiDoc.setContactItems(Collections.singletonList(contact));
        uiDoc.setSelectedItemIndex(0);
        uiDoc.setMessageBody(body);
        uiDoc.setCurrentTime(dc.getCurrentTimeInMillis());
        p.setCommunicationUiDoc(uiDoc);
        p.setPresentationActionType(PresentationActionType.EXECUTE);
        if (body == null) {
            say(dc, p, CommunicationFunction.PHONE_CALL, "call", number);
        } else {
            say(dc, p, CommunicationFunction.MESSAGE_SEND_SMS, "send", number);
        }
    }
}
