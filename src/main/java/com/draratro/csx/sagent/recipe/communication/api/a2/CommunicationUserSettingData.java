/*
 * Keeps the user's phone and SMS settings, seven on/off flags and two small period values, and
 * packs them into one integer written as a decimal string, or unpacks such a string back into the
 * fields. Bits 0–6 hold the flags, bits 7–9 are not used, bits 10–13 hold the reply period and
 * bits 14–17 the reply skip confirm period. The three confirm flags are stored inverted: their bit
 * is set when confirmation is off. isNoConfirmByType reads one bit straight from a string without
 * building an object.
 */
package com.draratro.csx.sagent.recipe.communication.api.a2;

import com.draratro.csx.sagent.common.util.common.StringUtil;

/**
 * SMSと電話用のユーザ設定値の管理クラス
 */
public final class CommunicationUserSettingData {
    private boolean mIsCommConfirmRead;
    private boolean mIsCommConfirmReply;
    private boolean mIsCommConfirmSend;
    private boolean mIsCommReadoutSent;
    private boolean mIsGenerateAutoReply;

    private boolean mIsEnableNotifySound;
    private boolean mIsCommConfirmReplySuppressSystemUtterance;
    private int mCanReplyPeriod;
    private int mReplySkipConfirmPeriod;

    /**
     * Bit offset where the first four-bit period field starts; the second starts four bits higher,
     * at 14.
     */
    private final int MAX_BOOLEAN_VALUE = 10;

    /**
     * Each constant is a single-bit mask. The three NO_CONFIRM_ masks mean the matching confirm
     * flag is false; the others mean their flag is true. RESERVE3 to RESERVE5 are never set or
     * read here.
     */
    public enum ConfirmReadReplySendType {
        NO_CONFIRM_READ(1 << 0),
        NO_CONFIRM_REPLY(1 << 1),
        NO_CONFIRM_SEND(1 << 2),
        AUTO_REPLY(1 << 3),
        NOTIFY_SOUND(1 << 4),
        READOUT_SENT(1 << 5),
        SUPPRESS_CONFIRM_REPLY_SYSTEM_UTTERANCE(1 << 6),
        RESERVE3(1 << 7),
        RESERVE4(1 << 8),
        RESERVE5(1 << 9),
        /*
         * Bits 10-13 hold the reply period and bits 14-17 the reply skip confirm period (4 bits each).
         */
        ;

        private final int val;

        private ConfirmReadReplySendType(int val) {
            this.val = val;
        }

        int getVal() {
            return this.val;
        }
    };

    /**
     * 無変換用コンストラクタ
     */
    public CommunicationUserSettingData() {
    }

    /**
     * コンストラクタ ( このクラスが保持する値の復元用 )
     *
     * @param parameterString getParameterString() で得た文字列
     */
    public CommunicationUserSettingData(String parameterString) {
        // Unpacks at once, so a null, empty or non-numeric string gives all three confirm flags
        // true, whereas the no-arg constructor leaves every flag false.
        setParameterString(parameterString);
    }

    public void setIsCommConfirmRead(boolean mIsCommConfirmRead) {
        this.mIsCommConfirmRead = mIsCommConfirmRead;
    }

    public void setIsCommConfirmReply(boolean mIsCommConfirmReply) {
        this.mIsCommConfirmReply = mIsCommConfirmReply;
    }

    public void setIsCommConfirmSend(boolean mIsCommConfirmSend) {
        this.mIsCommConfirmSend = mIsCommConfirmSend;
    }

    public void setIsCommReadoutSent(boolean mIsCommReadoutSent) {
        this.mIsCommReadoutSent = mIsCommReadoutSent;
    }

    public void setIsGenerateAutoReply(boolean mIsGenerateAutoReply) {
        this.mIsGenerateAutoReply = mIsGenerateAutoReply;
    }

    public void setIsEnableNotifySound(boolean mIsEnableNotifySound) {
        this.mIsEnableNotifySound = mIsEnableNotifySound;
    }

    public void setCommConfirmReplySuppressSystemUtterance(
            boolean mIsCommConfirmReplySuppressSystemUtterance) {
        this.mIsCommConfirmReplySuppressSystemUtterance = mIsCommConfirmReplySuppressSystemUtterance;
    }

    public void setCanReplyPeriod(int mCanReplyPeriod) {
        this.mCanReplyPeriod = mCanReplyPeriod;
    }

    public void setReplySkipConfirmPeriod(int mReplySkipConfirmPeriod) {
        this.mReplySkipConfirmPeriod = mReplySkipConfirmPeriod;
    }

    public boolean isCommConfirmRead() {
        return mIsCommConfirmRead;
    }

    public boolean isCommConfirmReply() {
        return mIsCommConfirmReply;
    }

    public boolean isCommConfirmSend() {
        return mIsCommConfirmSend;
    }

    public boolean isCommReadoutSent() {
        return mIsCommReadoutSent;
    }

    public boolean isGenerateAutoReply() {
        return mIsGenerateAutoReply;
    }

    public boolean isEnableNotifySound() {
        return mIsEnableNotifySound;
    }

    public boolean isCommConfirmReplySuppressSystemUtterance() {
        return mIsCommConfirmReplySuppressSystemUtterance;
    }

    public int getCanReplyPeriod() {
        return mCanReplyPeriod;
    }

    public int getReplySkipConfirmPeriod() {
        return mReplySkipConfirmPeriod;
    }

