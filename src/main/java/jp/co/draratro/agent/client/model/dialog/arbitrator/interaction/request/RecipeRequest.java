package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

/**
 * Immutable request object.
 * </p>
 * This holds SpeechRecognitionResult, Event and/or UiDoc target to hand over the Recipe Framework.
 */
public final class RecipeRequest extends InteractionRequest {

    /**
     * Each field is null only when the builder never received it; the builder rejects null.
     */
    private final SpeechRecognitionResult mSpeechRecognitionResult;
    private final Event mEvent;
    private final UiDoc mUiDoc;

    private RecipeRequest(Builder builder) {
        mSpeechRecognitionResult = builder.mSpeechRecognitionResult;
        mEvent = builder.mEvent;
        mUiDoc = builder.mUiDoc;
    }

    /**
     * Gets SpeechRecognitionResult stored.
     * @return SpeechRecognitionResult instance
     */
    public SpeechRecognitionResult getSpeechRecognitionResult() {
        return mSpeechRecognitionResult;
    }

    /**
     * Checks if this object has SpeechRecognitionResult.
     * @return result
     */
    public boolean hasSpeechRecognitionResult() {
        // These has* checks mean "was appended", because appended values are never null.
        return mSpeechRecognitionResult != null;
    }

    /**
     * Gets Event stored.
     * @return Event instance
     */
    public Event getEvent() {
        return mEvent;
    }

    /**
     * Checks if this object has Event.
     * @return result
     */
    public boolean hasEvent() {
        return mEvent != null;
    }

    /**
     * Gets UiDoc stored.
     * @return UiDoc instance
     */
    public UiDoc getUiDoc() {
        return mUiDoc;
    }

    /**
     * Checks if this object has UiDoc.
     * @return result
     */
    public boolean hasUiDoc() {
        return mUiDoc != null;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(RecipeRequest.class)
                .add("mSpeechRecognitionResult", mSpeechRecognitionResult)
                .add("mEvent", mEvent)
                .add("mUiDoc", mUiDoc)
                .toString();
    }

    /**
     * {@code RecipeRequest} builder.
     */
    public static class Builder {

        /**
         * The builder collects optional targets; build() copies them into a new request, so later
         * appends do not change requests already built.
         */
        private SpeechRecognitionResult mSpeechRecognitionResult;
        private Event mEvent;
        private UiDoc mUiDoc;

        /**
         * Appends a SpeechRecognitionResult instance.
         * @param speechRecognitionResult SpeechRecognitionResult instance
         * @return Builder
         */
        public Builder appendSpeechRecognitionResult(SpeechRecognitionResult speechRecognitionResult) {
            // A null argument throws NullPointerException instead of clearing the field. A second
            // call replaces the earlier value.
            mSpeechRecognitionResult = Preconditions.checkNotNull(speechRecognitionResult);
            return this;
        }

        /**
         * Appends an Event instance.
         * @param event Event instance
         * @return Builder
         */
        public Builder appendEvent(Event event) {
            mEvent = Preconditions.checkNotNull(event);
            return this;
        }

        /**
         * Appends a UiDoc instance.
         * @param uiDoc UiDoc instance
         * @return Builder
         */
        public Builder appendUiDoc(UiDoc uiDoc) {
            mUiDoc = Preconditions.checkNotNull(uiDoc);
            return this;
        }

        /**
         * Builds a {@code RecipeRequest} instance.
         * @return RecipeRequest instance
         */
        public RecipeRequest build() {
            // Throws IllegalStateException when nothing was appended, so a built request always
            // has at least one target.
            Preconditions.checkState(mSpeechRecognitionResult != null || mEvent != null|| mUiDoc != null);
            // build() may be called again and yields a separate request from the current builder
            // state.
            return new RecipeRequest(this);
        }
    }
}
