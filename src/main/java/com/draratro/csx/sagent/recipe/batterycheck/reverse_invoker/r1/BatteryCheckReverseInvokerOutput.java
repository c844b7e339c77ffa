/*
 * Carries battery check results back as a Transportable value. For the smartphone and for the
 * accessory, it pairs a BatteryCheckSlotCheckResultStatus, telling how the reading went, with the
 * int level. All four fields are assigned only by the four-argument constructor and exposed
 * through getters, with no setters, so an instance stays as built. The no-argument constructor
 * leaves both statuses null and both levels 0.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * UCへの返却値を格納するデータクラス
 */
public class BatteryCheckReverseInvokerOutput implements Transportable {
    
    /**
     * デフォルトコンストラクタ。
     */
    public BatteryCheckReverseInvokerOutput() {
    }
    
    /**
     * コンストラクタ。
     * 
     * @param smartphoneBatteryCheckResult スマートフォンのバッテリーの取得結果
     * @param smartphoneBatteryLevel スマートフォンのバッテリーの残量
     * @param accessoryBatteryCheckResult アクセサリのバッテリの取得結果
     * @param accessoryBatteryLevel アクセサリのバッテリーの残量
     */
    public BatteryCheckReverseInvokerOutput(
            BatteryCheckSlotCheckResultStatus smartphoneBatteryCheckResult,
            int smartphoneBatteryLevel,
            BatteryCheckSlotCheckResultStatus accessoryBatteryCheckResult,
            int accessoryBatteryLevel) {
                // Arguments are stored as given. A null status is not replaced, and no level is
                // checked against its status, so NO_CHECK can be paired with any number.
                this.mSmartphoneBatteryCheckResult = smartphoneBatteryCheckResult;
                this.mSmartphoneBatteryLevel = smartphoneBatteryLevel;
                this.mAccessoryBatteryCheckResult = accessoryBatteryCheckResult;
                this.mAccessoryBatteryLevel = accessoryBatteryLevel;
    }
    
    /**
     * スマートフォンのバッテリーの取得結果。
     */
    private BatteryCheckSlotCheckResultStatus mSmartphoneBatteryCheckResult;
    
    /**
     * スマートフォンのバッテリーの残量。
     */
    private int mSmartphoneBatteryLevel;
    
    /**
     * アクセサリのバッテリーの取得結果。
     */
    private BatteryCheckSlotCheckResultStatus mAccessoryBatteryCheckResult;
    
    /**
     * アクセサリのバッテリーの残量。
     */
    private int mAccessoryBatteryLevel;
    
    /**
     * スマートフォンのバッテリーの取得結果を取得します。
     * 
     * @return スマートフォンのバッテリーの取得結果
     */
    public BatteryCheckSlotCheckResultStatus getSmartphoneBatteryCheckResult() {
        return mSmartphoneBatteryCheckResult;
    }
    
    /**
     * スマートフォンのバッテリーの残量を取得します。
     * 
     * @return スマートフォンのバッテリーの残量
     */
    public int getSmartphoneBatteryLevel() {
        // Returned whatever the smartphone status is; read getSmartphoneBatteryCheckResult first
        // to know whether this number came from a successful read.
        return mSmartphoneBatteryLevel;
    }
    
    /**
     * アクセサリのバッテリーの取得結果を取得します。
     * 
     * @return アクセサリのバッテリーの取得結果
     */
    public BatteryCheckSlotCheckResultStatus getAccessoryBatteryCheckResult() {
        // Null when the no-argument constructor was used, since no default status is assigned.
        return mAccessoryBatteryCheckResult;
    }
    
    /**
     * アクセサリのバッテリーの残量を取得します。
     * 
     * @return アクセサリのバッテリーの残量
     */
    public int getAccessoryBatteryLevel() {
        return mAccessoryBatteryLevel;
    }
}
