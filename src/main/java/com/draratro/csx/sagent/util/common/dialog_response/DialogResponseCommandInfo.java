/*
 * Typed holder that keeps one DialogResponseCommand in the BaseContainer slot, reading and writing
 * it through setObject and getObject.
 */
package com.draratro.csx.sagent.util.common.dialog_response;

import com.draratro.csx.sagent.util.common.BaseContainer;

public class DialogResponseCommandInfo extends BaseContainer<DialogResponseCommand> {

    public void setDialogResponseCommand(DialogResponseCommand dialogResponse) {
        setObject(dialogResponse);
    }

    public DialogResponseCommand getDialogResponseCommand() {
        return getObject();
    }
}
