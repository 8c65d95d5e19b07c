package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceLoader {

	public final int readLength(String s) {
		StreamDecoder streamdecoder = new StreamDecoder();
		InputStream inputstream = getClass().getResourceAsStream(s);
		long l = 0L;
		try {
			int i = 0;
			byte abyte0[] = new byte[5];
			i = inputstream.read(abyte0, 0, 5);
			for (int j = 0; j < 8; j++) {
				int k = inputstream.read();
				l |= (long)k << 8 * j;
			}

		} catch (Exception exception) {
		}
		try {
			inputstream.close();
		} catch (Exception exception) {
		}
		return (int)l;
	}
	
	public final ByteArrayInputStream openDecoded(String s, LoadingCanvas loadingcanvas) {
		StreamDecoder streamdecoder = new StreamDecoder();
		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
		InputStream inputstream = getClass().getResourceAsStream(s);
		try {
			int i = 0;
			byte abyte0[] = new byte[5];
			i = inputstream.read(abyte0, 0, 5);
			streamdecoder.setProperties(abyte0);
			long l = 0L;
			for (int j = 0; j < 8; j++) {
				int k = inputstream.read();
				l |= (long)k << 8 * j;
			}

			streamdecoder.decode(inputstream, bytearrayoutputstream, l, loadingcanvas);
		} catch (Exception exception) {
		}
		try {
			inputstream.close();
		} catch (Exception exception) {
		}
		return new ByteArrayInputStream(bytearrayoutputstream.toByteArray());
	}

	public ResourceLoader() {
	}
}
