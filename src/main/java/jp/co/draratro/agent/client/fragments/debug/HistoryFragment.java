package jp.co.draratro.agent.client.fragments.debug;

import android.content.Context;

import com.draratro.csx.sagent.client.lib.history.HistoryManager;
import com.draratro.csx.sagent.client.service.lib.client_manager_service.ComponentConfigManager;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.util.component_config.ComponentConfig;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Calendar;

import jp.co.draratro.agent.client.fragments.BaseFragment;

/**
 * Base for debug pages that show communication history, supplying one loader for subclasses.
 * loadCommunicationHistoryItem opens a HistoryManager on the application context and looks up the
 * COMMUNICATION component config item once per fragment instance. It loads history from one year
 * back, ordered newest first, and returns the first CommunicationHistoryItem it finds, or a new
 * empty one when none is present.
 */
public abstract class HistoryFragment extends BaseFragment {

    /**
     * Kept across calls once found; while it is still null, the lookup runs again on each call.
     */
    private ComponentConfigItem mComponentConfigItem;

    protected CommunicationHistoryItem loadCommunicationHistoryItem() {
        Context context = getActivity().getApplicationContext();
        HistoryManager historyManager = new HistoryManager();
        historyManager.initialize(context);

        if (mComponentConfigItem == null) {
            mComponentConfigItem = getComponentConfigItem(context,
                    RecipeComponentConfigItemId.COMMUNICATION);
        }

        // The start point is the current moment moved back one calendar year, and no end date is
        // passed.
        Calendar startDate = Calendar.getInstance();
        // start: 1 year ago
        startDate.add(Calendar.YEAR, -1);
        HistoryObject historyObject = historyManager.loadHistoryOrderByDateDesc(
                mComponentConfigItem, startDate.getTime(), null
        );

        // Default returned when the loaded list holds no communication entry, so callers always
        // get a non-null item.
        CommunicationHistoryItem communicationHistoryItem = new CommunicationHistoryItem();
        for (HistoryItem item : historyObject.getHistoryItemList()) {
            if (item instanceof CommunicationHistoryItem) {
                communicationHistoryItem = (CommunicationHistoryItem) item;
                break;
            }
        }

        historyManager.cancelChanges();
        return communicationHistoryItem;
    }

    private ComponentConfigItem getComponentConfigItem(
            Context context,
            ComponentConfigItemId itemId) {
        ComponentConfig componentConfig = ComponentConfigManager.getComponentConfig(context);
        ComponentConfigItem result = null;
        // There is no break, so when several items share the id the last one wins. With no match
        // the result is null.
        for (int i = 0; i < componentConfig.size(); i++) {
            ComponentConfigItem item = componentConfig.get(i);
            if (itemId.equals(item.getId())) {
                result = item;
            }
        }

        return result;
    }

}
