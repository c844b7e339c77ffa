/*
 * Pairs a display caption with the DialogResponseCommand that is chosen with it, both required and
 * fixed at construction. The command is wrapped in a DialogResponseCommandInfo, and
 * getDialogResponseCommand and toString read it back through that wrapper.
 */
package com.draratro.csx.sagent.recipe.common.uidoc.p2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.util.common.dialog_response.DialogResponseCommand;
import com.draratro.csx.sagent.util.common.dialog_response.DialogResponseCommandInfo;

/**
 * app controlに出力するConfirmUiDocItemのImplementationクラスです.
 * 
 */
public final class ConfirmUiDocItem implements Transportable {

    /**
     * 選択肢の選択動作.
     */
    private final DialogResponseCommandInfo mDialogResponseCommandInfo;

    /**
     * 選択肢の表示文言.
     */
    private final String mCaption;

    public ConfirmUiDocItem(DialogResponseCommand dialogResponseCommand, String caption) {

        // Both arguments are required, and a null throws NullPointerException before any field is
        // set.
        Preconditions.checkNotNull(dialogResponseCommand);
        Preconditions.checkNotNull(caption);

        // The command is kept only inside this wrapper through setObject, not in a field of its
        // own.
        mDialogResponseCommandInfo = new DialogResponseCommandInfo();
        mDialogResponseCommandInfo.setObject(dialogResponseCommand);
        mCaption = caption;
    }

    public DialogResponseCommand getDialogResponseCommand() {
        return mDialogResponseCommandInfo.getDialogResponseCommand();
    }

    public String getCaption() {
        return mCaption;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("DialogResponseCommand", mDialogResponseCommandInfo.getDialogResponseCommand())
                .add("Caption", mCaption)
                .toString();
    }
}
