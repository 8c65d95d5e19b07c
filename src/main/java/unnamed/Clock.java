/*
 * Draws the current time as HH:MM, shifted by Theme.timeOffset hours, either small at the
 * top-right corner or large, bold and centred just above the middle of the screen.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The clock (JR.Hodiny): large in the middle of the empty screen, or small in its corner.
 */
public final class Clock {

	public final void paint(Graphics g, int width, int height, boolean corner) {
		Calendar calendar = Calendar.getInstance();
		// Adding 24 before the modulo keeps negative offsets in range: hour 1 with offset -3 gives
		// (1 - 3 + 24) % 24 = 22.
		int hour = (calendar.get(Calendar.HOUR_OF_DAY) + Theme.timeOffset + 24) % 24;
		String time = (hour < 10 ? "0" : "") + hour + ":" + Theme.formatMinute((byte)calendar.get(Calendar.MINUTE));
		if (corner) {
			g.setFont(Theme.titleFont);
			g.setColor(Theme.titleColor);
			g.drawString(time, width - 2, 1, Graphics.TOP | Graphics.RIGHT);
		} else {
			Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			g.setFont(large);
			g.setColor(Theme.textColor);
			// The top anchor at half height minus the font height minus 4 puts the time's bottom
			// edge 4 pixels above the vertical centre.
			g.drawString(time, width / 2, height / 2 - large.getHeight() - 4, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
