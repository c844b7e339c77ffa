package jp.co.draratro.agent.client.model;

/**
 * Marks the objects made by {@link DialogCoreManagerFactory}.
 */
public interface DialogCoreManager {
}
