/*
 * Immutable bundle of what a presentation task needs: the Android context, the listener told of
 * start and end, the recipe result to present, the locale, and the presenter that performs the
 * presentation. Instances come only from the nested Builder, whose build() rejects any unset
 * value, so every getter on a built instance returns non-null. The task implementation reads these
 * values on each start, cancel and end instead of copying them.
 */
package jp.co.draratro.agent.client.dialog.task.presentation;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.Locale;

import jp.co.draratro.agent.client.dialog.task.core.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.RecipeResult;

/**
 * Parameters of PresentationForegroundDialogTask
 *
 * @see PresentationForegroundDialogTaskFactory
 */
public final class PresentationForegroundDialogTaskParams implements ForegroundDialogTaskParams {

    /**
     * Exposed through the ForegroundDialogTaskParams contract.
     */
    private final Context mContext;

    /**
     * Its onStart can refuse a run by setting an error code in the args; its onEnd receives the
     * task result.
     */
    private final DialogTaskListener<PresentationForegroundDialogTaskResult>
            mDialogTaskListener;

    /**
     * Supplies both the PresentationSet handed to the presenter and the RecipeResult carried in
     * every task result.
     */
    private final RecipeResult mRecipeResult;

    private final Locale mLocale;

    /**
     * Called by the task to start the presentation and, on cancel, to stop it.
     */
    private final Presenter mPresenter;

    /**
     * Copies the builder's references at this moment, so later setter calls on the same Builder do
     * not affect this instance.
     */
    private PresentationForegroundDialogTaskParams(final Builder builder) {
        mContext = builder.mContext;
        mDialogTaskListener = builder.mDialogTaskListener;
        mRecipeResult = builder.mRecipeResult;
        mLocale = builder.mLocale;
        mPresenter = builder.mPresenter;
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public DialogTaskListener<PresentationForegroundDialogTaskResult> getDialogTaskListener() {
        return mDialogTaskListener;
    }

    /**
     * Gets recipe result
     *
     * @return recipe result
     */
    public final RecipeResult getRecipeResult() {
        return mRecipeResult;
    }

    /**
     * Gets Locale
     *
     * @return Locale
     */
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Gets Presenter
     *
     * @return Presenter
     */
    public Presenter getPresenter() {
        return mPresenter;
    }

    /**
     * Builder of PresentationForegroundDialogTaskParams
     *
     */
    public static final class Builder {

        private Context mContext;

        private DialogTaskListener<PresentationForegroundDialogTaskResult>
                mDialogTaskListener;

        private RecipeResult mRecipeResult;

        private Locale mLocale;

        private Presenter mPresenter;

        /**
         * Sets Context
         *
         * @param context Context
         * @return Builder of PresentationForegroundDialogTaskParams
         */
        public Builder setContext(final Context context) {
            // Setters only store the value and return the builder for chaining; all validation is
            // deferred to build().
            mContext = context;
            return this;
        }

        /**
         * Sets DialogTaskListener
         *
         * @param dialogTaskListener DialogTaskListener
         * @return Builder of PresentationForegroundDialogTaskParams
         */
        public Builder setDialogTaskListener(
                final DialogTaskListener<PresentationForegroundDialogTaskResult> dialogTaskListener) {
            mDialogTaskListener = dialogTaskListener;
            return this;
        }

        /**
         * Sets recipe result.
         *
         * @param recipeResult recipe result
         * @return Builder of PresentationForegroundDialogTaskParams
         */
        public Builder setRecipeResult(final RecipeResult recipeResult) {
            mRecipeResult = recipeResult;
            return this;
        }

        /**
         * Sets Locale
         *
         * @param locale Locale
         * @return Builder of PresentationForegroundDialogTaskParams
         */
        public Builder setLocale(final Locale locale) {
            mLocale = locale;
            return this;
        }

        /**
         * Sets Presenter
         *
         * @param presenter Presenter
         * @return Builder of PresentationForegroundDialogTaskParams
         */
        public Builder setPresenter(final Presenter presenter) {
            mPresenter = presenter;
            return this;
        }

        /**
         * Builds PresentationForegroundDialogTaskParams
         *
         * @return PresentationForegroundDialogTaskParams
         */
        public PresentationForegroundDialogTaskParams build() {
            // Each check throws NullPointerException for the first missing value in this order;
            // for example, a builder with only a context set fails on the listener.
            Preconditions.checkNotNull(mContext);
            Preconditions.checkNotNull(mDialogTaskListener);
            Preconditions.checkNotNull(mRecipeResult);
            Preconditions.checkNotNull(mLocale);
            Preconditions.checkNotNull(mPresenter);
            // The builder stays usable afterwards, so it can build further instances with changed
            // values.
            return new PresentationForegroundDialogTaskParams(this);
        }

    }

}
