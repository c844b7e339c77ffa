/*
 * Wraps a source that is opened as an InputStream only when open is called. fromURL maps a null
 * URL to the shared CANT_OPEN instance, whose open always throws IOException. Otherwise it returns
 * a resource that opens a new stream from the URL on every call.
 */
package com.draratro.csx.sagent.fw.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class InputResource {

	public static final InputResource CANT_OPEN = new InputResource() {

		@Override
		public InputStream open() throws IOException {
			throw new IOException("input is not found");
		}

	};

	public abstract InputStream open() throws IOException;

	public static InputResource fromURL(URL url) {

		if (url == null) {
			return CANT_OPEN;
		} else {
			return new InputResource() {

				@Override
				public InputStream open() throws IOException {
					return url.openStream();
				}
			};
		}
	}
}
