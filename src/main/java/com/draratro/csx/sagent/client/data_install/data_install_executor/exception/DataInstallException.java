package com.draratro.csx.sagent.client.data_install.data_install_executor.exception;

import com.draratro.csx.sagent.util.data_install.DataInstallError;

/**
 * Checked exception carrying a DataInstallError code. Helpers in this package pass null as the
 * code and their callers rethrow with a specific code, so getError may return null.
 */
public final class DataInstallException extends Exception {
    /**
     * <pre>
     * data_installの処理中に発生するエラーコードのEnum
     * </pre>
     */
    private final DataInstallError mError;

    /**
     * <pre>
     * コンストラクタ。
     * 例外発生箇所の情報を持たない例外を作る。
     * </pre>
     * 
     * @param error
     *            例外エラーコード
     */
    public DataInstallException(final DataInstallError error) {
        this.mError = error;
    }

    /**
     * <pre>
     * コンストラクタ。
     * 例外発生箇所の情報付きでthrowする。
     * </pre>
     * 
     * @param cause
     *            Throwable例外
     * @param error
     *            例外エラーコード
     */
    public DataInstallException(final Throwable cause, final DataInstallError error) {
        super(cause);
        this.mError = error;
    }

    /**
     * <pre>
     * エラーコードを取得する。
     * </pre>
     * 
     * @return Enumエラーコード
     */
    public DataInstallError getError() {
        return mError;
    }
}
