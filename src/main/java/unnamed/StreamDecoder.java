/*
 * Decodes LZMA range-coded data into an OutputStream through a sliding window that also serves as
 * the dictionary. setProperties must succeed before decode, because it fixes lc, lp, pb and the
 * dictionary size and allocates the literal probabilities. decode sizes the window and wires the
 * RangeDecoder to input that throws at end of data. run then resets every model and loops over
 * literals, matches and repeated matches until outSize bytes are out or an end marker closes a
 * stream of unknown size. The window is written out each time it fills and once more at the end.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
  LZMA decoder for the packed resources ("LZMA alone" streams: the caller
  reads the 5 property bytes and the 8-byte size, this class decodes the
  range-coded data that follows). Built on RangeDecoder, BitTreeModel and
  the state functions of LayoutUtil. Every decoded byte advances the
  loading bar by one.
*/
public final class StreamDecoder {

  /* Length decoder: choice bits, low and mid trees per pos state, high tree. */
  private static final class LengthDecoder {
    /**
     * Two choice bits pick the range: 0 selects the low tree (0 to 7); 1 then 0 selects the mid
     * tree (8 to 15); 1 then 1 selects the 8-bit high tree (16 to 271).
     */
    private final short[] choice = new short[2];
    private final BitTreeModel[] low = new BitTreeModel[16];
    private final BitTreeModel[] mid = new BitTreeModel[16];
    private final BitTreeModel high = new BitTreeModel(8);

    LengthDecoder() {
      for (int i = 0; i < 16; i++) {
        low[i] = new BitTreeModel(3);
        mid[i] = new BitTreeModel(3);
      }
    }

    public final void reset() {
      RangeDecoder.initProbs(choice);
      for (int i = 0; i < 16; i++) {
        low[i].reset();
        mid[i].reset();
      }
      high.reset();
    }

    /* Returns the match length minus 2 (0..271). */
    public final int decode(RangeDecoder rc, int posState) throws IOException {
      // Choice bits 1 then 0 with a mid tree value of 5 give 8 + 5 = 13, which is a 15-byte match
      // once the caller adds 2.
      if (rc.decodeBit(choice, 0) == 0)
        return low[posState].decode(rc);
      if (rc.decodeBit(choice, 1) == 0)
        return 8 + mid[posState].decode(rc);
      return 16 + high.decode(rc);
    }
  }

  /* Input that fails at end of data instead of feeding -1 to the coder. */
  private static final class Input extends InputStream {
    private final InputStream in;

    Input(InputStream in) {
      this.in = in;
    }

    public final int read() throws IOException {
      int b = in.read();
      if (b < 0)
        throw new EOFException();
      return b;
    }
  }

  private final RangeDecoder rc = new RangeDecoder();

  /**
   * Sized for 12 states times up to 16 position states and indexed as (state << 4) + posState.
   */
  private final short[] isMatch = new short[12 << 4];
  private final short[] isRep = new short[12];
  private final short[] isRepG0 = new short[12];
  private final short[] isRepG1 = new short[12];
  private final short[] isRepG2 = new short[12];
  private final short[] isRep0Long = new short[12 << 4];

  /**
   * Four distance-slot trees, chosen by match length, each decoding a 6-bit slot from 0 to 63.
   */
  private final BitTreeModel[] posSlot = new BitTreeModel[4];
  /**
   * Probabilities for the reverse bit trees of slots 4 to 13, addressed from rep0 - slot - 1.
   */
  private final short[] posProbs = new short[128 - 14];
  private final BitTreeModel posAlign = new BitTreeModel(4);

  private final LengthDecoder lenDecoder = new LengthDecoder();
  private final LengthDecoder repLenDecoder = new LengthDecoder();

  private short[] literalProbs;
  private int lc;
  private int lpMask;
  private int pbMask;
  /**
   * Stays -1 until setProperties succeeds; decode refuses to run before that.
   */
  private int dictSize = -1;

  /* Out window: the dictionary, flushed to the output when full. */
  private byte[] window;
  private int windowPos;
  private int flushedPos;
  private OutputStream out;

  public StreamDecoder() {
    for (int i = 0; i < 4; i++)
      posSlot[i] = new BitTreeModel(6);
  }

