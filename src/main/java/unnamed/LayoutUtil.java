/*
 * Next-state functions for an integer state machine that starts at 0; for states 0 to 11, each
 * returns a state in that range, and states below 7 count as literal.
 */
package unnamed;

public final class LayoutUtil {
	
    public static final int initialState() {
        return 0;
    }

    public static final int stateAfterLiteral(int state) {
        if (state < 4) {
            return 0;
        }
        if (state < 10) {
            return state - 3;
        }
        return state - 6;
    }

    public static final int stateAfterMatch(int state) {
        if (state < 7) {
            return 7;
        }
        return 10;
    }

    public static final int stateAfterRep(int state) {
        if (state < 7) {
            return 8;
        }
        return 11;
    }

    public static final int stateAfterShortRep(int state) {
        if (state < 7) {
            return 9;
        }
        return 11;
    }

    public static final boolean isLiteralState(int state) {
        if (state < 7) {
            return true;
        }
        return false;
    }

    /**
     * Lengths 2 to 5 map to 0 to 3 and any longer length to 3; lengths below 2 come back negative.
     */
    public static final int lengthToPosState(int length) {
        length -= 2;
        if (length < 4) {
            return length;
        }
        return 3;
    }
}
