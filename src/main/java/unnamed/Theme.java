/*
 * Holds the program's shared settings, fonts, sizes, colours and placeholder images as static
 * fields, next to static helpers for text decoding, search-key folding, word wrapping and drawing
 * the title and soft-key bars. Every field is static, so a value one screen changes is what every
 * other screen reads next. wrapText, measure and drawLabel agree on widths: the marks' names,
 * measured with a leading space, are the strings later drawn after the wrapped text. drawSoftKeys
 * both paints the bar and records the three HitArea fields that taps are later checked against.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings, fonts, colours, sizes and images shared by the screens, and the
 * text and drawing helpers they call. init sets the sizes up for the screen.
 */
public final class Theme {

	// settings
	public static boolean animated = false;
	public static boolean busy = false;
	public static boolean useBuffer = false;
	public static boolean buffered = false;
	public static boolean translucent = false;
	public static boolean invertColors = false;
	public static boolean showBackground = false;
	public static boolean showLogo = true;
	public static boolean showClock = true;
	public static boolean showClockOverlay = true;
	public static boolean showTitleBar = true;
	public static boolean headerVisible = true;
	public static boolean gridVisible = true;
	public static boolean iconsEnabled = true;
	public static boolean showIcons = true;
	public static boolean showIconLabels = true;
	public static boolean showScrollBar = true;
	public static boolean pointerSupported = false;
	public static boolean hintVisible = false;
	public static boolean helpVisible = false;
	// marks drawn in their own colour
	public static boolean colorMarks = true;
	public static int loadState = 1;
	// shown on the departures screen while helpVisible
	public static String departureHint = "\u0160\u00edpky: v\u00fdber odchodu";
	public static int timeOffset = 0;

	// fonts
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Each alias copies the reference held by font or boldFont when the class is initialised, so
	 * assigning a new font later leaves these on the old one until they are set too.
	 */
	public static Font routeFont = font;
	public static Font menuFont = font;
	public static Font inputFont = font;
	public static Font bottomFont = font;
	public static Font cellFont = font;
	public static Font titleFont = boldFont;
	public static Font topFont = boldFont;
	public static Font hourFont = boldFont;

	// sizes
	public static short fontHeight = (short)font.getHeight();
	public static short itemHeight = fontHeight;
	public static short itemTextHeight = fontHeight;
	public static short rowHeight = fontHeight;
	public static short rowTextHeight = fontHeight;
	public static short markerHeight = fontHeight;
	public static short rowOffset = fontHeight;
	public static short bottomLineHeight = fontHeight;
	public static short lineHeight = (short)boldFont.getHeight();
	public static short topLineHeight = lineHeight;
	public static short titleHeight = (short)(lineHeight + 2);
	public static short headerHeight = titleHeight;
	/**
	 * With bold font height b, titleHeight and softKeyHeight are b + 2, and the bar drawn by
	 * drawSoftKeys is b + 6 tall.
	 */
	public static short softKeyHeight = titleHeight;
	public static short itemSpacing = 2;
	public static short scrollBarWidth = 10;
	public static short keySize = 20;
	public static short gap = 2;
	/**
	 * These defaults stand until init runs, which recomputes screenWidth and the two widths below.
	 */
	public static int screenWidth = 176;
	public static int wrapWidth = 140;
	public static int columnWidth = 140;

	// colours
	public static int textColor = 0x000000;
	public static int backgroundColor = 0xffffff;
	public static int fillColor = 0xffffff;
	public static int borderColor = 0x1f4e79;
	public static int itemColor = 0x1f4e79;
	public static int frameColor = 0xe07000;
	public static int highlightColor = 0x2e75b6;
	public static int selectedTextColor = 0xffffff;
	public static int focusFill = 0xffffff;
	public static int disabledColor = 0x999999;
	public static int separatorColor = 0x999999;
	public static int arrowColor = 0xe07000;
	public static int titleBackground = 0x1f4e79;
	public static int titleColor = 0xffffff;
	public static int messageColor = 0x555555;
	public static int gridLineColor = 0xaaaaaa;
	public static int cellColor = 0x000000;
	public static int hourBadgeFill = 0x1f4e79;
	public static int hourTextColor = 0xffffff;
	public static int indicatorColor = 0xe07000;
	public static int inputBorderColor = 0x1f4e79;
	public static int inputBackgroundColor = 0xffffcc;
	public static int inputTextColor = 0x000000;
	public static int warningColor = 0xc00000;

