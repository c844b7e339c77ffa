package com.draratro.csx.sagent.recipe.log;

/**
 * 話しかけレシピ用ロギングクラス.
 *
 */
public final class SlotFillingLog implements Cloneable {

    /**
     * 話しかけレシピ用ロギングタイプ.
     *
     */
    public enum SlotFillingLogType {
        // 文章
        SENTENCE,

        // 該当レシピ
        RECIPE,

        // 該当スロット
        RESULT,

        // 判定詳細
        ML_DETAIL
    }

    /**
     * 話しかけスロット情報は追加時, loginタイプを指定すること
     *
     * @param type   login対象タイプ
     * @param detail 内容
     */
    public SlotFillingLog(final SlotFillingLogType type, final String detail) {
        this.mType = type;
        this.mDetail = detail;
    }

    /**
     * 話しかけレシピ用ロギングタイプ取得.
     *
     * @return the type
     */
    public SlotFillingLogType getType() {
        return mType;
    }

    /**
     * 内容を取得する.
     *
     * @return the detail
     */
    public String getDetail() {
        return mDetail;
    }

    @Override
    public String toString() {
        // The detail is inserted without quotes, so the output is valid JSON only when the detail
        // is itself JSON text, such as an object or a quoted string.
        return "{\"type\":\"" + mType + "\",\"detail\":" + mDetail + "}";
    }

    private SlotFillingLogType mType;
    private String mDetail;
}
