package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/* StreamDecoder against streams written by python3's lzma module (FORMAT_ALONE). */
public class StreamDecoderTest {

  // lzma.compress(text(), format=lzma.FORMAT_ALONE), real size patched into bytes 5-12
  private static final String KNOWN = "5d00008000f50000000000000000241b082799ebb4942d73c4e86ce9fbc19665b36d0f3bb0325902bb4b34a1eb65f035"
      + "26f882f822c52f3c288e7ce85204e3a80b1d273aad62547a1d63613cd8068a0e29a10fd86435408a0b7f5c246dc069bc"
      + "5135c9a593ec80b7a2014adbd2e45674e328a305b9c6969856e0f517e1da7cddead26dfe9cc9605116e9bdbffff236c9e0";
  // LZMACompressor(format=FORMAT_ALONE, filters=[{"id": FILTER_LZMA1, "dict_size": 4096,
  // "lc": 1, "lp": 2, "pb": 1}]) of text() * 18: unknown size, end marker, window wraps
  private static final String MARKER = "4000100000ffffffffffffffff00241b0888dbda83284648c17df28cab84bb9343b87b7a444f2ba84259f1ffe1fba4d3"
      + "316930fffd9b911bf6cc0c7f7d12d1286716dd492d055072c2c8c5fbae676d7df33b1da219a9b3e4867c86bf4d155f6d"
      + "0a9c12ed8f6b7357f0baea9ab59b7dc72bed295044cb24e421aca785e7979fd746cdd82284ad0a1525610a982c10da0a"
      + "9f4323719ce8b2075b031b6b59f6f671e290af4a968d03f3989210c0bffff530c386";

  private static LoadingCanvas loading;

  @BeforeClass
  public static void setUp() {
    Phone.init();
    loading = new LoadingCanvas(null, null, null);
  }

  private static byte[] text() {
    String[] stops = { "Hlavna", "Namestie", "Posta" }, marks = { "x", "yy", "zzz", "yy" };
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 14; i++)
      sb.append(String.format("%s %02d:%02d %s\n", stops[i % 3], 5 + i, i * 13 % 60, marks[i % 4]));
    return sb.append("abababab ------\n").toString().getBytes();
  }

  private static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++)
      b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  /* Decodes the way ResourceLoader.openDecoded does; null on a reported data error. */
  private static byte[] decode(byte[] in) throws IOException {
    StreamDecoder decoder = new StreamDecoder();
    assertTrue(decoder.setProperties(Arrays.copyOf(in, 5)));
    long size = 0;
    for (int i = 0; i < 8; i++)
      size |= (long) (in[5 + i] & 0xFF) << 8 * i;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    return decoder.decode(new ByteArrayInputStream(in, 13, in.length - 13), out, size, loading) ? out.toByteArray() : null;
  }

  @Test
  public void decodesKnownSize() throws IOException {
    int before = loading.progress;
    assertArrayEquals(text(), decode(hex(KNOWN)));
    assertEquals(text().length, loading.progress - before);
  }

  @Test
  public void decodesUpToEndMarker() throws IOException {
    ByteArrayOutputStream expected = new ByteArrayOutputStream();
    for (int i = 0; i < 18; i++)
      expected.write(text());
    assertArrayEquals(expected.toByteArray(), decode(hex(MARKER)));
  }

  @Test
  public void corruptStreamDoesNotDecodeToOriginal() throws IOException {
    assertFalse(new StreamDecoder().setProperties(new byte[] { (byte) 225, 0, 0, 1, 0 }));
    byte[] good = hex(KNOWN), marker = hex(MARKER);
    for (int pos = 14; pos < good.length / 2; pos++) {  // byte 13 is shifted out by the range coder
      byte[] bad = good.clone();
      bad[pos] ^= 1 << (pos % 8);
      assertFalse("bit flip at " + pos, Arrays.equals(text(), decode(bad)));
    }
    try {
      assertNull(decode(Arrays.copyOf(marker, marker.length - 8)));  // truncated: no end marker
    } catch (IOException expected) {
    }
  }
}
