/*
 * Sets the OOBE flag on the OobeModel given at construction, after rejecting a null model.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.oobe.OobeModel;

/**
 * Default Implementation of {@link ClientOobeController}
 */
public class ClientOobeControllerImpl implements ClientOobeController {

    private OobeModel mOobeModel;

    public ClientOobeControllerImpl(final OobeModel oobeModel) {
        Preconditions.checkNotNull(oobeModel);
        mOobeModel = oobeModel;
    }

    @Override
    public void setOobe(final boolean isOobe) {
        mOobeModel.setOobe(isOobe);
    }
}
