/*
 * Starts client-update and service-notice checks through the ServiceConditionChecker, but only
 * once a voice is selected in the VoiceModel. Without a selected voice, both methods log a warning
 * and return without calling the checker. The update check also refreshes location information
 * synchronously, using the voice model's context. The voice model is fetched once from the factory
 * at construction.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.service_info.ServiceConditionChecker;
import jp.co.draratro.agent.client.model.voice.VoiceModel;
import jp.co.draratro.agent.client.utils.LocationUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientServiceConditionCheckControllerImpl implements ClientServiceConditionCheckController {

    private final Logger mLogger = LoggerFactory.getLogger(ClientServiceConditionCheckControllerImpl.class);

    private final VoiceModel mVoiceModel;

    private final ServiceConditionChecker mServiceConditionChecker;

    public ClientServiceConditionCheckControllerImpl(final ServiceConditionChecker serviceConditionChecker,
                                                     final ModelFactory modelFactory) {
        Preconditions.checkNotNull(serviceConditionChecker);
        Preconditions.checkNotNull(modelFactory);
        // The cast requires the factory to return a VoiceModel for VOICE, otherwise construction
        // throws ClassCastException.
        mVoiceModel = (VoiceModel) modelFactory.getModel(ModelType.VOICE);
        mServiceConditionChecker = serviceConditionChecker;
    }

    @Override
    public void checkClientUpdateInfo() {
        // Guard: with no voice selected, the request is dropped after the warning rather than
        // queued, so the caller must retry after selecting one.
        if (!mVoiceModel.isVoiceSelected()) {
            mLogger.warn("Must select locale before checkClientUpdateInfo.");
            return;
        }
        mServiceConditionChecker.checkClientUpdateInfo();
        // Runs only after the update check has been requested, and on the same path, so location
        // is refreshed only when the voice guard passes.
        LocationUtil.updateLocationInfoMainSync(mVoiceModel.getContext());
    }

    @Override
    public void checkServiceNotice() {
        if (!mVoiceModel.isVoiceSelected()) {
            mLogger.warn("Must select locale before checkServiceNotice.");
            return;
        }
        mServiceConditionChecker.checkServiceNotice();
    }
}
