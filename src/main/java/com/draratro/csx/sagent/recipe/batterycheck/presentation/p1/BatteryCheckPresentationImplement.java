/*
 * Holds the smartphone and accessory battery levels that this BatteryCheckPresentation exposes.
 * The levels are written through setters and returned unchanged by the overriding getters. Both
 * are plain ints with no range check, so any value, including a negative one, is stored as given.
 */
package com.draratro.csx.sagent.recipe.batterycheck.presentation.p1;

public final class BatteryCheckPresentationImplement extends BatteryCheckPresentation {
    
    private int mSmartPhoneBatteryLevel;
    
    private int mAccessoryBatteryLevel;
    
    /**
     * Assigns nothing, so both levels read 0 until their setters run.
     */
    public BatteryCheckPresentationImplement() {
    }
    
    /**
     * @return the smartPhoneBatteryLevel
     */
    @Override
    public int getSmartPhoneBatteryLevel() {
        return mSmartPhoneBatteryLevel;
    }
    
    /**
     * @param smartPhoneBatteryLevel the smartPhoneBatteryLevel to set
     */
    public void setSmartPhoneBatteryLevel(int smartPhoneBatteryLevel) {
        this.mSmartPhoneBatteryLevel = smartPhoneBatteryLevel;
    }
    
    /**
     * @return the accessoryBatteryLevel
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
