package com.draratro.csx.sagent.recipe.applaunch.presentation.p1.container;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;

import java.io.Serializable;

public final class AppLaunchItem implements Serializable, Transportable {
    
    /**
     * Fields start as empty strings, so the no-arg constructor and the fallback in fromJsonString
     * give empty values rather than null.
     */
    private String mDispName = "";
    
    private String mPackageName = "";
    
    private String mClassName = "";
    
    /**
     * コンストラクタ
     */
    public AppLaunchItem() {
    }
    
    /**
     * @param dispName
     * @param packageName
     * @param className
     */
    public AppLaunchItem(String dispName, String packageName, String className) {
        // Arguments are stored as given; a null argument is not replaced by an empty string.
        this.mDispName = dispName;
        this.mClassName = className;
        this.mPackageName = packageName;
    }
    
    /**
     * @return dispName
     */
    public String getDispName() {
        return mDispName;
    }
    
    /**
     * @return className
     */
    public String getClassName() {
        return mClassName;
    }
    
    /**
     * @return packageName
     */
    public String getPackageName() {
        return mPackageName;
    }
    
    /**
     * 簡易的に AppInfo to json に変換
     * 
     * @param appInfo
     * @return json string after convert
     */
    public static String toJsonString(Object appInfo) {
        // Serializes against the AppLaunchItem type, so the argument is meant to be an
        // AppLaunchItem despite the Object parameter.
        return SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .serializeToString(appInfo, AppLaunchItem.class);
    }
    
    /**
     * 簡易的に json to Object に変換
     * 
     * @param json josn string
     * @return after convert AppInfo
     */
    public static AppLaunchItem fromJsonString(String json) {
        AppLaunchItem appInfo = SAgentSerialization
                .createCharacterBasedSerializer(DefaultSpec.SIMPLEJSON_1)
                .deserialize(json, AppLaunchItem.class);
        // A null result becomes an empty item, so this method never returns null.
        if (appInfo == null) {
            appInfo = new AppLaunchItem();
        }
        return appInfo;
    }
    
}
