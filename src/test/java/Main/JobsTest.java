/*
 * Runs each job of a JR instance end to end under JUnit: start clears the saved record store,
 * builds JR with a display and a LoadingCanvas, loads the data and shows the main canvas, so every
 * test begins on the same screen with no favourites. Tests feed raw key codes through keys, taps
 * through pointerPressed, and paint canvases into offscreen images so that positions such as the
 * soft-key hit areas drawSoftKeys records exist before they are read. snapshot builds a timetable
 * Snapshot directly for a line, direction, stop and date, and minutes flattens one hour of it to
 * text. Theme's settings are static, so settings resets those the tests change.
 */
package Main;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.DateRange;
import unnamed.Departure;
import unnamed.DepartureScreen;
import unnamed.Item;
import unnamed.ItemListCanvas;
import unnamed.LabelledIcon;
import unnamed.LoadingCanvas;
import unnamed.Phone;
import unnamed.RouteGrid;
import unnamed.Snapshot;
import unnamed.StopInfo;
import unnamed.Theme;

/* Each job of the MIDlet, run through JR's own wiring on the shipped data with the phone's keys and taps. */
public class JobsTest {

	/**
	 * Raw key codes passed to keyPressed; letters and digits are sent as their char values, and -3
	 * and -4 appear unnamed in timeKeysStepWrapAndCancel.
	 */
	static final int UP = -1, DOWN = -2, FIRE = -5, MENU = -6, BACK = -7;

	private JR jr;

	@Before
	public void start() throws Exception {
		Phone.init();
		// The store is deleted before JR is built so favourites saved by an earlier test don't
		// carry over; the exception when it doesn't exist is ignored.
		try {
			RecordStore.deleteRecordStore("oblibene");
		} catch (Exception e) {
		}
		jr = new JR();
		jr.display = Display.getDisplay(jr);
		// The loading canvas must exist before load, which advances its progress; the first test
		// checks progress has reached maxProgress once load returns.
		jr.loading = new LoadingCanvas(jr.display, jr, null);
		jr.load();
		jr.show(jr.main);
	}

	@After
	public void settings() {
		Theme.gridVisible = true;
		Theme.timeOffset = 0;
		Theme.hintVisible = false;
		Theme.showScrollBar = true;
	}

	static void keys(ItemListCanvas canvas, int... codes) {
		// Codes go in order through keyPressed only; no release events are sent.
		for (int code : codes)
			canvas.keyPressed(code);
	}

	static void paint(ItemListCanvas canvas) {
		// Painting into a throwaway image runs the canvas's layout, which sets positions later
		// asserts and taps read.
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
	}

	private String stopName(Item item) {
		// findLineStart turns a stop code into the index getItemText reads; a name spanning
		// several lines still reads back whole, as the first test checks.
		return jr.stops.getItemText(jr.stops.findLineStart(item.code));
	}

	private String selectedStop() {
		return stopName((Item)jr.route.items.elementAt(jr.stopPanel.cursor));
	}

	private Vector routeStops() {
		Vector names = new Vector();
		// Disabled rows are left out, so the list holds only enabled stops in route order.
		for (int i = 0; i < jr.route.items.size(); i++)
			if (!((Item)jr.route.items.elementAt(i)).disabled)
				names.addElement(stopName((Item)jr.route.items.elementAt(i)));
		return names;
	}

	private Snapshot snapshot(String line, int mode, String stop, int year, int month, int day) throws Exception {
		// There is no break, so the last line with that name wins; if none matches, jr.line keeps
		// its previous value.
		for (int i = 0; i < jr.lines.lines.size(); i++)
			if (((DateRange)jr.lines.lines.elementAt(i)).name.equals(line))
				jr.line = (DateRange)jr.lines.lines.elementAt(i);
		jr.route.loadWithLayout((byte)mode, jr.line, jr.stops, jr.db, jr.directions);
		short index = 0;
		// Scans from the top for the named stop; a stop not on the route runs past the end and
		// throws.
		while (!stopName((Item)jr.route.items.elementAt(index)).equals(stop))
			index++;
		Calendar date = Calendar.getInstance();
		// month is shifted for Calendar's 0-based months; the time of day stays at the current
		// instant.
		date.set(year, month - 1, day);
		return new Snapshot(jr.line, jr.stops, jr.route, index, jr.calendar, jr.db, jr.departures, date);
	}

