/*
 * Wraps another InteractionListener and forwards each of its callbacks to that listener through
 * Threading.runOnUiThreadAsynchronous, passing the arguments unchanged. Each method packs its
 * arguments into an anonymous Runnable and hands it to Threading, so the delegate is reached only
 * through that posting. The delegate is never invoked directly on the caller's thread.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.core.Threading;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.dialog.user_act.UserAct;

public class InteractionListenerMainSync implements InteractionListener {

    /**
     * Delegate that receives every forwarded callback; it is set only in the constructor and is
     * never null afterwards.
     */
    private InteractionListener mInteractionListener;

    public InteractionListenerMainSync(InteractionListener interactionListener) {
        // Rejecting null here makes a missing listener fail at construction with a
        // NullPointerException, rather than later when a posted Runnable runs.
        mInteractionListener = Preconditions.checkNotNull(interactionListener);
    }

    @Override
    public void onUserAct(final UserAct userAct) {
        // The Runnable captures the parameter references, not copies, so if the caller mutates a
        // passed object after this returns, the delegate sees the object's state at the time the
        // Runnable runs.
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onUserAct(userAct);
            }
        });
    }

    @Override
    public void onDialogConductorInitialized() {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onDialogConductorInitialized();
            }
        });
    }

    @Override
    public void onSpeechRecognitionForegroundDialogTaskStart() {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onSpeechRecognitionForegroundDialogTaskStart();
            }
        });
    }

    /**
     * All three arguments are forwarded as given, including nulls; this wrapper adds no checks of
     * its own.
     */
    @Override
    public void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult previousRecipeResult, final SpeechRecognitionResult speechRecognitionResult) {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onSpeechRecognitionForegroundDialogTaskEnd(errorCode, previousRecipeResult, speechRecognitionResult);
            }
        });
    }

    @Override
    public void onRecipeForegroundDialogTaskStart() {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onRecipeForegroundDialogTaskStart();
            }
        });
    }

    @Override
    public void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
            }
        });
    }

    @Override
    public void onPresentationForegroundDialogTaskStart(final SAgentErrorCode errorCode, final RecipeResult sourceRecipeResult) {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onPresentationForegroundDialogTaskStart(errorCode, sourceRecipeResult);
            }
        });
    }

    @Override
    public void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult sourceRecipeResult) {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                mInteractionListener.onPresentationForegroundDialogTaskEnd(errorCode, sourceRecipeResult);
            }
        });
    }

}
