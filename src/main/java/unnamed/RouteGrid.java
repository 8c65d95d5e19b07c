/*
 * Holds a route's entries as two parallel lists, with Item objects in columns and Cell headers in
 * headers at the same indexes, and answers queries on them by index. getCount, the flag getters
 * and findLastEnabled read single items. collectLabels merges every item's labels into one list
 * behind a fixed first entry. draw renders one entry as its header label, its text and the marks
 * of the first item in its group.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RouteGrid
  extends Schedule
{
  public short itemCount;
  public Vector columns;
  public Vector headers;
  
  /**
   * Index -2 gives the number of items, -1 gives itemCount, and 0 or more gives that item's count;
   * any other negative value gives 0.
   */
  public final short getCount(short index)
  {
    short count = 0;
    if (index == -2) {
      count = (short)this.columns.size();
    }
    if (index == -1) {
      count = this.itemCount;
    }
    if (index > -1) {
      count = ((Item)this.columns.elementAt(index)).count;
    }
    return count;
  }
  
  public final short getPlatform(short index)
  {
    return ((Item)this.columns.elementAt(index)).platform;
  }
  
  public final Vector collectLabels()
  {
    Vector labels = new Vector();
    // A fixed first entry is always present. Labels already in the list (by equals) are not added
    // again, so the order follows first appearance across the items.
    StopInfo zone = new StopInfo();
    zone.name = "[xx]";
    zone.description = "označenie zóny";
    labels.addElement(zone);
    if (this.columns != null)
    {
      for (short i = 0; i < this.columns.size(); i++)
      {
        if (((Item)this.columns.elementAt(i)).labels == null) {
          continue;
        }
        for (short j = 0; j < ((Item)this.columns.elementAt(i)).labels.size(); j++) {
          if (!labels.contains(((Item)this.columns.elementAt(i)).labels.elementAt(j))) {
            labels.addElement(((Item)this.columns.elementAt(i)).labels.elementAt(j));
          }
        }
      }
    }
    if (labels.size() <= 0) {
      labels = null;
    }
    return labels;
  }
  
  public final short findLastEnabled()
  {
    short last = 0;
    // Scans backwards for the last item that is not disabled; 0 is returned both when that item is
    // at index 0 and when every item is disabled.
    for (short i = (short)(this.columns.size() - 1); i >= 0; i--) {
      if (!isDisabled(i))
      {
        last = i;
        break;
      }
    }
    return last;
  }
  
  public final boolean isHidden(short index)
  {
    return ((Item)this.columns.elementAt(index)).hidden;
  }
  
  public final boolean isDisabled(short index)
  {
    return ((Item)this.columns.elementAt(index)).disabled;
  }
  
  public final boolean isVisible(short index)
  {
    return ((Item)this.columns.elementAt(index)).visible;
  }
  
  public final Vector getSearchNames()
  {
    return null;
  }
  
  public final void draw(Graphics g, int x, int y, short index, byte alignment, boolean animation)
  {
    g.setFont(Theme.routeFont);
    String text = ((Item)this.columns.elementAt(index)).text;
    String label = ((Cell)this.headers.elementAt(index)).label;
    short labelWidth = ((Cell)this.headers.elementAt(index)).width;
    Vector marks = null;
    int marksWidth = 0;
    try
    {
      // Marks come from the first item of the group, found count - 1 entries back, and are used
      // only if that item has the same code. Example: index 7 with count 3 looks at index 5. An
      // index before 0 throws and leaves no marks.
      marks = ((Item)this.columns.elementAt(index)).code != ((Item)this.columns.elementAt(index - ((Item)this.columns.elementAt(index)).count + 1)).code ? null : ((Item)this
        .columns.elementAt(index - ((Item)this.columns.elementAt(index)).count + 1)).labels;
      marksWidth = ((Item)this.columns.elementAt(index)).code != ((Item)this.columns.elementAt(index - ((Item)this.columns.elementAt(index)).count + 1)).code ? 0 : ((Item)this
        .columns.elementAt(index - ((Item)this.columns.elementAt(index)).count + 1)).width;
    }
    catch (Exception e)
    {
      marks = null;
      marksWidth = 0;
    }
    // Alignment 2 shifts left by half of the text plus marks width, and 3 by the full text width;
    // any other value draws from x. The header label comes first, and the text starts labelWidth +
    // 4 to its right.
    g.drawString(label, x + (alignment == 2 ? -((Theme.routeFont.stringWidth(text) + marksWidth) / 2) : alignment == 3 ? -Theme.routeFont.stringWidth(text) : 0), y + 1, Graphics.TOP | Graphics.LEFT);
    // With the selected text color, a 3 px strip after the label is painted in the background
    // color to separate the label from the text.
    if (g.getColor() == Theme.selectedTextColor)
    {
      int color = g.getColor();
      g.setColor(Theme.backgroundColor);
      g.fillRect(labelWidth + x + (alignment == 2 ? -((Theme.routeFont.stringWidth(text) + marksWidth) / 2) : alignment == 3 ? -Theme.routeFont.stringWidth(text) : 0), y - 1, 3, 1 + Theme.markerHeight + 1 + 1);
      g.setColor(color);
    }
    g.drawString(text, labelWidth + 4 + x + (alignment == 2 ? -((Theme.routeFont.stringWidth(text) + marksWidth) / 2) : alignment == 3 ? -Theme.routeFont.stringWidth(text) : 0), y + 1, Graphics.TOP | Graphics.LEFT);
    // Any color other than itemColor counts as selected for the marks.
    boolean selected = false;
    if (g.getColor() == Theme.itemColor) {
      selected = false;
    } else {
      selected = true;
    }
    // Without animation, the color flag passed for the marks is fixed to true instead of
    // Theme.colorMarks.
    if (animation) {
      Theme.drawLabel(g, labelWidth + 4 + x + Theme.routeFont.stringWidth(text) + (alignment == 2 ? -((Theme.routeFont.stringWidth(text) + marksWidth) / 2) : alignment == 3 ? -Theme.routeFont.stringWidth(text) : 0), y, marks, Theme.routeFont, selected, ((Item)this.columns.elementAt(index)).visible, Theme.colorMarks, Theme.warningColor, true);
    } else {
      Theme.drawLabel(g, labelWidth + 4 + x + Theme.routeFont.stringWidth(text) + (alignment == 2 ? -((Theme.routeFont.stringWidth(text) + marksWidth) / 2) : alignment == 3 ? -Theme.routeFont.stringWidth(text) : 0), y, marks, Theme.routeFont, selected, ((Item)this.columns.elementAt(index)).visible, true, Theme.warningColor, true);
    }
  }
}
