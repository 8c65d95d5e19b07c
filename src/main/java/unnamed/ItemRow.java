/*
 * Builds a two-sided row from an ItemList and answers Schedule queries about it. fillItems copies
 * the list's first item and its last enabled item, with their group members, into items, giving
 * each a side of 0 or 1 by direction. The getters and deselectGroup work on those copies.
 * fillItems must run before any query, as items starts null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemRow extends Schedule {


  // items shown in the row
  public Vector items = null;


  /**
   * Replaces items with fresh copies. A direction of 0 puts the last item on side 0; any other
   * value puts the first item there.
   */
  public final synchronized void fillItems(byte direction, ItemList itemlist) {

    items = null;
    items = new Vector();
    
    Item first, last;
    short i = 0;
  
    first = ((Item)itemlist.items.firstElement()).copy();
    
    // last item that is not disabled
    i = (short)(itemlist.items.size() - 1);

    while (( (Item)itemlist.items.elementAt(i)).disabled && i > 0 ) i--;

    last = ((Item)itemlist.items.elementAt(i)).copy();

    first.visible = true;
    last.visible = true;
    
    if (direction == 0) {

      // adds last item first
      items.addElement(last);
      // Head visibility follows hasLocked on side 0 and hasHidden on side 1, while its group
      // members are always visible.
      last.visible = itemlist.hasLocked;
      last.side = 0;
      // A hidden head starts a group: the count - 1 items that follow it in the source list are
      // copied after it on the same side.
      if (last.hidden) {
        for (short j = 1; j < last.count; j++) {
          last = ((Item)itemlist.items.elementAt(i + j)).copy();
          last.visible = true;
          last.side = 0;
          items.addElement(last);
        }
      }
      // adds first item as last
      items.addElement(first);
      first.visible = itemlist.hasHidden;
      first.side = 1;
      if (first.hidden) {
        for (short j = 1; j < first.count; j++) {
          first = ((Item)itemlist.items.elementAt(0 + j)).copy();
          first.visible = true;
          first.side = 1;
          items.addElement(first);
        }
      }

    } else {

      // adds first item first
      items.addElement(first);
      first.visible = itemlist.hasLocked;
      first.side = 0;
      if (first.hidden) {
        for (short j = 1; j < first.count; j++) {
          first = ((Item)itemlist.items.elementAt(0 + j)).copy();
          first.visible = true;
          first.side = 0;
          items.addElement(first);
        }
      }
      // adds last item as last
      items.addElement(last);
      last.visible = itemlist.hasHidden;
      last.side = 1;
      if (last.hidden) {
        for (short j = 1; j < last.count; j++) {
          last = ((Item)itemlist.items.elementAt(i + j)).copy();
          last.visible = true;
          last.side = 1;
          items.addElement(last);
        }
      }
    }

  }

	/**
	 * -2 gives the number of copies, -1 the two sides, and an index gives that item's count.
	 */
	public final short getCount(short opts) {
		short count = 0;
    if (opts == -2) count = (short)items.size();
    if (opts == -1) count = 2;
    if (opts > -1)  {
      count = ((Item)items.elementAt(opts)).count;
    }
    return count;
  }

  public final short getPlatform(short opts) {
   	return ((Item)items.elementAt(opts)).side;
  }

  public final short findLastEnabled() {
		short lastItem = 0;
    for (short i = (short)(items.size() - 1); i >= 0; i--) {
      if (!isDisabled(i)) { lastItem = i; break; }
    }
  	return lastItem;
	}

  public final boolean isHidden(short opts) {
   	return ((Item)items.elementAt(opts)).hidden;
  }

  public final boolean isDisabled(short opts) {
   	return ((Item)items.elementAt(opts)).disabled;
  }

  public final boolean isVisible(short opts) {
    return ((Item)items.elementAt(opts)).visible;
  }

  public final Vector getSearchNames() { return null; }

  /**
   * Hides every copy whose code equals the given item's code.
   */
  public final void deselectGroup(Item item) {

  	for (short i = 0; i < items.size(); i++) {
      if ( ((Item)items.elementAt(i)).code == item.code)
       ((Item)items.elementAt(i)).visible = false;
    }

  }

	public final void draw(Graphics g, int x, int y, short opts, byte alignment, boolean dimmed) {

    g.setFont(Theme.font);
    g.drawString(
      ((Item)items.elementAt(opts)).text,
      x + (alignment == 2 ?
        -(Theme.font.stringWidth(
          ((Item)items.elementAt(opts)).text
          ) / 2)
        :
        alignment == 3 ?
          -Theme.font.stringWidth(
            ((Item)items.elementAt(opts)).text
            )
          :
          0)
      ,
      y + 1
      ,
        Graphics.TOP | Graphics.LEFT
    );
  }
}
