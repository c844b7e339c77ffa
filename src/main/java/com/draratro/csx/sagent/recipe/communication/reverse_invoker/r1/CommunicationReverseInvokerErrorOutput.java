/*
 * Describes an error from the communication reverse invoker as an error type plus a candidate
 * count. The type is fixed at construction. The count starts at 0 and is set separately, so
 * readers see 0 unless setContactItemCount was called.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * COMMUNICATION_REVERSE_INVOKER_1.0 エラー発生時の出力型
 */
public class CommunicationReverseInvokerErrorOutput implements Transportable {

    /**
     * エラータイプ
     */
    public static enum ReverseInvokerErrorType implements Transportable {
        /**
         * コンタクト情報が複数
         */
        CONTACT_SIZE_LIMIT
    }

    private ReverseInvokerErrorType mErrorType;
    
    /**
     * 候補者数
     */
    private int mContactItemCount = 0 ;

    public CommunicationReverseInvokerErrorOutput(ReverseInvokerErrorType errorType) {
        // The type is stored exactly as given; a null value is kept and later returned by the
        // getter.
        mErrorType = errorType;
    }

    /**
     * エラータイプの取得
     * @return ReverseInvokerErrorType エラータイプ
     */
    public ReverseInvokerErrorType getReverseInvokerErrorType() {
        return mErrorType;
    }
    
    /**
     * 候補者数の取得
     * @return int 候補者数
     */
    public int getContactItemCount() {
        return mContactItemCount;
    }
    
    /**
     * 候補者数の設定
     * @param contactItemCount 候補者数の設定
     */
    public void setContactItemCount(int contactItemCount) {
        mContactItemCount = contactItemCount;
    }
}
