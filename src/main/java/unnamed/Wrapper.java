/*
 * Reads a decoded resource of named stops into display rows, and later attaches route lines and
 * transfers to those rows. The stream starts with a big-endian two-byte stop count. Each stop then
 * has a flag byte, an optional list of label indices into db.entries, and a length-prefixed name.
 * load wraps each name into one or more rows; continuation rows are disabled and share the stop's
 * 1-based code. The constructor must run first to open the stream, and load must run before
 * linkItems, findLineStart or any row accessor, since they all read items.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Wrapper extends Schedule {

    private short       itemCount;
    public  Vector      items;
	public  Vector      searchNames;
    private ByteArrayInputStream stream;

    public Wrapper(String mask, LoadingCanvas loadingCanvas) throws Exception {
        stream    = new ResourceLoader().openDecoded(mask, loadingCanvas);
        byte[] b2 = new byte[2];
        stream.read(b2);
        // Big-endian: bytes 0x01, 0x2C give 1 * 256 + 44 = 300.
        itemCount = (short)(((short)(b2[0] & 0xff)) * 256 + ((short)(b2[1] & 0xff)));
    }

	public final void load(Database db, LoadingCanvas loadingCanvas) throws Exception {
        // No mark is set, so reset rewinds to offset 0 and the header is read again.
        stream.reset();
        byte[] b2 = new byte[2];
        stream.read( b2 );
        itemCount  = (short)(((short)(b2[0] & 0xff)) * 256 + ((short)(b2[1] & 0xff)));

		items = new Vector();

        for (short i = 1; i <= itemCount; i++) {
            loadingCanvas.advance(1);

            Item obj = new Item();
            obj.visible = true;

            byte[] b1 = new byte[1];
            stream.read(b1);
            // Bit value 2 marks a locked stop; bit value 1, tested next, means a label count byte
            // and that many entry indices follow.
            if ((byte)(b1[0] & (byte)2) == (byte)2) {
                obj.locked = true;
            } else {
                obj.locked = false;
            }
            if ((byte)(b1[0] & (byte)1) == (byte)1) {
                stream.read(b1);
                short linkCount = (short)(b1[0] & 0xff);
                if (linkCount > 0) obj.labels = new Vector();

                for (short j = 0; j < (short)linkCount; j++) {
                    stream.read(b1);
					obj.labels.addElement( db.entries[(short)(b1[0] & 0xff)] );
                }
            }
            stream.read(b1);
            byte[] b = new byte[(short)(b1[0] & 0xff)];
            stream.read(b);

            // Add the name to the search table

			StopName stopName = new StopName();
			String text = Theme.decodeText(b, 0, b.length);
			char[] chars = new char[text.length()];
			text.getChars(0, text.length(), chars, 0);
			stopName.text = Theme.normalize(chars, true, true );
			// Taken before the stop's rows are added, so the index points at its first row.
			stopName.index = (short)items.size();
			if (searchNames == null) searchNames = new Vector();
			searchNames.addElement(stopName);

            Vector details = Theme.wrapText(
				Theme.wrapWidth,
				Theme.decodeText(b, 0, b.length),
				obj.labels, Theme.font
            );

            obj.count = (short)details.size();
            obj.text = (String)details.elementAt(0);
            obj.halfWidth = (short)(Theme.font.stringWidth( (String)details.elementAt(0))/2);
            obj.code = i;
            obj.platform = (short)(i - 1);
            // hidden is true when the name wrapped onto more than one row, and every continuation
            // row copies this.
            obj.hidden = details.size() > 1;
            items.addElement(obj);

            if (details.size() > 1) {
                for (short j = 1; j < details.size(); j++ ) {
                    Item objRe = new Item();
                    objRe.count = obj.count;
                    objRe.halfWidth = (short)(Theme.font.stringWidth((String)details.elementAt(j))/2);
                    objRe.hidden = obj.hidden;
                    objRe.disabled = true;
                    objRe.code = i;
                    objRe.platform = (short)(i - 1);
                    objRe.text = (String)details.elementAt(j);
                    items.addElement(objRe);
                }
            }
        } // For


        closeStream();
    }

    public final void linkItems(RouteSchedule schedule, ItemList itemList, Database db, ItemRow row, LoadingCanvas loadingCanvas) throws Exception {
        for (short i = 0; i < schedule.lines.size(); i++) {
            loadingCanvas.advance(1);

            itemList.loadLight((byte)0, (DateRange)schedule.lines.elementAt(i), this);
            for (short j = 0; j < itemList.items.size(); j++ ) {
				// Maps the stop code to the stop's first, non-disabled row, where groups are kept.
				short l = findLineStart(((Item)itemList.items.elementAt(j)).code);
                if (((Item)items.elementAt(l)).groups == null) {
                    ((Item)items.elementAt(l)).groups = new Vector();
                }
				// The contains check keeps each line attached to a stop only once.
				if (((Item)items.elementAt(l)).groups.contains(schedule.lines.elementAt(i))) {
                    continue;
                } else {
					((Item)items.elementAt(l)).groups.addElement(schedule.lines.elementAt(i));
                }
            }
        } // For
        // Link transfers
        if (schedule.transfers != null) {
			for (short i = 0; i < schedule.transfers.size(); i++) {
                loadingCanvas.advance(10);

                short from = findLineStart(
					(short)(((DateRange)schedule.transfers.elementAt(i)).fromStop + 1) );
                if (((Item)items.elementAt(from)).groups == null) {
                    ((Item)items.elementAt(from)).groups = new Vector();
                }
                if (!((Item)items.elementAt(from)).groups.contains(schedule.transfers.elementAt(i))) {
					((Item)items.elementAt(from)).groups.addElement(schedule.transfers.elementAt(i));
                }
                from = findLineStart( (short)(((DateRange)schedule.transfers.elementAt(i)).toStop + 1) );
                if (((Item)items.elementAt(from)).groups == null) {
                    ((Item)items.elementAt(from)).groups = new Vector();
                }
                if (((Item)items.elementAt(from)).groups.contains(schedule.transfers.elementAt(i))) {
                    continue;
                } else {
					((Item)items.elementAt(from)).groups.addElement(schedule.transfers.elementAt(i));
                }
            } // For
        } // If Transfers
    }

    private void closeStream() {
        try {
            stream.close();
        } catch (Exception cex) {
            ;
        }
    }

	/**
	 * -2 gives the total row count, -1 gives the stop count from the header, and an index gives
	 * that row's wrapped line count; any other negative value gives 0.
	 */
	public final short getCount(short x) {
        short result = 0;
        if (x == -2) result = (short)items.size();
        if (x == -1) result = itemCount;
        if (x > -1) {
            result = ((Item)items.elementAt(x)).count;
        }
        return result;
	}

	public final short getPlatform(short x) {
		return ((Item)items.elementAt(x)).platform;
	}

	public final short findLastEnabled() {
		// Returned when no row is enabled or the list is empty.
		short result = 0;
		for (short x = (short)(items.size() - 1); x >= 0; x--) {
			if (!isDisabled(x)) return x;
		}
		return result;
	}

	public final boolean isHidden(short x) {
		return ((Item)items.elementAt(x)).hidden;
	}

	public final boolean isDisabled(short x) {
		return ((Item)items.elementAt(x)).disabled;
    }

	public final short findLineStart(short line) {
        // Codes are 1-based and each stop fills at least one row, so the first row of stop n is at
        // index n - 1 or later. With rows coded 1, 1 (continuation), 2, 3, asking for 3 starts at
        // index 2, sees code 2 and steps forward to index 3.
        short ptr = (short)(line - 1);
        boolean done = false;
        while (!done && (ptr > 0 && ptr < items.size())) {
            if ((((Item)items.elementAt(ptr)).code == line) && !((Item)items.elementAt(ptr)).disabled) {
                done = true;
            } else if (((Item)items.elementAt(ptr)).code >= line) {
                ptr--;
            } else {
                ptr++;
            }
        }
        return ptr;
    }

    public final String getItemText(short ptr) {
        String result = "";
        // Expects the first row of a stop, whose count says how many rows follow it, and joins
        // their text with spaces.
        for (int i = ptr; i < (ptr + getCount(ptr)); i++ ) {
            result += ((Item)items.elementAt(i)).text + " ";
        }
        result = result.trim();
        return result;
	}

	/**
	 * Fills result, or a new one when null, with copies of rec's groups whose always flag is
	 * false, numbering them 0, 1, 2 in platform. rec.groups must not be null.
	 */
	public static Schedule collectVisible(RouteSchedule result, Item rec) {
        if (result == null) {
            result = new RouteSchedule();
            result.lines = new Vector();
        } else {
            result.lines.removeAllElements();
        }

        short position = 0;
        short ptr = (short)0;

		for (short i = 0; i < rec.groups.size(); i++) {
			if (((DateRange)rec.groups.elementAt(i)).always) continue;
			DateRange group = ((DateRange)rec.groups.elementAt(i)).copy();
            group.count = 1;
            group.disabled = false;
            group.hidden = false;
            group.platform = position;
            position++;
            result.lines.addElement(group);
            ptr++;
		}

		result.lineCount = ptr;
        return result;
	}

	public final boolean isVisible(short x) {
		return ((Item)items.elementAt(x)).visible;
    }

    public final Vector getSearchNames() {
        return searchNames;
    }

	public final void draw(Graphics g, int x, int y, short index, byte alignment, boolean starred) {

		g.drawString(((Item)items.elementAt(index)).text,
		x + (alignment == 2 ? -(Theme.font.stringWidth(((Item)items.elementAt(index)).text) / 2) :
			alignment == 3 ? -Theme.font.stringWidth(((Item)items.elementAt(index)).text) : 0) , y + 1, Graphics.TOP | Graphics.LEFT);
    }

} // End of class
