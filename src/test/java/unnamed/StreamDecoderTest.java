/*
 * Checks StreamDecoder on fixed LZMA "alone" streams. Each stream is laid out as five property
 * bytes, an eight-byte little-endian size, and the compressed data from offset 13. The decode
 * helper splits the stream in that same order. Tests cover a stream with a known size and the
 * progress it reports, a stream of unknown size that ends with a marker and wraps its window, bad
 * properties, single bit flips and truncation.
 */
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

  // lzma.compress(text(), format=lzma.FORMAT_ALONE), the real size patched into bytes 5-12
  private static final String KNOWN = "5d00008000bb0100000000000000241b082799edc666e6664a67b8579bb0bf977faa780f6ab403657b15245c3a0da41b9e3d13da40ae5441"
      + "8e41de87eab6562371b02c3d52ee1533f07d778b03212cd404ed183c4cb7d6439f14dbe2a2a75c2244109772891e071fc3e1bcab9529f7fe"
      + "fc859adfbad964da52ae2e094331a0dcb4e0e95804903a87d4a31cadae2e810cf949d85d603d51eb5a8e9be8cbc0619e80a28219b4825c50"
      + "d786342855b6b14efe76563f5d4af70d18a9804f4f5d27fbdb61c6b11fac7e01ad6dd595999dfcdec897c8ba48185ffff32ac400";
  // lzma.LZMACompressor(format=lzma.FORMAT_ALONE, filters=[{"id": lzma.FILTER_LZMA1, "dict_size": 4096,
  // "lc": 1, "lp": 2, "pb": 1}]) of text() * 12: unknown size, end marker, the window wraps
  private static final String MARKER = "4000100000ffffffffffffffff00241b0888dbdc6cd69b9f2a22a383d8fd62eb9bf9a808d6facdd2c8fe410528e0edbfebd5b2ff8bc4ff3a"
      + "dbc08ddd73c88a3f2aa2c587b32a0d14fe6b22dc87232acec20f87e515add8d87e5a3a6edc28930e1e09bf59586f8b39be80b93e4a609518"
      + "b337ff9d620a069d3b9900ecc3d3df5005e47f22a71abf424ffadf7569b1eaf619f275a6c806407b002e96c7611c50b84a631e8619a965a0"
      + "5a2f7d37b000c2906f222952ca1499a12681dd0803ed543b595baa467ba92ed38ff51497d9023ee781a3b5ed0c33016d07ee7b503127b8cb"
      + "bfd3f64f0263c310cfbce51a83b00323c4d9f0da19911092f561a438c8e13c3e723ffff262c3c0";

  /**
   * Shared by every test, so its progress keeps growing, and a test measures only the difference.
   */
  private static LoadingCanvas loading;

  @BeforeClass
  public static void setUp() {
    Phone.init(); // headless MicroEmulator device, so that the Canvas can be built
    loading = new LoadingCanvas(null, null, null);
  }

  /**
   * Builds 24 lines plus a last fixed line, encoded as UTF-8. For i=1 the line is "Námestie 06:13
   * yy", where the hour is 5+1, the minutes are 13*1%60 and the mark is marks[1].
   */
  private static byte[] text() throws IOException {
    String[] stops = { "Hlavn\u00e1", "N\u00e1mestie", "Po\u0161ta", "\u0160t\u00farova", "Most SNP" }, marks = { "x", "yy", "zzz" };
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 24; i++)
      sb.append(String.format("%s %02d:%02d %s\n", stops[i % stops.length], 5 + i, i * 13 % 60, marks[i % marks.length]));
    return sb.append("abababab ------\n").toString().getBytes("UTF-8");
  }

  private static byte[] hex(String s) {
    // Reads two hex digits per byte, so the input is expected to have even length.
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  /* Decodes the way ResourceLoader.openDecoded does; null when decode() reports a data error. */
  private static byte[] decode(byte[] in) throws IOException {
    StreamDecoder decoder = new StreamDecoder();
    assertTrue(decoder.setProperties(Arrays.copyOf(in, 5)));
    long size = 0;
    // Byte 5+i is shifted to bits 8*i, so the size is read little-endian.
    for (int i = 0; i < 8; i++) size |= (long) (in[5 + i] & 0xFF) << 8 * i;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The compressed data is read from offset 13, after the header; a false result from decode
    // becomes null.
    return decoder.decode(new ByteArrayInputStream(in, 13, in.length - 13), out, size, loading) ? out.toByteArray() : null;
  }

  @Test
  public void decodesKnownSize() throws IOException {
    int before = loading.progress;
    assertArrayEquals(text(), decode(hex(KNOWN)));
    // Progress grows by exactly the number of decoded bytes.
    assertEquals(text().length, loading.progress - before);
  }

  @Test
  public void decodesUpToEndMarker() throws IOException {
    ByteArrayOutputStream expected = new ByteArrayOutputStream();
    for (int i = 0; i < 12; i++) expected.write(text());
    assertArrayEquals(expected.toByteArray(), decode(hex(MARKER)));
  }

  @Test
  public void corruptStreamDoesNotDecodeToOriginal() throws IOException {
    // The test expects a first property byte of 225 to be rejected.
    assertFalse(new StreamDecoder().setProperties(new byte[] { (byte) 225, 0, 0, 1, 0 }));
    byte[] good = hex(KNOWN), marker = hex(MARKER);
    // Each position in the first half gets one bit flipped, chosen by pos%8, and the result must
    // be null or differ from the original text.
    for (int pos = 14; pos < good.length / 2; pos++) { // byte 13 is shifted out by the range coder
      byte[] bad = good.clone();
      bad[pos] ^= 1 << pos % 8;
      assertFalse("bit flip at " + pos, Arrays.equals(text(), decode(bad)));
    }
    try {
      // Cutting off the last 8 bytes removes the end marker; either a null result or an
      // IOException passes.
      assertNull(decode(Arrays.copyOf(marker, marker.length - 8))); // truncated: no end marker
    } catch (IOException expected) {
    }
  }
}
