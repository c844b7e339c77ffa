/*
 * Read-only UI data of a communication answer: the dialog step, the contacts involved, the message
 * body and a notification id.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p2;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationType;

import java.util.List;

/**
 * UiDoc of the communication recipe (p2).
 */
public interface CommunicationUiDoc extends UiDoc {

    CommunicationType getCommunicationType();

    List<ContactItem> getContactItems();

    String getMessageBody();

    String getNotificationId();
}
