/*
 * Passes telephone state changes from the view to the telephone model. The model is looked up once
 * from the model factory when the controller is built, and a null state is rejected before it
 * reaches the model.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.telephone.TelephoneModel;

public class ClientTelephoneControllerImpl implements ClientTelephoneController {

    private TelephoneModel mTelephoneModel;

    public ClientTelephoneControllerImpl(ModelFactory modelFactory) {
        Preconditions.checkNotNull(modelFactory);

        // The cast expects the factory to return a TelephoneModel for TELEPHONE; any other type
        // throws ClassCastException here, during construction.
        mTelephoneModel = (TelephoneModel) modelFactory.getModel(ModelType.TELEPHONE);
    }

    @Override
    public void setTelephoneState(TelephoneModel.TelephoneState state) {
        Preconditions.checkNotNull(state);

        mTelephoneModel.setTelephoneState(state);
    }
}