	// images, blank placeholders until set
	public static Image buffer;
	/**
	 * Image.createImage(w, h) makes a mutable white image of that size, so each of these draws as
	 * a blank square until replaced; buffer alone starts null.
	 */
	public static Image splash = Image.createImage(32, 32);
	public static Image emptyIcon = Image.createImage(16, 16);
	public static Image cornerIcon = Image.createImage(8, 8);
	public static Image inputIcon = Image.createImage(8, 8);
	public static Image backgroundImage = Image.createImage(1, 1);

	// soft-key areas, set where the soft keys are drawn
	public static HitArea keyLeftArea;
	public static HitArea keyMiddleArea;
	public static HitArea keyRightArea;

	/**
	 * Parallel tables: the letter at index k of ACCENTED folds to the letter at index k of PLAIN,
	 * so both must keep the same length, 22, and the same order; only lower-case letters are
	 * listed because normalize lowercases first.
	 */
	private static final String ACCENTED = "\u00e1\u00e4\u010d\u010f\u00e9\u011b\u00ed\u013a\u013e\u0148\u00f3\u00f4\u00f6\u0155\u0159\u0161\u0165\u00fa\u016f\u00fc\u00fd\u017e";
	private static final String PLAIN = "aacdeeillnooorrstuuuyz";

	// sizes that follow the screen
	public static final void init(Canvas canvas) {
		// With a 176-pixel canvas and scrollBarWidth 10, wrapWidth becomes 176 - 9 - 10 - 12 = 145
		// and columnWidth 176 - 15 - 10 = 151; scrollBarWidth is read here, so changing it later
		// needs another init.
		screenWidth = canvas.getWidth();
		wrapWidth = screenWidth - 9 - scrollBarWidth - 12;
		columnWidth = screenWidth - 15 - scrollBarWidth;
	}

	public static final Image createBuffer(int width, int height) {
		return Image.createImage(width, height);
	}

