/*
 * Keeps favourite connections as records of the RMS store "oblibene" and exposes them as Schedule
 * rows. save appends a record built from a Snapshot. reload reads all records into the parallel
 * labels and entries vectors, one row per wrapped description line. restore and remove map a row
 * index to its record. Changes show up in the vectors only after reload.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class FavoritesStore extends Schedule {

	private RecordStore store;
	private short trailingSlots;


	// INIT -------------------------------------------------
	public FavoritesStore(RouteSchedule initRouteSchedule, Wrapper initEngine, ItemList initItemList) {
		// Only the route schedule is kept; its lines vector is what findRecord searches.
		route = initRouteSchedule;
	}


	public Vector labels = null;
	public Vector entries = null;
	private RouteSchedule route;

	public DateRange selected;
  public short position;
  public byte slot;





	/**
	 * Returns the first route line not marked always whose name equals conn, or null when none
	 * does.
	 */
	private DateRange findRecord(String conn) {
		DateRange getRec = null;
		for (int i = 0; i < route.lines.size(); i++) {
			if (!((DateRange)route.lines.elementAt(i)).always && ((DateRange)route.lines.elementAt(i)).name.compareTo(conn) == 0) {
				getRec = ((DateRange)route.lines.elementAt(i));
				break;
			}
		}
		return getRec;
	}

 /**
  * recordId indexes entries; that row supplies the RMS id, which all rows of one favourite share.
  * Fields are read in the order save wrote them.
  */
 public final void restore(short recordId) throws Exception {
		//loading record
		String slot1, num;
		byte[] record;
		store = null; store = RecordStore.openRecordStore("oblibene", false);
    if (store != null) {
      RecordEnumeration enumerateRecords = null;
      enumerateRecords = store.enumerateRecords(null, null, true);
      record = store.getRecord( ((RowEntry)entries.elementAt(recordId)).recordId);
      ByteArrayInputStream byteInputStream = new ByteArrayInputStream(record);
      DataInputStream dataInputStream = new DataInputStream(byteInputStream);

      // record data collection
      slot1 = dataInputStream.readUTF();
      num = dataInputStream.readUTF();
      slot = dataInputStream.readByte();
      short readSelected = dataInputStream.readShort();
      readSelected--;
      selected = (DateRange)route.lines.elementAt(readSelected);
      // The name lookup replaces the indexed result, so selected ends up as findRecord's answer
      // for the stored name, possibly null.
      selected = findRecord(slot1);

      position = dataInputStream.readShort();

      dataInputStream.readByte();

      store.closeRecordStore();
      byteInputStream.close();
      dataInputStream.close();
    }
  }
  //do souboru ulozi
	public final void save(Snapshot snapshot) throws Exception {
		byte[] record;
		store = null; store = RecordStore.openRecordStore("oblibene", true);
		RecordEnumeration enumerateRecords = null;
    enumerateRecords = store.enumerateRecords(null, null, true);
		ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
		try {

    // write data

		dataOutputStream.writeUTF(snapshot.line.name);

    // The description joins the selected item's line-start text with, in parentheses, that of
    // layout item mode times the first layout count; mode 2 with count 3 picks item 6.
    dataOutputStream.writeUTF(
      snapshot.stops.getItemText(snapshot.stops.findLineStart(
        ((Item) snapshot.route.items.elementAt(snapshot.itemIndex)).code)
          )
  	  +
			" (" +
			snapshot.stops.getItemText(snapshot.stops.findLineStart(((Item) snapshot.route.layout.
      items.elementAt((snapshot.route.mode * // vzdy group size
      ((Item) snapshot.route.layout.items.elementAt(0)).count)               )
      ).code)
			) + ")"
    );

    dataOutputStream.writeByte(snapshot.route.mode);

    dataOutputStream.writeShort(
      snapshot.line.number

    );

    dataOutputStream.writeShort(
      snapshot.itemIndex
      );
    dataOutputStream.writeByte(
    0);

		byte[] outData = byteOutputStream.toByteArray();
		store.addRecord(outData, 0, outData.length);
		} finally {
		store.closeRecordStore();
		}
		byteOutputStream.close();
		dataOutputStream.close();
		store = null;

  }

	/**
	 * recId is an index into entries, as in restore; entries keeps the deleted row until reload
	 * runs.
	 */
	public final void remove(short recId) throws Exception {
		store = null;

		store = RecordStore.openRecordStore("oblibene", false);
    if (store != null) {
      RecordEnumeration enumerateRecords = null;
      enumerateRecords = store.enumerateRecords(null, null, true);

      store.deleteRecord( ((RowEntry)entries.elementAt(recId)).recordId);
      store.closeRecordStore();
      store = null;
      }

  }

  public final void clearAll() throws Exception {
      store = null;
      store = RecordStore.openRecordStore("oblibene", false);
      if (store != null) {
	      RecordEnumeration enumerateRecords = null;
        // A non-updating enumeration is used while deleting every record; labels and entries are
        // left untouched.
        enumerateRecords = store.enumerateRecords(null, null, false);
        while( enumerateRecords.hasNextElement()) {
          int recId = enumerateRecords.nextRecordId();
          store.deleteRecord(recId);
        }
        store.closeRecordStore();
        store = null;
      }
  }

  /**
   * Rebuilds both vectors, which stay null for an empty store; every row made from a record keeps
   * that record's id.
   */
  public final void reload() throws Exception {
      labels = null;
      entries = null;
		store = null;
		store = RecordStore.openRecordStore("oblibene", false);
    if (store != null) {
      RecordEnumeration enumerateRecords = null;
      enumerateRecords = store.enumerateRecords(null, null, true);
      byte[] record;

      while (enumerateRecords.hasNextElement()) {
        RowEntry row0;
        LabelCell lab;
        int recId = enumerateRecords.nextRecordId();
        record = store.getRecord(recId);
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(record);
        DataInputStream dataInputStream = new DataInputStream(byteInputStream);

        row0 = new RowEntry();
        lab = new LabelCell();
        lab.text = dataInputStream.readUTF();
        // Every label gets the same fixed width, the bold width of four digits, so the text column
        // lines up.
        lab.width = (short)Theme.boldFont.stringWidth("9999");
        // Text wraps to the screen width less two 2-pixel margins and the label column.
        Vector lines = Theme.wrapText(Theme.screenWidth - 2 - 2 - lab.width,
          dataInputStream.readUTF(), null, Theme.font);

        row0.disabled = false;
        row0.text = (String)lines.elementAt(0);
        row0.span = (short)lines.size();
        row0.selectable = true;
        row0.multi = lines.size() > 1;
        row0.recordId = (short)recId;



        if (labels == null) labels = new Vector();
        if (entries == null) entries = new Vector();
        labels.addElement(lab);
        entries.addElement(row0);

        short i;
        // Continuation rows are disabled and get a blank label, so a description wrapped to 3
        // lines gives three rows with span 3, only the first enabled.
        if (lines.size() > 1) {
          for (i = 1; i < lines.size(); i++) {

            RowEntry row1;
            LabelCell lab1;
            row1 = new RowEntry();
            row1.disabled = true;
            row1.text = (String)lines.elementAt(i);
            row1.span = (short)lines.size();
            row1.selectable = true;
            row1.multi = lines.size() > 1;
            row1.recordId = (short)recId;

            lab1 = new LabelCell();
            lab1.text = " ";
            lab1.width = lab.width;

            entries.addElement(row1);
            labels.addElement(lab1);

          }
        }

      }
      store.closeRecordStore();
    }

  }

	/**
	 * c of -2 gives the row count, -1 the trailingSlots field, and a row index that row's span.
	 */
	public final short getCount(short c) {
		short count = 0;
		if (c == -2) {
			count = (short)entries.size();
		}
		if (c == -1) {
			count = trailingSlots;
		}
		if (c > -1) {
			count = ((RowEntry)entries.elementAt(c)).span;
		}
		return count;
	}

	public final short getPlatform(short c) {
    return 0;
  }

	public final boolean isHidden(short c) {
		return ((RowEntry)entries.elementAt(c)).multi;
	}

	public final boolean isDisabled(short c) { return ((RowEntry)entries.elementAt(c)).disabled; }

  public final boolean isVisible(short c) { return ((RowEntry)entries.elementAt(c)).selectable; }

	/**
	 * Scans from the end for the last row that is not disabled; returns 0 if there is none.
	 */
	public final short findLastEnabled() {
		short lastEnabled = 0;
		for (short i = (short)(entries.size() - 1); i >= 0; i--) {
			if (!isDisabled(i)) {
				lastEnabled = i;
				break;
			}
		}
		return lastEnabled;
	}

	public final Vector getSearchNames() {
		return null;
	}

  // paint row
	public final void draw(Graphics g, int x, int y, short index, byte alignment, boolean dimmed) {
		RowEntry row = (RowEntry)entries.elementAt(index);
		LabelCell lab = (LabelCell)labels.elementAt(index);
		g.setFont(Theme.boldFont);
		// Alignment 2 shifts left by half the screen width minus 3, alignment 3 by the row text's
		// width, anything else not at all; all three drawn parts use this offset.
		g.drawString(
      ((LabelCell)labels.elementAt(index)).text
      ,
      x + (
        alignment == 2?
      (-(Theme.screenWidth / 2) + 3)
      :
      alignment == 3?
      -Theme.font.stringWidth(((RowEntry)entries.elementAt(index)).text)
      :
      0
        )
      ,
      y + 1
      ,
      Graphics.TOP | Graphics.LEFT
    );

    if ((g.getColor() == Theme.selectedTextColor)) {
      int fcolor = g.getColor();
      g.setColor(Theme.focusFill);
      g.fillRect(
      (x + ((LabelCell)labels.elementAt(index)).width
        +
        (
          alignment == 2 ?
          (-(Theme.screenWidth / 2) + 3)
          :
          alignment == 3 ?
          -Theme.font.stringWidth(((RowEntry)entries.elementAt(index)).text)
          :
          0
        )
        ),
        (y - 1),
        3,
        1 + Theme.lineHeight + 1 + 1
      );
      g.setColor(fcolor);
    }

		g.setFont(Theme.font);
		g.drawString(
      ((RowEntry)entries.elementAt(index)).text
      ,
      (x + (((LabelCell)labels.elementAt(index)).width + 4)
      +
      (
        alignment == 2?
      (-(Theme.screenWidth / 2) + 3)
      :
      alignment == 3?
      -Theme.font.stringWidth(((RowEntry)entries.elementAt(index)).text)
      :
      0
        ))
      ,
      (y + 1)
      ,
      Graphics.TOP | Graphics.LEFT
    );
    }

}
