/*
 * Decodes bits from a byte stream with a binary range coder. init primes code with the first five
 * bytes; decodeBit decodes one bit under an adaptive 11-bit probability and updates it, and
 * decodeDirectBits reads bits with a fixed even chance. input must be set before init, and init
 * must run before decoding.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class RangeDecoder {
  public int range;
  public int code;
  public InputStream input;
  
  public final void close() {
    this.input = null;
  }
  
  public final void init() throws IOException {
    this.code = 0;
    // -1 gives a range of all ones, the full 32-bit unsigned interval.
    this.range = -1;
    for(int i = 0; i < 5; i++) {
      this.code = this.code << 8 | this.input.read();
    }
  }
  
  public final int decodeDirectBits(int numTotalBits) throws IOException {
    int result = 0;
    for(int i = numTotalBits; i != 0; --i) {
      this.range >>>= 1;
      // t is 1 when code is below the halved range, which yields bit 0; otherwise the range is
      // subtracted from code and the bit is 1.
      int t = this.code - this.range >>> 31;
      this.code -= this.range & (t - 1);
      result = result << 1 | 1 - t;
      // Renormalises by shifting in another byte whenever the top byte of range becomes zero.
      if((this.range & 0xff000000) == 0) {
        this.code = this.code << 8 | this.input.read();
        this.range <<= 8;
      }
    }
    return result;
  }
  
  public final int decodeBit(short[] probs, int index) throws IOException {
    short prob = probs[index];
    int newBound = (this.range >>> 11) * prob;
    // Flipping the sign bit turns this into an unsigned comparison.
    if((this.code ^ 0x80000000) < (newBound ^ 0x80000000)) {
      this.range = newBound;
      // Each 0 moves the probability a thirty-second of the way toward 2048; each 1 moves it a
      // thirty-second toward 0.
      probs[index] = (short) (prob + ((2048 - prob) >>> 5));
      if((this.range & 0xff000000) == 0) {
        this.code = this.code << 8 | this.input.read();
        this.range <<= 8;
      }
      return 0;
    } else {
      this.range -= newBound;
      this.code -= newBound;
      probs[index] = (short) (prob - (prob >>> 5));
      if((this.range & 0xff000000) == 0) {
        this.code = this.code << 8 | this.input.read();
        this.range <<= 8;
      }
      return 1;
    }
  }
  
  /**
   * 1024 is half of 2048, so every bit starts equally likely.
   */
  public static void initProbs(short[] probs) {
    for(int i = 0; i < probs.length; i++)
      probs[i] = 1024;
  }
}
