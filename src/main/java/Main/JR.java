/*
 * Runs the timetable MIDlet: startApp shows a LoadingCanvas and starts a thread whose run calls
 * load to decode every data file, then puts the main screen on the display. The main screen is one
 * ItemListCanvas of boxes for line, direction, stop, departure time, stops and favourites. Choices
 * in these boxes arrive through the command callbacks, which reload the route for the chosen line
 * and direction and keep the boxes' cursors in step. Choosing a stop builds a Snapshot and a
 * DepartureScreen on a second canvas, and the shown field tells the back key which canvas is
 * current.
 */
package Main;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ActionItem;
import unnamed.Cell;
import unnamed.Clock;
import unnamed.DateRange;
import unnamed.Database;
import unnamed.Departure;
import unnamed.DepartureScreen;
import unnamed.FavoritesStore;
import unnamed.Item;
import unnamed.ItemList;
import unnamed.ItemListCanvas;
import unnamed.ItemRow;
import unnamed.LinkSchedule;
import unnamed.LoadingCanvas;
import unnamed.Menu;
import unnamed.MenuPanel;
import unnamed.ResourceLoader;
import unnamed.RouteGrid;
import unnamed.RouteSchedule;
import unnamed.Schedule;
import unnamed.Snapshot;
import unnamed.StopInfo;
import unnamed.TextBox;
import unnamed.Theme;
import unnamed.Wrapper;

/**
 * The MIDlet: loads the timetable behind the loading screen, then builds the main
 * screen (line, direction, stop, time, by stop, favourites) and opens the departures.
 */
public final class JR extends MIDlet implements MenuListener, Runnable {

	/**
	 * Resource paths of the packed data files; load reads them in this order, with the transfer
	 * file given there by literal path.
	 */
	public static final String MARKS = "/Data/znacky.fff";
	public static final String LINES = "/Data/linky.fff";
	public static final String ROUTES = "/Data/trasy.fff";
	public static final String STOPS = "/Data/zastavky.fff";
	public static final String CALENDAR = "/Data/kalendar.fff";
	public static final String DEPARTURES = "/Data/odchody.fff";

	private static final String[] LIST = { "", "Vybra\u0165", "Sp\u00e4\u0165" };
	private static final String[] BACK = { "", "", "Sp\u00e4\u0165" };
	private static final String[] CLOSE = { "", "", "Zavrie\u0165" };
	/**
	 * Key codes that open a Menu; the settings menu is built with null because it is reached only
	 * as a submenu of the main and departure menus.
	 */
	private static final int[] MENU_KEYS = { -6, 57345 };
	private static final String[] MENU_KEYS_TITLES = { "Vybra\u0165", "", "Sp\u00e4\u0165" };

	public Clock Hodiny = new Clock();

	public Display display;
	public LoadingCanvas loading;
	public Database db;
	public RouteSchedule lines;
	public Wrapper stops;
	public ItemList route;
	public ItemRow directions;
	public LinkSchedule calendar;
	public ByteArrayInputStream departures;
	public FavoritesStore favorites;

	public ItemListCanvas main;
	public ItemListCanvas departureCanvas;
	public DepartureScreen departureScreen;
	public Snapshot snapshot;
	public MenuPanel linePanel, directionPanel, stopPanel, allStopsPanel, favoritesPanel, servingPanel, transferPanel;
	public ActionItem timeItem;
	public Menu mainMenu, departureMenu, settingsMenu, favoritesMenu;
	public RouteSchedule servingLines;
	// the chosen line
	public DateRange line;
	/**
	 * Canvas to return to when a list opened over main from another screen closes; openTransfers
	 * sets it and closeList clears it.
	 */
	private ItemListCanvas returnTo = null;
	// the screen shown
	public ItemListCanvas shown;
	/**
	 * The platform may call startApp again after a pause, so this flag makes loading run only
	 * once.
	 */
	private boolean started = false;

	protected void startApp() {
		if (started)
			return;
		started = true;
		display = Display.getDisplay(this);
		loading = new LoadingCanvas(display, this, null);
		Theme.init(loading);
		display.setCurrent(loading);
		// Loading runs off the event thread so the LoadingCanvas can repaint its progress while
		// the files decode.
		new Thread(this).start();
	}

