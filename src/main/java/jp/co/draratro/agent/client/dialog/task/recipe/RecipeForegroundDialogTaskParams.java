package jp.co.draratro.agent.client.dialog.task.recipe;

import jp.co.draratro.agent.client.dialog.task.core.internal.ForegroundDialogTaskParams;
import jp.co.draratro.agent.client.dialog.task.recipe.internal.RecipeBaseDialogTaskParams;

/**
 * Class holding Parameters of the Recipe Foreground Dialog Task.<br>
 */
public final class RecipeForegroundDialogTaskParams extends
	RecipeBaseDialogTaskParams<RecipeForegroundDialogTaskResult> implements
	ForegroundDialogTaskParams {

	/**
	 * Constructor.<br>
	 * 
	 * @param builder
	 *            Builder.<br>
	 */
	private RecipeForegroundDialogTaskParams(Builder builder) {
		// The private constructor means these parameters can only be created through
		// Builder.build(), and the base class reads the values from the builder.
		super(builder);
	}

	/**
	 * Builder of the Recipe Dialog Task parameter.<br>
	 */
	public static final class Builder extends
		RecipeBaseDialogTaskParams.Builder<Builder, RecipeForegroundDialogTaskResult> {
		@Override
		public RecipeForegroundDialogTaskParams build() {
			// Each call returns a new parameters object, so one builder can produce several.
			return new RecipeForegroundDialogTaskParams(this);
		}
	}
}
