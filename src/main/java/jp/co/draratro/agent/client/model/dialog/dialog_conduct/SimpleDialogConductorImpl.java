/*
 * Conducts a dialog by extending the asynchronous passive conductor and letting the superclass
 * handle each foreground and background task start and end event first. Only the ends of speech
 * recognition and recipe foreground tasks add behaviour. When either ends with a code other than
 * NO_ERROR or SERVICE_INTERRUPTED_EXCEPTION, the conductor starts an error presentation foreground
 * task for that code. The other overrides only log entry and exit around the superclass call.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.apps.AppWidgetProvider;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.ModelProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog controller class.
 */
public class SimpleDialogConductorImpl extends AsyncPassiveDialogConductorImpl {

    /**
     * The logger is named with the simple class name, so log lines show
     * "SimpleDialogConductorImpl" rather than the full package path.
     */
    private final Logger mLogger = LoggerFactory.getLogger(SimpleDialogConductorImpl.class.getSimpleName());

    public SimpleDialogConductorImpl(final Context context,
            final AppWidgetProvider widgetProvider,
            final ModelProvider modelProvider,
            final BtManager btManager,
            final DialogConductListener listener
    ) {
        // All five collaborators go straight to the superclass; this class keeps no state of its
        // own.
        super(context, widgetProvider, modelProvider, btManager, listener);
        mLogger.debug("ctor() enter");

        mLogger.debug("ctor() leave");
    }

    @Override
    protected void onSpeechRecognitionForegroundDialogTaskStart() {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskStart() enter");

        super.onSpeechRecognitionForegroundDialogTaskStart();

        mLogger.debug("onSpeechRecognitionForegroundDialogTaskStart() leave");
    }

    /**
     * The superclass runs first, so its end-of-recognition handling finishes before any error
     * presentation task is started here.
     */
    @Override
    protected void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode resultCode,
            final RecipeResult recipeResultOrNull, final SpeechRecognitionResult resultOrNull) {
        mLogger.debug("onSpeechRecognitionForegroundDialogTaskEnd({}) enter", resultCode);

        super.onSpeechRecognitionForegroundDialogTaskEnd(resultCode, recipeResultOrNull, resultOrNull);

        switch (resultCode) {
            // A successful recognition needs no error presentation.
            case NO_ERROR:
            // An interrupted service is treated like success here, so the user is not shown an
            // error for it.
            case SERVICE_INTERRUPTED_EXCEPTION:
                break;

            // Any other code, for example RECOGNIZER_ERROR_SPEECH_TIMEOUT, is passed unchanged to
            // the error presentation task.
            default:
                startErrorPresentationForegroundDialogTask(resultCode);
                break;
        }

        mLogger.debug("onSpeechRecognitionForegroundDialogTaskEnd() leave");
    }

    @Override
    protected void onRecipeForegroundDialogTaskStart() {
        mLogger.debug("onRecipeForegroundDialogTaskStart() enter");

        super.onRecipeForegroundDialogTaskStart();

        mLogger.debug("onRecipeForegroundDialogTaskStart() leave");
    }

    /**
     * Mirrors the speech recognition end handler: the superclass handles the recipe result and
     * service status first, then failures other than interruption start error presentation.
     */
    @Override
    protected void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode resultCode,
            final ServiceStatus serviceStatus,
            final RecipeResult resultOrNull) {
        mLogger.debug("onRecipeForegroundDialogTaskEnd({}) enter", resultCode);

        super.onRecipeForegroundDialogTaskEnd(resultCode, serviceStatus, resultOrNull);

        // serviceStatus and the result do not affect this choice; only resultCode decides whether
        // an error is presented.
        switch (resultCode) {
            case NO_ERROR:
            case SERVICE_INTERRUPTED_EXCEPTION:
                break;

            default:
                startErrorPresentationForegroundDialogTask(resultCode);
                break;
        }

        mLogger.debug("onRecipeForegroundDialogTaskEnd() leave");
    }

    @Override
    protected void onRecipeBackgroundDialogTaskStart(final DialogConductBgListener listener) {
        mLogger.debug("onRecipeBackgroundDialogTaskStart() enter");

        super.onRecipeBackgroundDialogTaskStart(listener);

        mLogger.debug("onRecipeBackgroundDialogTaskStart() leave");
    }

    /**
     * Background recipe failures start no error presentation here; the outcome is left to the
     * superclass and the passed background listener.
     */
    @Override
    protected void onRecipeBackgroundDialogTaskEnd(final SAgentErrorCode resultCode,
            final ServiceStatus serviceStatus,
            final RecipeResult resultOrNull,
            final DialogConductBgListener listener) {
        mLogger.debug("onRecipeBackgroundDialogTaskEnd({}) enter", resultCode);

        super.onRecipeBackgroundDialogTaskEnd(resultCode, serviceStatus, resultOrNull, listener);

        mLogger.debug("onRecipeBackgroundDialogTaskEnd() leave");
    }

    @Override
    protected void onPresentationForegroundDialogTaskStart(final SAgentErrorCode resultCode,
            final RecipeResult resultOrNull) {
        mLogger.debug("onPresentationForegroundDialogTaskStart({}) enter", resultCode);

        super.onPresentationForegroundDialogTaskStart(resultCode, resultOrNull);

        mLogger.debug("onPresentationForegroundDialogTaskStart() leave");
    }

    /**
     * Presentation results, including error codes, are handed to the superclass with no error
     * presentation of their own, so a failed error presentation does not start another one.
     */
    @Override
    protected void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode resultCode,
            final RecipeResult resultOrNull) {
        mLogger.debug("onPresentationForegroundDialogTaskEnd({}) enter", resultCode);

        super.onPresentationForegroundDialogTaskEnd(resultCode, resultOrNull);

        mLogger.debug("onPresentationForegroundDialogTaskEnd() leave");
    }
}
