package unnamed;

// text line of a favorites row
public final class RowEntry {

	/**
	 * The wrapped line count of its favorite. All rows of one favorite share recordId.
	 */
	public short span = 1;
	public boolean multi = false;
	public boolean disabled = false;
	public short recordId;

	public String text;

	public boolean selectable = true;

}
