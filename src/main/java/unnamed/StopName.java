package unnamed;

/**
 * A small data holder pairing a display name with its index.
 */
public final class StopName {
    /**
     * Position of the named line in the schedule's lines vector.
     */
    public short index;
    /**
     * Normalized name used for searching.
     */
    public String text;
}
