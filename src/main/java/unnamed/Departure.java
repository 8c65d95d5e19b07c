package unnamed;

import java.util.Vector;

/**
 * One departure from a stop: its time, its marks (StopInfo) and its trip pattern.
 */
public final class Departure {

	public byte hour;
	public byte minute;
	public Vector highlighted;
	public SpanInfo trip;
}
