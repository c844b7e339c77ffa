/*
 * Lazily builds one SimpleDialogConductorImpl and keeps it in a static field; later calls return
 * that same object whatever arguments they pass.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import jp.co.draratro.agent.client.apps.AppWidgetProvider;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.model.ModelProvider;

public final class DialogConductorFactory {
    private static DialogConductor sInstance;
    private DialogConductorFactory() {}
    public static DialogConductor createDialogConductor(
            final Context context,
            final AppWidgetProvider appWidgetProvider,
            final ModelProvider modelProvider,
            final BtManager btManager,
            final DialogConductListener dialogConductListener) {
        // Example: a second call with a different listener still returns the conductor built with
        // the first call's listener.
        if (sInstance == null) {
            sInstance = new SimpleDialogConductorImpl(context, appWidgetProvider, modelProvider, btManager, dialogConductListener);
        }
        return sInstance;
    }
}
