/*
 * Makes the passive dialog conductor asynchronous. Each overridden method wraps its arguments in a
 * Runnable, posts it to a Handler bound to a private HandlerThread, and returns at once, so the
 * inherited implementation runs later on that one thread. A single looper drains the queue in post
 * order, so calls from one caller thread run one at a time, in the order they were made. Inherited
 * methods not overridden here are not posted and run on the caller's thread. close stops the
 * thread first and only then closes the superclass.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextExecState;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.apps.AppWidgetProvider;
import jp.co.draratro.agent.client.audio.bt.BtManager;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.ModelProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asynchronous version of DialogConductor implementation.
 * </p>
 * Calling methods immediately return, but real implementation is done in a single thread.
 */
public class AsyncPassiveDialogConductorImpl extends PassiveDialogConductorImpl {

    private final Logger mLogger = LoggerFactory.getLogger(AsyncPassiveDialogConductorImpl.class.getSimpleName());

    /**
     * Dedicated thread whose looper runs every posted call; it lives from construction until
     * close.
     */
    private final HandlerThread mHandlerThread;
    /**
     * Bound to mHandlerThread's looper, so every post lands on that thread's queue.
     */
    private final Handler mHandler;

    public AsyncPassiveDialogConductorImpl(Context context,
                                            AppWidgetProvider appWidgetProvider,
                                            ModelProvider modelProvider,
                                            BtManager btManager,
                                            DialogConductListener mDialogConductListener) {
        super(context, appWidgetProvider, modelProvider, btManager, mDialogConductListener);
        mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
        // start must come before getLooper, which returns null for a thread that has not started
        // and otherwise waits until the looper is ready, so the Handler never gets a null looper.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public void setClientAppInfo(final ClientAppInfo clientAppInfo) {
        // Parameters are final so the anonymous Runnable can capture them; the caller returns
        // before the value reaches the superclass, and anything posted later runs after it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches the inherited method; a plain call to
                // setClientAppInfo here would hit this override and post itself again without end.
                AsyncPassiveDialogConductorImpl.super.setClientAppInfo(clientAppInfo);
            }
        });
    }

    @Override
    public void setClientServiceInfo(final ClientServiceInfo clientServiceInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setClientServiceInfo(clientServiceInfo);
            }
        });
    }

    @Override
    public void setServerAccessInfo(final ServerAccessInfo serverAccessInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setServerAccessInfo(serverAccessInfo);
            }
        });
    }

    @Override
    public void setLogLevel(final int logLevel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setLogLevel(logLevel);
            }
        });
    }

    @Override
    public void setIsDeveloper(final boolean isDeveloper) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setIsDeveloper(isDeveloper);
            }
        });
    }

    /**
     * Only the start is deferred; the listener is handed unchanged to the superclass on the worker
     * thread, which may happen before or after the caller's next statement.
     */
    @Override
    public void startSpeechRecognitionForegroundDialogTask(final RecipeResult previousRecipeResult, final ResponseComplexity responseComplexity, final  SpeechRecognitionListener speechRecognitionListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startSpeechRecognitionForegroundDialogTask(previousRecipeResult, responseComplexity, speechRecognitionListener);
            }
        });
    }

    @Override
    public void startRecipeForegroundDialogTask(final InteractionRecipeParams interactionRecipeParams, final RecipeResult previousRecipeResult, final SpeechRecognitionResult speechRecognitionResult) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Inside run the argument's static type is still SpeechRecognitionResult, so the
                // super call binds to the same overload; the Event version below works the same
                // way.
                AsyncPassiveDialogConductorImpl.super.startRecipeForegroundDialogTask(interactionRecipeParams, previousRecipeResult, speechRecognitionResult);
            }
        });
    }

    @Override
    public void startRecipeForegroundDialogTask(final InteractionRecipeParams interactionRecipeParams, final RecipeResult previousRecipeResult, final Event event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startRecipeForegroundDialogTask(interactionRecipeParams, previousRecipeResult, event);
            }
        });
    }

    /**
     * Background starts share the queue with foreground starts, so a background start posted after
     * a foreground one begins only once that foreground call has returned on the worker thread.
     */
    @Override
    public void startRecipeBackgroundDialogTask(final ContextExecState contextExecState, final InteractionRecipeParams interactionRecipeParams, final RecipeResult previousRecipeResult, final SpeechRecognitionResult speechRecognitionResult, final DialogConductBgListener dialogConductBgListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startRecipeBackgroundDialogTask(contextExecState, interactionRecipeParams, previousRecipeResult, speechRecognitionResult, dialogConductBgListener);
            }
        });
    }

    @Override
    public void startRecipeBackgroundDialogTask(final ContextExecState contextExecState, final InteractionRecipeParams interactionRecipeParams, final RecipeResult previousRecipeResult, final Event event, final DialogConductBgListener dialogConductBgListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startRecipeBackgroundDialogTask(contextExecState, interactionRecipeParams, previousRecipeResult, event, dialogConductBgListener);
            }
        });
    }

    /**
     * The cancel is queued behind any pending start, so cancelling right after starting a
     * background task with the same ContextExecState runs after that start has reached the
     * superclass.
     */
    @Override
    public void cancelRecipeBackgroundDialogTask(final ContextExecState contextExecState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.cancelRecipeBackgroundDialogTask(contextExecState);
            }
        });
    }

    @Override
    public void startPresentationForegroundDialogTask(final RecipeResult recipeResult) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startPresentationForegroundDialogTask(recipeResult);
            }
        });
    }

    @Override
    public void startPresentationForegroundDialogTaskForSummaryInfo(final RecipeResult recipeResult) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startPresentationForegroundDialogTaskForSummaryInfo(recipeResult);
            }
        });
    }

    @Override
    public void startErrorPresentationForegroundDialogTask(final SAgentErrorCode errorCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startErrorPresentationForegroundDialogTask(errorCode);
            }
        });
    }

    @Override
    public void close() {
        // quit stops the looper without running tasks still waiting in the queue, so posted calls
        // not yet begun are dropped; without it join would wait forever.
        mHandlerThread.quit();
        try {
            // Waits for the task in progress, if any, to finish.
            mHandlerThread.join();
        } catch (InterruptedException e) {
            // On interruption the stack trace is printed and super.close still runs, without
            // waiting further.
            e.printStackTrace();
        }
        // Runs last so the superclass is closed only after the worker thread has stopped, except
        // when join was interrupted.
        super.close();
    }
}
