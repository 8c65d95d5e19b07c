package unnamed;

import java.util.Vector;

/**
 * One row of a stop list: a stop (or a continuation row of its wrapped name)
 * as Wrapper loads it, and the copies that ItemList, ItemRow and RouteGrid show.
 */
public final class Item {

	public short code;
	public String text;
	public short count = 1;
	public short halfWidth;
	public short platform;
	public short index;
	public short position;
	public short style;
	public short width;
	public byte side;
	public String zone;

	public boolean hidden = false;
	public boolean disabled = false;
	public boolean visible = true;
	public boolean locked = false;

	// marks of the stop, then of the stop on a route
	public Vector labels;
	// lines and walking transfers that serve the stop
	public Vector groups;

	public final Item copy() {
		Item c = new Item();
		c.code = code;
		c.text = text;
		c.count = count;
		c.halfWidth = halfWidth;
		c.platform = platform;
		c.index = index;
		c.position = position;
		c.style = style;
		c.width = width;
		c.side = side;
		c.zone = zone;
		c.hidden = hidden;
		c.disabled = disabled;
		c.visible = visible;
		c.locked = locked;
		c.groups = groups;
		if (labels != null) {
			c.labels = new Vector();
			for (int i = 0; i < labels.size(); i++)
				c.labels.addElement(labels.elementAt(i));
		}
		return c;
	}
}
