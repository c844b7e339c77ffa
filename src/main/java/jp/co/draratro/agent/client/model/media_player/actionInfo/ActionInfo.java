/*
 * Mutable holder for one playback action: its type, its timing, an audio file path and a silent
 * duration, all set and read through plain setters and getters with no checks.
 */
package jp.co.draratro.agent.client.model.media_player.actionInfo;

public class ActionInfo {

    private ActionType mType;
    private ActionTiming mTiming;
    private String mAudioFilePath;
    /**
     * Kept as text; no unit or number conversion is applied here.
     */
    private String mSilentDuration;

    public void setType(ActionType type) {
        mType = type;
    }

    public ActionType getType() {
        return mType;
    }

    public void setTiming(ActionTiming timing) {
        mTiming = timing;
    }

    public ActionTiming getTiming() {
        return mTiming;
    }

    public void setAudioFilePath(String audioFilePath) {
        mAudioFilePath = audioFilePath;
    }

    public String getAudioFilePath() {
        return mAudioFilePath;
    }

    public void setSilentDuration(String duration) { mSilentDuration = duration; }

    public String getSilentDuration() { return mSilentDuration; }

}
