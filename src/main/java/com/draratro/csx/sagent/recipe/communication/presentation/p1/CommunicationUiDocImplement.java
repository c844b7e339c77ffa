/*
 * Exposes the state of the a1 CommunicationApiBox through the CommunicationUiDoc interface. Each
 * interface method is overridden with a direct call to the superclass and adds no logic of its
 * own. The p1 presentation stores instances of this type, and clone returns a copy typed as this
 * class.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p1;

import com.draratro.csx.sagent.recipe.common.api.contact.ContactItem;
import com.draratro.csx.sagent.recipe.communication.api.a1.CommunicationApiBox;
import com.draratro.csx.sagent.recipe.communication.api.a1.CommunicationType;

import java.util.List;

public class CommunicationUiDocImplement extends CommunicationApiBox implements CommunicationUiDoc, Cloneable {

    /**
     * コンストラクタ P1用
     * @param isEditable
     *            変更可能フラグ
     * @param communicationType
     *            コミュニケーション種別
     */
    public CommunicationUiDocImplement(final boolean isEditable, final CommunicationType communicationType) {
        // The editable flag and communication type go straight to the superclass constructor,
        // because this class declares no fields of its own.
        super(isEditable, communicationType);
    }

    @Override
    public boolean isEditable() {
        // Like every other override here, this result comes entirely from CommunicationApiBox, so
        // null handling and validation are decided there.
        return super.isEditable();
    }

    @Override
    public CommunicationType getCommunicationType() {
        return super.getCommunicationType();
    }

    @Override
    public List<ContactItem> getContactItems() {
        return super.getContactItems();
    }

    @Override
    public void setContactItems(List<ContactItem> contactItems) {
        super.setContactItems(contactItems);
    }

    @Override
    public String getMessageBody() {
        return super.getMessageBody();
    }

    @Override
    public void setMessageBody(String messageBody) {
        super.setMessageBody(messageBody);
    }

    @Override
    public String[] getConfirmationItems() {
        return super.getConfirmationItems();
    }

    @Override
    public Integer getSelectedItemIndex() {
        return super.getSelectedItemIndex();
    }

    @Override
    public void setSelectedItemIndex(Integer selectedItemIndex) {
        super.setSelectedItemIndex(selectedItemIndex);
    }

    @Override
    public boolean isWaitTime() {
        return super.isWaitTime();
    }

    @Override
    public Long getCurrentTime() {
        return super.getCurrentTime();
    }

    @Override
    public ContactItem getMissedCallItem() {
        return super.getMissedCallItem();
    }

    @Override
    public void setCurrentTime(Long currentTime) {
        super.setCurrentTime(currentTime);
    }

    @Override
    public CommunicationUiDocImplement clone() {
        // getClass().cast narrows the superclass clone result to this type without an unchecked
        // cast. It fails with ClassCastException only if super.clone returns an object of a
        // different class. Whether the copy is shallow or deep depends on the superclass clone.
        return getClass().cast(super.clone());
    }
}
