/*
 * Checked exception that SimpleFileSpace throws when no directory can be found to measure.
 */
package com.draratro.csx.sagent.client.data_install.simple_components.file_space;

public final class SimpleFileSpaceException extends Exception {

    public SimpleFileSpaceException() {
        super();
    }

    public SimpleFileSpaceException(Throwable e) {
        super(e);
    }

}
