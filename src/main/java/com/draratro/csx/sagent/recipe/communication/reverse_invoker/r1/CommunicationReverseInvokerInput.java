/*
 * Input for the communication reverse invoker that pairs a command type with a phone number. The
 * constructor sets only the command, so the phone number stays null until setPhoneNumber is
 * called. Both values can be replaced later, and neither is checked for null.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * COMMUNICATION_REVERSE_INVOKER_1.0 の入力型
 */
public class CommunicationReverseInvokerInput implements Transportable {

    private String mPhoneNumber;

    private CommunicationReverseInvokerCommand mCommandType;

    /**
     * 電話番号の取得
     * @return String 電話番号
     */
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    /**
     * 電話番号の設定
     * @param phoneNumber 電話番号
     */
    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * コマンドタイプの取得
     * @return CommunicationReverseInvokerCommand コマンドタイプ
     */
    public CommunicationReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * コマンドタイプの設定
     * @param commandType コマンドタイプ
     */
    public void setCommandType(CommunicationReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    /**
     * This is the only constructor, so every instance starts with a command type, which may still
     * be null.
     */
    public CommunicationReverseInvokerInput(CommunicationReverseInvokerCommand commandType) {
        mCommandType = commandType;
    }
}
