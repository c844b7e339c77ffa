/*
 * Describes a destination that is opened as an OutputStream on demand. CANT_OPEN is the shared
 * instance whose open always throws IOException.
 */
package com.draratro.csx.sagent.fw.common;

import java.io.IOException;
import java.io.OutputStream;

public abstract class OutputResource {

	public static final OutputResource CANT_OPEN = new OutputResource() {

		@Override
		public OutputStream open() throws IOException {
			throw new IOException("output is not found");
		}

	};

	public abstract OutputStream open() throws IOException;
}