    /**
     * このクラスが保持する値の文字列化
     *
     * @return 保持値をビット列にまとめた数値の文字列
     */
    public String getParameterString() {
        // Every mask is a distinct bit and the periods are masked before shifting, so adding works
        // like bitwise OR. With every field at its default of false and 0, the result is 1+2+4 =
        // "7".
        int confirmReadReplyParam = 0;

        if (!mIsCommConfirmRead) {
            confirmReadReplyParam += ConfirmReadReplySendType.NO_CONFIRM_READ.getVal();
        }

        if (!mIsCommConfirmReply) {
            confirmReadReplyParam += ConfirmReadReplySendType.NO_CONFIRM_REPLY.getVal();
        }

        if (!mIsCommConfirmSend) {
            confirmReadReplyParam += ConfirmReadReplySendType.NO_CONFIRM_SEND.getVal();
        }

        if (mIsGenerateAutoReply) {
            confirmReadReplyParam += ConfirmReadReplySendType.AUTO_REPLY.getVal();
        }

        if (mIsEnableNotifySound) {
            confirmReadReplyParam += ConfirmReadReplySendType.NOTIFY_SOUND.getVal();
        }

        if (mIsCommReadoutSent == true) {
            confirmReadReplyParam += ConfirmReadReplySendType.READOUT_SENT.getVal();
        }

        if (mIsCommConfirmReplySuppressSystemUtterance == true) {
            confirmReadReplyParam += ConfirmReadReplySendType.SUPPRESS_CONFIRM_REPLY_SYSTEM_UTTERANCE
                    .getVal();
        }

        // Only the low four bits are kept, so a period ranges from 0 to 15 and 17 is stored as 1.
        // Example: confirm read and reply on, send off, auto reply on, period 3, skip period 2
        // gives 4+8+(3<<10)+(2<<14) = 4+8+3072+32768 = "35852".
        confirmReadReplyParam += ((mCanReplyPeriod & 0x000F) << MAX_BOOLEAN_VALUE);
        confirmReadReplyParam += ((mReplySkipConfirmPeriod & 0x000F) << (MAX_BOOLEAN_VALUE + 4));

        return String.valueOf(confirmReadReplyParam);
    }

    /**
     * このクラスの保持値の復元
     *
     * @param parameterString getParameterString() で得た文字列
     */
    public void setParameterString(String parameterString) {

        // A null, empty or unparsable string leaves 0. That decodes to read, reply and send
        // confirmation on, every other flag off, and both periods 0.
        int confirmReadReplyParam = 0;
        if (StringUtil.isNotEmpty(parameterString)) {
            try {
                confirmReadReplyParam = Integer.parseInt(parameterString);
            } catch (NumberFormatException e) {
                // 数値でなければ 0 として扱う
            }
        }

        // Negated because the stored bit records the absence of confirmation; decoding "35852"
        // gives confirm send false and confirm read and reply true.
        mIsCommConfirmRead = !isBitTrue(confirmReadReplyParam,
                ConfirmReadReplySendType.NO_CONFIRM_READ.getVal());
        mIsCommConfirmReply = !isBitTrue(confirmReadReplyParam,
                ConfirmReadReplySendType.NO_CONFIRM_REPLY.getVal());
        mIsCommConfirmSend = !isBitTrue(confirmReadReplyParam,
                ConfirmReadReplySendType.NO_CONFIRM_SEND.getVal());
        mIsGenerateAutoReply = isBitTrue(confirmReadReplyParam,
                ConfirmReadReplySendType.AUTO_REPLY.getVal());
        mIsEnableNotifySound = isBitTrue(confirmReadReplyParam,
                ConfirmReadReplySendType.NOTIFY_SOUND.getVal());
        mIsCommReadoutSent = isBitTrue(confirmReadReplyParam,
                ConfirmReadReplySendType.READOUT_SENT.getVal());
        mIsCommConfirmReplySuppressSystemUtterance = isBitTrue(confirmReadReplyParam,
                ConfirmReadReplySendType.SUPPRESS_CONFIRM_REPLY_SYSTEM_UTTERANCE.getVal());
        // Reads back bits 10–13 and 14–17; "35852" yields 3 and 2.
        mCanReplyPeriod = getFourBitVale(confirmReadReplyParam, MAX_BOOLEAN_VALUE);
        mReplySkipConfirmPeriod = getFourBitVale(confirmReadReplyParam, MAX_BOOLEAN_VALUE + 4);
    }

    /**
     * Returns whether the type's bit is set in the parsed value. For the NO_CONFIRM_ types, true
     * means confirmation is off; for the others it means the feature is on. Bad or empty input
     * parses as 0, so every type then returns false.
     */
    public static boolean isNoConfirmByType(String parameterString, ConfirmReadReplySendType type) {
        int confirmReadReplyParam = 0;
        if (StringUtil.isNotEmpty(parameterString)) {
            try {
                confirmReadReplyParam = Integer.parseInt(parameterString);
            } catch (NumberFormatException e) {
                // 数値でなければ 0 として扱う
            }
        }
        return (confirmReadReplyParam & type.getVal()) == type.getVal();
    }

    private int getFourBitVale(int value, int shiftBit) {
        // Masking after the shift discards higher bits and any sign bits, so the result is always
        // 0 to 15.
        return (value >> shiftBit) & 0x000F;
    }

    private boolean isBitTrue(int value, int bit) {
        return (value & bit) == bit;
    }
}
