package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * clock reverse-invokerへのコマンドを定義
 */
public enum ClockReverseInvokerCommand implements Transportable {

    /**
     * 時計の読み上げ時刻の履歴を取得するコマンド
     */
    GET_HISTORY_CLOCK_READ_TIME;

}
