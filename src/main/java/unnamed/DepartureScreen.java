/*
 * Shows one stop's departures as a grid of 24 hour rows by departure columns, with wrapped header
 * lines above the grid and soft-key labels below it. The constructor clears the hour rows when the
 * line is not valid on the schedule date, then selects a departure from the current time through
 * selectTime. selectTime sets the selection and calls layout, which sizes the grid, rebuilds the
 * texts and sets the first vertical scroll. Key, pointer and drag handlers change selectedRow and
 * selectedColumn, call updateTexts and repaint. paint then scrolls so the selected cell is in view
 * and stores the bounds that findCell uses for touches, while an editing popup takes over keys and
 * painting.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DepartureScreen {

	/**
	 * Source of the hour rows; hours is null when there are no departures or the line is not valid
	 * on the schedule's date.
	 */
	private Snapshot schedule;
	/**
	 * Wrapped header lines rebuilt by updateTexts; paint and layout both add up their heights to
	 * find contentY, so they must be set before either runs.
	 */
	private Vector topLines;
	private Vector bottomLines;

	/**
	 * Length of the longest hour list, computed in layout; every row is drawn with this many
	 * cells, and cells past a short hour's list stay empty.
	 */
	private short columns;
	private short cellWidth;

	/**
	 * Hour of the selected cell, kept in 0..23 by move; selectedColumn indexes into that hour's
	 * departures and can point past a short hour's list.
	 */
	public short selectedRow;
	public short selectedColumn;

	/**
	 * Offsets added to every cell position, where negative values move the grid left or up; paint
	 * adjusts them to keep the selection visible.
	 */
	private short scrollX;
	private short scrollY;

	/**
	 * Top of the grid: the header bar, then the wrapped lines, then a 5 px gap; recomputed by both
	 * layout and paint.
	 */
	private short contentY;
	private short headerWidth;
	/**
	 * Right and bottom limits of the grid stored by paint; findCell ignores touches at or beyond
	 * them.
	 */
	private short rightBound;
	private short bottomBound;

	/**
	 * Set by updateTexts when the selected departure has an early-end stop; paint uses it to
	 * choose between the two soft-key label sets.
	 */
	private boolean hasNextDeparture;
	/**
	 * False when the line's validity range excludes the schedule date; paint then shows the line's
	 * start and end dates instead of the generic message.
	 */
	private boolean lineValid;

	/**
	 * Created lazily in paint and set to null in layout, so both are rebuilt with fresh sizes and
	 * values after every selectTime.
	 */
	private Scrollbar rowSelector;
	private Scrollbar columnSelector;

	public TextBox popup;
	public ItemListCanvas canvas;

	/**
	 * Soft-key label sets; the fallback set has an empty middle label and is used when there is no
	 * early-end stop.
	 */
	private String[] menuLabels;
	private String[] fallbackLabels;

	private String statusText;

	public DepartureScreen(Snapshot schedule, ItemListCanvas canvas) {
		this.schedule = null;
		this.columns = 0;
		this.cellWidth = 0;
		this.selectedRow = 0;
		this.selectedColumn = 0;
		this.scrollX = 0;
		this.scrollY = 0;
		this.contentY = 0;
		this.headerWidth = 0;
		this.rightBound = 0;
		this.bottomBound = 0;
		this.lineValid = true;
		this.rowSelector = null;
		this.columnSelector = null;
		this.popup = null;
		this.menuLabels = new String[]{ "Menu", "Detail", "Sp\u00e4\u0165" };
		this.fallbackLabels = new String[]{ "Menu", "", "Sp\u00e4\u0165" };
		this.statusText = "";
		this.topLines = null;
		this.bottomLines = null;

		int hour, minute;
		Departure result;

		// A date outside the line's range drops the hour rows, so paint and move take their
		// no-departure paths.
		if (!schedule.line.isInRange(schedule.year, schedule.month,
				schedule.day)) {
			schedule.hours = null;
			this.lineValid = false;
		}

		this.canvas = canvas;
		this.schedule = schedule;

		Calendar calendar = Calendar.getInstance();
		// Current hour shifted by the theme offset and wrapped into 0..23: 22 + 3 = 25 becomes 1,
		// and 1 - 3 = -2 becomes 22.
		short offset = (short) (calendar.get(Calendar.HOUR_OF_DAY) + Theme.timeOffset);

		if (offset > 23)
			offset %= 24;
		if (offset < 0)
			offset = (short) (24 + offset);

		// findDeparture is first asked from the current time and then from 00:00. If both return
		// null, the current hour and minute are selected directly.
		result = this.schedule.findDeparture((byte) offset,
				(byte) calendar.get(Calendar.MINUTE));

		if (result != null) {
			this.selectTime(result.hour, result.minute);
			return;
		}

		result = this.schedule.findDeparture((byte) 0, (byte) 0);

		if (result != null) {
			this.selectTime(result.hour, result.minute);
			return;
		}

		hour = calendar.get(Calendar.HOUR_OF_DAY) + Theme.timeOffset;

		if (hour > 23)
			hour %= 24;
		if (hour < 0)
			hour = 24 + hour;

		minute = calendar.get(Calendar.MINUTE);

		this.selectTime((byte) hour, (byte) minute);
	}

	/**
	 * Swaps the popup. The old popup stops editing, and the new one starts out not editing and is
	 * linked back to this screen and canvas. The empty catches absorb the null case for either
	 * popup.
	 */
	public final void setPopup(TextBox target) {
		try {
			this.popup.editing = false;
		} catch (Exception e) {

		}

		this.popup = target;

		try {
			this.popup.editing = false;
			this.popup.parentFrame = this;
			this.popup.canvas = this.canvas;
		} catch (Exception e) {

		}
	}

	public final void paint(Graphics graphics, int width, int height) {
		Graphics buffer;
		Image image;
		int[] data;
		short scrollGap;
		int areaHeight;
		short i;
		int index;
		int y;
		int x;
		short row;
		short column;

		// Soft-key labels follow hasNextDeparture unless the popup is editing, in which case they
		// are left as they are.
		if (this.popup == null || !this.popup.editing) {
			if (this.hasNextDeparture)
				this.canvas.commands = this.menuLabels;
			else
				this.canvas.commands = this.fallbackLabels;
		}

		// An editing popup gets the whole area above the soft-key strip, and the grid is not
		// drawn.
		if (this.popup != null && this.popup.editing) {
			this.popup.paint(graphics, width, height
					- (Theme.softKeyHeight + 2 + 2 + 1));
			graphics.setColor(0xFF0000);
			graphics.drawString(this.statusText, 0, 0, Graphics.TOP
					| Graphics.LEFT);
			return;
		}

		scrollGap = 0;

		// Height below the header bar, used for the backdrop and the row scrollbar.
		areaHeight = Theme.headerVisible ? height - (Theme.headerHeight + 1)
				: height;

		this.rightBound = (short) (width - (Theme.scrollBarWidth + 2) - 2);

		if (Theme.showScrollBar) {
			// Reserves extra width so cells and the separator line stop short of the scrollbar.
			scrollGap = 6;
			// Row scrollbar with 24 positions and a maximum of 23, stepping one row height at a
			// time.
			if (this.rowSelector == null) {
				this.rowSelector = new Scrollbar(width
						- (Theme.scrollBarWidth + 2) - 2, Theme.headerHeight
						+ 1 + 2, Theme.scrollBarWidth,
						areaHeight - (Theme.softKeyHeight + Theme.scrollBarWidth)
								- 4 - (this.columns > 1 ? 12 : 0) - 1, 24,
						this.selectedRow, 23, 2 + Theme.rowTextHeight + 2 + 1,
						0, this.canvas);
			}
		}

		// Builds a backdrop from a filled image. Pixels whose low 24 bits are all set keep only
		// those bits (alpha zero), and every other pixel gets a constant added over its RGB. The
		// array is then rebuilt as an image with alpha and drawn under the header.
		if (Theme.translucent) {
			image = Image.createImage(width, areaHeight);
			buffer = image.getGraphics();
			buffer.setColor(Theme.backgroundColor);
			buffer.fillRect(0, 0, width, areaHeight);
			data = new int[(width + 1) * (areaHeight + 1)];
			image.getRGB(data, 0, width, 0, 0, width, areaHeight);
			for (index = 0; index < data.length; index++) {
				if ((data[index] & 16777215) == 16777215)
					data[index] = (int) 0 + (data[index] & 16777215);
				else
					data[index] = (int) 3221225472L
							+ (data[index] & 16777215);
			}
			image = Image.createRGBImage(data, width, areaHeight, true);
			graphics.drawImage(image, 0,
					Theme.headerVisible ? Theme.headerHeight + 1 : 0,
					Graphics.TOP | Graphics.LEFT);
		}

		if (this.rowSelector != null)
			this.rowSelector.paint(graphics);

		graphics.setColor(Theme.textColor);

		this.contentY = (short) (Theme.headerVisible ? Theme.headerHeight + 1
				: 1);

		// The top lines switch to the highlight color when the calendar marks the date as a free
		// day or the theme gives day type 1; the bottom lines return to the text color.
		if (this.schedule.calendar != null
				&& this.schedule.calendar.findEntry(this.schedule.day,
						this.schedule.month, this.schedule.year) != null
				&& this.schedule.calendar.findEntry(this.schedule.day,
						this.schedule.month, this.schedule.year).isFreeDay())
			graphics.setColor(Theme.highlightColor);

		if (Theme.dayType(this.schedule.day, this.schedule.month,
				this.schedule.year) == 1)
			graphics.setColor(Theme.highlightColor);

		graphics.setFont(Theme.topFont);
		for (i = 0; i < this.topLines.size(); i++) {
			graphics.drawString((String) this.topLines.elementAt(i), 1,
					this.contentY, Graphics.TOP | Graphics.LEFT);
			this.contentY += Theme.topLineHeight;
		}

		graphics.setColor(Theme.textColor);
		graphics.setFont(Theme.bottomFont);

		for (i = 0; i < this.bottomLines.size(); i++) {
			graphics.drawString((String) this.bottomLines.elementAt(i), 1,
					this.contentY, Graphics.TOP | Graphics.LEFT);
			this.contentY += Theme.bottomLineHeight;
		}

		this.contentY += 5;

		// With no hour rows, a wrapped message replaces the grid, and paint stops after the status
		// line.
		if (this.schedule.hours == null) {
			this.contentY += 3;
			graphics.setFont(Theme.cellFont);
			graphics.setColor(Theme.textColor);

			Vector fallbackText;

			if (this.lineValid) {
				fallbackText = Theme.wrapText(width - 7,
						"\u017diadny odchod nen\u00e1jden\u00fd ...", null,
						Theme.cellFont);
			} else {
				fallbackText = Theme.wrapText(width - 7,
						"platnos\u0165 linky : "
								+ Theme.formatDate(
										this.schedule.line.start.day,
										this.schedule.line.start.month,
										this.schedule.line.start.year)
								+ " - "
								+ Theme.formatDate(
										this.schedule.line.end.day,
										this.schedule.line.end.month,
										this.schedule.line.end.year),
						null, Theme.cellFont);
			}

			for (i = 0; i < fallbackText.size(); i++) {
				graphics.drawString((String) fallbackText.elementAt(i), 4,
						this.contentY, Graphics.TOP | Graphics.LEFT);
				this.contentY += Theme.rowTextHeight;
			}

			graphics.setColor(0xFF0000);
			graphics.drawString(Theme.helpVisible ? Theme.departureHint : this.statusText, 0, 0, Graphics.TOP
					| Graphics.LEFT);
			return;
		}

		// Width of the hour column: the width of the two digits "23" in the hour font, plus 3 px
		// on each side.
		this.headerWidth = (short) (3 + Theme.hourFont.stringWidth("23") + 3);

		// i becomes the width of the line above the grid. It is the full grid width, or the space
		// left beside the hour column and scrollbar when the grid is wider. Example: 4 columns
		// with cellWidth 20 give 4 * 22 + 1 = 89.
		if (this.columns * (1 + this.cellWidth + 1) > width - this.headerWidth
				- (Theme.showScrollBar ? Theme.scrollBarWidth + 4
						+ scrollGap : 0)) {
			i = (short) (width - 2 - this.headerWidth
					- (Theme.showScrollBar ? Theme.scrollBarWidth + 4
							+ scrollGap : 0));
		} else {
			i = (short) (this.columns * (1 + this.cellWidth + 1) + 1);
		}

		graphics.fillRect(1 + this.headerWidth, this.contentY - 3, i, 1);

		graphics.setColor(Theme.indicatorColor);
		// Marker on that line for the selected column. Each column gets i / columns pixels, and
		// the last column is pinned to the right end so rounding does not leave it short. Example:
		// i = 89 and 4 columns give 22 px segments, with the last one starting 67 px past the hour
		// column.
		graphics.fillRoundRect(
				this.selectedColumn + 1 == this.columns ? 1 + this.headerWidth
						+ i - i / this.columns
						: 1 + this.headerWidth + this.selectedColumn
								* (i / this.columns), this.contentY - 4, i
						/ this.columns, 3, 5, 5);

		// Leaves 13 px more for the column scrollbar when it will be shown.
		this.bottomBound = (short) (height - Theme.softKeyHeight
				- 2 - 2 - 1
				- (Theme.showScrollBar && this.columns > 1 ? 13 : 0) - 1);

		if (Theme.showScrollBar && this.columns > 1) {
			if (this.columnSelector == null) {
				this.columnSelector = new Scrollbar(1, height - Theme.softKeyHeight
						- 2 - 2 - 1 - 13, width - (Theme.scrollBarWidth + 2) - 2 - 2, 12,
						this.columns, this.selectedColumn,
						this.columns - 1, 2 + Theme.rowTextHeight + 2 + 1, 1,
						this.canvas);
			}
			this.columnSelector.paint(graphics);
			// Shrinks the drawing height so the grid stops above the column scrollbar; height is
			// enlarged again before the final clip.
			height -= Theme.scrollBarWidth + 1 + 1 + 8;
		}

		// Position of the selected cell under the current scroll; the next four checks shift
		// scrollY or scrollX just enough to bring it into view. Example: 17 px rows, contentY 40,
		// scrollY 0 and selectedRow 10 give y = 210. If the visible bottom is 200, the cell ends
		// at 227 and scrollY becomes -27.
		y = this.scrollY + this.contentY
				+ this.selectedRow
				* (2 + Theme.rowTextHeight + 2 + 1);

		x = this.headerWidth + this.scrollX + 1
				+ this.selectedColumn * (1 + this.cellWidth + 1);

		if (y + 2 + Theme.rowTextHeight + 2 + 1 > height - Theme.softKeyHeight
				- 2 - 2 - 1) {
			this.scrollY -= y + 2 + Theme.rowTextHeight + 2 + 1
					- (height - Theme.softKeyHeight - 2 - 2 - 1);
		}

		if (y < this.contentY) {
			this.scrollY += this.contentY - y;
		}

		if (x + 1 + this.cellWidth + 1 > width - 2) {
			this.scrollX -= x + 1 + this.cellWidth + 1
					- (width - 2 - Theme.scrollBarWidth - scrollGap);
		}

		if (x < this.headerWidth) {
			this.scrollX += this.headerWidth - x + 1;
		}

		// Cells are clipped to the area right of the hour column, so cells scrolled sideways do
		// not cover the hour labels.
		graphics.setClip(this.headerWidth + 1, this.contentY, width
				- 2 - this.headerWidth - scrollGap,
				height - this.contentY - Theme.softKeyHeight - 2 - 2);

		for (row = 0; row < 24; row++) {
			graphics.setFont(Theme.cellFont);

			y = this.scrollY + this.contentY
					+ row
					* (2 + Theme.rowTextHeight + 2 + 1);

			// Only rows that overlap the visible band are drawn; the same kind of test is applied
			// to each column below.
			if (y <= height - (Theme.softKeyHeight + 2 + 2 + 1) - 1
					&& y + 2 + Theme.rowTextHeight + 2 + 1 > this.contentY) {
				for (column = 0; column < this.columns; column++) {
					x = this.headerWidth + this.scrollX + 1
							+ column * (1 + this.cellWidth + 1);

					if (x <= width - 2 - Theme.scrollBarWidth - scrollGap
							&& x + 1 + this.cellWidth + 1 > this.headerWidth) {
						graphics.setColor(Theme.gridLineColor);

						if (Theme.gridVisible) {
							graphics.drawRoundRect(x, y, 1 + this.cellWidth + 1,
									2 + Theme.rowTextHeight + 2 + 1, 6, 6);
						}

						if (this.selectedRow == row
								&& this.selectedColumn == column) {
							graphics.setColor(Theme.highlightColor);
							graphics.fillRoundRect(x + 2, y + 2, 1
									+ this.cellWidth + 1 - 3,
									2 + Theme.rowTextHeight + 2 - 3 + 1,
									5, 5);
							graphics.setColor(Theme.selectedTextColor);
						} else {
							graphics.setColor(Theme.cellColor);
						}

						// Cells past a short hour's list stay as empty frames. Otherwise the
						// minute is drawn, and the departure's highlight marks follow right after
						// its text width.
						if (this.schedule.hours.elementAt(row) != null
								&& ((Vector) this.schedule.hours.elementAt(row))
										.size() > column) {
							graphics.drawString(
									Theme.formatMinute(((Departure) ((Vector) this.schedule.hours.elementAt(row))
											.elementAt(column)).minute), x + 1
											+ 1 + 1,
									y + 1 + 1 + 1,
									Graphics.TOP | Graphics.LEFT);

							Theme.drawLabel(
									graphics,
									x
											+ 1
											+ Theme.cellFont.stringWidth(Theme.formatMinute(((Departure) ((Vector) this.schedule.hours
													.elementAt(row))
													.elementAt(column)).minute))
											+ 1 + 1 + 1,
									y + 1 + 1 + 1,
									((Departure) ((Vector) this.schedule.hours
											.elementAt(row)).elementAt(column)).highlighted,
									Theme.cellFont,
									this.selectedRow == row
											&& this.selectedColumn == column,
									true, Theme.colorMarks,
									Theme.warningColor, false);
						}
					}
				}
			}
		}

		// The hour column is drawn after the cells with its own clip, so it stays fixed
		// horizontally while scrolling vertically with them.
		graphics.setClip(0, this.contentY, width - scrollGap, height
				- this.contentY - Theme.softKeyHeight - 2 - 2);

		graphics.setFont(Theme.hourFont);

		for (row = 0; row < 24; row++) {
			y = this.scrollY
					+ this.contentY
					+ row
					* (2 + Theme.rowTextHeight + 2 + 1);

			if (y <= height - (Theme.softKeyHeight + 2 + 2 + 1) - 1
					&& y + 2 + Theme.rowTextHeight + 2 + 1 > this.contentY) {
				graphics.setColor(Theme.gridLineColor);
				graphics.drawRoundRect(1, y, this.headerWidth,
						2 + Theme.rowTextHeight + 2 + 1, 6, 6);

				graphics.setColor(Theme.hourBadgeFill);
				graphics.fillRoundRect(3, y + 2, this.headerWidth - 3,
						2 + Theme.rowTextHeight + 2 - 3 + 1, 5, 5);

				graphics.setColor(Theme.hourTextColor);
				// Hours below 10 get a leading zero, so 7 shows as 07.
				graphics.drawString((row < 10 ? "0" + String.valueOf(row)
						: String.valueOf(row)), 5,
						y + 1 + 1 + 1, Graphics.TOP
								| Graphics.LEFT);
			}
		}

		if (Theme.showScrollBar && this.columns > 1) {
			height += Theme.scrollBarWidth + 4 + scrollGap;
		}

		graphics.setClip(0, 0, width, height);

		// The status line, or the help hint after key 5, is drawn last in red over the top-left
		// corner.
		graphics.setColor(0xFF0000);
		graphics.drawString(Theme.helpVisible ? Theme.departureHint : this.statusText, 0, 0, Graphics.TOP
				| Graphics.LEFT);
	}

	/**
	 * Hit-tests a touch against the geometry of the last paint. A point outside the stored bounds
	 * is ignored. Otherwise the first column and row whose span holds it are chosen, and because
	 * both edges count, a shared edge goes to the lower index. A hit updates the selection, both
	 * scrollbars and the texts, then repaints. Every path returns -1.
	 */
	private int findCell(int x, int y) {
		int column = -1;
		int row = -1;
		int i;
		int position;

		if (x <= this.headerWidth || y <= this.contentY
				|| x >= this.rightBound || y >= this.bottomBound)
			return -1;

		for (i = 0; i < this.columns; i++) {
			position = this.scrollX + this.headerWidth + 1
					+ i * (1 + this.cellWidth + 1);
			if (position <= x && position + (1 + this.cellWidth + 1) >= x) {
				column = i;
				break;
			}
		}

		for (i = 0; i < 24; i++) {
			position = this.scrollY + this.contentY
					+ i
					* (2 + Theme.rowTextHeight + 2 + 1);

			if (position <= y
					&& position + (2 + Theme.rowTextHeight + 2 + 1) >= y) {
				row = i;
				break;
			}
		}

		if (column > -1 && row > -1) {
			this.selectedRow = (short) row;
			this.selectedColumn = (short) column;

			if (this.rowSelector != null)
				this.rowSelector.setValue(this.selectedRow);
			if (this.columnSelector != null)
				this.columnSelector.setValue(this.selectedColumn);

			this.updateTexts();
			this.canvas.repaint();
		}

		return -1;
	}

	/**
	 * Selects the first departure in the given hour whose minute is at or after the given minute,
	 * or column 0 of that hour if there is none. Example: an hour holding minutes 05, 20 and 45,
	 * searched from minute 30, selects column 2. layout then recomputes the grid.
	 */
	public final void selectTime(byte hour, byte minute) {
		short column = -1;
		short row = -1;
		short i;

		if (this.schedule.hours != null
				&& this.schedule.hours.elementAt(hour) != null) {
			for (i = 0; i < ((Vector) this.schedule.hours.elementAt(hour))
					.size(); i++) {
				if (((Vector) this.schedule.hours.elementAt(hour)).elementAt(i) != null
						&& ((Departure) ((Vector) this.schedule.hours
								.elementAt(hour)).elementAt(i)).minute >= minute) {
					row = (short) hour;
					column = i;
					break;
				}
			}
		}

		if (row > -1 && column > -1) {
			this.selectedRow = row;
			this.selectedColumn = column;
		} else {
			this.selectedRow = (short) hour;
			this.selectedColumn = 0;
		}

		this.layout();
	}

	private void layout() {
		short index;

		if (this.schedule.hours != null) {
			this.columns = 0;

			// columns becomes the longest hour list: hours holding 3, 7 and 5 departures give 7
			// columns.
			for (index = 0; index < this.schedule.hours.size(); index++) {
				if (this.schedule.hours.elementAt(index) != null
						&& this.columns < ((Vector) this.schedule.hours
								.elementAt(index)).size()) {
					this.columns = (short) ((Vector) this.schedule.hours
							.elementAt(index)).size();
				}
			}

			this.cellWidth = this.schedule.cellWidth;
		} else {
			// With no hour rows, the overlay is cleared and only the third soft-key label is left.
			this.canvas.overlay = null;
			this.canvas.commands = new String[]{ "", "", "Sp\u00e4\u0165" };
		}

		this.updateTexts();

		this.contentY = (short) (Theme.headerVisible ? Theme.headerHeight + 1
				: 1);

		for (index = 0; index < this.topLines.size(); index++) {
			this.contentY += Theme.topLineHeight;
		}

		for (index = 0; index < this.bottomLines.size(); index++) {
			this.contentY += Theme.bottomLineHeight;
		}

		this.contentY += 5;

		// Scrolls so the row above the selection is at the top, unless that would leave blank
		// space below hour 23; then the last rows are aligned to the bottom. Example with 17 px
		// rows and 170 px visible (10 rows): selectedRow 8 gives scrollY = -7 * 17 = -119.
		// selectedRow 20 gives 19 + 10 > 23, so scrollY = -(24 * 17 - 170) = -238.
		if (this.selectedRow != 0) {
			if ((this.selectedRow
					- 1
					+ (this.canvas.screenHeight
							- this.contentY
							- (Theme.softKeyHeight + 2 + 2 + 1))
					/ (2 + Theme.rowTextHeight + 2 + 1)) > 23) {
				this.scrollY = (short) -(24 * (2
						+ Theme.rowTextHeight + 2 + 1) - (this.canvas.screenHeight
						- this.contentY - (Theme.softKeyHeight + 2 + 2 + 1)));
			} else {
				this.scrollY = (short) -((this.selectedRow - 1) * (2
						+ Theme.rowTextHeight + 2 + 1));
			}
		} else {
			this.scrollY = 0;
		}

		// Drops both scrollbars so paint rebuilds them with the new column count and selection.
		this.rowSelector = null;
		this.columnSelector = null;
	}

	/**
	 * Rebuilds the wrapped header texts for the current selection and sets hasNextDeparture.
	 */
	private void updateTexts() {
		Calendar calendar = Calendar.getInstance();
		// Current time with the theme offset, wrapped into 0..23 as in the constructor and
		// zero-padded; it is shown only when the header bar is hidden.
		short hour = (short) (calendar.get(Calendar.HOUR_OF_DAY) + Theme.timeOffset);

		if (hour > 23)
			hour %= 24;
		if (hour < 0)
			hour = (short) (24 + hour);

		String hourText = (hour < 10 ? "0" : "") + String.valueOf(hour);

		String minuteText = (calendar.get(Calendar.MINUTE) < 10 ? "0"
				: "")
				+ String.valueOf(calendar.get(Calendar.MINUTE));

		// Top text: the trimmed line name and, in parentheses, the stop text found through the
		// route layout item at index mode times the first item's count.
		String text = this.schedule.line.name.trim()
				+ " - ("
				+ this.schedule.stops.getItemText(this.schedule.stops.findLineStart(((Item) this.schedule.route.layout.items
						.elementAt(this.schedule.route.mode * ((Item) this.schedule.route.layout.items.elementAt(0)).count)).code))
				+ ")";

		if (!Theme.headerVisible)
			text += " (" + hourText + ":" + minuteText + ")";

		this.topLines = Theme.wrapText(this.canvas.getWidth() - 3, text,
				null, Theme.topFont);

		String bottomText = this.schedule.stops.getItemText(this.schedule.stopItem);

		// Bottom text: the schedule's stop, followed by the early-end stop for the selected cell
		// when earlyEndAt returns a non-negative index; earlyEndAt takes the column before the
		// row.
		if (this.schedule.earlyEndAt(this.selectedColumn, this.selectedRow) > -1) {
			bottomText += " ("
					+ this.schedule.stops.getItemText(this.schedule.earlyEndAt(
							this.selectedColumn, this.selectedRow)) + ")";
			this.hasNextDeparture = true;
		} else {
			this.hasNextDeparture = false;
		}

		this.bottomLines = Theme.wrapText(this.canvas.getWidth() - 3,
				bottomText, null, Theme.bottomFont);
	}

	/**
	 * Moves the selection by h columns and v rows with wrap-around. Going right from the last
	 * column lands on column 0 of the next row through a recursive move(0, 1); going left from
	 * column 0 lands on the last column of the previous row. Example: 5 columns, column 4 and h =
	 * 1 give 5 % 5 = 0, and the row advances. Rows wrap from 23 to 0 and from 0 to 23, and landing
	 * on column 0 or row 0 resets that scroll offset.
	 */
	private void move(int h, int v) {
		if (this.schedule.hours == null)
			return;

		this.selectedColumn += h;

		if (this.selectedColumn > this.columns - 1) {
			this.selectedColumn %= this.columns;
			this.move(0, 1);
		}

		if (this.selectedColumn < 0) {
			this.selectedColumn = (short) (this.columns - 1);
			this.move(0, -1);
		}

		this.selectedColumn %= this.columns;

		if (this.selectedColumn == 0)
			this.scrollX = 0;

		this.selectedRow += v;

		if (this.selectedRow < 0)
			this.selectedRow = 23;

		this.selectedRow %= 24;

		if (this.selectedRow == 0)
			this.scrollY = 0;

		this.updateTexts();
		this.canvas.repaint();
	}

	/**
	 * Any key hides the help hint first. Keys go to an editing popup, or to the popup while the
	 * canvas overlay is active. Otherwise arrow codes move the selection and update the matching
	 * scrollbar, and key 5 shows the help hint.
	 */
	public final void onKeyPressed(int key) {
		Theme.helpVisible = false;

		if (this.popup != null && this.popup.editing)
			this.popup.keyPressed(key);
		else if (this.canvas.overlay != null && this.canvas.overlay.active) {
			if (this.popup != null)
				this.popup.keyPressed(key);
		} else {
			// each direction is checked against the key codes of several devices
			if (key == -2 || key == -39 || key == -57378) {
				this.move(0, 1);
				if (this.rowSelector != null)
					this.rowSelector.setValue(this.selectedRow);
			}
			if (key == -1 || key == -38 || key == -57377) {
				this.move(0, -1);
				if (this.rowSelector != null)
					this.rowSelector.setValue(this.selectedRow);
			}
			if (key == -4 || key == -57380) {
				this.move(1, 0);
				if (this.columnSelector != null)
					this.columnSelector.setValue(this.selectedColumn);
			}
			if (key == -3 || key == -57379) {
				this.move(-1, 0);
				if (this.columnSelector != null)
					this.columnSelector.setValue(this.selectedColumn);
			}
			if (key == Canvas.KEY_NUM5) {
				Theme.helpVisible = true;
				this.canvas.repaint();
				return;
			}
		}
	}

	/**
	 * A touch first selects the cell under it, then lets each scrollbar react.
	 */
	public final void onPointerPressed(int x, int y) {
		this.findCell(x, y);

		if (this.rowSelector != null)
			this.rowSelector.pointerPressed(x, y);
		if (this.columnSelector != null)
			this.columnSelector.pointerPressed(x, y);
	}

	public final void onPointerReleased(int x, int y) {
		if (this.rowSelector != null)
			this.rowSelector.pointerReleased();
		if (this.columnSelector != null)
			this.columnSelector.pointerReleased();
	}

	/**
	 * When a scrollbar's drag returns a value of 0 or more, that value becomes the new row or
	 * column; -1 leaves the selection as it is.
	 */
	public final void onPointerDragged(int x, int y) {
		int result;

		if (this.rowSelector != null) {
			result = this.rowSelector.pointerDragged(x, y);

			if (result > -1) {
				this.selectedRow = (short) result;
				this.updateTexts();
				this.canvas.repaint();
			}
		}

		if (this.columnSelector != null) {
			result = this.columnSelector.pointerDragged(x, y);

			if (result > -1) {
				this.selectedColumn = (short) result;
				this.updateTexts();
				this.canvas.repaint();
			}
		}
	}
}
