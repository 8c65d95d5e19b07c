/*
 * Decodes a symbol of numBits bits from the range decoder by walking a binary tree of adaptive
 * probabilities, most significant bit first in decode and least significant first in the reverse
 * forms.
 */
package unnamed;

import java.io.IOException;

/*

 BitTreeModel

 Includes reverse.

 */


public final class BitTreeModel {

	public int   numBits;
	public short[] probs;

	public BitTreeModel(int size) {
		numBits = size;
		// The tree uses indices 1 to (1 << size) - 1, so slot 0 is never read.
		probs = new short[1 << size];
	}

	public final void reset() {
		RangeDecoder.initProbs(probs);
	}

	public final int decode(RangeDecoder dec) throws IOException {
		int m = 1;
		int i = numBits;
		while (i != 0) {
			m = (m << 1) + dec.decodeBit(probs, m);
			i--;
		}
		// For 3 bits read as 1,1,0, m goes 1, 3, 7, 14, and 14 - 8 gives 6.
		return m - (1 << numBits);
	}

	public final int decodeReverse(RangeDecoder dec) throws IOException {
		int m = 1;
		int symbol = 0;
		for (int i = 0; i < numBits; i++) {
			int bit = dec.decodeBit(probs, m);
			m <<= 1; m += bit;
			// The bit at step i lands at bit i of the result, so 1,1,0 gives 3 here instead of 6.
			symbol |= (bit << i);
		}
		return symbol;
	}

	public static int decodeReverseArray(short[] probs, int startPos, RangeDecoder dec, int numBits) throws IOException {
		int m = 1;
		int symbol = 0;
		for (int i = 0; i < numBits; i++) {
			// Same walk as decodeReverse, but over a slice of a shared array beginning at
			// startPos.
			int bit = dec.decodeBit(probs, startPos + m);
			m <<= 1; m += bit;
			symbol |= (bit << i);
		}
		return symbol;
	}

} // End of class
