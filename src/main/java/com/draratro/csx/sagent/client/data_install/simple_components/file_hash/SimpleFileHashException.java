/*
 * Checked exception for failures while hashing a file, holding only an optional cause such as an
 * IOException.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_hash;

public final class SimpleFileHashException extends Exception {

    /**
     * コンストラクタ
     */
    public SimpleFileHashException() {
    }
    
    /**
     * コンストラクタ
     * @param cause
     *          原因
     */
    public SimpleFileHashException(Throwable cause) {
        super(cause);
    }

}
