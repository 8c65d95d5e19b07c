/*
 * Stores a date and the StopInfo marks found at given indices of db.infos; load sets the date plus
 * the first mark, appendMark adds more, and isFreeDay tests the mark names.
 */
package unnamed;

import java.util.Vector;

public final class Expression {

	public byte day;
	public byte month;
	public short year;
	public Vector marks;

	public final void load(byte day, byte month, short yearOffset, short mark, Database db) {
		this.day = day;
		this.month = month;
		// yearOffset counts from 2000, so 24 gives 2024.
		year = (short)(2000 + yearOffset);
		if (marks == null) marks = new Vector();
		marks.addElement(db.infos[mark]);
	}

	public final void appendMark(short mark, Database db) {
		if (marks == null) marks = new Vector();
		marks.addElement(db.infos[mark]);
	}

	public final boolean matches(byte day, byte month, short year) {
		return this.day == day && this.month == month && this.year == year;
	}

	public final boolean isFreeDay () {
    boolean free = false;
    // Needs load or appendMark to have run first, as marks starts null.
    for (int i = 0; i < marks.size(); i++) {
       if ( ((StopInfo)marks.elementAt(i)).name.compareTo("+") == 0 ||
       ((StopInfo)marks.elementAt(i)).name.compareTo("7") == 0 ) { free = true; break; }
    }
    return free;
  }


}
