package com.draratro.csx.sagent.client.lib.reverse_invoker_target;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.history.HistoryManager;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.util.Date;
import java.util.Locale;

/**
 * Base for targets that answer a reverse invoke. Subclasses implement invoke, and the history
 * reads and writes here are scoped to the component given to init.
 */
public abstract class ReverseInvokerTarget implements Transportable {

    private ReverseInvokerHelper mHelper;

    private HistoryManager mHistoryManager;

    private ComponentConfigItem mComponentConfigItem;

    protected ReverseInvokerTarget() {

    }

    /**
     * Must run before any history method. Until then the fields are null: history calls throw
     * NullPointerException and getHelper returns null.
     */
    public void init(ReverseInvokerHelper helper, HistoryManager historyManager, ComponentConfigItem componentConfigItem) {
        mHelper = helper;
        mHistoryManager = historyManager;
        mComponentConfigItem = componentConfigItem;
    }

    public ReverseInvokerHelper getHelper() {
        return mHelper;
    }

    public ComponentConfigItem getComponentConfigItem() {
        return mComponentConfigItem;

    }

    /**
     * Loads history of this component, newest first.
     *
     * @param limit the number to load
     * @return HistoryObject
     */
    public HistoryObject loadHistoryOrderByDateDesc(Date excludeHistoryUniqueId, Integer limit) {
        return mHistoryManager.loadHistoryOrderByDateDesc(mComponentConfigItem, excludeHistoryUniqueId, limit);
    }

    /**
     * Loads history of this component, newest first.
     *
     * @param limit the number to load
     * @return HistoryObject
     */
    public HistoryObject loadHistoryOrderByDateDesc(int sessionCount, Date excludeHistoryUniqueId, Integer limit) {
        return mHistoryManager.loadHistoryOrderByDateDesc(mComponentConfigItem, sessionCount, excludeHistoryUniqueId, limit);
    }

    /**
     * Saves a history item of this component with the current date.
     *
     * @param historyItem item to save
     */
    public void addHistoryItem(HistoryItem historyItem) {
        HistoryObject historyObject = new HistoryObject();
        historyObject.addHistoryItem(historyItem);
        // Each call saves a new one-item HistoryObject stamped with the current time.
        mHistoryManager.saveHistory(mComponentConfigItem, historyObject, new Date());
    }

    /**
     * Defaults to true and ignores its arguments. Subclasses override this to report an invocation
     * as side-effect free.
     */
    public boolean hasSideEffect(Context context, Object param, Locale locale) {
        return true;
    }

    public abstract Object invoke(Context context, Object param, Locale locale) throws InterruptedException;

}
