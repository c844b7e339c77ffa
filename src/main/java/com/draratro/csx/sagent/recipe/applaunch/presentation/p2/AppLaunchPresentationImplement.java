package com.draratro.csx.sagent.recipe.applaunch.presentation.p2;

/**
 * Holds the app name and three message pairs: found, not found and start error. Each message has a
 * plain and a Disp form, set independently. All fields stay null until set.
 */
public final class AppLaunchPresentationImplement extends AppLaunchPresentation {
    
    private String mAppName;
    
    private String mFoundAppMessage;
    
    private String mFoundAppMessageDisp;
    
    private String mNotFoundAppMessage;
    
    private String mNotFoundAppMessageDisp;
    
    private String mAppStartErrorMessage;
    
    private String mAppStartErrorMessageDisp;
    
    /**
     * @return the appName
     */
    @Override
    public String getAppName() {
        // Returns null until setAppName has been called.
        return mAppName;
    }
    
    /**
     * @param appName the appName to set
     */
    public void setAppName(String appName) {
        this.mAppName = appName;
    }
    
    /**
     * @return the foundAppMessage
     */
    @Override
    public String getFoundAppMessage() {
        return mFoundAppMessage;
    }
    
    /**
     * @param foundAppMessage the foundAppMessage to set
     */
    public void setFoundAppMessage(String foundAppMessage) {
        this.mFoundAppMessage = foundAppMessage;
    }
    
    /**
     * @return the foundAppMessageDisp
     */
    @Override
    public String getFoundAppMessageDisp() {
        return mFoundAppMessageDisp;
    }
    
    /**
     * @param foundAppMessageDisp the foundAppMessageDisp to set
     */
    public void setFoundAppMessageDisp(String foundAppMessageDisp) {
        this.mFoundAppMessageDisp = foundAppMessageDisp;
    }
    
    /**
     * @return the notFoundAppMessage
     */
    @Override
    public String getNotFoundAppMessage() {
        return mNotFoundAppMessage;
    }
    
    /**
     * @param notFoundAppMessage the notFoundAppMessage to set
     */
    public void setNotFoundAppMessage(String notFoundAppMessage) {
        this.mNotFoundAppMessage = notFoundAppMessage;
    }
    
    /**
     * @return the notFoundAppMessageDisp
     */
    @Override
    public String getNotFoundAppMessageDisp() {
        return mNotFoundAppMessageDisp;
    }
    
    /**
     * @param notFoundAppMessageDisp the notFoundAppMessageDisp to set
     */
    public void setNotFoundAppMessageDisp(String notFoundAppMessageDisp) {
        this.mNotFoundAppMessageDisp = notFoundAppMessageDisp;
    }
    
    /**
     * @return the mAppStartErrorMessage
     */
    @Override
    public String getAppStartErrorMessage() {
        // Returns null until setmAppStartErrorMessage has been called.
        return mAppStartErrorMessage;
    }
    
    /**
     * @param appStartErrorMessage the appStartErrorMessage to set
     */
    public void setmAppStartErrorMessage(String appStartErrorMessage) {
        // Unlike the other setters, this name keeps the "m" prefix (setmAppStartErrorMessage).
        // Callers depend on this exact name, so renaming it breaks them.
        this.mAppStartErrorMessage = appStartErrorMessage;
    }
    
    /**
     * @return the mAppStartErrorMessageDisp
     */
    @Override
    public String getAppStartErrorMessageDisp() {
        return mAppStartErrorMessageDisp;
    }
    
    /**
     * @param appStartErrorMessageDisp the appStartErrorMessageDisp to set
     */
    public void setmAppStartErrorMessageDisp(String appStartErrorMessageDisp) {
        // Same naming as setmAppStartErrorMessage: the "m" prefix is part of the public name that
        // callers use.
        this.mAppStartErrorMessageDisp = appStartErrorMessageDisp;
    }
    
}
