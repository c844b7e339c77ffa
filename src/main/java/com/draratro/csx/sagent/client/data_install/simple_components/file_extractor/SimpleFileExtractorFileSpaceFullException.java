/*
 * Subclass of SimpleFileExtractorException that SimpleFileExtractor throws for every zip4j error
 * raised during extraction; it only forwards a cause.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_extractor;

public final class SimpleFileExtractorFileSpaceFullException extends SimpleFileExtractorException {

    /**
     * コンストラクタ
     */
    public SimpleFileExtractorFileSpaceFullException() {
    }

    /**
     * コンストラクタ
     * @param cause
     *          原因
     */
    public SimpleFileExtractorFileSpaceFullException(final Throwable cause) {
        super(cause);
    }

}
