package com.velnenor.hostapp.xer10.shortcut;

import java.util.EnumSet;

/**
 * Controls shortcut.
 */
public class ShortcutController implements SingleCommandProvider {

    public static final String FEATURE_NAME = "hostapp_feature_shortcut";
    private SingleCommandProvider mSingleCommandProvider;

    /**
     * Constructor.
     *
     * @param provider
     *            The provider implementation to be used by the controller.
     */
    public ShortcutController(SingleCommandProvider provider) {
        mSingleCommandProvider = provider;
    }

    @Override
    public EnumSet<SingleCommand> getSingleCommands() {
        // Delegates entirely. The set returned is whatever the provider returns.
        return mSingleCommandProvider.getSingleCommands();
    }
}
