/*
 * Input for sending a message later, carrying the send time as a Calendar and a node container
 * string. The time can be replaced afterwards, but the container can only be given through the
 * constructor.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.Calendar;

/**
 * MESSAGE_SEND_LATER_REVERSE_INVOKER_1.0 の入力型
 */
public class MessageSendLaterReverseInvokerInput implements Transportable {

    /*
     * 送信時刻
     */
    private Calendar mSendTime;

    /*
     * ノードコンテナ
     */
    private String mNodeContainer;

    public MessageSendLaterReverseInvokerInput(Calendar sendTime, String nodeContainer) {
        // The Calendar is stored by reference, so later changes the caller makes to it also change
        // this input's send time.
        mSendTime = sendTime;
        mNodeContainer = nodeContainer;
    }

    /**
     * 送信時刻取得
     * @return Calendar 送信時刻
     */
    public Calendar getSendTime() {
        return mSendTime;
    }

    /**
     * 送信時刻設定
     * @param sendTime 送信時刻
     */
    public void setSendTime(Calendar sendTime) {
        mSendTime = sendTime;
    }

    /**
     * ノードコンテナ取得
     * @return String ノードコンテナ
     */
    public String getNodeContainer() {
        return mNodeContainer;
    }
}
