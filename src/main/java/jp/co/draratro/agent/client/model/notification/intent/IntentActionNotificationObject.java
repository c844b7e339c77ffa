package jp.co.draratro.agent.client.model.notification.intent;

import android.content.Intent;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.model.notification.common.BaseNotificationObject;

/**
 * Wraps a received intent asking for a recipe action.
 */
public class IntentActionNotificationObject extends BaseNotificationObject {
    private final Intent mIntent;

    public IntentActionNotificationObject(final Intent intent) {
        mIntent = Preconditions.checkNotNull(intent);
    }

    /**
     * @param key extra key
     * @return the string list extra, empty if the intent has none
     */
    public List<String> getStringArrayListExtra(final String key) {
        List<String> list = mIntent.getStringArrayListExtra(key);
        return list == null ? new ArrayList<String>() : list;
    }
}
