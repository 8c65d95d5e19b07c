package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Vector;

/**
 * The departures of one stop of a line in one direction on one date: for each hour
 * the Departure list of that date's day type (0 workday, 1 weekend day or holiday).
 */
public final class Snapshot {

	// the line, the stops, the route loaded for the direction and the stop's index in it
	public DateRange line;
	public Wrapper stops;
	public ItemList route;
	public short itemIndex;
	// the stop's item index in the stops
	public short stopItem;
	public LinkSchedule calendar;
	public byte day;
	public byte month;
	public short year;
	public byte dayType;
	public Vector hours;
	public short cellWidth;

	public Snapshot(DateRange line, Wrapper stops, ItemList route, short itemIndex, LinkSchedule calendar,
			Database db, ByteArrayInputStream departures, Calendar date) {
		this.line = line;
		this.stops = stops;
		this.route = route;
		this.itemIndex = itemIndex;
		this.calendar = calendar;
		this.stopItem = stops.findLineStart(((Item)route.items.elementAt(itemIndex)).code);
		day = (byte)date.get(Calendar.DAY_OF_MONTH);
		month = (byte)(date.get(Calendar.MONTH) + 1);
		year = (short)date.get(Calendar.YEAR);
		Expression entry = calendar.findEntry(day, month, year);
		// A day counts as weekend or holiday when Theme says so or the calendar marks that date as
		// free.
		dayType = (byte)(Theme.dayType(day, month, year) == 1 || entry != null && entry.isFreeDay() ? 1 : 0);

		// the stop's number in travel order
		short stop = 0;
		// Disabled items are not stops of the trip, so the count skips them and is 1-based, as
		// SpanInfo indexes are: items A, disabled B, C with itemIndex 2 give stop 2.
		for (int i = 0; i <= itemIndex; i++)
			if (!((Item)route.items.elementAt(i)).disabled)
				stop++;

		hours = new Vector();
		for (int h = 0; h < 24; h++)
			hours.addElement(null);
		// The stream is shared by all snapshots, so it is rewound before seeking to this line.
		departures.reset();
		departures.skip(line.departureOffset);
		int spanCount = departures.read();
		int k = 0;
		for (int s = 0; s < spanCount; s++) {
			// Spans of the loaded direction match route.spans in order; spans of the other
			// direction are still read through to keep the stream aligned.
			SpanInfo span = departures.read() == route.mode ? (SpanInfo)route.spans.elementAt(k++) : null;
			for (int type = 0; type < 2; type++) {
				int trips = departures.read();
				for (int t = 0; t < trips; t++) {
					// Every byte of a trip is read before it is skipped, for the same alignment.
					int start = departures.read() * 60 + departures.read();
					Vector marks = new Vector();
					for (int m = departures.read(); m > 0; m--)
						marks.addElement(db.infos[departures.read()]);
					// no departure from a stop the trip does not serve, nor from its last stop
					if (span == null || type != dayType || !span.enabled[stop] || stop >= span.lastPosition)
						continue;
					// Times wrap past midnight: a start of 23:50 plus 15 minutes lands at 00:05 in
					// hour 0.
					int time = (start + span.offsets[stop]) % (24 * 60);
					Departure d = new Departure();
					d.hour = (byte)(time / 60);
					d.minute = (byte)(time % 60);
					d.highlighted = marks.size() > 0 ? marks : null;
					d.trip = span;
					add(d);
				}
			}
		}
		// cellWidth stays 0 only when no departure was added, and hours is then null.
		if (cellWidth == 0)
			hours = null;
	}

	// keeps each hour's departures sorted by minute
	private void add(Departure d) {
		Vector hour = (Vector)hours.elementAt(d.hour);
		if (hour == null) {
			hour = new Vector();
			hours.setElementAt(hour, d.hour);
		}
		int i = 0;
		// New departures go after those with the same minute, keeping file order.
		while (i < hour.size() && ((Departure)hour.elementAt(i)).minute <= d.minute)
			i++;
		hour.insertElementAt(d, i);
		int width = Theme.cellFont.stringWidth(Theme.formatMinute(d.minute)) + 6
				+ Theme.measure(d.highlighted, Theme.cellFont, true, Theme.warningColor, false);
		if (width > cellWidth)
			cellWidth = (short)width;
	}

	// the first departure at or after the time
	public final Departure findDeparture(byte h, byte m) {
		if (hours == null)
			return null;
		// Only the rest of this day is searched; nothing wraps to hours after midnight.
		for (int i = h; i < 24; i++) {
			Vector hour = (Vector)hours.elementAt(i);
			for (int j = 0; hour != null && j < hour.size(); j++)
				if (i > h || ((Departure)hour.elementAt(j)).minute >= m)
					return (Departure)hour.elementAt(j);
		}
		return null;
	}

	// the stops' item index of the last stop of the trip there when it ends early, else -1
	public final short earlyEndAt(int column, int row) {
		if (hours == null || hours.elementAt(row) == null || ((Vector)hours.elementAt(row)).size() <= column)
			return -1;
		SpanInfo trip = ((Departure)((Vector)hours.elementAt(row)).elementAt(column)).trip;
		short terminal = stops.findLineStart(((Item)route.items.elementAt(route.findLastEnabled())).code);
		// firstPosition is compared with the stops' index of the route's last enabled stop.
		return trip.firstPosition != terminal ? trip.firstPosition : -1;
	}
}
