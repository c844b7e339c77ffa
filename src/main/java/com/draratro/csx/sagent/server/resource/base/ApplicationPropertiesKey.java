package com.draratro.csx.sagent.server.resource.base;

/**
 * プロパティキー
 */
public enum ApplicationPropertiesKey {

    /** バージョン以外のリソースファイルの格納パス */
    resource_files_path,

    /**
     * Constant names are used as property keys through name(), so renaming one changes the key
     * read.
     */
    info_resource_files_base_path,

    /** バージョン */
    clientVersionConfigRoot,
    /** クライアントバージョンチェック間隔 */
    clientVersionCheckSpan,
    /** バージョン不一致時のクライアントアップデートURL */
    clientUpdateUriDefault,

    /** 多言語化 */
    languageSupportConfigRoot,

    /** 音声認識設定 */
    speechRecognizerConfigRoot,

    /** クライアントアプリケーション設定 */
    clientAppConfigRoot,

    /**<JP> システムお知らせ */
    /**<EN> System notice */
    serviceNoticeRoot,
}
