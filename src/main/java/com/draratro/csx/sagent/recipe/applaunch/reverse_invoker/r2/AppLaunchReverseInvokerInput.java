/*
 * Carries one app-launch request as a Transportable value, holding the command, the app name and
 * an optional server setting with its version, each stored exactly as set and read back unchanged.
 */
package com.draratro.csx.sagent.recipe.applaunch.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 逆呼び出し時Inputクラス
 */
public class AppLaunchReverseInvokerInput implements Transportable {
    
    /**
     * The only field the constructor sets; the app name and both server-setting fields stay null
     * until their setters are called.
     */
    private AppLaunchReverseInvokerCommand mCommandType;
    
    /**
     * The name of the app to launch, kept as given with no check or normalizing here.
     */
    private String mAppName;
    
    /**
     * Stored on its own, with nothing here tying it to mServerSetting, so a caller may set either
     * one without the other.
     */
    private String mServerSettingVersion;
    
    private String mServerSetting;
    
    /**
     * コンストラクタ
     * 
     * @param commandType コマンドタイプ
     */
    public AppLaunchReverseInvokerInput(AppLaunchReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }
    
    /**
     * @return commandType
     */
    public AppLaunchReverseInvokerCommand getCommandType() {
        return mCommandType;
    }
    
    /**
     * @param commandType セットする commandType
     */
    public void setCommandType(AppLaunchReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }
    
    /**
     * @return appName
     */
    public String getAppName() {
        return mAppName;
    }
    
    /**
     * @param appName セットする appName
     */
    public void setAppName(String appName) {
        this.mAppName = appName;
    }
    
    /**
     * @return serverSettingVersion
     */
    public String getServerSettingVersion() {
        return mServerSettingVersion;
    }
    
    /**
     * @param serverSettingVersion セットする serverSettingVersion
     */
    public void setServerSettingVersion(String serverSettingVersion) {
        this.mServerSettingVersion = serverSettingVersion;
    }
    
    /**
     * @return serverSetting
     */
    public String getServerSetting() {
        return mServerSetting;
    }
    
    /**
     * サーバー設定を渡す場合は、こちらにサーバー設定を渡して下さい。 但し、設定ファイルは必ずtrice0とkupu0とosの３項目を持ち、それぞれxml形式の文字列を持つjson形式でください。<br/>
     * <br/>
     * コンフィグ設定例
     * {"trice0":"<domain>...</domain><it2metInputPort>10010</it2metInputPort><metOutputPort>10011</metOutputPort><metEnabled>1</metEnabled>",
     * "kpu0":"<KpuServerUrl>...</KpuServerUrl><kpuRaftWebsocketPort>10018</kpuRaftWebsocketPort><kpuRaftNotificationPort>10028</kpuRaftNotificationPort>",
     * "os":"<osHttpPort>10001</osHttpPort><osNotifPort>10002</osNotifPort>"}
     * 
     * @param serverSetting
     */
    public void setServerSetting(String serverSetting) {
        // Stored as one string without parsing, so the JSON shape described above is left to the
        // caller.
        this.mServerSetting = serverSetting;
    }
    
}
