/*
 * Input asking for messages to be marked read. It holds a type choosing mail or SMS and a list of
 * message ids, both fixed at construction with no setters.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

/**
 * COMMUNICATION_REVERSE_INVOKER_MARK_READ_1.0 の入力型
 */
public class MarkReadReverseInvokerInput implements Transportable {

    private MarkReadType mMarkReadType;

    private List<String> mMsgIds;

    /**
     * メッセージID取得
     * @return List メッセージリスト
     */
    public List<String> getMsgIds() {
        return mMsgIds;
    }

    /**
     * 既読種別取得
     * @return MarkReadType 既読種別
     */
    public MarkReadType getMarkReadType() {
        return mMarkReadType;
    }

    /**
     * 既読種別
     */
    public static enum MarkReadType implements Transportable {
        MARK_READ_MAIL, MARK_READ_SMS
    }

    public MarkReadReverseInvokerInput(MarkReadType markReadType, List<String> msgIds) {
        this.mMarkReadType = markReadType;
        // The list reference is kept rather than copied, so later changes by the caller show
        // through getMsgIds. A null list is stored as given.
        this.mMsgIds = msgIds;
    }
}
