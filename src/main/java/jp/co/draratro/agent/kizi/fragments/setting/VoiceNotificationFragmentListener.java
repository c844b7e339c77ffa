package jp.co.draratro.agent.kizi.fragments.setting;

/**
 * Listener for interaction from Fragment of voice notification setting menu.
 */
public interface VoiceNotificationFragmentListener {

    /**
     *  Updates the voice notification data.
     */
    void updateVoiceNotificationUtilData();
}
