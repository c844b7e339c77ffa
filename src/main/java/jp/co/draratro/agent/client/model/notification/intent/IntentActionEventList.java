/*
 * Lists the recipe and command pairs that an intent action may name. Both the condition and the
 * handler compare incoming strings against these pairs.
 */
package jp.co.draratro.agent.client.model.notification.intent;

import com.google.common.base.Preconditions;

public enum IntentActionEventList {
    REPLY_SNS("COMMUNICATION", "REPLY");

    private String mRecipe;
    private String mCommand;

    private IntentActionEventList(final String recipe, final String command) {
        mRecipe = recipe;
        mCommand = command;
    }

    public String getRecipe() {
        return mRecipe;
    }

    public String getCommand() {
        return mCommand;
    }

    /**
     * Both strings must match exactly, and case counts: ("COMMUNICATION", "REPLY") matches
     * REPLY_SNS, but ("COMMUNICATION", "reply") does not.
     */
    public boolean isMatch(final String recipe, final String command) {
        Preconditions.checkNotNull(recipe);
        Preconditions.checkNotNull(command);
        return mRecipe.equals(recipe) && mCommand.equals(command);
    }
}
