/*
 * Holds one section header title, set once in the constructor and read through its public final
 * field.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

public class VoiceNotificationSectionHeaderData {
    public final String title;

    public VoiceNotificationSectionHeaderData(String title) {
        this.title = title;
    }
}