	public static final Image createLogo(int width, int height) {
		// The background is filled before the title is drawn; the text's top edge sits at the
		// vertical middle, so it lands in the lower half.
		Image logo = Image.createImage(width, height);
		Graphics g = logo.getGraphics();
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(itemColor);
		g.setFont(titleFont);
		g.drawString("Cestovn\u00fd poriadok", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
		return logo;
	}

	public static final String decodeText(byte[] b, int offset, int length) {
		// If decoding as UTF-8 throws, the same byte range is decoded again with the platform
		// default encoding.
		try {
			return new String(b, offset, length, "UTF-8");
		} catch (Exception e) {
			return new String(b, offset, length);
		}
	}

	// the search key of a name: accents folded (plain), upper case (upper)
	public static final String normalize(char[] chars, boolean upper, boolean plain) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			// Lowercasing comes before the table lookup, so upper-case accented letters fold too;
			// the result stays lower case unless upper is set, e.g. with plain and upper the first
			// table letter becomes 'A'.
			char c = Character.toLowerCase(chars[i]);
			// With plain off, k is -1 and no letter is folded.
			int k = plain ? ACCENTED.indexOf(c) : -1;
			if (k >= 0)
				c = PLAIN.charAt(k);
			sb.append(upper ? Character.toUpperCase(c) : c);
		}
		return sb.toString();
	}

	// lines of at most width pixels; the last leaves room for the marks
	public static final Vector wrapText(int width, String text, Vector marks, Font f) {
		Vector lines = new Vector();
		String line = "";
		int start = 0;
		// The bound is <= so the final word, which has no space after it, is still read: indexOf
		// gives -1, end becomes the length, and start then passes it.
		while (start <= text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0)
				end = text.length();
			String word = text.substring(start, end);
			// A word that would push a non-empty line past width starts a new line, so one word
			// wider than width still stays whole on its own line; empty words from repeated spaces
			// are skipped.
			if (line.length() > 0 && f.stringWidth(line + " " + word) > width) {
				lines.addElement(line);
				line = word;
			} else if (word.length() > 0) {
				line = line.length() > 0 ? line + " " + word : word;
			}
			start = end + 1;
		}
		// While the last line plus the marks overflows, everything before its last space becomes
		// its own line: width 100, last line 'aa bb' of 60 px and marks of 50 px give 110 > 100,
		// so 'aa' is added and 'bb' stays last; a line without an inner space is left as it is.
		int space = measure(marks, f, true, 0, true);
		int cut;
		while (space > 0 && f.stringWidth(line) + space > width && (cut = line.lastIndexOf(' ')) > 0) {
			lines.addElement(line.substring(0, cut));
			line = line.substring(cut + 1);
		}
		// The last line is always added, so the result is never empty; empty text gives one empty
		// line.
		lines.addElement(line);
		return lines;
	}

	public static final short measure(Vector marks, Font f, boolean colored, int color, boolean spaced) {
		// Sums each mark name's width, with a leading space when spaced; null marks give 0, and
		// the total is cast to short.
		int width = 0;
		if (marks != null)
			for (int i = 0; i < marks.size(); i++)
				width += f.stringWidth((spaced ? " " : "") + ((StopInfo)marks.elementAt(i)).name);
		return (short)width;
	}

	// draws the marks' names from x on; in their colour unless the row is selected or dimmed
	public static final void drawLabel(Graphics g, int x, int y, Vector marks, Font f, boolean selected,
			boolean visible, boolean colored, int color, boolean spaced) {
		// Returns before touching the font or colour when there are no marks.
		if (marks == null)
			return;
		// The caller's colour is put back at the end; the font set here stays in place.
		int previous = g.getColor();
		g.setFont(f);
		if (colored && !selected && visible)
			g.setColor(color);
		for (int i = 0; i < marks.size(); i++) {
			String s = (spaced ? " " : "") + ((StopInfo)marks.elementAt(i)).name;
			g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
			// x moves on by each drawn string's width, so the names follow one another just as
			// measure adds them up.
			x += f.stringWidth(s);
		}
		g.setColor(previous);
	}

	public static final void drawTitleBar(Graphics g, int width) {
		g.setColor(titleBackground);
		// The fill is one pixel taller than titleHeight.
		g.fillRect(0, 0, width, titleHeight + 1);
		g.setColor(titleColor);
		g.setFont(titleFont);
		g.drawString("Cestovn\u00fd poriadok", 2, 1, Graphics.TOP | Graphics.LEFT);
	}

	// the soft-key bar from y down, and the areas that taps on its labels hit
	public static final void drawSoftKeys(Graphics g, int width, int y, String[] labels) {
		// With width 176, width / 3 is 58, so the left area spans x 0 to 58, the middle 59 to 117
		// and the right 118 to 176, each the full bar height; labels needs at least three entries.
		int height = softKeyHeight + 2 + 2;
		g.setColor(titleBackground);
		g.fillRect(0, y, width, height);
		g.setColor(titleColor);
		g.setFont(titleFont);
		g.drawString(labels[0], 2, y + 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(labels[1], width / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(labels[2], width - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
		keyLeftArea = new HitArea(0, y, width / 3, y + height);
		keyMiddleArea = new HitArea(width / 3 + 1, y, width - width / 3 - 1, y + height);
		keyRightArea = new HitArea(width - width / 3, y, width, y + height);
	}

	public static final String formatMinute(byte minute) {
		// Pads only values below ten: 5 gives "05", 45 gives "45".
		return (minute < 10 ? "0" : "") + minute;
	}

	public static final String formatDate(byte day, byte month, short year) {
		// Nothing is padded, so day 1 of month 1 gives "1.1." followed by the year.
		return day + "." + month + "." + year;
	}

	// 1 on a Saturday or Sunday, else 0
	public static final int dayType(byte day, byte month, short year) {
		// Calendar months start at 0, hence month - 1; only the weekday decides the result, so the
		// current time of day kept in the instance doesn't matter.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? 1 : 0;
	}
}
