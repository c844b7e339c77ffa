/*
 * Checked exception that SimpleFileWriter uses to report a failed write.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_writer;

public final class SimpleFileWriterException extends Exception {

    public SimpleFileWriterException() {
        super();
    }

    public SimpleFileWriterException(Throwable e) {
        super(e);
    }

}
