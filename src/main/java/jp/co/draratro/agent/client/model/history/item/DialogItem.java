package jp.co.draratro.agent.client.model.history.item;

/**
 * An entry of the dialog history.
 */
public interface DialogItem {
    /**
     * @return time of the entry in milliseconds
     */
    long getTimeStamp();
}
