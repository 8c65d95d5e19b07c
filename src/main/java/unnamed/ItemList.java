/*
 * Parses route records from a decoded byte stream into a list of Item objects and answers queries
 * about that list. Each load method seeks to the section's route offset, reads a two-byte header
 * of span count and item count, then reads one record per item and, for the two fuller loaders,
 * one record per span. When the section is flagged always, no bytes are read and two items are
 * taken from the table at the section's from and to stops. Mode 0 keeps records in stream order
 * and mode 1 reverses them. The lookup and draw methods then index into items.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends Schedule {
	/**
	 * Decodes the named resource once into memory; every load method later rewinds this stream, so
	 * one instance can be reloaded for different sections.
	 */
	public ItemList(String s, LoadingCanvas loadingcanvas) {
		ResourceLoader resourceloader = new ResourceLoader();
		input = resourceloader.openDecoded(s, loadingcanvas);
	}	

	public ItemList() {	
	}
	
	/**
	 * The copy shares the same stream object, so reads through one instance move the read position
	 * of the other until the next reset.
	 */
	public final ItemList copy() {
		ItemList itemlist = new ItemList();
		itemlist.input = input;
		return itemlist;
	}
	/**
	 * The fullest loader: items are copies of table entries with zone, style, flags and labels
	 * from the stream, hidden groups are expanded, spans are parsed and the given ItemRow is
	 * filled. Each item record is a big-endian two-byte code, a zone length byte with that many
	 * zone bytes, a style byte, then a flags byte whose low six bits count the label bytes that
	 * follow.
	 */
	public final void loadWithLayout(
		byte byte0,
		DateRange daterange,
		Wrapper wrapper,
		Database database,
		ItemRow itemrow) throws Exception {
		short word0;
		Item item;
		table = wrapper;
		section = daterange;
		items = null;
		spans = null;
		layout = null;
		hasLocked = hasHidden = false;
		// Any value above 1 is clamped to 1; the clamped value is also what fillItems receives.
		if (byte0 > 1)
			byte0 = 1;
		mode = byte0;
		if (!section.always) {
			input.reset();
			input.skip(section.routeOffset);
			byte abyte0[] = new byte[2];
			input.read(abyte0);
			spanCount = (short)(abyte0[0] & 0xff);
			itemCount = (short)(abyte0[1] & 0xff);
		} else {
			itemCount = 2;
		}
		items = new Vector();
		short word3 = 0;
		do {
			if (word3 >= itemCount)
				break;
			if (!section.always) {
				short len;
				byte abyte1[] = new byte[3];
				input.read(abyte1);
				short byte2 = (short)(abyte1[0] & 0xff);
				short byte3 = (short)(abyte1[1] & 0xff);
				// Big-endian code, for example bytes 0x01 0x2C give 256 + 44 = 300.
				word0 = (short)(byte2 * 256 + byte3);
				word0 = table.findLineStart(word0);
				// Copied so that setting style, visibility and labels does not change the shared
				// table entry.
				item = ((Item)table.items.elementAt(word0)).copy();
				len = (short)(abyte1[2] & 0xff);
				if (len > 0) {
					abyte1 = new byte[len];
					input.read(abyte1);
					item.zone = Theme.decodeText(abyte1, 0, abyte1.length);
					abyte1 = null;
				}
				byte abyte2[] = new byte[2];
				input.read(abyte2);
				item.style = (short)(abyte2[0] & 0xff);
				item.visible = false;
				item.index = word3;
				// Bit 0x80 and bit 0x40 each set a list-wide flag, and the one that matches the
				// mode also sets this item's visibility.
				if ((short)(abyte2[1] & 0x80) != 0)
					hasLocked = true;
				if ((short)(abyte2[1] & 0x40) == 64)
					hasHidden = true;
				if (mode == 0) {
					item.visible = (short)(abyte2[1] & 0x80) != 0;
				} else {
					item.visible = (short)(abyte2[1] & 0x40) != 0;
				}
				// the low six bits hold the number of label indices that follow
				len = (short)(abyte2[1] & 0x3f);
				if (len > 0) {
					if (item.labels == null)
						item.labels = new Vector();
					abyte2 = new byte[len];
					input.read(abyte2);
					byte byte1 = 0;
					do {
						if (byte1 >= abyte2.length)
							break;
						// Labels are added only once per item, even if a label index repeats in
						// the record.
						if (!item.labels.contains(database.labels[(short)(abyte2[byte1] & 0xff)]))
							item.labels.addElement(database.labels[(short)(abyte2[byte1] & 0xff)]);
						byte1++;
					} while (true);
				}
				item.width = Theme.measure(item.labels, Theme.font, Theme.colorMarks, Theme.textColor, true);
			} else {
				if (word3 == 0) {
					word0 = (short)(section.fromStop + 1);
					word0 = table.findLineStart(word0);
				} else {
					word0 = (short)(section.toStop + 1);
					word0 = table.findLineStart(word0);
				}
				item = ((Item)table.items.elementAt(word0)).copy();
				item.index = word3;
			}
			if ((byte)(mode & 0xff) == 0) {
				items.addElement(item);
				// A hidden item stands for a group of count consecutive table entries, and the
				// others are copied in with the leader's style, visibility and index.
				if (item.hidden)
					for (short word1 = 1; word1 < item.count; word1++) {
						Item item1 = ((Item)table.items.elementAt(word0 + word1)).copy();
						item1.style = item.style;
						item1.visible = item.visible;
						item1.index = word3;
						items.addElement(item1);
					}

			} else {
				// In reverse mode the group members are inserted before the leader from the last
				// to the first. With count 3 this leaves leader, +1, +2 at the front, so the order
				// inside a group stays forward while the groups themselves are reversed.
				if (item.hidden)
					for (short word2 = 1; word2 < item.count; word2++) {
						Item item2 = ((Item)table.items.elementAt(word0 + item.count - word2)).copy();
						item2.style = item.style;
						item2.visible = item.visible;
						item2.index = word3;
						items.insertElementAt(item2, 0);
					}

				items.insertElementAt(item, 0);
			}
			word3++;
		} while (true);

		// Walks back from the end past disabled items and stops at position 0 at the latest, then
		// clears visibility on that item and the count - 1 items after it.
		word0 = (short)(items.size() - 1);
		do {
			if (!(((Item)items.elementAt(word0)).disabled && word0> 0))
				break;
			word0--;
		} while (true);
		for (int i = 0; i < ((Item)items.elementAt(word0)).count; i++)
			((Item)items.elementAt(word0 + i)).visible = false;

		// fillItems runs before layout is assigned, so layout still holds null while it is
		// running.
		itemrow.fillItems(byte0, this);
		layout = itemrow;
		spans = null;
		if (!section.always) {
			spans = new Vector();
			byte abyte3[] = new byte[2];
			// Each span record starts with two bytes whose second byte has bit 0 giving the
			// direction. Records for the other direction are skipped by their itemCount two-byte
			// pairs so that the stream stays aligned.
			for (short word4 = 1; word4 <= spanCount; word4++) {
				input.read(abyte3);
				word3 = 0;
				if ((byte)(abyte3[1] & 0x1) != mode) {
					input.skip(itemCount * 2);
				} else {
					SpanInfo span;
					(span = new SpanInfo()).widths = new short[itemCount + 1];
					span.enabled = new boolean[itemCount + 1];
					span.offsets = new short[itemCount + 1];
					span.firstPosition = -1;
					span.lastPosition = -1;
					short word5 = 0;
					do {
						if (word5 >= itemCount)
							break;
						word5++;
						input.read(abyte3);
						if ((short)(abyte3[0] & 0x1) == 1) {
							span.enabled[word5] = true;
							int j = 0;
							boolean flag2 = false;
							short word6 = 0;
							// Finds the word5-th non-disabled item in items (counting from 1). The
							// item must exist, otherwise j ends at items.size() and elementAt
							// fails.
							do {
								if (j >= items.size() || flag2)
									break;
								if (!((Item)items.elementAt(j)).disabled)
									word6++;
								if (word6 == word5)
									flag2 = true;
								else
									j++;
							} while (true);
							span.firstPosition = table.findLineStart(((Item)items.elementAt(j)).code);
							span.lastPosition = word5;
						} else {
							span.enabled[word5] = false;
						}
						short byte4;
						// A width byte of 255 marks no width, and both width and offset become -1.
						// Other widths add to a running total, so widths 3, 255, 5 give offsets 3,
						// -1, 8.
						if ((byte4 = (short)(abyte3[1] & 0xff)) == 255) {
							span.widths[word5] = -1;
							span.offsets[word5] = -1;
						} else {
							span.widths[word5] = byte4;
							word3 = (short)(word3 + span.widths[word5]);
							span.offsets[word5] = word3;
						}
					} while (true);
					spans.addElement(span);
				}
			}

		}
	}

	/**
	 * Parses the same records as loadWithLayout but builds fresh items holding only code, zone and
	 * style. Label bytes are skipped, and groups are not expanded. In the always case the table's
	 * own Item objects are stored, not copies.
	 */
	public final void loadBasic(byte byte0, DateRange daterange, Wrapper wrapper) throws Exception {
		short word0;
		Item item;
		table = wrapper;
		section = daterange;
		items = null;
		spans = null;
		layout = null;
		if (byte0 > 1)
			byte0 = 1;
		mode = byte0;
		if (!section.always) {
			input.reset();
			input.skip(section.routeOffset);
			byte abyte0[] = new byte[2];
			input.read(abyte0);
			spanCount = (short)(abyte0[0] & 0xff);
			itemCount = (short)(abyte0[1] & 0xff);
		} else {
			itemCount = 2;
		}
		items = new Vector();
		short word2 = 0;
		do {
			if (word2 >= itemCount)
				break;
			if (!section.always) {
				byte abyte1[] = new byte[3];
				input.read(abyte1);
				short byte2 = (short)(abyte1[0] & 0xff);
				short byte3 = (short)(abyte1[1] & 0xff);
				word0 = (short)(byte2 * 256 + byte3);
				item = new Item();
				item.code = word0;
				word0 = (short)(abyte1[2] & 0xff);
				if (word0 > 0) {
					abyte1 = new byte[word0];
					input.read(abyte1);
					item.zone = Theme.decodeText(abyte1, 0, abyte1.length);
					abyte1 = null;
				}
				byte abyte2[] = new byte[2];
				input.read(abyte2);
				item.style = (short)(abyte2[0] & 0xff);
				word0 = (short)(abyte2[1] & 0x3f);
				// Label indices are skipped so the next record starts at the right byte.
				if (word0 > 0)
					input.skip(word0);
			} else {
				if (word2 == 0) {
					short l2 = (short)(section.fromStop + 1);
					l2 = table.findLineStart(l2);
					item = ((Item)table.items.elementAt(l2));
				} else {
					word0 = (short)(section.toStop + 1);
					word0 = table.findLineStart(word0);
					item = ((Item)table.items.elementAt(word0));
				}
			}
			if ((byte)(mode & 0xff) == 0)
				items.addElement(item);
			else
				items.insertElementAt(item, 0);
			word2++;
		} while (true);

		spans = null;
		if (!section.always) {
			spans = new Vector();
			byte abyte3[] = new byte[2];
			for (int i = 1; i <= spanCount; i++) {
				input.read(abyte3);
				short word3 = 0;
				if ((byte)(abyte3[1] & 0x1) != mode) {
					input.skip(itemCount * 2);
				} else {
					SpanInfo span;
					(span = new SpanInfo()).widths = new short[itemCount + 1];
					span.enabled = new boolean[itemCount + 1];
					span.offsets = new short[itemCount + 1];
					span.firstPosition = -1;
					short word5 = 0;
					do {
						if (word5 >= itemCount)
							break;
						word5++;
						input.read(abyte3);
						if ((short)(abyte3[0] & 0x1) == 1) {
							span.enabled[word5] = true;
							int j = 0;
							boolean flag2 = false;
							short word6 = 0;
							do {
								if (j >= items.size() || flag2)
									break;
								if (!((Item)items.elementAt(j)).disabled)
									word6++;
								if (word6 == word5)
									flag2 = true;
								else
									j++;
							} while (true);
							// Unlike loadWithLayout, firstPosition holds the code of the table
							// entry at the line start, not the line start index.
							span.firstPosition = ((Item)table.items.elementAt(table.findLineStart(((Item)items.elementAt(j)).code))).code;
						} else {
							span.enabled[word5] = false;
						}
						short byte4;
						if ((byte4 = (short)(abyte3[1] & 0xff)) == 255) {
							span.widths[word5] = -1;
							span.offsets[word5] = -1;
						} else {
							span.widths[word5] = byte4;
							word3 = (short)(word3 + span.widths[word5]);
							span.offsets[word5] = word3;
						}
					} while (true);

					spans.addElement(span);
				}
			}

		}
	}

	/**
	 * Lightest loader: reads only the item records, keeping code, zone, style and visibility, and
	 * always appends in stream order whatever the mode. Span records are not read and spans stays
	 * null.
	 */
	public final void loadLight(byte byte0, DateRange daterange, Wrapper wrapper) throws Exception {
		table = wrapper;
		section = daterange;
		items = null;
		spans = null;
		layout = null;
		if (byte0 > 1)
			byte0 = 1;
		mode = byte0;
		if (!section.always) {
			input.reset();
			input.skip(section.routeOffset);
			byte abyte0[] = new byte[2];
			input.read(abyte0);
			spanCount = (short)(abyte0[0] & 0xff);
			itemCount = (short)(abyte0[1] & 0xff);
		} else {
			itemCount = 2;
		}
		items = new Vector();
		int i = 0;
		do {
			if (i >= itemCount)
				break;
			Item item = new Item();
			if (!section.always) {
				byte abyte1[] = new byte[3];
				input.read(abyte1);
				item.code = (short)(
						(short)(abyte1[0] & 0xff) * 256 + (short)(abyte1[1] & 0xff)
				);
				short word0;
				word0 = (short)(abyte1[2] & 0xff);
				if (word0 > 0) {
					abyte1 = new byte[word0];
					input.read(abyte1);
					item.zone = Theme.decodeText(abyte1, 0, abyte1.length);
					abyte1 = null;
				}
				abyte1 = new byte[2];
				input.read(abyte1);
				item.style = (short)(abyte1[0] & 0xff);
				item.visible = false;
				if ((byte)(mode & 0xff) == 0) {
					item.visible = (short)(abyte1[1] & 0x80) != 0;
				} else {
					item.visible = (short)(abyte1[1] & 0x40) != 0;
				}
				short l = (short)(abyte1[1] & 0x3f);
				if (l > 0)
					input.skip(l);
			} else {
				if (i == 0) {
					short l1 = (short)(section.fromStop + 1);
					l1 = table.findLineStart(l1);
					item = ((Item)table.items.elementAt(l1));
				} else {
					short l2 = (short)(section.toStop + 1);
					l2 = table.findLineStart(l2);
					item = ((Item)table.items.elementAt(l2));
				}
			}
			items.addElement(item);
			i++;
		} while (true);
	}

	/**
	 * Rebuilds entries with one StopName per non-disabled item. The name is looked up by code - 1
	 * in the table's search names, so codes are 1-based there. The index is the item's position in
	 * items.
	 */
	public final void buildEntries() {
		if (entries != null)
			entries.removeAllElements();
		for (int i = 0; i < items.size(); i++)
			if (!((Item)items.elementAt(i)).disabled) {
				StopName stopname = new StopName();
				stopname.text = ((StopName)table.searchNames.elementAt(((Item)items.elementAt(i)).code - 1)).text;
				stopname.index = (short)i;
				if (entries == null)
					entries = new Vector();
				entries.addElement(stopname);
			}

	}

	/**
	 * Returns the position of the first visible item with the same code, or items.size() when none
	 * matches.
	 */
	public final short indexOfItem(Item item) {
		short word1 = 0;
		boolean flag = false;
		do {
			if ((word1 >= items.size()) || flag)
				break;
			if (((Item)items.elementAt(word1)).code == item.code && ((Item)items.elementAt(word1)).visible)
				flag = true;
			else
				word1++;
		} while (true);
		return word1;
	}

	public final short findItemIndex(short word0) {
		short word2 = 0;
		boolean flag = false;
		do {
			if (word2 >= items.size())
				break;
			if (((Item)items.elementAt(word2)).code == word0) {
				flag = true;
				break;
			}
			word2++;
		} while (true);
		if (flag)
			return word2;
		else
			return -1;
	}

	/**
	 * Besides collecting matching items, writes each one's position in items into the item itself.
	 */
	public final Vector itemsWithCode(short word0) {
		Vector vector = new Vector();
		for (short word2 = 0; word2 < items.size(); word2++)
			if (((Item)items.elementAt(word2)).code == word0) {
				((Item)items.elementAt(word2)).position = word2;
				vector.addElement(items.elementAt(word2));
			}

		return vector;
	}

	/**
	 * The result always starts with a fixed legend entry, followed by every distinct label of all
	 * items in first-seen order.
	 */
	public final Vector collectLabels() {
		Vector vector = new Vector();
		StopInfo stopinfo = new StopInfo();
		stopinfo.name = "[xx]";
		stopinfo.description = "ozna\u010denie z\u00f3ny";
		vector.addElement(stopinfo);
		if (items != null)
			for (int i = 0; i < items.size(); i++) {
				if (((Item)items.elementAt(i)).labels == null)
					continue;
				for (int j = 0; j < ((Item)items.elementAt(i)).labels.size(); j++)
					if (!vector.contains(((Item)items.elementAt(i)).labels.elementAt(j)))
						vector.addElement(((Item)items.elementAt(i)).labels.elementAt(j));

			}

		if (vector.size() <= 0)
			vector = null;
		return vector;
	}

	/**
	 * -2 gives the number of entries in items, -1 the record count from the header, and an index
	 * gives that item's group count; other negative values give 0.
	 */
	public final short getCount(short word0) {
		short word1 = 0;
		if (word0 == -2)
			word1 = (short)(items.size() - 1 + 1);
		if (word0 == -1)
			word1 = itemCount;
		if (word0 > -1)
			word1 = ((Item)items.elementAt(word0)).count;
		return word1;
	}

	/**
	 * When the last enabled item has a lower record index than the first item, the list is
	 * reversed, and the result is measured from the front. For example, with the first index 4 and
	 * an item index of 1 the result is 3.
	 */
	public final short getPlatform(short word0) {
		if (((Item)items.elementAt(findLastEnabled())).index < ((Item)items.elementAt(0)).index)
			return (short)(((Item)items.elementAt(0)).index - ((Item)items.elementAt(word0)).index);
		else
			return ((Item)items.elementAt(word0)).index;
	}

	/**
	 * Returns 0 when every item is disabled.
	 */
	public final short findLastEnabled() {
		short word1 = (short)(items.size() - 1);
		short word3 = 0;
		boolean flag = false;
		do {
			if (word1 < 0 || flag)
				break;
			if (!isDisabled(word1)) {
				flag = true;
				word3 = word1;
			} else {
				word1--;
			}
		} while (true);
		return word3;
	}

	public final boolean isHidden(short word0) {
		return ((Item)items.elementAt(word0)).hidden;
	}

	public final boolean isDisabled(short word0) {
		return ((Item)items.elementAt(word0)).disabled;
	}

	public final boolean isVisible(short word0) {
		return ((Item)items.elementAt(word0)).visible;
	}

	public final Vector getSearchNames() {
		return entries;
	}

	/**
	 * Draws the item text plus " [zone] " at the given point, then its labels. The alignment byte
	 * centers the text with 2, right-aligns it with 3, and otherwise left-aligns it.
	 */
	public final void draw(Graphics graphics, int i, int j, short word0, byte byte0, boolean flag) {
		graphics.setFont(Theme.font);
		int k = i;
		int l = j;
		String s = (new StringBuffer()).append(((Item)items
				.elementAt(word0)).text).append(
				((Item)items.elementAt(word0)).zone == null
					? ""
					: (new StringBuffer()).append(" [").append(((Item)items.elementAt(word0)).zone).append("] ").toString()).toString();
		Vector vector = ((Item)items.elementAt(word0)).labels;
		short word2 = ((Item)items.elementAt(word0)).width;
		try {
			// Labels and width come from the first item of the group, count - 1 positions back,
			// and only if it has the same code. An index out of range falls to the catch and draws
			// no labels.
			vector = ((Item)items.elementAt(word0)).code != ((Item)items.elementAt(word0 - ((Item)items.elementAt(word0)).count + 1)).code
				? null
				: ((Item)items.elementAt(word0 - ((Item)items.elementAt(word0)).count + 1)).labels;
			word2 = ((Item)items.elementAt(word0)).code != ((Item)items.elementAt(word0 - ((Item)items.elementAt(word0)).count + 1)).code
				? 0
				: ((Item)items.elementAt(word0 - ((Item)items.elementAt(word0)).count + 1)).width;
		} catch (Exception exception) {
			vector = null;
			word2 = 0;
		}
		graphics.drawString(s, k
				+ (byte0 == 2
					? -1 * ((Theme.font.stringWidth(s) + word2) / 2)
					: byte0 != 3 ? 0 : -1 * Theme.font.stringWidth(s)),
				l + 1, Graphics.TOP | Graphics.LEFT);
		// Labels are told whether the current color differs from the theme's item color.
		boolean flag3 = graphics.getColor() == Theme.itemColor ? false : true;
		// The flag chooses between the theme's color marks setting and true for the label call.
		if (flag) {
			Theme.drawLabel(graphics,
					k + Theme.font.stringWidth(s)
						+ (byte0 == 2
							? -1 * ((Theme.font.stringWidth(s) + word2) / 2)
							: byte0 != 3 ? 0 : -1 * Theme.font.stringWidth(s)),
					l, vector,
					Theme.font,
					flag3, ((Item)items.elementAt(word0)).visible,
					Theme.colorMarks,
					Theme.textColor,
					true);
		} else {
			Theme.drawLabel(graphics,
					k + Theme.font.stringWidth(s)
						+ (byte0 == 2
							? -1 * ((Theme.font.stringWidth(s) + word2) / 2)
							: byte0 != 3 ? 0 : -1 * Theme.font.stringWidth(s)),
					l, vector,
					Theme.font,
					flag3, ((Item)items.elementAt(word0)).visible,
					true,
					Theme.textColor,
					true);
		}
	}

	/**
	 * Decoded resource bytes; every parse starts at section.routeOffset after a reset.
	 */
	private ByteArrayInputStream input;
	private Wrapper table;
	public ItemRow layout;
	public DateRange section;
	public Vector items;
	public Vector spans;
	public Vector entries;
	public byte mode;
	private short itemCount;
	private short spanCount;
	/**
	 * Set by loadWithLayout when any record has the 0x80 or 0x40 flag; the other loaders leave
	 * these unchanged.
	 */
	public boolean hasLocked;
	public boolean hasHidden;
}
