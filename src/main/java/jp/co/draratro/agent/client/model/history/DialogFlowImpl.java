/*
 * Keeps the dialog history as an ordered in-memory list, with new items appended at the end.
 * Adding, copying and peeking each lock on the list object itself. getDialogItemList returns that
 * same live list without locking or copying it.
 */
package jp.co.draratro.agent.client.model.history;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.draratro.agent.client.model.history.item.DialogItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DialogFlowImpl implements DialogFlow {
    private final Logger mLogger = LoggerFactory.getLogger(DialogFlowImpl.class);

    /**
     * Doubles as the lock for every synchronized block here, so adds and snapshots never
     * interleave.
     */
    private final LinkedList<DialogItem> mDialogItemList = new LinkedList<>();

    @Override
    public void addDialogItem(final @NonNull DialogItem item) {
        synchronized (mDialogItemList) {
            mDialogItemList.add(item);
        }
    }

    @Override
    @NonNull
    public List<DialogItem> getDialogItemList() {
        return mDialogItemList;
    }

    @Override
    @NonNull
    public List<DialogItem> getCopiedDialogItemList() {
        synchronized (mDialogItemList) {
            // The copy is a snapshot, so items added afterwards do not appear in it.
            return new ArrayList<DialogItem>(mDialogItemList);
        }
    }

    @Override
    public DialogItem peekLast() {
        synchronized (mDialogItemList) {
            // Returns null when no item has been added yet.
            return mDialogItemList.peekLast();
        }
    }
}
