package jp.co.draratro.agent.client.dialog.task.recipe;

import jp.co.draratro.agent.client.dialog.task.core.internal.BackgroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.internal.RecipeBaseDialogTaskParams;

/**
 * Class holding Parameters of the Recipe Background Dialog Task.<br>
 */
public final class RecipeBackgroundDialogTaskParams extends
	RecipeBaseDialogTaskParams<RecipeBackgroundDialogTaskResult> implements
	BackgroundDialogTaskParams {

	/**
	 * Constructor.<br>
	 * 
	 * @param builder
	 *            Builder.<br>
	 */
	private RecipeBackgroundDialogTaskParams(Builder builder) {
		// The private constructor means these parameters can only be created through
		// Builder.build(), and the base class reads the values from the builder.
		super(builder);
	}

	/**
	 * Builder of the Recipe Background Dialog Task parameter.<br>
	 */
	public static final class Builder extends
		RecipeBaseDialogTaskParams.Builder<Builder, RecipeBackgroundDialogTaskResult> {
		@Override
		public RecipeBackgroundDialogTaskParams build() {
			// Each call returns a new parameters object, so one builder can produce several.
			return new RecipeBackgroundDialogTaskParams(this);
		}
	}
}
