/*
 * Edits the departure time as four digits, HHMM, kept apart from the committed hour and minute
 * until confirmation. activate seeds the digits from the committed time, or from the clock shifted
 * by Theme.timeOffset while hour is -1. handleKey edits the digits and clamps them to 23 and 59
 * when they are read back. paintMenu draws either the digits with the cursor highlighted or the
 * committed time, and paintOverlay rebuilds the KeypadPanel that pointerPressed forwards taps to.
 * screen must be set before handleKey or paintOverlay runs.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A box of the main screen that holds the time departures start from: now, until
 * the user types one. Once activated, digits type hours and minutes, left/right move
 * between the digits, up/down step the hour or the minute, fire confirms and the right
 * soft key leaves without change. On a touch screen its KeypadPanel sends the same keys.
 */
public final class ActionItem {

	public ItemListCanvas screen;
	public int menuY;
	public boolean framed = false;
	public boolean active = false;
	public short rowHeight;
	public String[] commands;

	private String title;
	// the time set, hour -1 while it is now
	public byte hour = -1;
	public byte minute = 0;

	/**
	 * Digits being edited: 0 and 1 hold the hour, 2 and 3 the minute, and cursor indexes them.
	 */
	private byte[] digits = new byte[4];
	private byte cursor = 0;
	private int boxHeight;
	private KeypadPanel keypad = null;

	public ActionItem() {
	}

	public ActionItem(String title, String[] commands) {
		this.title = title;
		this.commands = commands;
	}

	private void setDigits(int h, int m) {
		digits[0] = (byte)(h / 10);
		digits[1] = (byte)(h % 10);
		digits[2] = (byte)(m / 10);
		digits[3] = (byte)(m % 10);
	}

	private int editedHour() {
		// A typed hour above 23 reads as 23, so digits 2 and 9 give 29, which is clamped to 23.
		return Math.min(23, digits[0] * 10 + digits[1]);
	}

	private int editedMinute() {
		return Math.min(59, digits[2] * 10 + digits[3]);
	}

	public final void activate() {
		active = true;
		cursor = 0;
		if (hour < 0) {
			Calendar calendar = Calendar.getInstance();
			// Adding 24 before the modulo keeps the hour non-negative: at 00:xx with offset -1, (0
			// - 1 + 24) % 24 = 23.
			setDigits((calendar.get(Calendar.HOUR_OF_DAY) + Theme.timeOffset + 24) % 24, calendar.get(Calendar.MINUTE));
		} else {
			setDigits(hour, minute);
		}
	}

	public final void handleKey(int key) {
		if (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9) {
			digits[cursor] = (byte)(key - Canvas.KEY_NUM0);
			// The cursor advances after each digit but stops on the last one.
			cursor = (byte)Math.min(3, cursor + 1);
		}
		if (key == -3 || key == -57379)
			cursor = (byte)((cursor + 3) % 4);
		if (key == -4 || key == -57380)
			cursor = (byte)((cursor + 1) % 4);
		if (key == -1 || key == -38 || key == -57377 || key == -2 || key == -39 || key == -57378) {
			int step = key == -1 || key == -38 || key == -57377 ? 1 : -1;
			// Stepping uses the clamped values and wraps, so minute 59 plus 1 gives 00 and hour 0
			// minus 1 gives 23. A cursor on digit 0 or 1 moves the hour, otherwise the minute.
			if (cursor < 2)
				setDigits((editedHour() + step + 24) % 24, editedMinute());
			else
				setDigits(editedHour(), (editedMinute() + step + 60) % 60);
		}
		if (key == -5 || key == -42 || key == 13) {
			// Only confirming copies the digits into hour and minute; the back codes leave them
			// unchanged.
			hour = (byte)editedHour();
			minute = (byte)editedMinute();
			screen.exitItemMode();
		}
		if (key == -7 || key == 57346)
			screen.exitItemMode();
		screen.repaint();
	}

	public final void pointerPressed(int x, int y) {
		if (keypad != null)
			keypad.dispatchTap(x, y);
	}

	// drawn as MenuPanel draws its closed box
	public final void paintMenu(Graphics g, int width, int height) {
		int boxWidth = width - 15 - Theme.scrollBarWidth + 2;
		// The box holds one text line plus borders and padding. rowHeight adds the title line and
		// gaps and is stored for the owner to read.
		boxHeight = 1 + (1 + (1 + Theme.itemTextHeight + 1)) + 1 + 1;
		rowHeight = (short)(Theme.lineHeight + 1 + 2 + 4 + boxHeight + 3);
		int boxY = menuY + Theme.lineHeight + 2 + 4;

		g.setFont(Theme.titleFont);
		g.setColor(Theme.itemColor);
		g.drawString(title, 3, menuY, Graphics.TOP | Graphics.LEFT);

		g.setColor(Theme.borderColor);
		g.drawRect(3, boxY, boxWidth, boxHeight);
		g.setColor(Theme.fillColor);
		g.fillRect(5, boxY + 2, boxWidth - 3, boxHeight - 3);

		g.setFont(Theme.menuFont);
		int x = 6;
		int y = boxY + 3;
		if (active) {
			for (int i = 0; i < 4; i++) {
				String s = String.valueOf(digits[i]);
				// A colon is drawn before the third digit, between hour and minute.
				if (i == 2) {
					g.setColor(Theme.itemColor);
					g.drawString(":", x, y, Graphics.TOP | Graphics.LEFT);
					x += Theme.menuFont.stringWidth(":");
				}
				int w = Theme.menuFont.stringWidth(s);
				if (i == cursor) {
					g.setColor(Theme.highlightColor);
					g.fillRect(x, y, w, Theme.itemTextHeight);
					g.setColor(Theme.selectedTextColor);
				} else {
					g.setColor(Theme.itemColor);
				}
				g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
				x += w;
			}
		} else {
			g.setColor(Theme.itemColor);
			// The committed time is drawn zero-padded, or a fixed label while hour is -1.
			g.drawString(hour < 0 ? "teraz" : hour / 10 + "" + hour % 10 + ":" + Theme.formatMinute(minute), x, y,
					Graphics.TOP | Graphics.LEFT);
		}

		if (framed) {
			g.setColor(Theme.frameColor);
			g.drawRoundRect(2, boxY - 1, boxWidth + 2, boxHeight + 2, 4, 4);
			g.drawRoundRect(1, boxY - 2, boxWidth + 4, boxHeight + 4, 4, 4);
		}
	}

	// the on-screen keypad beside the box
	public final void paintOverlay(Graphics g) {
		// A new KeypadPanel is made on every paint from the current layout, so taps map to the
		// latest positions; until the first paint, keypad is null and taps are ignored.
		keypad = new KeypadPanel(Theme.gap, 0, menuY + Theme.lineHeight + 2 + 4, screen.screenWidth, boxHeight,
				1 + Theme.titleHeight + 1, screen.screenHeight - Theme.softKeyHeight - 2 - 2, screen);
		keypad.paintKeypad(g);
	}
}
