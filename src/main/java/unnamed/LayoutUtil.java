package unnamed;

public final class LayoutUtil {
	
    public static final int zeroValue() {
        return 0;
    }

    public static final int computeIndent(int line) {
        if (line < 4) {
            return 0;
        }
        if (line < 10) {
            return line - 3;
        }
        return line - 6;
    }

    public static final int smallOrLargeSize(int line) {
        if (line < 7) {
            return 7;
        }
        return 10;
    }

    public static final int smallOrLargeOffset(int line) {
        if (line < 7) {
            return 8;
        }
        return 11;
    }

    public static final int smallOrLargeStep(int line) {
        if (line < 7) {
            return 9;
        }
        return 11;
    }

    public static final boolean isSmallLayout(int line) {
        if (line < 7) {
            return true;
        }
        return false;
    }

    public static final int clampToRange(int value) {
        value -= 2;
        if (value < 4) {
            return value;
        }
        return 3;
    }
}
