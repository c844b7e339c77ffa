package jp.co.draratro.agent.client.model.Accessory;

/**
 * A status of the accessory reported to the {@link AccessoryModel}.
 */
public interface AccessoryStatus {
}
