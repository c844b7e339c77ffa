package jp.co.draratro.agent.client.model.dialog.user_act;

/**
 * An action of the user in the dialog (utterance, UiDoc answer or event).
 */
public interface UserAct {
}
