package unnamed;

import java.util.Vector;

public final class Expression {

	public byte kind;
	public byte variant;
	public short year;
	public Vector parts;

	public final void load(byte kindCode, byte variantCode, short x, short y, Database db) {
		kind = kindCode;
		variant = variantCode;
		year = (short)(2000 + x);
		if (parts == null) parts = new Vector();
		parts.addElement(db.infos[y]);
	}

	public final void appendPart(short y, Database db) {
		if (parts == null) parts = new Vector();
		parts.addElement(db.infos[y]);
	}

	public final boolean matches(byte kindCode, byte variantCode, short x) {
		return (kind == kindCode && variant == variantCode && year == x)
    ?
    true
    :
    false
    ;
	}

	public final boolean hasSpecialPart () {
    boolean special = false;
    for (int i = 0; i < parts.size(); i++) {
       if ( ((StopInfo)parts.elementAt(i)).name.compareTo("+") == 0 ||
       ((StopInfo)parts.elementAt(i)).name.compareTo("7") == 0 ) { special = true; break; }
    }
    return special;
  }


}
