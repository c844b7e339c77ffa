package jp.co.draratro.agent.client.controller;

import jp.co.draratro.agent.client.model.Accessory.AccessoryStatus;
import jp.co.draratro.agent.service.smartear.SmartEarBridge;

/**
 * Accessory controller class
 */
public interface ClientAccessoryController extends SAgentController {
    /**
     * Set SmartEar service bridge for getting SmartEar current status.
     * @param smartEarBridge bridge for connect SmartEar service
     */
    void setSmartEarBridge(SmartEarBridge smartEarBridge);

    /**
     * Get SmartEar service bridge.
     * @return smartEar service.
     */
    SmartEarBridge getSmartEarBridge();

    /**
     * Set Accessory Status.
     */
    void notifyAccessoryStatus(AccessoryStatus status);
}
