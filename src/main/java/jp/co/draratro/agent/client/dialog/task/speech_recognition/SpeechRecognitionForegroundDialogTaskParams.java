/*
 * Holds the inputs for one speech recognition dialog task as final fields, filled in through the
 * nested Builder and read back through plain getters. build() rejects a missing context, response
 * complexity, dialog task listener, engine type or runner. The previous recipe result, locale and
 * speech recognition listener may stay null, and the development server flag stays false unless it
 * is set. The task implementation reads the listener and runner from here, and the recognition
 * context it hands to the runner reads the remaining values from here on each call.
 */
package jp.co.draratro.agent.client.dialog.task.speech_recognition;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.Locale;

import jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * Class designed to hold parameters for speech recognition foreground DialogTasks.
 */
public final class SpeechRecognitionForegroundDialogTaskParams implements ForegroundDialogTaskParams {

    /**
     * Always non-null, because build() checks it.
     */
    private final Context mContext;

    private final DialogTaskListener<SpeechRecognitionForegroundDialogTaskResult> mDialogTaskListener;

    /**
     * May be null, since build() does not check it; it is also copied into the task's end result.
     */
    private final RecipeResult mPreviousRecipeResult;

    private final SpeechRecognitionEngineType mSpeechRecognitionEngineType;

    /**
     * False unless setIsUsingDevelopmentServer(true) was called, because the builder's boolean
     * field starts as false.
     */
    private final boolean mIsUsingDevelopmentServer;

    /**
     * May be null; build() does not check it.
     */
    private final Locale mLocale;

    private final ResponseComplexity mResponseComplexity;

    /**
     * Non-null after build(); the task calls it to prepare, start and stop recognition.
     */
    private final SpeechRecognitionRunner mSpeechRecognitionRunner;

    /**
     * May be null; build() does not check it, and the context passes it on as it is.
     */
    private final SpeechRecognitionListener mSpeechRecognitionListener;

    /**
     * Only build() reaches this, after its null checks. It copies references, so later builder
     * calls don't change this instance, but the referenced objects are shared with the builder.
     */
    private SpeechRecognitionForegroundDialogTaskParams(final Builder builder) {
        mContext = builder.mContext;
        mDialogTaskListener = builder.mDialogTaskListener;
        mPreviousRecipeResult = builder.mPreviousRecipeResult;
        mSpeechRecognitionEngineType = builder.mSpeechRecognitionEngineType;
        mIsUsingDevelopmentServer = builder.mIsUsingDevelopmentServer;
        mLocale = builder.mLocale;
        mResponseComplexity = builder.mResponseComplexity;
        mSpeechRecognitionRunner = builder.mSpeechRecognitionRunner;
        mSpeechRecognitionListener = builder.mSpeechRecognitionListener;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public DialogTaskListener<SpeechRecognitionForegroundDialogTaskResult> getDialogTaskListener() {
        return mDialogTaskListener;
    }

    /**
     * Returns the RecipeResult before this target is executed.
     */
    public final RecipeResult getPreviousRecipeResult() {
        return mPreviousRecipeResult;
    }

    public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
        return mSpeechRecognitionEngineType;
    }

    public boolean isUsingDevelopmentServer() {
        return mIsUsingDevelopmentServer;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

    public SpeechRecognitionRunner getSpeechRecognitionRunner() {
        return mSpeechRecognitionRunner;
    }

    public SpeechRecognitionListener getSpeechRecognitionListener() {
        return mSpeechRecognitionListener;
    }

    /**
     * The builder class of SpeechRecognitionForegroundDialogTaskParams.
     */
    public static final class Builder {

        private Context mContext;

        private DialogTaskListener<SpeechRecognitionForegroundDialogTaskResult> mDialogTaskListener;

        private RecipeResult mPreviousRecipeResult;

        private SpeechRecognitionEngineType mSpeechRecognitionEngineType;

        /**
         * A primitive, so an unset flag reads as false rather than null.
         */
        private boolean mIsUsingDevelopmentServer;

        private Locale mLocale;

        private ResponseComplexity mResponseComplexity;

        private SpeechRecognitionRunner mSpeechRecognitionRunner;

        private SpeechRecognitionListener mSpeechRecognitionListener;

        public Builder setContext(final Context context) {
            mContext = context;
            return this;
        }

        public Builder setDialogTaskListener(final DialogTaskListener<SpeechRecognitionForegroundDialogTaskResult> listener) {
            mDialogTaskListener = listener;
            return this;
        }

        public Builder setPreviousRecipeResult(final RecipeResult previousRecipeResult) {
            mPreviousRecipeResult = previousRecipeResult;
            return this;
        }

        public Builder setSpeechRecognitionEngineType(final SpeechRecognitionEngineType engineType) {
            mSpeechRecognitionEngineType = engineType;
            return this;
        }

        public Builder setIsUsingDevelopmentServer(final boolean isUsingDevelopmentServer) {
            mIsUsingDevelopmentServer = isUsingDevelopmentServer;
            return this;
        }

        public Builder setLocale(final Locale locale) {
            mLocale = locale;
            return this;
        }

        public Builder setResponseComplexity(final ResponseComplexity responseComplexity) {
            mResponseComplexity = responseComplexity;
            return this;
        }

        public Builder setSpeechRecognitionRunner(final SpeechRecognitionRunner runner) {
            mSpeechRecognitionRunner = runner;
            return this;
        }

        public Builder setSpeechRecognitionListener(final SpeechRecognitionListener listener) {
            mSpeechRecognitionListener = listener;
            return this;
        }

        /**
         * Checks five required fields in this order and throws NullPointerException at the first
         * null one; with both context and runner missing, the context check fails first. Each call
         * creates a new instance, so one builder can produce several params objects that share the
         * same referenced objects.
         */
        public SpeechRecognitionForegroundDialogTaskParams build() {
            Preconditions.checkNotNull(mContext);
            Preconditions.checkNotNull(mResponseComplexity);
            Preconditions.checkNotNull(mDialogTaskListener);
            Preconditions.checkNotNull(mSpeechRecognitionEngineType);
            Preconditions.checkNotNull(mSpeechRecognitionRunner);
            return new SpeechRecognitionForegroundDialogTaskParams(this);
        }
    }

}
