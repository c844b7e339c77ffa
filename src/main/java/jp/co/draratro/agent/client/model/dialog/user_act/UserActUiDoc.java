/*
 * User act carrying a single UiDoc that is fixed at construction and never null.
 */
package jp.co.draratro.agent.client.model.dialog.user_act;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

public class UserActUiDoc implements UserAct {
    private final UiDoc mUiDoc;

    public UserActUiDoc(UiDoc uiDoc) {
        // checkNotNull throws NullPointerException on a null UiDoc before the field is set.
        mUiDoc = Preconditions.checkNotNull(uiDoc);
    }

    /** Get uidoc. */
    public UiDoc getUiDoc() {
        return mUiDoc;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(UserActUiDoc.class)
                .add("mUiDoc", mUiDoc)
                .toString();
    }
}