	private static String minutes(Snapshot s, int hour) {
		String text = "";
		Vector departures = (Vector)s.hours.elementAt(hour);
		// A null hour gives an empty string; otherwise the minutes are joined by spaces and the
		// leading one trimmed, e.g. "0 20 40".
		for (int i = 0; departures != null && i < departures.size(); i++)
			text += " " + ((Departure)departures.elementAt(i)).minute;
		return text.trim();
	}

	@Test
	public void loadsEveryFileBehindTheLoadingScreen() {
		assertEquals(jr.loading.maxProgress, jr.loading.progress);
		assertEquals("31", ((DateRange)jr.lines.lines.elementAt(0)).name);
		assertEquals("210", ((DateRange)jr.lines.lines.elementAt(2)).name);
		assertEquals(10, jr.stops.getCount((short)-1));
		short wrapped = jr.stops.findLineStart((short)3);
		assertTrue(jr.stops.getCount(wrapped) > 1);
		assertEquals("Nemocnica akademika Ladislava D\u00e9rera, hlavn\u00fd vchod", jr.stops.getItemText(wrapped));
		assertEquals("Trnavsk\u00e9 m\u00fdto", jr.stops.getItemText(jr.stops.findLineStart((short)4)));
		assertEquals("+", jr.db.infos[0].name);
		assertEquals(60, jr.calendar.getCount((short)0));
		assertEquals(3, jr.lines.vehicleIcons.size());
	}

	@Test
	public void linePicksDirectionAndStop() {
		keys(jr.main, FIRE, DOWN, FIRE);
		assertEquals("4", jr.line.name);
		assertEquals("[Karlova Ves, Molecova, Kamenn\u00e9 n\u00e1mestie, Trnavsk\u00e9 m\u00fdto, Kuchajda]", routeStops().toString());
		// Changing the direction gives mode 1, which lists the stops in its own order with the
		// cursor on its first stop.
		keys(jr.main, DOWN, FIRE, DOWN, FIRE);
		assertEquals(1, jr.route.mode);
		assertEquals("[Kuchajda, Trnavsk\u00e9 m\u00fdto, Kamenn\u00e9 n\u00e1mestie, Karlova Ves, Molecova]", routeStops().toString());
		assertEquals("Kuchajda", selectedStop());
	}

	@Test
	public void typingFindsStops() throws Exception {
		// A typed letter moves the cursor to the first matching stop; a further letter that
		// matches nothing, like 'q', leaves the selection where it was.
		keys(jr.main, DOWN, DOWN, FIRE, 'n');
		assertEquals("N\u00e1mestie SNP", selectedStop());
		keys(jr.main, DOWN);
		assertTrue(selectedStop().startsWith("Nemocnica"));
		keys(jr.main, 'q');
		assertTrue(selectedStop().startsWith("Nemocnica"));
		keys(jr.main, BACK, 'e', BACK, 'e');
		assertTrue(selectedStop().startsWith("Nemocnica"));
		keys(jr.main, BACK, BACK, '8', DOWN, UP);
		Thread.sleep(1000);
		assertEquals("Trnavsk\u00e9 m\u00fdto", selectedStop());
	}

	@Test
	public void stopLeadsToItsLines() {
		// Three typed letters bring the all-stops cursor to stop code 4; FIRE then lists the lines
		// serving it in the asserted order.
		keys(jr.main, DOWN, DOWN, DOWN, DOWN, FIRE, 't', 'r', 'n');
		assertEquals(4, ((Item)jr.stops.items.elementAt(jr.allStopsPanel.cursor)).code);
		keys(jr.main, FIRE);
		assertEquals(2, jr.servingLines.lines.size());
		assertEquals("31", ((DateRange)jr.servingLines.lines.elementAt(0)).name);
		assertEquals("4", ((DateRange)jr.servingLines.lines.elementAt(1)).name);
		// Picking the second serving line opens it with the cursor already on that stop and the
		// default commands restored.
		keys(jr.main, DOWN, FIRE);
		assertEquals("4", jr.line.name);
		assertEquals(1, jr.linePanel.cursor);
		assertEquals("Trnavsk\u00e9 m\u00fdto", selectedStop());
		assertEquals(jr.main.defaultCommands, jr.main.commands);
	}

