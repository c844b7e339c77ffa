/*
 * Output of the communication reverse invoker, reduced to a single execution flag that is set at
 * construction and can be changed through the setter.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * COMMUNICATION_REVERSE_INVOKER_1.0 の出力型
 */
public class CommunicationReverseInvokerOutput implements Transportable {

    private boolean mExecFlg;

    /**
     * Nothing in this class calls this private constructor, so other classes must supply the flag
     * through the public constructor.
     */
    @SuppressWarnings("unused")
    private CommunicationReverseInvokerOutput() {
    }

    public CommunicationReverseInvokerOutput(boolean execFlg) {
        mExecFlg = execFlg;
    }

    /**
     * 実行フラグの設定
     * @param execFlg 実行フラグ
     */
    public void setExecFlg(boolean execFlg) {
        this.mExecFlg = execFlg;
    }

    /**
     * 実行フラグの取得
     * @return boolean 実行フラグ
     */
    public boolean isExecFlg() {
        return mExecFlg;
    }
}
