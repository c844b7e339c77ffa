package jp.co.draratro.agent.client.dialog.task.recipe.internal;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextExecState;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.core.reverse_invoker.ReverseInvokerListener;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

import jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.task.core.DialogTaskResult;
import jp.co.draratro.agent.client.dialog.task.core.internal.DialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;
import jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult;

/**
 * Immutable set of inputs for one recipe dialog task. Instances come from Builder.build(), which
 * rejects missing mandatory values, so a built instance never holds null for those fields.
 */
public class RecipeBaseDialogTaskParams<TDialogTaskResult extends DialogTaskResult> implements DialogTaskParams {

    private final Context mContext;

    private final DialogTaskListener<TDialogTaskResult> mDialogTaskListener;

    private final ContextExecState mContextExecState;

    private final RecipeResult mPreviousRecipeResult;

    private final SpeechRecognitionResult mSpeechRecognitionResult;

    private final Event mEvent;

    private final UiDoc mUiDoc;

    private final ClientAppInfo mClientAppInfo;

    private final ClientServiceInfo mClientServiceInfo;

    private final ServerAccessInfo mServerAccessInfo;

    private final ReverseInvokerListener mReverseInvokerListener;

    private final String mSentenceUniqueId;

    private final String mInteractionId;

    private final int mLogLevel;

    private final boolean mIsDeveloper;

    /**
     * Takes every value from the builder as it stands; no check runs here. Protected so subclasses
     * can build from their own Builder subclass, which should validate in its build() the same
     * way.
     */
    protected RecipeBaseDialogTaskParams(final Builder builder) {
        mContext = builder.mContext;
        mDialogTaskListener = builder.mDialogTaskListener;
        mContextExecState = builder.mContextExecState;
        mPreviousRecipeResult = builder.mPreviousRecipeResult;
        mSpeechRecognitionResult = builder.mSpeechRecognitionResult;
        mEvent = builder.mEvent;
        mUiDoc = builder.mUiDoc;
        mClientAppInfo = builder.mClientAppInfo;
        mClientServiceInfo = builder.mClientServiceInfo;
        mServerAccessInfo = builder.mServerAccessInfo;
        mReverseInvokerListener = builder.mReverseInvokerListener;
        mSentenceUniqueId = builder.mSentenceUniqueId;
        mInteractionId = builder.mInteractionId;
        mLogLevel = builder.mLogLevel;
        mIsDeveloper = builder.mIsDeveloper;
    }

    @Override
    public final Context getContext() {
        return mContext;
    }

    @Override
    public final DialogTaskListener<TDialogTaskResult> getDialogTaskListener() {
        return mDialogTaskListener;
    }

    /**
     * Not final, unlike most getters here, so subclasses may override it.
     */
    public ContextExecState getContextExecState() {
        return mContextExecState;
    }

    /**
     * May return null, since build() does not require a previous recipe result.
     */
    public final RecipeResult getPreviousRecipeResult() {
        return mPreviousRecipeResult;
    }

    public final SpeechRecognitionResult getSpeechRecognitionResult() {
        return mSpeechRecognitionResult;
    }

    public final Event getEvent() {
        return mEvent;
    }

    public final UiDoc getUiDoc() {
        return mUiDoc;
    }

    public final ClientAppInfo getClientAppInfo() {
        return mClientAppInfo;
    }

    public final ClientServiceInfo getClientServiceInfo() {
        return mClientServiceInfo;
    }

    public final ServerAccessInfo getServerAccessInfo() {
        return mServerAccessInfo;
    }

    public final ReverseInvokerListener getReverseInvokerListener() {
        return mReverseInvokerListener;
    }

    public final String getSentenceUniqueId() {
        return mSentenceUniqueId;
    }

    /**
     * Not final, so subclasses may override it; build() guarantees a non-null value.
     */
    public String getInteractionId() {
        return mInteractionId;
    }

    public final int getLogLevel() {
        return mLogLevel;
    }

    public final boolean isDeveloper() {
        return mIsDeveloper;
    }

