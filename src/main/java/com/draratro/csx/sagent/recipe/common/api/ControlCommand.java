package com.draratro.csx.sagent.recipe.common.api;

public enum ControlCommand {
    /**
     * N.O.P
     */
    NOP(0);

    /**
     * コマンドを識別する値
     */
    private int mValue;

    /**
     * コンストラクタ
     * @param pValue コマンドを識別する値
     */
    private ControlCommand(int pValue) {
        this.mValue = pValue;
    }

    /**
     * コマンドを識別する値を取得する
     * @return コマンドを識別する値
     */
    public int getValue() {
        return mValue;
    }

    /**
     * コマンドを識別する値からEnumを取得する
     * @param pValue コマンドを識別する値
     * @return Enum
     */
    public static ControlCommand fromInt(int pValue) {
        // Linear search over the constants. An unknown value returns null, not NOP, so callers
        // must check the result.
        for (ControlCommand cmd : ControlCommand.values()) {
            if (cmd.getValue() == pValue) {
                return cmd;
            }
        }
        return null;
    }
}
