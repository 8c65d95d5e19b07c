package unnamed;

/**
 * One trip pattern of a route in one direction: for each stop (1-based, in travel
 * order) whether the trip serves it, the minutes from the previous stop and from the start.
 */
public final class SpanInfo {

	public short[] widths;
	public boolean[] enabled;
	/**
	 * offsets[stop] is added to the trip's start time to give the departure at that stop.
	 */
	public short[] offsets;
	// stops' item index of the trip's last stop, and that stop's number in the route
	public short firstPosition;
	public short lastPosition;
}