	@Test
	public void departuresOpenAtTheNextOneAndGoBack() {
		keys(jr.main, DOWN, DOWN, FIRE, FIRE);
		assertSame(jr.departureCanvas, jr.shown);
		assertEquals("Hlavn\u00e1 stanica", jr.stops.getItemText(jr.snapshot.stopItem));
		Calendar now = Calendar.getInstance();
		// The expected departure is found from the current time just as the screen's is; when none
		// remains today, the search from 0:00 gives the one the screen must open on.
		Departure next = jr.snapshot.findDeparture((byte)now.get(Calendar.HOUR_OF_DAY), (byte)now.get(Calendar.MINUTE));
		if (next == null)
			next = jr.snapshot.findDeparture((byte)0, (byte)0);
		assertEquals(next.hour, jr.departureScreen.selectedRow);
		// selectedRow is the hour and selectedColumn the index within that hour's list.
		assertSame(next, ((Vector)jr.snapshot.hours.elementAt(next.hour)).elementAt(jr.departureScreen.selectedColumn));
		keys(jr.departureCanvas, BACK);
		assertSame(jr.main, jr.shown);
	}

	@Test
	public void departuresOfAWorkdayWithATripEndingEarly() throws Exception {
		Snapshot s = snapshot("31", 0, "Hlavn\u00e1 stanica", 2026, 12, 9);
		assertEquals(0, s.dayType);
		assertEquals("0 20 40", minutes(s, 5));
		assertEquals("0 20 40 50", minutes(s, 6));
		// The fourth departure at six carries a mark, and earlyEndAt(3, 6), column then hour,
		// names the stop where that trip ends; an unmarked column gives -1.
		Departure early = (Departure)((Vector)s.hours.elementAt(6)).elementAt(3);
		assertEquals("\u0161", ((StopInfo)early.highlighted.elementAt(0)).name);
		assertEquals("Trnavsk\u00e9 m\u00fdto", jr.stops.getItemText(s.earlyEndAt(3, 6)));
		assertEquals(-1, s.earlyEndAt(0, 6));
		// At the other stop the same trips pass three minutes later, so 0 20 40 becomes 3 23 43;
		// the last stop yields no departure at all.
		assertEquals("3 23 43", minutes(snapshot("31", 0, "N\u00e1mestie SNP", 2026, 12, 9), 5));
		assertNull(snapshot("31", 0, "Zlat\u00e9 piesky", 2026, 12, 9).findDeparture((byte)0, (byte)0));
	}

	@Test
	public void holidaysAndWeekendsRunTheFreeDaySchedule() throws Exception {
		// The first date is a holiday per the test name and the second a weekend; both get dayType
		// 1 and the free-day timetable. Asking at 6:31, after the last six o'clock departure at
		// 6:30, rolls over to 7:00.
		Snapshot holiday = snapshot("31", 0, "Hlavn\u00e1 stanica", 2026, 12, 24);
		assertEquals(1, holiday.dayType);
		assertEquals("", minutes(holiday, 5));
		assertEquals("0 30", minutes(holiday, 6));
		assertEquals(1, snapshot("31", 0, "Hlavn\u00e1 stanica", 2026, 12, 12).dayType);
		Departure d = holiday.findDeparture((byte)6, (byte)31);
		assertEquals(7, d.hour);
		assertEquals(0, d.minute);
	}

