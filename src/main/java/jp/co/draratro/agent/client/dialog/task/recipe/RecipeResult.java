package jp.co.draratro.agent.client.dialog.task.recipe;

import jp.co.draratro.agent.client.dialog.task.presentation.PresentationSet;

/**
 * Interface of the Recipe result.<br>
 */
public interface RecipeResult {
	/**
	 * Returns started time.<br>
	 * 
	 * @return started time.
	 */
	long getStartedTime();

	/**
	 * Returns result presentation set.
	 * 
	 * @return presentation set.
	 */
	PresentationSet getPresentationSet();
}
