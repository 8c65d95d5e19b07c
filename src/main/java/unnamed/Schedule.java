package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for schedule data sources.
 * Defines how entries are drawn and how their state is queried.
 */
public abstract class Schedule {
    /** Draws a schedule entry at the given position. */
    public abstract void draw(Graphics g, int x, int y, short index, byte colIdx, boolean transfer);

    /**
     * Implementations decide what negative indexes mean; RouteSchedule treats -2 and -1 as totals.
     */
    public abstract short getCount(short parentIdx);
    public abstract short getPlatform(short index);
    public abstract boolean isHidden(short index);
    /** Returns true if the entry is disabled. */
    public abstract boolean isDisabled(short index);
    /** Returns true if the entry is visible. */
    public abstract boolean isVisible(short index);
    /**
     * Returns an entry index in RouteSchedule, but LinkSchedule returns its record count.
     */
    public abstract short findLastEnabled();
    /**
     * May return null; LinkSchedule always does.
     */
    public abstract Vector getSearchNames();
}