  /* lc/lp/pb from byte 0, dictionary size from bytes 1-4 (little endian). */
  public final boolean setProperties(byte[] properties) {
    if (properties == null || properties.length < 5)
      return false;
    // Byte 0 packs (pb * 5 + lp) * 9 + lc, so values from 225 up are refused. For 93: lc = 93 % 9
    // = 3, lp = (93 / 9) % 5 = 0, pb = 93 / 45 = 2.
    int d = properties[0] & 0xFF;
    if (d >= 9 * 5 * 5)
      return false;
    int size = 0;
    for (int i = 0; i < 4; i++)
      size |= (properties[1 + i] & 0xFF) << (i * 8);
    // A size with the top bit set becomes negative as an int and is refused.
    if (size < 0)
      return false;
    int newLc = d % 9;
    int lp = (d / 9) % 5;
    lc = newLc;
    lpMask = (1 << lp) - 1;
    pbMask = (1 << (d / 45)) - 1;
    dictSize = size;
    // One 0x300-entry table per literal context, 2^(lc+lp) of them; lc 3 with lp 0 gives 8 tables.
    literalProbs = new short[0x300 << (newLc + lp)];
    return true;
  }

  /* Decodes outSize bytes (or up to the end marker if outSize is -1). */
  public final boolean decode(InputStream in, OutputStream output, long outSize, LoadingCanvas loading) throws IOException {
    if (dictSize < 0)
      return false;
    int size = dictSize;
    // The window need not exceed a known output size, and it has a floor of 4096 bytes.
    if (outSize >= 0 && outSize < size)
      size = (int) outSize;
    window = new byte[size < 4096 ? 4096 : size];
    windowPos = 0;
    flushedPos = 0;
    out = output;
    rc.input = new Input(in);
    try {
      return run(outSize, loading);
    } finally {
      // The finally block writes out whatever remains in the window even when decoding fails, then
      // drops the window and output references.
      flush();
      out = null;
      window = null;
      rc.close();
    }
  }

