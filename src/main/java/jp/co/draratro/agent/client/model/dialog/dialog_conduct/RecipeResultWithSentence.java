/*
 * A recipe result carrying speech and other presentations, assembled through its nested Builder.
 * The Builder collects presentations in order, together with an optional recipe function, function
 * state and response complexity, and a dialog state that is DONE unless set. build() requires at
 * least one presentation, appends a closing DONE StatePresentation and stamps the function and
 * state onto every presentation before passing its fields to the private constructor.
 * getPresentationSet then exposes those values through a fresh anonymous PresentationSet on each
 * call.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;
import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SimplePresentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * 文言を含むレシピ結果
 */
public final class RecipeResultWithSentence implements RecipeResult {

    private final long mStartedTime;
    private final List<Presentation> mPresentations;
    private final RecipeFunction mRecipeFunction;
    private final RecipeFunctionState mRecipeFunctionState;
    private final ResponseComplexity mResponseComplexity;
    private final DialogState mDialogState;

    private RecipeResultWithSentence(Builder builder) {
        // The result keeps the builder's own list object, not a copy, so it includes the DONE
        // presentation added in build().
        mPresentations = builder.mPresentations;
        mRecipeFunction = builder.mRecipeFunction;
        mRecipeFunctionState = builder.mRecipeFunctionState;
        mResponseComplexity = builder.mResponseComplexity;
        mDialogState = builder.mDialogState;
        // The start time is taken when build() constructs the result, not when the Builder was
        // created.
        mStartedTime = System.currentTimeMillis();
    }

    @Override
    public long getStartedTime() {
        return mStartedTime;
    }

    @Override
    public PresentationSet getPresentationSet() {
        return new PresentationSet() {
            @Override
            public List<Presentation> getPresentations() {
                // Returns the stored list directly, not a copy.
                return mPresentations;
            }

            @Override
            public DialogState getDialogState() {
                return mDialogState;
            }

            @Override
            public RecipeFunctionInfo getRecipeFunction() {
                // A fresh info object is built on each call; when no function was set it stays
                // unpopulated rather than null, so callers always get a non-null object.
                RecipeFunctionInfo info = new RecipeFunctionInfo();
                if (mRecipeFunction != null) {
                    info.setRecipeFunction(mRecipeFunction);
                }
                return info;
            }

            @Override
            public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
                // Function state follows the same pattern: always a new non-null object, populated
                // only when a state was set.
                RecipeFunctionStateInfo info = new RecipeFunctionStateInfo();
                if (mRecipeFunctionState != null) {
                    info.setRecipeFunctionState(mRecipeFunctionState);
                }
                return info;
            }

            @Override
            public ResponseComplexity getResponseComplexity() {
                // May be null when appendResponseComplexity was never called or was given null.
                return mResponseComplexity;
            }
        };
    }

    public static class Builder {
        private final List<Presentation> mPresentations = new ArrayList<>();
        private RecipeFunction mRecipeFunction;
        private RecipeFunctionState mRecipeFunctionState;
        private ResponseComplexity mResponseComplexity;
        /**
         * DONE is the default when appendDialogState is not called.
         */
        private DialogState mDialogState = DialogState.DONE;

        /**
         * プレゼンテーションを追加(テキストのみ)
         */
        public Builder appendMessage(SpeechPresentationMessage message) {
            Preconditions.checkNotNull(message);
            final List<SpeechPresentationMessage> messages = Collections.singletonList(message);
            // Wraps the single message in its own SimplePresentation, so each call adds one
            // presentation holding one message.
            mPresentations.add(new SimplePresentation(messages));
            return this;
        }

        /**
         * プレゼンテーションを追加(テキスト以外)
         */
        public Builder appendPresentation(Presentation presentation) {
            Preconditions.checkNotNull(presentation);
            // Anything appended here must be a BasePresentation, because build() casts every
            // element to that type and throws ClassCastException otherwise.
            mPresentations.add(presentation);
            return this;
        }

        /**
         * レシピ機能を追加
         */
        public Builder appendRecipeFunction(RecipeFunction recipeFunction) {
            // Null is accepted and clears any earlier value; the last call wins.
            mRecipeFunction = recipeFunction;
            return this;
        }

        /**
         * レシピ機能の状態を追加
         */
        public Builder appendRecipeFunctionState(RecipeFunctionState recipeFunctionState) {
            mRecipeFunctionState = recipeFunctionState;
            return this;
        }

        /**
         * レスポンス複雑度を追加
         */
        public Builder appendResponseComplexity(ResponseComplexity responseComplexity) {
            mResponseComplexity = responseComplexity;
            return this;
        }

        /**
         * ダイアログ状態を追加
         */
        public Builder appendDialogState(DialogState dialogState) {
            // Unlike the other setters, this one rejects null with NullPointerException.
            mDialogState = Preconditions.checkNotNull(dialogState);
            return this;
        }

        public RecipeResultWithSentence build() {
            // At least one presentation is required, or IllegalStateException is thrown; the check
            // runs before the DONE marker is added, so the marker alone never satisfies it.
            // Example: a single appendMessage call gives a final list of two, the
            // SimplePresentation followed by the DONE StatePresentation.
            Preconditions.checkState(mPresentations.size() > 0);
            // 末尾にDONEのプレゼンテーションを追加
            mPresentations.add(new StatePresentation(StatePresentation.State.DONE));

            for (final Presentation presentation : mPresentations) {
                // Every presentation, including the DONE marker, gets the same function and
                // function state, or null if they were never set.
                final BasePresentation base = (BasePresentation) presentation;
                // レシピ情報設定
                base.setRecipeFunction(mRecipeFunction);
                base.setRecipeFunctionState(mRecipeFunctionState);
            }
            return new RecipeResultWithSentence(this);
        }
    }

}
