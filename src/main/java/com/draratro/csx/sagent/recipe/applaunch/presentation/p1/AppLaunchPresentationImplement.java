/*
 * Holds the command type and the app item that this AppLaunchPresentation reports. Callers fill
 * them through the setters and read them back through the overriding getters. Nothing is checked
 * or copied, so each getter returns the last reference set, or null if its setter never ran.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p1;

import com.draratro.csx.sagent.recipe.applaunch.presentation.p1.container.AppLaunchItem;

public final class AppLaunchPresentationImplement extends AppLaunchPresentation {
    
    private AppLaunchCommandType mAppLaunchCommandType;
    
    private AppLaunchItem mAppLaunchItem;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AppLaunchCommandType getAppLaunchCommandType() {
        return mAppLaunchCommandType;
    }
    
    /**
     * @param appLaunchCommandType the appLaunchCommandType to set
     */
    public void setAppLaunchCommandType(AppLaunchCommandType appLaunchCommandType) {
        this.mAppLaunchCommandType = appLaunchCommandType;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AppLaunchItem getAppLaunchItem() {
        return mAppLaunchItem;
    }
    
    /**
     * @param appLaunchItem the appLaunchItem to set
     */
    public void setAppLaunchItem(AppLaunchItem appLaunchItem) {
        this.mAppLaunchItem = appLaunchItem;
    }
    
}