	@Test
	public void missingDeparturesAndValidityShowTheirReason() throws Exception {
		Snapshot none = snapshot("901", 0, "Zlat\u00e9 piesky", 2026, 12, 9);
		assertNull(none.hours);
		assertTrue(none.line.isInRange(none.year, none.month, none.day));
		assertNull(none.findDeparture((byte)0, (byte)0));
		Snapshot s = snapshot("210", 0, "Hlavn\u00e1 stanica", 2026, 12, 9);
		assertFalse(s.line.isInRange(s.year, s.month, s.day));
		ItemListCanvas canvas = new ItemListCanvas(jr, jr.departureMenu, new String[] { "Menu", "Detail", "Sp\u00e4\u0165" });
		new DepartureScreen(s, canvas);
		assertNull(s.hours);
		assertNull(canvas.overlay);
		// formatDate pads nothing, so single-digit days and months stay single.
		assertEquals("1.1.2020", Theme.formatDate(s.line.start.day, s.line.start.month, s.line.start.year));
		assertEquals("31.12.2021", Theme.formatDate(s.line.end.day, s.line.end.month, s.line.end.year));
	}

	@Test
	public void typedTimeMovesTheDepartures() {
		// The third row down is the time field: FIRE starts editing, four digits give 17:30, FIRE
		// confirms; UP, FIRE, FIRE then opens departures on the one findDeparture gives for 17:30.
		keys(jr.main, DOWN, DOWN, DOWN, FIRE, '1', '7', '3', '0', FIRE);
		assertEquals(17, jr.timeItem.hour);
		assertEquals(30, jr.timeItem.minute);
		keys(jr.main, UP, FIRE, FIRE);
		assertEquals(17, jr.departureScreen.selectedRow);
		Departure d = (Departure)((Vector)jr.snapshot.hours.elementAt(17)).elementAt(jr.departureScreen.selectedColumn);
		assertSame(jr.snapshot.findDeparture((byte)17, (byte)30), d);
	}

	@Test
	public void timeKeysStepWrapAndCancel() {
		keys(jr.main, DOWN, DOWN, DOWN, FIRE, '2', '3', -3, UP, -4, '0', '5', DOWN, FIRE);
		assertEquals(0, jr.timeItem.hour);
		assertEquals(4, jr.timeItem.minute);
		// FIRE reopens editing, the typed digits change the value and BACK cancels, so 0:04 stays
		// and the default commands return.
		keys(jr.main, FIRE, '1', '1', BACK);
		assertEquals(0, jr.timeItem.hour);
		assertEquals(4, jr.timeItem.minute);
		assertEquals(jr.main.defaultCommands, jr.main.commands);
	}

	@Test
	public void menuCheckboxAndRadioTurnSettings() {
		keys(jr.main, MENU);
		assertTrue(jr.mainMenu.active);
		// Number keys pick menu rows: '3' then '2' turns the grid checkbox off, and '5' sets the
		// time-offset radio to 1; settings resets both afterwards.
		keys(jr.main, '3', '2');
		assertFalse(Theme.gridVisible);
		keys(jr.main, '5');
		assertEquals(1, Theme.timeOffset);
		keys(jr.main, BACK, BACK);
		assertFalse(jr.mainMenu.active);
	}

	@Test
	public void legendListsTheRouteMarksAndVehicles() {
		// Opening the legend swaps the third command; its rows mix StopInfo marks, read by name,
		// and LabelledIcon vehicle types, read by label.
		keys(jr.main, MENU, '2');
		assertEquals("Zavrie\u0165", jr.main.commands[2]);
		String names = "";
		Vector rows = jr.legendRows();
		for (int i = 0; i < rows.size(); i++)
			names += rows.elementAt(i) instanceof StopInfo ? ((StopInfo)rows.elementAt(i)).name + " "
					: ((LabelledIcon)rows.elementAt(i)).label + " ";
		assertEquals("[xx] V o x P Autobus Elektri\u010dka Trolejbus ", names);
		keys(jr.main, DOWN, BACK);
		assertEquals(jr.main.defaultCommands, jr.main.commands);
	}

