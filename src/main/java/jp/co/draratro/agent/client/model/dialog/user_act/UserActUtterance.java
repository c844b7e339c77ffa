/*
 * User act carrying the text of one utterance, fixed at construction.
 */
package jp.co.draratro.agent.client.model.dialog.user_act;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

public class UserActUtterance implements UserAct {
    private final String mUtterance;

    public UserActUtterance(String utterance) {
        // A null utterance throws NullPointerException; an empty string is accepted as is.
        mUtterance = Preconditions.checkNotNull(utterance);
    }

    public String getUtterance() {
        return mUtterance;
    }
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(UserActUtterance.class)
                .add("mUtterance", mUtterance)
                .toString();
    }
}
