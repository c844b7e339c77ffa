package jp.co.draratro.agent.kizi.fragments.setting;

/**
 * The class to manage section number and row number of the voice notification list.
 */
public class VoiceNotificationIndexPath {
    /** section index number. */
    public int section;
    /** row index number. */
    public int row;
}
