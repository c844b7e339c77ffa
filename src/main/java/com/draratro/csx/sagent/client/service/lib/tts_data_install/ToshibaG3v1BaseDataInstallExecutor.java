/*
 * Abstract base for the TTS data installers: it fixes the archive id and passes the parent
 * executor that id, two absolute directories under the install context's files directory and a
 * string built from a byte array. Subclasses only choose the config XML URI.
 */
package com.draratro.csx.sagent.client.service.lib.tts_data_install;

import android.content.Context;

import com.draratro.csx.sagent.client.data_install.data_install_executor.DataInstallExecutor;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * TTSデータインストーラの基底クラス
 *
 */
public abstract class ToshibaG3v1BaseDataInstallExecutor extends DataInstallExecutor {
    private static final String ARCHIVE_ID = "mirai-default-ja_JP";
    /**
     * With the id above this gives "mirai-default-ja_JP.download", a sibling of the install
     * directory inside the same files directory.
     */
    private static final String DIR_NAME_FOR_DOWNLOAD = ARCHIVE_ID + ".download";

    /**
     * @param applicationContext 基底クラスに渡すContext．
     * @param contextForInstall TTSデータのインストール先ディレクトリを決めるContext．
     * @param configXmlUri TTSデータの設定を表すXML設定ファイルのURI．
     */
    protected ToshibaG3v1BaseDataInstallExecutor(
            Context applicationContext,
            Context contextForInstall,
            String configXmlUri) {
        // Both paths come from contextForInstall, not applicationContext, so the install location
        // follows the second context the subclass passes in.
        super(
                applicationContext,
                contextForInstall,
                configXmlUri,
                ARCHIVE_ID,
                new File(contextForInstall.getFilesDir(), ARCHIVE_ID).getAbsolutePath(),
                new File(contextForInstall.getFilesDir(), DIR_NAME_FOR_DOWNLOAD).getAbsolutePath(),
                bytesToUtf8String());
    }

    /**
     * Every Java platform must support UTF-8, so the catch only rewraps the checked exception that
     * the String constructor declares.
     */
    private static String bytesToUtf8String() {
        final byte[] bytes = {(byte) 0x4b, (byte) 0x45, (byte) 0x59, (byte) 0x5f, (byte) 0x50, (byte) 0x4c, (byte) 0x41,
                (byte) 0x43, (byte) 0x45, (byte) 0x48, (byte) 0x4f, (byte) 0x4c, (byte) 0x44, (byte) 0x45, (byte) 0x52};
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