	@Test
	public void detailExplainsTheDeparturesMarks() {
		keys(jr.main, DOWN, DOWN, FIRE, FIRE);
		Departure marked = null;
		// Hours are scanned in order and scanning stops at the first departure with marks, so
		// marked is the earliest one; selectTime puts the screen's cursor on it.
		for (int h = 0; marked == null && h < 24; h++)
			for (int i = 0; jr.snapshot.hours.elementAt(h) != null && i < ((Vector)jr.snapshot.hours.elementAt(h)).size(); i++)
				if (marked == null && ((Departure)((Vector)jr.snapshot.hours.elementAt(h)).elementAt(i)).highlighted != null)
					marked = (Departure)((Vector)jr.snapshot.hours.elementAt(h)).elementAt(i);
		jr.departureScreen.selectTime(marked.hour, marked.minute);
		keys(jr.departureCanvas, MENU, '2');
		assertEquals("Zavrie\u0165", jr.departureCanvas.commands[2]);
		Vector rows = jr.detailRows();
		// The detail's first row describes the stop and its last is the very StopInfo of the
		// departure's last mark; BACK closes the detail but stays on the departures canvas.
		assertEquals("Hlavn\u00e1 stanica", ((StopInfo)rows.elementAt(0)).description);
		StopInfo mark = (StopInfo)rows.lastElement();
		assertSame(marked.highlighted.lastElement(), mark);
		assertEquals("n\u00edzkopodla\u017en\u00e9 vozidlo", mark.description);
		keys(jr.departureCanvas, BACK);
		assertSame(jr.departureCanvas, jr.shown);
	}

	@Test
	public void favouritesSaveReopenRemoveAndClear() {
		// The favourites panel exists only while something is saved.
		assertNull(jr.favoritesPanel);
		keys(jr.main, DOWN, DOWN, FIRE, FIRE);
		// MENU then '1' on the departures canvas saves the current stop and BACK returns; the
		// second save uses the stop reached by typing 't'.
		keys(jr.departureCanvas, MENU, '1', BACK);
		keys(jr.main, FIRE, 't', FIRE);
		keys(jr.departureCanvas, MENU, '1', BACK);
		// entries also holds disabled rows, so those are subtracted to count favourites.
		assertEquals(2, jr.favorites.entries.size() - countContinuations());
		jr.main.selectItem(jr.favoritesPanel);
		// FIRE twice on the favourites panel reopens the first saved departures directly.
		keys(jr.main, FIRE, FIRE);
		assertSame(jr.departureCanvas, jr.shown);
		assertEquals("31", jr.line.name);
		assertTrue(((unnamed.RowEntry)jr.favorites.entries.elementAt(0)).text.startsWith(selectedStop()));
		keys(jr.departureCanvas, BACK);
		jr.main.selectItem(jr.favoritesPanel);
		keys(jr.main, FIRE, MENU, '1');
		assertEquals(1, jr.favorites.entries.size() - countContinuations());
		assertEquals("31", jr.favorites.labels.elementAt(0) == null ? null : ((unnamed.LabelCell)jr.favorites.labels.elementAt(0)).text);
		jr.main.selectItem(jr.favoritesPanel);
		keys(jr.main, FIRE, MENU, '2');
		assertNull(jr.favoritesPanel);
	}

	private int countContinuations() {
		int n = 0;
		for (int i = 0; i < jr.favorites.entries.size(); i++)
			if (((unnamed.RowEntry)jr.favorites.entries.elementAt(i)).disabled)
				n++;
		return n;
	}

	@Test
	public void transfersListOtherLinesAndWalks() throws Exception {
		keys(jr.main, DOWN, DOWN, FIRE, 't', FIRE);
		// '3' in the departures menu shows transfers on the main canvas with a back command;
		// transfersAt builds the grid for stop code 4.
		keys(jr.departureCanvas, MENU, '3');
		assertSame(jr.main, jr.shown);
		assertEquals("Sp\u00e4\u0165", jr.main.commands[2]);
		RouteGrid grid = jr.transfersAt((short)4);
		String rows = "";
		// Enabled columns start a segment as '|header:' plus text, disabled ones add text after a
		// space; itemCount matches the two enabled columns.
		for (int i = 0; i < grid.columns.size(); i++)
			rows += (((Item)grid.columns.elementAt(i)).disabled ? " " : "|" + ((unnamed.Cell)grid.headers.elementAt(i)).label + ":")
					+ ((Item)grid.columns.elementAt(i)).text;
		assertEquals(2, grid.itemCount);
		assertEquals("|4:Karlova Ves, Molecova - Kuchajda|pe\u0161o:Trnavsk\u00e9 m\u00fdto, Kr\u00ed\u017ena (3 min)", rows);
		keys(jr.main, BACK);
		assertSame(jr.departureCanvas, jr.shown);
	}

