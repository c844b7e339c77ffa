/*
 * Checked exception for failures while extracting a zip entry; it only forwards an optional cause
 * and is the base of the file-space-full type.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_extractor;

public class SimpleFileExtractorException extends Exception {

    /**
     * コンストラクタ
     */
    public SimpleFileExtractorException() {
    }

    /**
     * コンストラクタ
     * @param cause
     *          原因
     */
    public SimpleFileExtractorException(final Throwable cause) {
        super(cause);
    }

}
