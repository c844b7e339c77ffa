/*
 * Holds the data string of an action's text object, with a Guava toString for logs.
 */
package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.common.base.MoreObjects;

/**
 * Contents of an action's "text" object: its data.
 */
public class ActionText {
    /**
     * Stays null until setData runs.
     */
    private String data;

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ActionText.class).add("data", data).toString();
    }
}
