package jp.co.draratro.agent.client.model.event;

/**
 * An event posted on the {@link ModelEventBus}.
 */
public interface ModelEventObject {
}
