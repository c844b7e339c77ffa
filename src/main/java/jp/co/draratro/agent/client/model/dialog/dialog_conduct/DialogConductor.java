/*
 * Declares the dialog conductor contract. It has configuration setters for client, service and
 * server access info, log level and developer mode, and a starter for foreground speech
 * recognition. Foreground and background recipe starters are overloaded on the input handed to the
 * recipe, and there are presentation starters for a result, a summary or an error code, plus
 * cancellation. Being Closeable, an implementation releases its resources in close, as
 * AsyncPassiveDialogConductorImpl does with its worker thread. All start methods return void,
 * leaving listener parameters as the only channel in this interface for reporting back.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextExecState;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.Closeable;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

public interface DialogConductor extends Closeable {
    boolean isSpeechRecognitionStartingVoiceEnabled();
    void setIsSpeechRecognitionStartingVoiceEnabled(final boolean isSpeechRecognitionStartingVoiceEnabled);
    void setReverseInvokerHelper(final ReverseInvokerHelper invokerHelper);
    void setClientAppInfo(final ClientAppInfo clientAppInfo);
    void setClientServiceInfo(final ClientServiceInfo clientServiceInfo);
    void setServerAccessInfo(final ServerAccessInfo serverAccessInfo);
    void setLogLevel(final int logLevel);
    void setIsDeveloper(final boolean isDeveloper);
    /**
     * Takes its listener per call, unlike the foreground recipe starts, which take none.
     */
    void startSpeechRecognitionForegroundDialogTask(
            final RecipeResult previousDialogTaskResult,
            final ResponseComplexity complexity,
            final SpeechRecognitionListener listener);
    /**
     * The three overloads differ only in the recipe input: a recognition result, an Event or a
     * UiDoc. A bare null argument matches all three and will not compile, so callers must cast.
     */
    void startRecipeForegroundDialogTask(final InteractionRecipeParams recipeParams,
                                         final RecipeResult previousDialogTaskResult,
                                         final SpeechRecognitionResult speechRecognitionResult);
    void startRecipeForegroundDialogTask(final InteractionRecipeParams recipeParams,
                                         final RecipeResult previousDialogTaskResult,
                                         final Event event);
    void startRecipeForegroundDialogTask(final InteractionRecipeParams recipeParams,
                                         final RecipeResult previousDialogTaskResult,
                                         final UiDoc uiDoc);
    /**
     * Background starts add a ContextExecState and a per-call DialogConductBgListener, whose end
     * callback carries a ServiceStatus like the foreground recipe end. The same three input
     * overloads and the null-cast rule apply.
     */
    void startRecipeBackgroundDialogTask(final ContextExecState contextExecState,
                                         final InteractionRecipeParams recipeParams,
                                         final RecipeResult previousDialogTaskResult,
                                         final SpeechRecognitionResult speechRecognitionResult,
                                         final DialogConductBgListener dialogConductBgListener);
    void startRecipeBackgroundDialogTask(final ContextExecState contextExecState,
                                         final InteractionRecipeParams recipeParams,
                                         final RecipeResult previousDialogTaskResult,
                                         final Event event,
                                         final DialogConductBgListener dialogConductBgListener);
    void startRecipeBackgroundDialogTask(final ContextExecState contextExecState,
                                         final InteractionRecipeParams recipeParams,
                                         final RecipeResult previousDialogTaskResult,
                                         final UiDoc uiDoc,
                                         final DialogConductBgListener dialogConductBgListener);
    /**
     * The only argument is a ContextExecState, the same type given to the background starts, so a
     * caller must keep that object to cancel the matching task.
     */
    void cancelRecipeBackgroundDialogTask(final ContextExecState contextExecState);
    void startPresentationForegroundDialogTask(final RecipeResult recipeResult);
    void startPresentationForegroundDialogTaskForSummaryInfo(final RecipeResult recipeResult);
    void startErrorPresentationForegroundDialogTask(final SAgentErrorCode errorCode);
    /**
     * Each flag picks one group of tasks independently, so any combination can be requested in a
     * single call.
     */
    void cancelDialogTasks(
            final boolean cancelForegroundDialogTask,
            final boolean cancelForegroundBackgroundDialogTask,
            final boolean cancelSpeechRecognitionDialogTask);
}
