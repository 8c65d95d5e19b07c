/*
 * Exercises the rules the jobs rely on against a headless device that Phone.init sets up once
 * before any test, because Theme.font and Image need one. Some tests call Theme, DateRange and
 * ImageTools directly. Others load the .fff resources through a LoadingCanvas built with three
 * nulls and then check what the loaded Database, schedules and item lists hold.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/* The rules the jobs rest on: search keys, wrapping, validity, calendar, copies of stops, icons. */
public class RulesTest {

	@BeforeClass
	public static void phone() {
		// Phone.init returns at once when a device already exists, so other test classes calling
		// it again do no harm.
		Phone.init();
	}

	/**
	 * The test expects both flags set to give upper case with the accents removed.
	 */
	private static String key(String s) {
		return Theme.normalize(s.toCharArray(), true, true);
	}

	/**
	 * Only name is set on each StopInfo, which is all wrapText and measure are given to work with
	 * here.
	 */
	private static Vector marks(String... names) {
		Vector v = new Vector();
		for (String name : names) {
			StopInfo info = new StopInfo();
			info.name = name;
			v.addElement(info);
		}
		return v;
	}

	@Test
	public void searchKeysFoldCaseAndAccents() {
		assertEquals("ZLATE PIESKY", key("Zlat\u00e9 piesky"));
		assertEquals("NAMESTIE SNP", key("N\u00e1mestie SNP"));
		assertEquals("RACIANSKE MYTO", key("Ra\u010dianske m\u00fdto"));
		// Upper- and lower-case forms of the same accented words must give the same key.
		assertEquals(key("\u013dUDOV\u00cdT \u0160T\u00daR"), key("\u013eudov\u00edt \u0161t\u00far"));
	}

	@Test
	public void wrappingLeavesRoomForTheMarksOnTheLastLine() {
		String text = "Trnavsk\u00e9 m\u00fdto";
		// One pixel wider than the text, so the text alone fits on one line, but adding the marks
		// "x" and "P" pushes the last word onto a second line.
		int width = Theme.font.stringWidth(text) + 1;
		assertEquals(1, Theme.wrapText(width, text, null, Theme.font).size());
		Vector lines = Theme.wrapText(width, text, marks("x", "P"), Theme.font);
		assertEquals(2, lines.size());
		assertEquals("Trnavsk\u00e9", lines.elementAt(0));
		assertEquals("m\u00fdto", lines.elementAt(1));
		// With these arguments measure equals the width of " x P", so each mark costs a space plus
		// its own width.
		assertEquals(Theme.font.stringWidth(" x P"), Theme.measure(marks("x", "P"), Theme.font, true, 0, true));
		// A width of exactly one four-letter word leaves one word per line, so there are three
		// lines.
		Vector words = Theme.wrapText(Theme.font.stringWidth("aaaa"), "aaaa bbbb cccc", null, Theme.font);
		assertEquals(3, words.size());
	}

	@Test
	public void validityIncludesBothEndDays() {
		DateRange line = new DateRange();
		// Cell takes day, month, year, while isInRange takes year, month, day.
		line.start = new Cell((byte)1, (byte)1, (short)2020);
		line.end = new Cell((byte)31, (byte)12, (short)2021);
		// Both end days count as in range, and the day just outside each end does not.
		assertTrue(line.isInRange((short)2020, (byte)1, (byte)1));
		assertTrue(line.isInRange((short)2021, (byte)12, (byte)31));
		assertFalse(line.isInRange((short)2022, (byte)1, (byte)1));
		assertFalse(line.isInRange((short)2019, (byte)12, (byte)31));
	}

	@Test
	public void weekendDaysAndCalendarHolidays() throws Exception {
		// The test expects dayType to give 1 for the first two of these three consecutive days and
		// 0 for the third.
		assertEquals(1, Theme.dayType((byte)12, (byte)12, (short)2026));
		assertEquals(1, Theme.dayType((byte)13, (byte)12, (short)2026));
		assertEquals(0, Theme.dayType((byte)14, (byte)12, (short)2026));
		LoadingCanvas loading = new LoadingCanvas(null, null, null);
		Database db = new Database("/Data/znacky.fff", loading);
		LinkSchedule calendar = new LinkSchedule("/Data/kalendar.fff", loading);
		calendar.load(db, loading);
		// findEntry returns null for a day with no calendar entry.
		assertTrue(calendar.findEntry((byte)24, (byte)12, (short)2026).isFreeDay());
		assertNull(calendar.findEntry((byte)23, (byte)12, (short)2026));
	}

	@Test
	public void routeMarksGoToCopiesNotToTheStop() throws Exception {
		LoadingCanvas loading = new LoadingCanvas(null, null, null);
		Database db = new Database("/Data/znacky.fff", loading);
		RouteSchedule lines = new RouteSchedule("/Data/linky.fff", loading);
		lines.load(loading);
		Wrapper stops = new Wrapper("/Data/zastavky.fff", loading);
		stops.load(db, loading);
		ItemList route = new ItemList("/Data/trasy.fff", loading);
		// Layout 0 of the first line is built from the shared stops.
		route.loadWithLayout((byte)0, (DateRange)lines.lines.elementAt(0), stops, db, new ItemRow());
		Item station = (Item)stops.items.elementAt(stops.findLineStart((short)1));
		// The stop in stops keeps its single label, while the route's copy of it gets "V" and then
		// "o".
		assertEquals(1, station.labels.size());
		Item copy = (Item)route.items.elementAt(route.findItemIndex((short)1));
		assertEquals("V", ((StopInfo)copy.labels.elementAt(0)).name);
		assertEquals("o", ((StopInfo)copy.labels.elementAt(1)).name);
		assertFalse(((Item)route.items.elementAt(route.findLastEnabled())).visible);
		// With layout 1 the first item has code 6 and the last enabled item has code 1.
		route.loadWithLayout((byte)1, (DateRange)lines.lines.elementAt(0), stops, db, new ItemRow());
		assertEquals(6, ((Item)route.items.firstElement()).code);
		assertEquals(1, ((Item)route.items.elementAt(route.findLastEnabled())).code);
	}

	@Test
	public void aLineWithoutTransferLinksLoads() throws Exception {
		LoadingCanvas loading = new LoadingCanvas(null, null, null);
		RouteSchedule lines = new RouteSchedule("/Test/linky.fff", loading);
		lines.load(loading);
		lines.loadTransfers(loading);
		// In the test data the fifth line, named "99", has no transfer links, and after
		// loadTransfers its first child is the line itself.
		DateRange unlinked = (DateRange)lines.lines.elementAt(4);
		assertEquals("99", unlinked.name);
		assertSame(unlinked, unlinked.children.elementAt(0));
	}

	@Test
	public void iconBackgroundBecomesTransparent() {
		// A new mutable MIDP image starts out white; the left two columns are then painted black.
		Image icon = Image.createImage(4, 4);
		icon.getGraphics().setColor(0x000000);
		icon.getGraphics().fillRect(0, 0, 2, 4);
		int[] pixels = new int[16];
		ImageTools.makeTransparent(icon, 0xffffff).getRGB(pixels, 0, 4, 0, 0, 4, 4);
		// Pixel 0 is black and stays opaque, while pixel 3 sits in the white right half and the
		// test expects alpha 0 for it.
		assertEquals(0xff, pixels[0] >>> 24);
		assertEquals(0, pixels[3] >>> 24);
	}
}
