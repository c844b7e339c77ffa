package jp.co.draratro.agent.client.model.history;

import java.util.List;

import jp.co.draratro.agent.client.model.history.item.DialogItem;

/**
 * The items of one dialog, in arrival order.
 */
public interface DialogFlow {

    /**
     * @param item item to append
     */
    void addDialogItem(DialogItem item);

    /**
     * @return the live item list
     */
    List<DialogItem> getDialogItemList();

    /**
     * @return a copy of the item list
     */
    List<DialogItem> getCopiedDialogItemList();

    /**
     * @return the last item, or null if none
     */
    DialogItem peekLast();
}
