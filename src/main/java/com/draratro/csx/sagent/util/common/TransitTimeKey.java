package com.draratro.csx.sagent.util.common;

/**
 * Implemented by both the client and server key enums, so both kinds of checkpoint can go into one
 * TransitTimeList.
 */
public interface TransitTimeKey {
    /**
     * キーの名称を返します。
     */
    public String getKeyName();
    
    /**
     * ログ出力時にサーバに送る要求かどうかを返します。
     * @return　true = サーバに送る要求, false = サーバに送らずログ出力のみ　
     */
    public boolean isForServer();
}
