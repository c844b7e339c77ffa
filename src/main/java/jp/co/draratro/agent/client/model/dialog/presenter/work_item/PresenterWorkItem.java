package jp.co.draratro.agent.client.model.dialog.presenter.work_item;

/**
 * A unit of presentation work (TTS, sound or custom action).
 */
public interface PresenterWorkItem {
}
