package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStreamから文字列に変換する関数です。
 */
public interface ToStringReader {

    /**
     * InputStreamから文字列を取り出します。
     *
     * @param inputStream
     *      入力ストリーム
     *
     * @return 読み込み結果
     *
     * @throws IOException
     *      入出力エラーが発生したとき
     */
    String toStringFromInputStream(
        final InputStream inputStream)
    throws
        IOException;
}
