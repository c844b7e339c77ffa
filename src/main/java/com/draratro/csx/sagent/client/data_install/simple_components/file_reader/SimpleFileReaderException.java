/*
 * Checked exception that SimpleFileReader uses to report a failed read.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_reader;

public final class SimpleFileReaderException extends Exception {

    public SimpleFileReaderException() {
        super();
    }

    public SimpleFileReaderException(Throwable e) {
        super(e);
    }

}
