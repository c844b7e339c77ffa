package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.InteractionWithPartial.InteractionWithPartialListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.PresentationRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.RecipeRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request.RecognitionRequest;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.InteractionParams;
import jp.co.draratro.agent.client.model.dialog.arbitrator.param.StartingPriority;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.SentenceRecognitionResult;

/**
 * Interaction factories.
 */
public final class Interactions {

    /**
     * Param allowing force start.
     */
    public static final InteractionParams FORCE_START_PARAM = new InteractionParams.Builder()
            .appendStartingPriority(StartingPriority.FORCE_START)
            .build();

    /**
     * Param not allowing force start.
     */
    public static final InteractionParams NORMAL_PARAM = new InteractionParams.Builder()
            .appendStartingPriority(StartingPriority.NORMAL)
            .build();

    /**
     * Holds only static factories and shared params, so it is not instantiated.
     */
    private Interactions() {
    }

    /**
     * Create interaction with starting speech recognition.
     *
     * @param partialListener listener
     * @return created {@link Interaction}
     */
    public static Interaction createWithStartingRecognition(InteractionWithPartialListener partialListener) {
        // Each factory call returns a new interaction with its own id. User-initiated recognition
        // and typed sentences use FORCE_START, while plain events and UiDocs use NORMAL.
        return new InteractionWithPartial(FORCE_START_PARAM,
                new RecognitionRequest(ResponseComplexity.NORMAL),
                partialListener);
    }

    /**
     * Create interaction with sentence.
     *
     * @param sentence        sentence
     * @param partialListener listener
     * @return created {@link Interaction}
     */
    public static Interaction createWithSentence(String sentence, InteractionWithPartialListener partialListener) {
        // The typed sentence is wrapped as a recognition result and sent straight to the recipe,
        // so speech recognition is skipped.
        return new InteractionWithPartial(FORCE_START_PARAM,
                createRequestWithSentence(sentence),
                partialListener);
    }

    /**
     * Create interaction with Event.
     *
     * @param event           event
     * @param partialListener listener
     * @return created {@link Interaction}
     */
    public static Interaction createWithEvent(Event event, InteractionWithPartialListener partialListener) {
        // The same NORMAL_PARAM instance is shared by every interaction created with it.
        return new InteractionWithPartial(NORMAL_PARAM,
                new RecipeRequest.Builder()
                        .appendEvent(event)
                        .build(),
                partialListener);
    }

    /**
     * Create interaction with Event/Param.
     *
     * @param event           event
     * @param params          params
     * @param partialListener listener
     * @return created {@link Interaction}
     */
    public static Interaction createWithEventParam(Event event, InteractionParams params, InteractionWithPartialListener partialListener) {
        // The caller chooses the params. Null params throw NullPointerException in the Interaction
        // constructor.
        return new InteractionWithPartial(params,
                new RecipeRequest.Builder()
                        .appendEvent(event)
                        .build(),
                partialListener);
    }

    /**
     * Create interaction with Event / force start.
     *
     * @param event           event
     * @param partialListener listener
     * @return created {@link Interaction}
     */
    public static Interaction createWithForceEvent(Event event, InteractionWithPartialListener partialListener) {
        // Same as createWithEvent, except that it starts with FORCE_START priority.
        return new InteractionWithPartial(FORCE_START_PARAM,
                new RecipeRequest.Builder()
                        .appendEvent(event)
                        .build(),
                partialListener);
    }

    /**
     * Create interaction with uidoc.
     *
     * @param uiDoc           uidoc
     * @param partialListener listener
     * @return created {@link Interaction}
     */
    public static Interaction createWithUiDoc(UiDoc uiDoc, InteractionWithPartialListener partialListener) {
        return new InteractionWithPartial(NORMAL_PARAM,
                new RecipeRequest.Builder()
                        .appendUiDoc(uiDoc)
                        .build(),
                partialListener);
    }

    /**
     * Create interaction for prepare.
     *
     * @param comment  Comment for the preparation.
     * @param listener Listener for the prepared.
     * @param events  Events for preparation.
     * @return Created {@link PrepareInteraction}
     */
    public static PrepareInteraction createWithPrepareEvent(String comment, PrepareListener listener, Event... events) {
        return new PrepareInteraction(NORMAL_PARAM, comment, listener, events);
    }

    /**
     * Create interaction for prepare(combined).
     *
     * @param comment  Comment for the preparation.
     * @param listener Listener for the prepared.
     * @param events  Events for preparation.
     * @return Created {@link PrepareInteraction}
     */
    public static PrepareInteraction createWithCombinedPrepareEvent(String comment, PrepareListener listener, Event... events) {
        // Returned through the PrepareInteraction type, so callers cannot tell the combined
        // variant apart from the plain one.
        return new PrepareCombinedInteraction(NORMAL_PARAM, comment, listener, events);
    }

    /**
     * Create interaction for prepare / summary info.
     *
     * @param comment  Comment for the preparation.
     * @param listener Listener for the prepared.
     * @param events  Events for preparation.
     * @return Created {@link PrepareInteraction}
     */
    public static PrepareInteraction createWithSummaryInfoPrepareEvent(String comment, PrepareListener listener, Event... events) {
        return new SummaryInfoPrepareInteraction(NORMAL_PARAM, comment, listener, events);
    }

    /**
     * Create interaction for prepare.
     *
     * @param params   Params.
     * @param comment  Comment for the preparation.
     * @param listener Listener for the prepared.
     * @param events  Events for preparation.
     * @return Created {@link PrepareInteraction}
     */
    public static PrepareInteraction createWithPrepareEvent(InteractionParams params, String comment, PrepareListener listener, Event... events) {
        return new PrepareInteraction(params, comment, listener, events);
    }

    /**
     * Create interaction presenting a given recipe result.
     *
     * @param recipeResult Previous recipe result
     * @param params       Params.
     * @param listener     listener
     * @return created {@link Interaction}
     */
    public static Interaction createWithRecipeResult(RecipeResult recipeResult, InteractionParams params, InteractionWithPartialListener listener) {
        // Starts at a PresentationRequest, so recognition and recipe are skipped. The recipe
        // result must be non-null because updateRecipeResult checks it, and it is recorded as
        // NO_ERROR.
        Interaction interaction = new InteractionWithPartial(params, new PresentationRequest(), listener);
        interaction.updateRecipeResult(recipeResult, SAgentErrorCode.NO_ERROR);
        return interaction;
    }

    /**
     * Create interaction presenting a given recipe result / summary info.
     *
     * @param recipeResult Previous recipe result
     * @param params       Params.
     * @return created {@link Interaction}
     */
    public static Interaction createWithSummaryInfoRecipeResult(RecipeResult recipeResult, InteractionParams params) {
        // A SummaryInfoInteraction, not an InteractionWithPartial, so no partial listener is taken
        // or used.
        Interaction interaction = new SummaryInfoInteraction(params, new PresentationRequest());
        interaction.updateRecipeResult(recipeResult, SAgentErrorCode.NO_ERROR);
        return interaction;
    }

    /**
     * Create requests with sentence.
     * @param sentence sentence
     * @return Request
     */
    public static RecipeRequest createRequestWithSentence(String sentence) {
        return new RecipeRequest.Builder()
                .appendSpeechRecognitionResult(new SentenceRecognitionResult(sentence))
                .build();
    }

}
