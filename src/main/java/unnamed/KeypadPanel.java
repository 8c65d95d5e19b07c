/*
 * Paints a two-row, seven-column keypad next to an anchor box, kept between margin above and limit
 * below, and records a Hotspot for each key. Each row holds two arrow keys, then five digits.
 * dispatchTap turns a tap into listener.keyPressed calls using the hotspots from the latest paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// on-screen keypad with arrow and digit keys
public final class KeypadPanel {

  /**
   * keySize persists between paints; it is set from Theme.keySize only in the constructor.
   */
  private int x, y, width, height, margin, limit, gap, keySize;

  public ItemListCanvas listener;

  private Vector hotspots = null;

  public KeypadPanel(short gap, int x, int y, int width, int height, int margin, int limit, ItemListCanvas listener) {

    this.gap = gap;

    keySize = Theme.keySize;

    this.x = x;
    this.y = y;

    this.width = width;
    this.height = height;
    this.margin = margin;
    this.limit = limit;
    this.listener = listener;
  }



  public final void paintKeypad(Graphics g) {

    g.setFont(Theme.boldFont);

    int x1 = 0;
    int y1 = 0;
    int width = this.width;

    // Keys shrink to fit seven across with 2-pixel edges; width 120, gap 2 and a theme key size of
    // 20 need 156, so keySize becomes (120 - 4 - 12) / 7 = 14.
    if (width < 2 + 7 * Theme.keySize + 6 * gap + 2) {
      keySize = (width - 2 - 2 - 6 * gap) / 7;
    }

    // place the keypad below the anchor if it fits, otherwise on the larger side
    if (limit - (y + height) >= 2 + 2 * keySize + gap) {
      y1 = y + height + 2;
      width = this.width;
    } else if (limit - (y + height) >= 2 + 2 * keySize + gap) {
      y1 = y - 2 - 2 * keySize - gap;
      width = this.width;
    } else {
      boolean fits = false;
      int space;

      // Takes the side with more room: above, between margin and y, or below, between y + height
      // and limit.
      if (y - margin > limit - (y + height)) {
        width = this.width;
        space = y - margin;
        fits = true;
      } else {
        y1 = y + height + 2;
        width = this.width;
        space = limit - (y + height);
      }

      // Keys shrink so two rows fit: with 40 pixels of room, gap 2 and keySize 20, 44 are needed
      // and keySize becomes (40 - 2 - 2) / 2 = 18.
      if (space < 2 * keySize + gap + 2) {
        keySize = (space - 2 - gap) / 2;
      }

      // The upward position is computed only now because it depends on the final keySize.
      if (fits) {
        y1 = y - 2 - 2 * keySize - gap;
      }
    }

    x1 = x + (width - 7 * keySize - 6 * gap) / 2;

    g.setColor(14474460);
    g.fillRoundRect(x, y1 - 1, width, 2 * keySize + gap + 3, 5, 5);

    // Hotspots are rebuilt on every paint in drawing order, top row then bottom row.
    hotspots = null;
    hotspots = new Vector();

    int i;
    for (i = 0; i < 7; i++) {
      g.setColor(14474460);
      g.fillRoundRect(x1 + i * keySize + i * gap, y1, keySize, keySize, 5, 5);
      Hotspot hs = new Hotspot();
      hs.area = new HitArea(x1 + i * keySize + i * gap, y1, x1 + i * keySize + i * gap + keySize, y1 + keySize);
        if (i == 0)
          hs.keyCode = -1;
        if (i == 1)
          hs.keyCode = -3;
        // Canvas.KEY_NUM0 to KEY_NUM9 are consecutive, so keys 2 to 6 send the codes for digits 0
        // to 4.
        if (i >= 2)
          hs.keyCode = i - 2 + Canvas.KEY_NUM0;
      hotspots.addElement(hs);
      g.setColor(Theme.borderColor);
      g.drawRoundRect(x1 + i * keySize + i * gap, y1, keySize, keySize, 5, 5);
      g.drawRoundRect(x1 + 1 + i * keySize + i * gap, y1 + 1, keySize - 2, keySize - 2, 5, 5);

        g.setColor(Theme.arrowColor);
        // The first top key shows an upward triangle and the second a left-pointing one.
        if (i == 0)
          g.fillTriangle(x1 + i * keySize + i * gap + keySize / 2, y1 + 5, x1 + i * keySize + i * gap + 5, y1 + keySize - 5, x1 + (i + 1) * keySize + i * gap - 5, y1 + keySize - 5);

        if (i == 1)
          g.fillTriangle(x1 + i * keySize + i * gap + 5, y1 + keySize / 2, x1 + (i + 1) * keySize + i * gap - 5, y1 + 5, x1 + (i + 1) * keySize + i * gap - 5, y1 + keySize - 5);

        if (i >= 2)
          g.drawString(String.valueOf(i - 2),
          x1 + i * keySize + i * gap + (keySize - Theme.boldFont.stringWidth(String.valueOf(i - 2))) / 2,
          y1 + (keySize - Theme.boldFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }


    for (i = 0; i < 7; i++) {
      g.setColor(14474460);
      g.fillRoundRect(x1 + i * keySize + i * gap, y1 + keySize + gap, keySize, keySize, 5, 5);
      Hotspot hs = new Hotspot();
      hs.area = new HitArea(x1 + i * keySize + i * gap, y1 + keySize + gap, x1 + i * keySize + i * gap + keySize, y1 + keySize + gap + keySize);
        if (i == 0)
          hs.keyCode = -2;
        if (i == 1)
          hs.keyCode = -4;
        if (i >= 2)
          hs.keyCode = (i - 2) + Canvas.KEY_NUM5;
      hotspots.addElement(hs);
      g.setColor(Theme.borderColor);
      g.drawRoundRect(x1 + i * keySize + i * gap, y1 + keySize + gap, keySize, keySize, 5, 5);
      g.drawRoundRect(x1 + 1 + i * keySize + i * gap, y1 + 1 + keySize + gap, keySize - 2, keySize - 2, 5, 5);

      g.setColor(Theme.arrowColor);
        // Bottom-row glyphs point down on the first key and right on the second; the digit keys
        // send KEY_NUM5 to KEY_NUM9.
        if (i == 0)
          g.fillTriangle(x1 + i * keySize + i * gap + 5, y1 + keySize + gap + 5, x1 + (i + 1) * keySize + i * gap - 5,
                         y1 + keySize + gap + 5, x1 + i * keySize + i * gap + keySize / 2,
                         y1 + keySize + gap + keySize - 5);

        if (i == 1)
          g.fillTriangle(x1 + i * keySize + i * gap + 5, y1 + keySize + gap + 5, x1 + (i + 1) * keySize + i * gap - 5,
                         y1 + keySize + gap + keySize / 2, x1 + i * keySize + i * gap + 5,
                         y1 + keySize + gap + keySize - 5);

        if (i >= 2)
          g.drawString(String.valueOf(i - 2 + 5),
              x1 + i * keySize + i * gap + (keySize - Theme.boldFont.stringWidth(String.valueOf(i - 2 + 5))) / 2,
              y1 + keySize + gap + (keySize - Theme.boldFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);

    }
  }

  /**
   * Every hotspot containing the point fires, not just the first; before any paint, nothing
   * happens.
   */
  public final void dispatchTap(int cursorx, int cursory) {
    if (hotspots != null) {
      for (int i = 0; i < hotspots.size(); i++) {
        if (((Hotspot)hotspots.elementAt(i)).area.contains(cursorx, cursory)) {
          listener.keyPressed(((Hotspot)hotspots.elementAt(i)).keyCode);
        }
      }
    }
  }

}
