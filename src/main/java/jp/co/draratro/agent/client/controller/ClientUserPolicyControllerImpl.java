/*
 * Records whether the user agreed to the privacy policy by forwarding the flag to the user policy
 * model. That model is fetched once from the model provider at construction.
 */
package jp.co.draratro.agent.client.controller;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.lisence.UserPolicyModel;

public class ClientUserPolicyControllerImpl implements ClientUserPolicyController {

    private UserPolicyModel mUserPolicyModel;

    public ClientUserPolicyControllerImpl(ModelProvider modelProvider) {
        Preconditions.checkNotNull(modelProvider);
        // The cast fails with ClassCastException if the provider returns a different type for
        // USER_POLICY.
        mUserPolicyModel = (UserPolicyModel) modelProvider.getModel(ModelType.USER_POLICY);
    }

    @Override
    public void setAgreed(boolean agreed) {
        mUserPolicyModel.setAgreed(agreed);
    }
}
