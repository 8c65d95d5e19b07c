/*
 * Plain data holder for one label or stop entry; the constructor sets stopName and note to empty
 * text, visible to true and level to 1.
 */
package unnamed;

public final class StopInfo {
	public String name;
	public ImageTools line;
	public String description;
	public String stopName;
	public String note;
	public boolean active;
	public boolean marked;
	public boolean visible;
	public StopInfo next;
	public byte kind;
	public byte direction;
	public byte level;
	public boolean expanded;
	public boolean checked;

	public StopInfo() {
		this.line = null;
		this.stopName = "";
		this.note = "";
		this.visible = true;
		this.level = (byte) 1;
		this.expanded = false;
		this.checked = false;
	}
}
