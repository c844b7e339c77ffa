package jp.co.draratro.agent.recipe.notification.api.a2;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.event.EventUtils;

/**
 * Class that manages event IDs to use in the Notification recipe.
 *
 */
public final class NotificationEvents {

    /**
     * Event for start displaying Readout Notification.
     */
    public static final String NOTIFIED_READ_NOTIFICATION = EventUtils.createEventType(
            RecipeComponentConfigItemId.NOTIFICATION, "NOTIFIED_READ_NOTIFICATION");

    /**
     * Key for {@link #NOTIFIED_READ_NOTIFICATION}.
     */
    public static final String NOTIFIED_DATA_KEY = EventUtils.createOptionDataKey(
            RecipeComponentConfigItemId.NOTIFICATION, "NOTIFIED_DATA_KEY");
}
