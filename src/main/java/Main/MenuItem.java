package Main;

import unnamed.Menu;

/**
 * One row of a Menu: a command, a checkbox or radio item, a submenu or a separator.
 */
public final class MenuItem {

	public String label;
	public boolean separator;
	public Menu subMenu;
	public int digit;
	public short width;
	public boolean hasCheckbox = false;
	public boolean hasRadio = false;
	public boolean checked = false;
}
