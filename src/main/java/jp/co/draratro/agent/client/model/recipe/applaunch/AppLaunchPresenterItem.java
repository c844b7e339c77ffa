/*
 * Speaks a result for an app-launch request and then tries to open the named app. runPresentation
 * first acquires Bluetooth output audio and ends with a headset-disconnected error if that fails.
 * Otherwise it stores the AppLaunchPresentation in a field and builds one TTS work item. That
 * item's text depends on whether the app name resolves to a launchable package. A custom work item
 * that calls startAppLaunch is appended last. createPresenterTtsWorkItems and startAppLaunch each
 * resolve the name through AppLunchUtil and the PackageManager on their own, and startAppLaunch
 * relies on the field set in runPresentation.
 */
package jp.co.draratro.agent.client.model.recipe.applaunch;

import android.content.Context;
import android.content.Intent;

import com.draratro.csx.sagent.recipe.applaunch.presentation.p2.AppLaunchPresentation;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.LinkedList;
import java.util.List;

import jp.co.draratro.agent.client.audio.bt.BtAudioUsage;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.common.BasePresenterItem;
import jp.co.draratro.agent.client.model.common.PresenterItemListener;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterCustomWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLaunchPresenterItem extends BasePresenterItem {

    private final Logger mLogger = LoggerFactory.getLogger(AppLaunchPresenterItem.class);

    /**
     * Maps a spoken app name to a package name; it is built from the same PresenterParam that is
     * passed to the base class.
     */
    private AppLunchUtil mAppLunchUtil = null;
    private Context mContext;
    /**
     * Set by each runPresentation call and read later by the custom work item's startAppLaunch, so
     * it holds the most recent presentation.
     */
    private AppLaunchPresentation mAppLaunchPresentation;
    private BtManager mBtManager;

    //------------------------------------------------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------------------------------------------------
    public AppLaunchPresenterItem(final PresenterParam param) {
        super(param);

        mContext = param.getContext();
        mAppLunchUtil = new AppLunchUtil(param);

        mBtManager = param.getBtManager();
    }

    //------------------------------------------------------------------------------------------------------------------
    // Override Methods
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public void runPresentation(final Presentation presentation, final PresentationContext context,
                                final PresenterItemListener listener) throws InterruptedException {

        // Acquire audio focus
        final boolean isAcquired = mBtManager.acquireAudio(BtAudioUsage.OUT_DEFAULT);
        // On failure the listener gets the headset-disconnected code and no work items are
        // created, so there is neither speech nor launch.
        if (!isAcquired) {
            // if failed, complete presentation
            listener.onCompletedPresentation(SAgentErrorCode.SERVICE_BLUETOOTH_HEADSET_AUDIO_DISCONNECTED);
            return;
        }

        mAppLaunchPresentation = getAppLaunchPresentation(presentation);
        // Resolves the package and records the chosen message on the presentation before the
        // launch step is added.
        final List<PresenterWorkItem> workItems = createPresenterTtsWorkItems();
        // Add Custom as last work items
        workItems.add(new PresenterCustomWorkItem(new PresenterCustomWorkItem.PresenterRunnable() {

            @Override
            public void run() {
                startAppLaunch();
            }
        }));

        // Do work items
        doPresenterWorkItems(context, workItems, listener);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Private Methods
    //------------------------------------------------------------------------------------------------------------------
    private AppLaunchPresentation getAppLaunchPresentation(final Presentation presentation) {
        // If Presentation is AppLaunchPresentation, cast to AppLaunchPresentation
        if (presentation instanceof AppLaunchPresentation) {
            // Any other Presentation subtype yields null.
            return (AppLaunchPresentation) presentation;
        }
        return null;
    }

    private void startAppLaunch() {
        // Release audio focus
        mBtManager.releaseAudio(false);

        final String packegeName = mAppLunchUtil.convertAppName2Package(mAppLaunchPresentation.getAppName(), mContext);
        if (packegeName == null) {
            // Nothing to do
            return;
        }

        // Null when the package has no launcher activity, the same case for which
        // createPresenterTtsWorkItems chose the start-error message.
        final Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packegeName);
        if (launchIntent == null) {
            // Nothing to do
            return;
        }
        // Required to start an activity from a Context that is not an Activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            mContext.startActivity(launchIntent);
        } catch (final Exception e) {
            // A failure to start is only logged, not rethrown.
            mLogger.error("Failed to start activity for {}", packegeName, e);
        }
    }

    private LinkedList<PresenterWorkItem> createPresenterTtsWorkItems() {
        final LinkedList<PresenterWorkItem> result = new LinkedList<>();
        // create Message information
        String message;
        String messageDisp;

        // The lookup picks one of three message pairs: no package gives the not-found message, a
        // package without a launch intent gives the start-error message, and otherwise the found
        // message is used.
        final String pname = mAppLunchUtil.convertAppName2Package(mAppLaunchPresentation.getAppName(), mContext);

        if(pname == null) {
            // Package name was not found
            message = mAppLaunchPresentation.getNotFoundAppMessage();
            messageDisp = mAppLaunchPresentation.getNotFoundAppMessageDisp();
        }else {
            // Package name was found
            final Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(pname);
            if(launchIntent == null) {
                // No launch intent for the package
                message = mAppLaunchPresentation.getAppStartErrorMessage();
                messageDisp = mAppLaunchPresentation.getAppStartErrorMessageDisp();
            }else {
                // Launch intent is available
                message = mAppLaunchPresentation.getFoundAppMessage();
                messageDisp = mAppLaunchPresentation.getFoundAppMessageDisp();
            }
        }

        // Add TTS WorkItem
        result.add(new PresenterTtsWorkItem(message));

        // Add message to Presentation
        final SpeechPresentationMessage speechPresentationMessage = new SpeechPresentationMessage(message);
        speechPresentationMessage.setDispText(messageDisp, null);
        mAppLaunchPresentation.addMessage(speechPresentationMessage);

        return result;
    }
}
