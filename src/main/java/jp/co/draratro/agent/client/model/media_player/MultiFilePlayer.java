package jp.co.draratro.agent.client.model.media_player;

import java.io.IOException;
import java.util.List;

import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;

/**
 * Interface class that plays a sound file.
 * Polyphonic playback is also possible according to implementation.
 */
public interface MultiFilePlayer {


    /**
     * Play a audio file.
     *
     * @param actionInfoList the list name of ActionInfo class list.
     * @throws IOException IOException
     */
    void startListSpeak(List<ActionInfo> actionInfoList) throws IOException;


    /**
     * Stop playback of audio file.
     */
    void stopSpeak();
}