    /**
     * Self-typed builder: TBuilder lets the setters return the subclass type, so chained calls
     * keep subclass-only setters in reach. A subclass must pass its own type as TBuilder.
     */
    public static class Builder<TBuilder extends Builder, TBuilderDialogTaskResult extends DialogTaskResult> {
        private Context mContext;

        private DialogTaskListener<TBuilderDialogTaskResult> mDialogTaskListener;

        private ContextExecState mContextExecState;

        private RecipeResult mPreviousRecipeResult;

        private SpeechRecognitionResult mSpeechRecognitionResult;

        private Event mEvent;

        private UiDoc mUiDoc;

        private ClientAppInfo mClientAppInfo;

        private ClientServiceInfo mClientServiceInfo;

        private ServerAccessInfo mServerAccessInfo;

        private ReverseInvokerListener mReverseInvokerListener;

        private String mSentenceUniqueId;

        private String mInteractionId;

        /**
         * Stays 0 when setLogLevel is never called; build() does not check it.
         */
        private int mLogLevel = 0;

        private boolean mIsDeveloper;

        /**
         * Builder is not available to instantiate directly but subclasses.
         */
        protected Builder() {
        }

        /**
         * Sets Android context. Mandatory.
         *
         * @param context Instance of {@link android.content.Context}.
         */
        public TBuilder setContext(final Context context) {
            mContext = context;
            // Unchecked cast. Because of erasure it is not checked here; a wrong TBuilder fails
            // with ClassCastException where the caller uses the returned value.
            return (TBuilder)this;
        }

        /**
         * Sets Dialog task listener. Mandatory.
         *
         * @param dialogTaskListener Sub class of {@link jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener}
         */
        public TBuilder setDialogTaskListener(final DialogTaskListener<TBuilderDialogTaskResult> dialogTaskListener) {
            mDialogTaskListener = dialogTaskListener;
            return (TBuilder)this;
        }

        /**
         * Sets Context execution state. Mandatory.
         *
         * @param contextExecState Instance of {@link com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextExecState}
         */
        public TBuilder setContextExecState(final ContextExecState contextExecState) {
            mContextExecState = contextExecState;
            return (TBuilder)this;
        }

        /**
         * Sets Previous recipe result.
         *
         * @param previousRecipeResult Instance of {@link jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult}
         */
        public TBuilder setPreviousRecipeResult(final RecipeResult previousRecipeResult) {
            mPreviousRecipeResult = previousRecipeResult;
            return (TBuilder)this;
        }

        /**
         * Sets SpeechRecognition result. At least one of speech recognition result, event or UI document is required.
         *
         * @param speechRecognitionResult Instance of {@link jp.co.draratro.agent.client.dialog.task.speech_recognition.SpeechRecognitionResult}
         */
        public TBuilder setSpeechRecognitionResult(final SpeechRecognitionResult speechRecognitionResult) {
            mSpeechRecognitionResult = speechRecognitionResult;
            return (TBuilder)this;
        }

        /**
         * Sets Event. At least one of speech recognition result, event or UI document is required.
         *
         * @param event Instance of {@link com.draratro.csx.sagent.recipe.common.api.event.Event}
         */
        public TBuilder setEvent(final Event event) {
            mEvent = event;
            return (TBuilder)this;
        }

        /**
         * Sets UI document. At least one of speech recognition result, event or UI document is required.
         *
         * @param uiDoc Instance of {@link com.draratro.csx.sagent.recipe.common.uidoc.UiDoc}
         */
        public TBuilder setUiDoc(final UiDoc uiDoc) {
            mUiDoc = uiDoc;
            return (TBuilder)this;
        }

        /**
         * Sets Client app information. Mandatory.
         *
         * @param clientAppInfo Instance of {@link com.draratro.csx.sagent.util.common.ClientAppInfo}
         */
        public TBuilder setClientAppInfo(final ClientAppInfo clientAppInfo) {
            // Stores the result of clone(), not the given reference. Null is kept so build()
            // reports the missing value instead of failing here.
            mClientAppInfo = clientAppInfo == null ? null : clientAppInfo.clone();
            return (TBuilder)this;
        }