	public final void run() {
		try {
			load();
			show(main);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure leaves the loading screen up with the exception text, and the main
			// screen is never shown.
			loading.setMessage("Chyba: " + e);
			loading.repaint();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	// decodes and parses every data file, then builds the main screen
	public final void load() throws Exception {
		ResourceLoader resources = new ResourceLoader();
		String[] files = { MARKS, LINES, "/Data/prestupy.fff", ROUTES, STOPS, CALENDAR, DEPARTURES };
		// The progress total starts at zero and collects readLength for each of the seven files
		// before any of them is decoded.
		loading.maxProgress = 0;
		for (int i = 0; i < files.length; i++)
			loading.maxProgress += resources.readLength(files[i]);

		loading.setMessage("Zna\u010dky");
		db = new Database(MARKS, loading);
		loading.setMessage("Linky");
		lines = new RouteSchedule(LINES, loading);
		loading.setMessage("Trasy");
		route = new ItemList(ROUTES, loading);
		loading.setMessage("Zast\u00e1vky");
		stops = new Wrapper(STOPS, loading);
		loading.setMessage("Kalend\u00e1r");
		calendar = new LinkSchedule(CALENDAR, loading);
		loading.setMessage("Odchody");
		// Departures stay a decoded in-memory stream; each Snapshot resets it and skips to its
		// line's offset instead of parsing it here.
		departures = resources.openDecoded(DEPARTURES, loading);
		// This is the second phase of the bar: the total grows by weights for each line, transfer,
		// link, stop and calendar entry, so the parsing calls below keep filling the same bar.
		// With 10 lines, 3 transfers and 5 links, the lines part alone adds 20 + 60 + 50 = 130.
		loading.maxProgress += 2 * lines.lineCount + 20 * lines.transferCount + 10 * lines.linkCount
				+ stops.getCount((short)-1) + calendar.getCount((short)0);

		lines.load(loading);
		lines.loadTransfers(loading);
		lines.loadIcons((short)Theme.font.getHeight());
		stops.load(db, loading);
		// The directions ItemRow must exist before linkItems, which receives it together with
		// lines, route and db.
		directions = new ItemRow();
		stops.linkItems(lines, route, db, directions, loading);
		calendar.load(db, loading);
		// FavoritesStore is built from the parsed lines, stops and route, and buildMain then reads
		// it through refreshFavorites.
		favorites = new FavoritesStore(lines, stops, route);
		buildMain();
	}

	/**
	 * The last argument is one more than the current item count, so rows are numbered 1, 2, 3 in
	 * the order they are added.
	 */
	private MenuItem add(Menu menu, String label, byte checkType, boolean checked, Menu subMenu) {
		MenuItem item = menu.createItem(label, false, checkType, checked, subMenu, menu.items.size() + 1);
		menu.addItem(item);
		return item;
	}

	private void buildMain() throws Exception {
		settingsMenu = new Menu(this, null, MENU_KEYS_TITLES);
		// Row order fixes the index that command(Menu, ...) tests: 0 is the clock, 1 is the grid,
		// and 2 to 4 are hour offsets, where index - 3 gives -1, 0 or +1. Each row's initial check
		// comes from Theme.
		add(settingsMenu, "Hodiny", (byte)1, Theme.showClockOverlay, null);
		add(settingsMenu, "Mrie\u017eka odchodov", (byte)1, Theme.gridVisible, null);
		add(settingsMenu, "\u010cas -1 h", (byte)2, Theme.timeOffset == -1, null);
		add(settingsMenu, "\u010cas +0 h", (byte)2, Theme.timeOffset == 0, null);
		add(settingsMenu, "\u010cas +1 h", (byte)2, Theme.timeOffset == 1, null);

		mainMenu = new Menu(this, MENU_KEYS, MENU_KEYS_TITLES);
		// Indexes 0 and 1 are handled in command(Menu, ...); that method returns early on the
		// settings row because it carries a submenu.
		add(mainMenu, "Prestupy", (byte)0, false, null);
		add(mainMenu, "Legenda", (byte)0, false, null);
		add(mainMenu, "Nastavenia", (byte)0, false, settingsMenu);

		departureMenu = new Menu(this, MENU_KEYS, MENU_KEYS_TITLES);
		// This order fixes indexes 0 to 3 for the departure menu; the last row opens the shared
		// settings submenu.
		add(departureMenu, "Do ob\u013e\u00faben\u00fdch", (byte)0, false, null);
		add(departureMenu, "Detail", (byte)0, false, null);
		add(departureMenu, "Prestupy", (byte)0, false, null);
		add(departureMenu, "Legenda", (byte)0, false, null);
		add(departureMenu, "Nastavenia", (byte)0, false, settingsMenu);

		favoritesMenu = new Menu(this, MENU_KEYS, MENU_KEYS_TITLES);
		add(favoritesMenu, "Vymaza\u0165", (byte)0, false, null);
		add(favoritesMenu, "Vymaza\u0165 v\u0161etky", (byte)0, false, null);

		main = new ItemListCanvas(this, mainMenu, new String[] { "Menu", "Vybra\u0165", "Koniec" });
		main.checkPointerSupport();

		// Starts on the first line in direction mode 0. stopPanel is still null here, so loadRoute
		// skips its cursor updates.
		line = (DateRange)lines.lines.elementAt(0);
		loadRoute((byte)0);
		linePanel = new MenuPanel("Linka", lines, db, null, LIST, (byte)1, true, true);
		directionPanel = new MenuPanel("Smer", directions, db, null, LIST, (byte)1, false, false);
		directionPanel.hint = "Vyberte smer, ktor\u00fdm linka ide";
		stopPanel = new MenuPanel("Zast\u00e1vka", route, db, null, LIST, (byte)1, true, false);
		timeItem = new ActionItem("\u010cas odchodu", new String[] { "", "OK", "Sp\u00e4\u0165" });
		allStopsPanel = new MenuPanel("Pod\u013ea zast\u00e1vky", stops, db, null, LIST, (byte)1, true, false);
		main.addItem(linePanel);
		main.addItem(directionPanel);
		main.addItem(stopPanel);
		main.addItem(timeItem);
		main.addItem(allStopsPanel);
		// The favourites box is appended last, and only when the store has entries.
		refreshFavorites();
	}

	// loads the chosen line's route in a direction and refills the direction and stop boxes
	private void loadRoute(byte mode) throws Exception {
		// directions is passed into this load, and the loop below reads it afterwards.
		route.loadWithLayout(mode, line, stops, db, directions);
		route.buildEntries();
		// Null only during buildMain's first call, before the panels exist.
		if (stopPanel != null) {
			// Points the direction box at the row whose platform equals the loaded mode and is not
			// disabled; the loop does not stop early, so when several rows match, the last one
			// wins.
			for (short i = 0; i < directions.items.size(); i++)
				if (directions.getPlatform(i) == mode && !directions.isDisabled(i))
					directionPanel.setCursor(i);
			// The stop cursor goes back to the first stop of the new route; callers that want
			// another stop set it afterwards.
			stopPanel.setCursor((short)0);
		}
	}

	/**
	 * index is a position in lines.lines; the line box cursor follows it before the route loads.
	 */
	private void selectLine(int index, byte mode) throws Exception {
		line = (DateRange)lines.lines.elementAt(index);
		linePanel.setCursor((short)index);
		loadRoute(mode);
	}

	// the line's stop in the first direction where departures leave from it
	private void selectStop(int index, short code) throws Exception {
		// Tries mode 0 first, then mode 1. A result below the route size means the stop was found,
		// so the first direction containing it wins. If neither direction contains it, the line
		// stays loaded in mode 1 with the stop cursor at 0.
		for (byte mode = 0; mode < 2; mode++) {
			selectLine(index, mode);
			// A bare Item with only its code set serves as the search key.
			Item stop = new Item();
			stop.code = code;
			short position = route.indexOfItem(stop);
			if (position < route.items.size()) {
				stopPanel.setCursor(position);
				return;
			}
		}
	}

	public final void refreshFavorites() {
		// The old box is removed first, so rebuilding never leaves two favourites boxes.
		if (favoritesPanel != null)
			main.removeItem(favoritesPanel);
		favoritesPanel = null;
		try {
			favorites.reload();
		} catch (Exception e) {
			// no record store yet: no favourites
		}
		// When entries is null, no favourites box is added.
		if (favorites.entries != null) {
			favoritesPanel = new MenuPanel("Ob\u013e\u00faben\u00e9", favorites, db, favoritesMenu,
					new String[] { "Menu", "Vybra\u0165", "Sp\u00e4\u0165" }, (byte)1, false, false);
			favoritesPanel.hint = "Menu: vymaza\u0165 ob\u013e\u00faben\u00fa";
			main.addItem(favoritesPanel);
		}
		// Commands are refreshed because the set of boxes, and so the selected one, may have
		// changed.
		main.refreshCommands();
	}

	// shows a list over the main screen, closed back by the right soft key
	private MenuPanel openList(String title, Schedule items, String[] commands) {
		MenuPanel panel = new MenuPanel(title, items, db, null, commands, (byte)1, false, false);
		// hasBack lets the right soft key close the list; command(MenuPanel, ...) then calls
		// closeList for servingPanel and transferPanel.
		panel.hasBack = true;
		main.addItem(panel);
		// The new list is selected and entered at once.
		main.selectItem(panel);
		main.enterItemMode();
		return panel;
	}

	/**
	 * Removes the temporary list and moves the focus to select; if the list was opened from
	 * another canvas, that canvas is shown again and forgotten.
	 */
	private void closeList(MenuPanel panel, MenuPanel select) {
		main.removeItem(panel);
		main.refreshCommands();
		main.selectItem(select);
		if (returnTo != null)
			show(returnTo);
		returnTo = null;
	}

	public final void openDepartures() {
		// The date is read when the screen opens, so the day type used depends on that moment. The
		// stop is the stop box's cursor in the loaded route.
		snapshot = new Snapshot(line, stops, route, stopPanel.cursor, calendar, db, departures, Calendar.getInstance());
		departureCanvas = new ItemListCanvas(this, departureMenu, new String[] { "Menu", "Detail", "Sp\u00e4\u0165" });
		departureCanvas.checkPointerSupport();
		departureScreen = new DepartureScreen(snapshot, departureCanvas);
		departureCanvas.currentView = departureScreen;
		// A typed time moves the selection to it; hour -1 means now, and then the screen keeps its
		// own initial choice.
		if (timeItem.hour >= 0)
			departureScreen.selectTime(timeItem.hour, timeItem.minute);
		show(departureCanvas);
	}

	public final void show(ItemListCanvas canvas) {
		shown = canvas;
		display.setCurrent(canvas);
	}

	// the selected departure: its time, the stop, where it ends early, its marks
	public final Vector detailRows() {
		Vector rows = new Vector();
		// No rows are returned when there are no departures, the selected hour is empty, or the
		// selected column lies past that hour's list.
		if (snapshot.hours == null || snapshot.hours.elementAt(departureScreen.selectedRow) == null
				|| ((Vector)snapshot.hours.elementAt(departureScreen.selectedRow)).size() <= departureScreen.selectedColumn)
			return rows;
		Departure d = (Departure)((Vector)snapshot.hours.elementAt(departureScreen.selectedRow))
				.elementAt(departureScreen.selectedColumn);
		// The hour is written as two digits, so hour 7 becomes "0" + "7" = "07", followed by the
		// minute through formatMinute.
		rows.addElement(mark(d.hour / 10 + "" + d.hour % 10 + ":" + Theme.formatMinute(d.minute),
				stops.getItemText(snapshot.stopItem)));
		// earlyEndAt returns -1 when the trip runs to the route's terminal.
		short end = snapshot.earlyEndAt(departureScreen.selectedColumn, departureScreen.selectedRow);
		if (end > -1)
			rows.addElement(mark("\u2192", "kon\u010d\u00ed v zast\u00e1vke " + stops.getItemText(end)));
		for (int i = 0; d.highlighted != null && i < d.highlighted.size(); i++)
			rows.addElement(d.highlighted.elementAt(i));
		return rows;
	}

	private StopInfo mark(String name, String text) {
		StopInfo info = new StopInfo();
		info.name = name;
		info.description = text;
		return info;
	}

	// the marks of the current route and the vehicle icons
	public final Vector legendRows() {
		// Starts from the vector that collectLabels returns and appends the vehicle icons to it.
		Vector rows = route.collectLabels();
		for (int i = 0; lines.vehicleIcons != null && i < lines.vehicleIcons.size(); i++)
			rows.addElement(lines.vehicleIcons.elementAt(i));
		return rows;
	}

	private void showText(String title, Vector rows, ItemListCanvas canvas) {
		// An empty list opens no box.
		if (rows.size() == 0)
			return;
		TextBox box = new TextBox(title, rows, CLOSE, canvas);
		// On the departure canvas the popup goes to the DepartureScreen, whose popup editing flag
		// also gates command(DepartureScreen, ...).
		if (canvas == departureCanvas)
			departureScreen.setPopup(box);
		else
			canvas.setPopup(box);
		box.commit();
	}

	// the other lines at the chosen stop and the stops one can walk to from it
	public final void openTransfers(ItemListCanvas from) throws Exception {
		// Transfers are always for the stop under the stop box's cursor, whichever canvas asks.
		short code = ((Item)route.items.elementAt(stopPanel.cursor)).code;
		RouteGrid grid = transfersAt(code);
		// When there is no line or walk to show, nothing opens and the calling canvas stays on
		// screen.
		if (grid.columns.size() == 0)
			return;
		// From another canvas the list is shown over main, and returnTo brings the user back when
		// the list closes.
		if (from != main) {
			returnTo = from;
			show(main);
		}
		transferPanel = openList("Prestupy: " + stops.getItemText(stops.findLineStart(code)), grid, BACK);
	}

	public final RouteGrid transfersAt(short code) throws Exception {
		// findLineStart maps a stop code to its item index in stops; that item's groups hold the
		// lines and walks serving the stop.
		Item stop = (Item)stops.items.elementAt(stops.findLineStart(code));
		RouteGrid grid = new RouteGrid();
		grid.columns = new Vector();
		grid.headers = new Vector();
		Vector labels = new Vector();
		Vector texts = new Vector();
		Vector marks = new Vector();
		int labelWidth = 0;
		for (int i = 0; stop.groups != null && i < stop.groups.size(); i++) {
			DateRange group = (DateRange)stop.groups.elementAt(i);
			String label;
			String text;
			Vector labelMarks = null;
			// A line group is skipped when it is the line already chosen. Otherwise its route
			// loads in mode 0 into a copy, so the current route stays intact, and the copy's first
			// and last stops give the text.
			if (!group.always) {
				if (group == line)
					continue;
				ItemList other = route.copy();
				other.loadLight((byte)0, group, stops);
				label = group.name;
				text = stops.getItemText(stops.findLineStart(((Item)other.items.firstElement()).code)) + " - "
						+ stops.getItemText(stops.findLineStart(((Item)other.items.lastElement()).code));
			} else {
				// A walk group joins two stops. Its stop numbers plus one are compared with the
				// code, and the other end becomes the target: with fromStop 4, toStop 9 and code
				// 5, the target is 10.
				short target = (short)(group.fromStop + 1 == code ? group.toStop + 1 : group.fromStop + 1);
				Item walk = (Item)stops.items.elementAt(stops.findLineStart(target));
				label = "pe\u0161o";
				text = stops.getItemText(stops.findLineStart(target)) + " (" + group.minutes + " min)";
				labelMarks = walk.labels;
			}
			labels.addElement(label);
			texts.addElement(text);
			marks.addElement(labelMarks);
			// The widest label sets the label column width that all rows share.
			labelWidth = Math.max(labelWidth, Theme.routeFont.stringWidth(label));
		}
		for (short i = 0; i < labels.size(); i++) {
			Vector rowMarks = (Vector)marks.elementAt(i);
			// Text wraps into the column width left after the label and a 6-pixel gap, so a
			// 120-pixel column with a 30-pixel label leaves 84.
			Vector rows = Theme.wrapText(Theme.columnWidth - labelWidth - 6, (String)texts.elementAt(i), rowMarks,
					Theme.routeFont);
			for (short j = 0; j < rows.size(); j++) {
				Item row = new Item();
				row.text = (String)rows.elementAt(j);
				// All wrapped rows of one group share its index as code and platform. Only the
				// first row carries the label and marks, later rows are disabled, and all rows are
				// hidden when the text wrapped.
				row.code = i;
				row.count = (short)rows.size();
				row.hidden = rows.size() > 1;
				row.disabled = j > 0;
				row.platform = i;
				row.labels = j == 0 ? rowMarks : null;
				row.width = Theme.measure(rowMarks, Theme.routeFont, true, Theme.warningColor, true);
				grid.columns.addElement(row);
				grid.headers.addElement(new Cell(j == 0 ? (String)labels.elementAt(i) : "", (short)labelWidth));
			}
		}
		// itemCount counts groups, not wrapped rows.
		grid.itemCount = (short)labels.size();
		return grid;
	}

	// the right soft key: back from the departures, or the end of the MIDlet on the main screen
	public final void keyPressed(int code) {
		// Only codes -7 and 57346 act here; on any canvas other than departures or main, nothing
		// happens.
		if (code == -7 || code == 57346) {
			if (shown == departureCanvas) {
				show(main);
			} else if (shown == main) {
				destroyApp(true);
				notifyDestroyed();
			}
		}
	}

	public final void command(DepartureScreen screen, int code) {
		// Confirm codes open the detail box, except while the screen's popup is editing.
		if ((code == -5 || code == -42 || code == 13) && (screen.popup == null || !screen.popup.editing))
			showText("Detail spoja", detailRows(), departureCanvas);
	}

	public final void command(MenuPanel panel, short cursor, int code) {
		try {
			// Back codes close only the two temporary lists; other boxes ignore them.
			if (code == -7 || code == 57346) {
				if (panel == servingPanel)
					closeList(servingPanel, allStopsPanel);
				if (panel == transferPanel)
					closeList(transferPanel, stopPanel);
				return;
			}
			// Everything below reacts only to the confirm codes.
			if (code != -5 && code != -42 && code != 13)
				return;
			// Picking a line always loads direction mode 0.
			if (panel == linePanel)
				selectLine(cursor, (byte)0);
			if (panel == directionPanel) {
				// The stop under the cursor is kept across a direction change. After the route
				// reloads, the cursor returns to that stop if the new route has it, and otherwise
				// to the first stop.
				Item stop = (Item)route.items.elementAt(stopPanel.cursor);
				loadRoute((byte)directions.getPlatform(cursor));
				short position = route.indexOfItem(stop);
				stopPanel.setCursor(position < route.items.size() ? position : 0);
			}
			if (panel == stopPanel)
				openDepartures();
			if (panel == allStopsPanel) {
				// Collects the lines serving the chosen stop, passing the previous servingLines
				// along, and gives them the vehicle icons the list draws.
				servingLines = (RouteSchedule)Wrapper.collectVisible(servingLines, (Item)stops.items.elementAt(cursor));
				servingLines.vehicleIcons = lines.vehicleIcons;
				servingPanel = openList(stops.getItemText(cursor), servingLines, LIST);
			}
			if (panel == servingPanel) {
				// number is 1-based, so number - 1 is the line's index in lines.lines; the stop
				// code comes from the stop still under allStopsPanel's cursor.
				selectStop(((DateRange)servingLines.lines.elementAt(cursor)).number - 1,
						((Item)stops.items.elementAt(allStopsPanel.cursor)).code);
				closeList(servingPanel, stopPanel);
			}
			if (panel == favoritesPanel) {
				// restore fills selected, slot and position, which then set the line, the
				// direction mode and the stop before the departures open.
				favorites.restore(cursor);
				selectLine(favorites.selected.number - 1, favorites.slot);
				stopPanel.setCursor(favorites.position);
				openDepartures();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void command(Menu menu, short index, ItemListCanvas canvas) {
		MenuItem item = (MenuItem)menu.items.elementAt(index);
		// Rows that carry a submenu do nothing here.
		if (item.subMenu != null)
			return;
		try {
			if (menu == settingsMenu) {
				// Settings copy item.checked into Theme. An offset row acts only when checked, and
				// index - 3 maps rows 2, 3 and 4 to -1, 0 and +1.
				if (index == 0)
					Theme.showClockOverlay = item.checked;
				if (index == 1)
					Theme.gridVisible = item.checked;
				if (index >= 2 && item.checked)
					Theme.timeOffset = index - 3;
			}
			if (menu == mainMenu) {
				if (index == 0)
					openTransfers(main);
				if (index == 1)
					showText("Legenda", legendRows(), main);
			}
			if (menu == departureMenu) {
				if (index == 0) {
					// Saves the current snapshot as a favourite and rebuilds the favourites box.
					favorites.save(snapshot);
					refreshFavorites();
				}
				if (index == 1)
					showText("Detail spoja", detailRows(), departureCanvas);
				if (index == 2)
					openTransfers(departureCanvas);
				if (index == 3)
					showText("Legenda", legendRows(), departureCanvas);
			}
			if (menu == favoritesMenu) {
				// Deletes the row under the favourites box cursor. Either way the box is rebuilt,
				// and it disappears when no entries are left.
				if (index == 0)
					favorites.remove(favoritesPanel.cursor);
				if (index == 1)
					favorites.clearAll();
				refreshFavorites();
			}
		} catch (Exception e) {
			// Failures are only printed, and the repaint below still runs.
			e.printStackTrace();
		}
		canvas.repaint();
	}
}
