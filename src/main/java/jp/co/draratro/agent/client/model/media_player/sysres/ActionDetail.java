/*
 * Holds the nested action object of an Action: a type string plus optional text and binary parts.
 * The loader sets only the keys that appear, so an absent part stays null. toString lists all
 * three through MoreObjects.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ActionDetail {
    private String type;
    private ActionText text;
    private ActionBinary binary;

    public void setActionType(String actionType) {
        type = actionType;
    }

    public void setActionText(ActionText actionText) {
        text = actionText;
    }

    public void setActionBinary(ActionBinary actionBinary) {
        binary = actionBinary;
    }

    public String getActionType() {
        return type;
    }

    public ActionText getActionText() {
        return text;
    }

    public ActionBinary getActionBinary() {
        return binary;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ActionDetail.class)
                .add("type", type)
                .add("ActionText", text)
                .add("ActionBinary", binary)
                .toString();
    }
}
