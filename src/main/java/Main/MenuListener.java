package Main;

import unnamed.ItemListCanvas;
import unnamed.Menu;

/**
 * Receives the choices made in a Menu.
 */
public interface MenuListener {

	void command(Menu menu, short index, ItemListCanvas canvas);
}