	@Test
	public void keyFiveShowsTheHintUntilTheNextKey() {
		// '5' on the direction panel shows a hint whose height is set on paint, and the next key
		// hides it, again checked after a paint.
		keys(jr.main, DOWN, FIRE, '5');
		paint(jr.main);
		assertTrue(jr.directionPanel.hintHeight > 0);
		keys(jr.main, DOWN);
		paint(jr.main);
		assertEquals(0, jr.directionPanel.hintHeight);
		keys(jr.main, BACK, DOWN, FIRE, FIRE);
		// On the departures canvas '5' sets Theme.helpVisible and the next key clears it.
		keys(jr.departureCanvas, '5');
		assertTrue(Theme.helpVisible);
		keys(jr.departureCanvas, DOWN);
		assertFalse(Theme.helpVisible);
		// The clock is painted into a 40 by 12 image at time offsets 0 and 1; the pixels must
		// differ, so the offset changes what is drawn.
		int[][] corner = new int[2][40 * 12];
		for (int offset = 0; offset < 2; offset++) {
			Theme.timeOffset = offset;
			Image clock = Image.createImage(40, 12);
			Graphics g = clock.getGraphics();
			g.fillRect(0, 0, 40, 12);
			jr.Hodiny.paint(g, 40, 12, true);
			clock.getRGB(corner[offset], 0, 40, 0, 0, 40, 12);
		}
		assertFalse(java.util.Arrays.equals(corner[0], corner[1]));
	}

	@Test
	public void tapsDoWhatTheKeysDo() {
		// The first paint sets stopPanel.menuY, used to tap the middle of the stop panel's row;
		// the second tap, after another paint, makes it active.
		assertTrue(Theme.pointerSupported);
		paint(jr.main);
		int y = jr.stopPanel.menuY + jr.stopPanel.rowHeight / 2;
		jr.main.pointerPressed(20, y);
		paint(jr.main);
		jr.main.pointerPressed(20, y);
		assertTrue(jr.stopPanel.active);
		// Tapping the lowest highlighted row opens its departures; the right soft-key area, set
		// while painting that canvas, leads back to main with the panel inactive.
		int[] selected = lowestRow(jr.main);
		jr.main.pointerPressed(selected[0], selected[1]);
		assertSame(jr.departureCanvas, jr.shown);
		assertEquals("Hlavn\u00e1 stanica", jr.stops.getItemText(jr.snapshot.stopItem));
		paint(jr.departureCanvas);
		jr.departureCanvas.pointerPressed(Theme.keyRightArea.left + 2, Theme.keyRightArea.top + 2);
		assertSame(jr.main, jr.shown);
		assertFalse(jr.stopPanel.active);
		assertEquals(jr.main.defaultCommands, jr.main.commands);
		// With the scroll bar hidden, a tap on the left soft-key area opens the menu and a tap on
		// its highlighted row opens transfers.
		Theme.showScrollBar = false;
		paint(jr.main);
		jr.main.pointerPressed(Theme.keyLeftArea.left + 2, Theme.keyLeftArea.top + 2);
		assertTrue(jr.mainMenu.active);
		selected = lowestRow(jr.main);
		jr.main.pointerPressed(selected[0], selected[1]);
		assertNotNull(jr.transferPanel);
	}

	// the middle of the lowest pixel row of the selected row's highlight
	private static int[] lowestRow(ItemListCanvas canvas) {
		// Scans from the bottom row up and left to right, masking off alpha, for the first pixel
		// in the highlight colour, then runs right to the end of that stretch: x 3 to 170 gives
		// 86. Returns null when no pixel matches.
		int w = canvas.getWidth(), h = canvas.getHeight();
		Image screen = Image.createImage(w, h);
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[w * h];
		screen.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int y = h - 1; y >= 0; y--)
			for (int x = 0; x < w; x++)
				if ((rgb[y * w + x] & 0xffffff) == Theme.highlightColor) {
					int right = x;
					while (right + 1 < w && (rgb[y * w + right + 1] & 0xffffff) == Theme.highlightColor)
						right++;
					return new int[] { (x + right) / 2, y };
				}
		return null;
	}
}
