package jp.co.draratro.agent.client.model.media_player.sysres;

import com.google.common.base.MoreObjects;

/**
 * Contents of an action's "binary" object: the file it plays.
 */
public class ActionBinary {
    private String file;

    public void setFile(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ActionBinary.class).add("file", file).toString();
    }
}
