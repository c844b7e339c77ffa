package jp.co.draratro.agent.client.publicapi.tutorialhelper;

import android.app.Activity;

/**
 * The factory class of {@code SAgentTutorialHelper}'s instance.
 */
public final class SAgentTutorialHelperFactory {
    /**
     * Don't instantiate.
     */
    private SAgentTutorialHelperFactory() {}

    /**
     * Create a new instance of Tutorial helper interface. Please send the hostActivity to this.
     *
     * @param hostActivity the Activity to own this instance.
     * @return the Instance of {@code SAgentTutorialHelper}
     */
    public static SAgentTutorialHelper createTutorialHelper(final Activity hostActivity) {
        // Each call builds a new helper, which registers with the host's application. That
        // application must be a ClientApplication.
        return new SAgentTutorialHelperImpl(hostActivity);
    }
}
