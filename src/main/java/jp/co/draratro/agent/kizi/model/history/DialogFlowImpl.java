/*
 * Holds the ordered dialog items of one flow in a LinkedList. Adding, copying and peeking
 * synchronize on that list so they can run from different threads.
 */
package jp.co.draratro.agent.kizi.model.history;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.draratro.agent.client.model.history.DialogFlow;
import jp.co.draratro.agent.client.model.history.item.DialogItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation class representing a set of dialogues.
 */
public class DialogFlowImpl implements DialogFlow, Serializable {
    /**
     * Logger.
     */
    private final transient Logger mLogger = LoggerFactory.getLogger(DialogFlowImpl.class);


    /**
     * List of dialogItem.
     */
    private final LinkedList<DialogItem> mDialogItemList = new LinkedList<>();

    private static final long serialVersionUID = -3L;

    @Override
    public void addDialogItem(DialogItem dialogItem) {
        synchronized (mDialogItemList) {
            mDialogItemList.add(dialogItem);
        }
    }

    /**
     * Returns the live list without locking, so callers iterating it are not covered by the lock
     * the other methods use; getCopiedDialogItemList gives a snapshot instead.
     */
    @Override
    public List<DialogItem> getDialogItemList() {
        return mDialogItemList;
    }

    @Override
    public List<DialogItem> getCopiedDialogItemList() {
        synchronized (mDialogItemList) {
            List<DialogItem> list = new ArrayList<DialogItem>(mDialogItemList);
            return list;
        }
    }

    @Override
    public DialogItem peekLast() {
        synchronized (mDialogItemList) {
            // Null when no item has been added yet.
            return mDialogItemList.peekLast();
        }
    }
}