  private boolean run(long outSize, LoadingCanvas loading) throws IOException {
    // Every model is reset on each call, so one instance can decode several streams after a single
    // setProperties.
    RangeDecoder.initProbs(isMatch);
    RangeDecoder.initProbs(isRep);
    RangeDecoder.initProbs(isRepG0);
    RangeDecoder.initProbs(isRepG1);
    RangeDecoder.initProbs(isRepG2);
    RangeDecoder.initProbs(isRep0Long);
    RangeDecoder.initProbs(posProbs);
    RangeDecoder.initProbs(literalProbs);
    for (int i = 0; i < 4; i++)
      posSlot[i].reset();
    posAlign.reset();
    lenDecoder.reset();
    repLenDecoder.reset();
    rc.init();

    int state = LayoutUtil.initialState();
    int rep0 = 0, rep1 = 0, rep2 = 0, rep3 = 0;
    long nowPos = 0;
    int prevByte = 0;
    int windowSize = window.length;

    while (outSize < 0 || nowPos < outSize) {
      // posState is the low pb bits of the output position; with pb 2, position 6 gives 2.
      int posState = (int) nowPos & pbMask;
      if (rc.decodeBit(isMatch, (state << 4) + posState) == 0) {
        // The low lp bits of the position and the top lc bits of the previous byte select the
        // literal table. With lc 3, lp 0 and previous byte 0xE5, the context is 0xE5 >>> 5 = 7, so
        // base = 0x300 * 7.
        int base = 0x300 * ((((int) nowPos & lpMask) << lc) + (prevByte >>> (8 - lc)));
        int symbol = 1;
        // In a literal state the byte is decoded as a plain 8-bit tree. Otherwise it is decoded
        // against the byte at distance rep0 using the matched-byte tables, and the decoder
        // switches to plain decoding from the first differing bit.
        if (LayoutUtil.isLiteralState(state)) {
          do
            symbol = (symbol << 1) | rc.decodeBit(literalProbs, base + symbol);
          while (symbol < 0x100);
        } else {
          int matchByte = getByte(rep0);
          do {
            int matchBit = (matchByte >> 7) & 1;
            matchByte <<= 1;
            int bit = rc.decodeBit(literalProbs, base + ((1 + matchBit) << 8) + symbol);
            symbol = (symbol << 1) | bit;
            if (bit != matchBit) {
              while (symbol < 0x100)
                symbol = (symbol << 1) | rc.decodeBit(literalProbs, base + symbol);
              break;
            }
          } while (symbol < 0x100);
        }
        prevByte = symbol & 0xFF;
        putByte(prevByte);
        loading.advance(1);
        state = LayoutUtil.stateAfterLiteral(state);
        nowPos++;
        continue;
      }

      int len;
      // Repeated match: G0 of 0 with isRep0Long of 0 is a one-byte short rep at rep0. Otherwise
      // one of rep0 to rep3 moves to the front and a length is decoded.
      if (rc.decodeBit(isRep, state) == 1) {
        len = 0;
        if (rc.decodeBit(isRepG0, state) == 0) {
          if (rc.decodeBit(isRep0Long, (state << 4) + posState) == 0) {
            state = LayoutUtil.stateAfterShortRep(state);
            len = 1;
          }
        } else {
          int distance;
          if (rc.decodeBit(isRepG1, state) == 0) {
            distance = rep1;
          } else {
            if (rc.decodeBit(isRepG2, state) == 0) {
              distance = rep2;
            } else {
              distance = rep3;
              rep3 = rep2;
            }
            rep2 = rep1;
          }
          rep1 = rep0;
          rep0 = distance;
        }
        if (len == 0) {
          len = 2 + repLenDecoder.decode(rc, posState);
          state = LayoutUtil.stateAfterRep(state);
        }
      } else {
        // New match: the distance history shifts down by one, and rep0 is replaced by the decoded
        // distance.
        rep3 = rep2;
        rep2 = rep1;
        rep1 = rep0;
        len = 2 + lenDecoder.decode(rc, posState);
        state = LayoutUtil.stateAfterMatch(state);
        // The distance-slot tree is chosen from the length through lengthToPosState.
        int slot = posSlot[LayoutUtil.lengthToPosState(len)].decode(rc);
        if (slot < 4) {
          rep0 = slot;
        } else {
          // Slots 4 and up give a base of 2 or 3 shifted by slot / 2 - 1 bits. Slot 9 has 3 direct
          // bits and a base of 3 << 3 = 24, which covers values 24 to 31.
          int numDirectBits = (slot >> 1) - 1;
          rep0 = (2 | (slot & 1)) << numDirectBits;
          if (slot < 14) {
            rep0 += BitTreeModel.decodeReverseArray(posProbs, rep0 - slot - 1, rc, numDirectBits);
          } else {
            // For large distances the middle bits come raw from the range coder and the low 4 bits
            // come through the align tree.
            rep0 += rc.decodeDirectBits(numDirectBits - 4) << 4;
            rep0 += posAlign.decodeReverse(rc);
            if (rep0 < 0) {
              // end marker (distance 0xFFFFFFFF): valid only without a known size
              return rep0 == -1 && outSize < 0 && rc.code == 0;
            }
          }
        }
      }

      // A distance must point at bytes already written and lie inside the window; otherwise
      // decoding stops with false.
      if (rep0 >= nowPos || rep0 >= windowSize)
        return false;
      // A match may not run past a known output size.
      if (outSize >= 0 && len > outSize - nowPos)
        return false;
      nowPos += len;
      // Copying starts rep0 + 1 bytes back and wraps at the window start. Source and destination
      // may overlap, and copying byte by byte makes short patterns repeat.
      int src = windowPos - rep0 - 1;
      if (src < 0)
        src += windowSize;
      for (; len != 0; len--) {
        prevByte = window[src] & 0xFF;
        // putByte may flush and reset windowPos to 0, but src wraps on its own, so the copy
        // continues across the wrap.
        if (++src == windowSize)
          src = 0;
        putByte(prevByte);
        loading.advance(1);
      }
    }
    return true;
  }

  private int getByte(int distance) {
    // Distance 0 is the last byte written.
    int i = windowPos - distance - 1;
    if (i < 0)
      i += window.length;
    return window[i] & 0xFF;
  }

  private void putByte(int b) throws IOException {
    window[windowPos++] = (byte) b;
    // A full window is written out, and writing restarts at 0 over the oldest bytes.
    if (windowPos == window.length)
      flush();
  }

  private void flush() throws IOException {
    if (windowPos > flushedPos)
      out.write(window, flushedPos, windowPos - flushedPos);
    // windowPos returns to 0 only when the window is full; otherwise flushedPos simply catches up
    // with it.
    if (windowPos == window.length)
      windowPos = 0;
    flushedPos = windowPos;
  }
}
