/*
 * Mutable model for one row of the app selection list: package name, display name and checked
 * flag, where the flag starts false. The fragment uses the package name as the key in its
 * selection map and for the icon lookup, and sets the flag when a row is tapped.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

public class VoiceNotificationSectionRowData {
    private String mAppPackage;
    private String mAppName;
    private boolean mAppChecked;

    public VoiceNotificationSectionRowData() { }

    public String getAppPackage() {
        return mAppPackage;
    }

    public void setAppPackage(String mAppPackage) {
        this.mAppPackage = mAppPackage;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppNickName) {
        this.mAppName = mAppNickName;
    }

    public boolean isAppChecked() {
        return mAppChecked;
    }

    public void setAppChecked(boolean mAppChecked) {
        this.mAppChecked = mAppChecked;
    }
}
