/*
 * Holds one SAgentMessageManager, created from the given application context when the provider is
 * constructed, and hands that same instance out through getMessageManager.
 */
package jp.co.draratro.agent.client.apps;

import android.content.Context;
import android.support.annotation.NonNull;

import jp.co.draratro.agent.client.model.message.SAgentMessageManager;

/**
 * AppWidgetを処理するクラス.
 */
public class AppWidgetProvider {
    private SAgentMessageManager mMessageManager;

    public AppWidgetProvider(@NonNull Context appContext) {
        mMessageManager = new SAgentMessageManager(appContext);
    }

    public SAgentMessageManager getMessageManager() {
        return mMessageManager;
    }
}
