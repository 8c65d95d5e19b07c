/*
 * Reads resources from the class path that begin with a 13-byte header, 5 property bytes and then
 * an 8-byte little-endian length. readLength returns only that length, while openDecoded gives the
 * properties and length to a StreamDecoder and returns the decoded bytes as an in-memory stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceLoader {

	public final int readLength(String path) {
		InputStream input = getClass().getResourceAsStream(path);
		long size = 0L;
		try {
			byte[] properties = new byte[5];
			input.read(properties, 0, 5);
			// The eight bytes are combined least significant first, then truncated to int on
			// return.
			for (int j = 0; j < 8; j++) {
				size |= (long)input.read() << 8 * j;
			}

		} catch (Exception exception) {
		}
		try {
			input.close();
		} catch (Exception exception) {
		}
		return (int)size;
	}
	
	public final ByteArrayInputStream openDecoded(String path, LoadingCanvas loadingcanvas) {
		StreamDecoder decoder = new StreamDecoder();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		InputStream input = getClass().getResourceAsStream(path);
		// Any exception is swallowed, so the returned stream holds whatever was decoded before the
		// failure, possibly nothing.
		try {
			byte[] properties = new byte[5];
			input.read(properties, 0, 5);
			decoder.setProperties(properties);
			long size = 0L;
			for (int j = 0; j < 8; j++) {
				size |= (long)input.read() << 8 * j;
			}

			decoder.decode(input, output, size, loadingcanvas);
		} catch (Exception exception) {
		}
		try {
			input.close();
		} catch (Exception exception) {
		}
		return new ByteArrayInputStream(output.toByteArray());
	}

	public ResourceLoader() {
	}
}
