/*
 * Writes accessory status into the accessory model, which is looked up once from the factory at
 * construction. It also holds a SmartEar bridge that callers set and read back; the controller
 * itself never uses the bridge.
 */
package jp.co.draratro.agent.client.controller;

import jp.co.draratro.agent.client.model.Accessory.AccessoryModel;
import jp.co.draratro.agent.client.model.Accessory.AccessoryStatus;
import jp.co.draratro.agent.client.model.ModelFactory;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;

public class ClientAccessoryControllerImpl implements ClientAccessoryController {

    private final AccessoryModel mAccessoryModel;

    /**
     * Null until setSmartEarBridge is called; the getter returns whatever was last set, including
     * null.
     */
    private SmartEarBridge mSmartEarBridge;

    public ClientAccessoryControllerImpl(final ModelFactory modelFactory) {
        // The cast requires the factory to return an AccessoryModel for ACCESSORY, otherwise
        // construction fails with ClassCastException.
        mAccessoryModel = (AccessoryModel) modelFactory.getModel(ModelType.ACCESSORY);
    }

    @Override
    public void setSmartEarBridge(final SmartEarBridge smartEarBridge) {
        mSmartEarBridge = smartEarBridge;
    }

    @Override
    public SmartEarBridge getSmartEarBridge() {
        return mSmartEarBridge;
    }

    @Override
    public void notifyAccessoryStatus(final AccessoryStatus status) {
        mAccessoryModel.setAccessoryStatus(status);
    }
}