        /**
         * Sets Client service information. Mandatory.
         *
         * @param clientServiceInfo Instance of {@link com.draratro.csx.sagent.util.common.ClientServiceInfo}
         */
        public TBuilder setClientServiceInfo(final ClientServiceInfo clientServiceInfo) {
            // Same as setClientAppInfo: stores clone(), and keeps null for build() to reject.
            mClientServiceInfo = clientServiceInfo == null ? null : clientServiceInfo.clone();
            return (TBuilder)this;
        }

        /**
         * Sets Server access information. Mandatory.
         *
         * @param serverAccessInfo Instance of {@link com.draratro.csx.sagent.client.service.lib.net.ServerAccessInfo}
         */
        public TBuilder setServerAccessInfo(final ServerAccessInfo serverAccessInfo) {
            // Unlike the app and service info, this stores the given reference without cloning.
            mServerAccessInfo = serverAccessInfo;
            return (TBuilder)this;
        }

        /**
         * Sets Instance of {@link com.draratro.csx.sagent.recipe.core.reverse_invoker.ReverseInvokerListener}. Mandatory.
         *
         * @param reverseInvokerListener Reverse invoker listener.
         */
        public TBuilder setReverseInvokerListener(final ReverseInvokerListener reverseInvokerListener) {
            mReverseInvokerListener = reverseInvokerListener;
            return (TBuilder)this;
        }

        /**
         * Sets ID of the request sentence.
         *
         * @param sentenceUniqueId Sentence ID.
         */
        public TBuilder setSentenceUniqueId(final String sentenceUniqueId) {
            mSentenceUniqueId = sentenceUniqueId;
            return (TBuilder)this;
        }

        /**
         * Sets ID of this interaction.
         *
         * @param interactionId Interaction ID.
         */
        public TBuilder setInteractionId(final String interactionId) {
            mInteractionId = interactionId;
            return (TBuilder)this;
        }

        /**
         * Sets log level.
         *
         * @param logLevel Client log level.
         */
        public TBuilder setLogLevel(final int logLevel) {
            mLogLevel = logLevel;
            return (TBuilder)this;
        }

        /**
         * Sets whether current status is at development or not.
         *
         * @param isDeveloper Whether in development.
         */
        public TBuilder setIsDeveloper(final boolean isDeveloper) {
            mIsDeveloper = isDeveloper;
            return (TBuilder)this;
        }

        /**
         * Creates instance of RecipeBaseDialogTaskParams. Call this method after setting all mandatory params.
         *
         * @return Instance of RecipeBaseDialogTaskParams.
         */
        public RecipeBaseDialogTaskParams build() {
            // Checks run in this order and the first failure throws. checkNotNull throws
            // NullPointerException, and checkArgument throws IllegalArgumentException.
            Preconditions.checkNotNull(mContext);
            Preconditions.checkNotNull(mDialogTaskListener);
            Preconditions.checkNotNull(mContextExecState);
            // Needs at least one of speech result, event or UI document.
            Preconditions.checkArgument(mSpeechRecognitionResult != null || mEvent != null || mUiDoc != null);
            // Rejects only the case where all three are set. One or two of them pass, for example
            // a speech result together with an event.
            Preconditions.checkArgument(mSpeechRecognitionResult == null || mEvent == null || mUiDoc == null);
            Preconditions.checkNotNull(mClientAppInfo);
            Preconditions.checkNotNull(mClientServiceInfo);
            Preconditions.checkNotNull(mServerAccessInfo);
            Preconditions.checkNotNull(mReverseInvokerListener);
            // The previous recipe result, log level and developer flag are optional, so they are
            // not checked.
            Preconditions.checkNotNull(mSentenceUniqueId);
            Preconditions.checkNotNull(mInteractionId);
            // Always creates the base type. A subclass builder needs its own build() to get a
            // subclass instance.
            return new RecipeBaseDialogTaskParams(this);
        }
    }

}
