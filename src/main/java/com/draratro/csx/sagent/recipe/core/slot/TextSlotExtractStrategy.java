package com.draratro.csx.sagent.recipe.core.slot;

/**
 * TextSlotExtractor の抽出戦略
 **/
public enum TextSlotExtractStrategy {

    /**
     *
     * "私は日本人です" という入力に対して、
     * "犬" , "パソコン" というリソースがあるとすると
     * "犬" にヒットしたらマッチングを終了する
     * （以降パソコンに対するマッチングを行わない）
     *
     */
    STOP_IF_FIND,

    /**
     *  "私は日本人です" という入力に対して、
     *  "犬" , "パソコン" というリソースがあるとすると、
     *  "犬" , "パソコン" のそれぞれに対しマッチングを行う
     *
     */
    CONTINUE
}
