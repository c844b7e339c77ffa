/*
 * Makes a DialogConductorManager whose overridden operations run on the UI thread. Each override
 * wraps the base implementation in a Runnable and hands it to Threading.runOnUiThreadAsynchronous
 * instead of running it on the caller's thread. Listeners the base class creates are wrapped as
 * well. The partial-result, conduct and background listeners repost each callback to the UI thread
 * before reaching the base listener, and the prepare listener is wrapped in
 * PrepareListenerMainAsync. The base class's thread check is overridden with an empty body.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import jp.co.draratro.agent.client.dialog.task.core.Threading;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.InteractionWithPartial;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListenerMainAsync;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;

public class DialogConductorManagerMainSync extends DialogConductorManager {

    /**
     * コンストラクター.
     *
     * @param context        Context
     * @param conductorParam 対話制御の各種パラメーター
     */
    public DialogConductorManagerMainSync(final Context context, final DialogConductorParam conductorParam) {
        // No thread hop here: construction runs on the caller's thread, unlike the operations
        // below.
        super(context, conductorParam);
    }

    @Override
    public void start() {
        // The qualified DialogConductorManagerMainSync.super is required because, inside the
        // anonymous Runnable, a bare super would refer to the Runnable's own superclass, not to
        // the base manager.
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.start();
            }
        });
    }

    @Override
    public void startSpeak(final SpeakParam speakParam, final boolean dialogFlow) {
        // speakParam and dialogFlow are final so the Runnable can capture them, and the base
        // startSpeak receives them unchanged on the UI thread.
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.startSpeak(speakParam, dialogFlow);
            }
        });
    }

    @Override
    public void stop() {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.stop();
            }
        });
    }

    @Override
    public void cancel(final boolean isMyDeviceOperation) {
        // isMyDeviceOperation is a primitive, so the Runnable holds its own copy of the flag as
        // passed at this call.
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.cancel(isMyDeviceOperation);
            }
        });
    }

    @Override
    protected void runQueuedInteraction() {
        // Any call to runQueuedInteraction, including one made by the base class itself,
        // dispatches to this override, so queue processing triggered from inside the manager is
        // also reposted to the UI thread.
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.runQueuedInteraction();
            }
        });
    }

    @Override
    public void putSentence(final String sentence) {
        // The Runnable holds the same String reference, and a null sentence is passed through to
        // the base without a check here.
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.putSentence(sentence);
            }
        });
    }

    @Override
    public void putUiDoc(final UiDoc uiDoc) {
        // uiDoc is captured by reference, so changes made to that object before the Runnable runs
        // are seen by the base putUiDoc.
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.putUiDoc(uiDoc);
            }
        });
    }

    @Override
    public void startEvent(final Event event) {
        Threading.runOnUiThreadAsynchronous(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.startEvent(event);
            }
        });
    }

    @Override
    protected PrepareListener createPrepareListener() {
        // The base listener is created once, when this factory runs, and then wrapped in
        // PrepareListenerMainAsync.
        return new PrepareListenerMainAsync(super.createPrepareListener());
    }

    @Override
    protected PartialResultListener createPartialResultListener() {
        // baseListener is created once per factory call and shared by every partial result the
        // returned wrapper forwards.
        final PartialResultListener baseListener = super.createPartialResultListener();
        return new PartialResultListener() {
            @Override
            public void onPartialResult(final SpeechRecognitionResult speechRecognizerResult) {
                // Each partial result becomes its own UI-thread Runnable, so baseListener is
                // invoked from that Runnable rather than on the thread that reported the result.
                Threading.runOnUiThreadAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        baseListener.onPartialResult(speechRecognizerResult);
                    }
                });
            }
        };
    }

    @Override
    protected DialogConductListener createMyDialogConductListener() {
        DialogConductListener baseListener = super.createMyDialogConductListener();
        // Callers receive the wrapper, never baseListener directly, so the base callbacks are
        // reached only through the UI-thread Runnables below.
        return new AsyncDialogConductListener(baseListener);
    }

    @Override
    protected DialogConductBgListener createDialogConductBgListener(final InteractionWithPartial interaction, final SpeechRecognitionResult partial) {
        // interaction and partial are consumed only by the base factory, and the wrapper below
        // keeps just the resulting listener.
        final DialogConductBgListener base = super.createDialogConductBgListener(interaction, partial);
        return new DialogConductBgListener() {
            @Override
            public void onRecipeBackgroundDialogTaskStart() {
                Threading.runOnUiThreadAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        base.onRecipeBackgroundDialogTaskStart();
                    }
                });
            }

            @Override
            public void onRecipeBackgroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
                // errorCode, serviceStatus and recipeResult are forwarded unchanged, and the
                // Runnable captures their references rather than copies.
                Threading.runOnUiThreadAsynchronous(new Runnable() {
                    @Override
                    public void run() {
                        base.onRecipeBackgroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
                    }
                });
            }
        };
    }

    /**
     * The empty body means this check performs no action for this class, so calls from any thread
     * proceed to the reposting code.
     */
    @Override
    protected void throwIfNotCalledOnPredefinedThread() {
    }

    /**
     * Decorator over the base conduct listener: each of its eight callbacks posts a Runnable to
     * the UI thread that calls the same method on mBase with the same arguments.
     */
    private final class AsyncDialogConductListener implements DialogConductListener {

        private final DialogConductListener mBase;

        private AsyncDialogConductListener(final DialogConductListener base) {
            // Preconditions.checkNotNull throws NullPointerException here for a null base, so the
            // failure surfaces at construction instead of later inside a posted Runnable.
            mBase = Preconditions.checkNotNull(base);
        }

        @Override
        public void onDialogConductorInitialized() {
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onDialogConductorInitialized();
                }
            });
        }

        @Override
        public void onSpeechRecognitionForegroundDialogTaskStart() {
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onSpeechRecognitionForegroundDialogTaskStart();
                }
            });
        }

        @Override
        public void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult previousRecipeResult, final SpeechRecognitionResult speechRecognitionResult) {
            // The captured previousRecipeResult and speechRecognitionResult references reach mBase
            // when the Runnable runs, so mBase sees those objects as they are at that moment.
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onSpeechRecognitionForegroundDialogTaskEnd(errorCode, previousRecipeResult, speechRecognitionResult);
                }
            });
        }

        @Override
        public void onRecipeForegroundDialogTaskStart() {
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onRecipeForegroundDialogTaskStart();
                }
            });
        }

        @Override
        public void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
                }
            });

        }

        @Override
        public void onPresentationForegroundDialogTaskStart(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onPresentationForegroundDialogTaskStart(errorCode, recipeResult);
                }
            });
        }

        @Override
        public void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);
                }
            });
        }

        /**
         * The summary-info variants are reposted in the same way as the plain presentation
         * callbacks, with no extra handling.
         */
        @Override
        public void onPresentationForegroundDialogTaskStartForSummaryInfo(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onPresentationForegroundDialogTaskStartForSummaryInfo(errorCode, recipeResult);
                }
            });
        }

        @Override
        public void onPresentationForegroundDialogTaskEndForSummaryInfo(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
            Threading.runOnUiThreadAsynchronous(new Runnable() {
                @Override
                public void run() {
                    mBase.onPresentationForegroundDialogTaskEndForSummaryInfo(errorCode, recipeResult);
                }
            });
        }
    }
}
