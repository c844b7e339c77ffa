/*
 * Holds two int battery levels, for the smartphone and the accessory, for this
 * BatteryCheckPresentation. The levels are set through setters and returned as-is by the
 * overriding getters. No range is enforced, and with no constructor assigning them, a level never
 * set reads as 0.
 */
package com.draratro.csx.sagent.recipe.batterycheck.presentation.p2;

public final class BatteryCheckPresentationImplement extends BatteryCheckPresentation {
    
    private int mSmartPhoneBatteryLevel;
    
    private int mAccessoryBatteryLevel;
    
    /**
     * @return 値を取得する <code>smartPhoneBatteryLevel</code>.
     */
    @Override
    public int getSmartPhoneBatteryLevel() {
        return mSmartPhoneBatteryLevel;
    }
    
    /**
     * @param smartPhoneBatteryLevel 設定する <code>smartPhoneBatteryLevel</code>.
     */
    public void setSmartPhoneBatteryLevel(int smartPhoneBatteryLevel) {
        this.mSmartPhoneBatteryLevel = smartPhoneBatteryLevel;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getAccessoryBatteryLevel() {
        return mAccessoryBatteryLevel;
    }
    
    /**
     * @param accessoryBatteryLevel the accessoryBatteryLevel to set
     */
    public void setAccessoryBatteryLevel(int accessoryBatteryLevel) {
        this.mAccessoryBatteryLevel = accessoryBatteryLevel;
    }
}
