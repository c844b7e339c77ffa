package jp.co.draratro.agent.client.model.event;

/**
 * A subscriber of the {@link ModelEventBus}. Its handlers are found by name (onEvent, onEventMainThread, ...).
 */
public interface ModelEventObserver {
}
