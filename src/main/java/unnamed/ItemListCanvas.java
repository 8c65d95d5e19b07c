/*
 * Full-screen canvas that stacks MenuPanel and ActionItem rows top to bottom, tracks one selected
 * row and a vertical scroll offset, and draws soft keys from the current commands array. Key and
 * pointer events are routed by priority: an active overlay Menu, then an editing popup TextBox,
 * then the focused item, otherwise list navigation and soft-key forwarding to the midlet. When the
 * list is empty and currentView is set, that view is painted and also receives the events.
 * Entering an item swaps in the item's commands, and leaving restores defaultCommands. scrollBar
 * is set to null whenever the item list or screen size changes, so that paint rebuilds it from
 * current values.
 */
package unnamed;

import Main.JR;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ItemListCanvas extends Canvas {
	
	public JR midlet;
	public Menu overlay;
	public String[] commands;
	public String[] defaultCommands;
	private Vector items;
	private TextBox popup = null;
	/**
	 * Only used while the list is empty; it is then painted under the title bar and gets every key
	 * and pointer event after the normal routing.
	 */
	public DepartureScreen currentView = null;
	/**
	 * Index into items of the highlighted row; it wraps in moveSelection and is reset to 0
	 * whenever a row is removed.
	 */
	private short selectedIndex;
	public int screenWidth;
	public int screenHeight;
	/**
	 * True after an item has been activated; input then goes to that item, and a focused MenuPanel
	 * is painted alone instead of the list.
	 */
	private boolean itemFocused = false;
	/**
	 * Pixel shift added to every row's y; updateScroll lowers it to reveal rows below and raises
	 * it to reveal rows above.
	 */
	private int offset = 0;
	
	/**
	 * Flipped every two seconds by RepaintThread.
	 */
	public boolean animation = Theme.animated;
	private RepaintThread clockThread = null;
	/**
	 * Built lazily in paint when pointers are supported, so it always reflects the item count and
	 * screen size at its last rebuild.
	 */
	private Scrollbar scrollBar = null;

	public ItemListCanvas(JR midlet, Menu overlay, String[] commands) {
		this.midlet = midlet;
		this.overlay = overlay;
		// Full-screen mode comes before checkSize so the recorded width and height cover the whole
		// display.
		setFullScreenMode(true);
		checkSize();
		if (this.overlay != null)
			overlay.canvas = this;
		this.commands = commands;
		// Kept so closeSelectedItem, exitItemMode and refreshCommands can restore the canvas's own
		// soft-key labels after an item supplied its own.
		defaultCommands = this.commands;
		items = new Vector();
		selectedIndex = 0;
		if (Theme.useBuffer)
			Theme.buffer = Theme.createBuffer(screenWidth, screenHeight);
		scrollBar = null;
	}
	
	public final boolean checkPointerSupport() {
		// Theme.pointerSupported gates both scrollbar creation in paint and drawing of the active
		// item's overlay.
		Theme.pointerSupported = this.hasPointerEvents();
		return this.hasPointerEvents();
	}
	
	/**
	 * Clears the popup's editing flag and links it back to this canvas; a null popup throws inside
	 * the try blocks and the exception is swallowed.
	 */
	public final void setPopup(TextBox popup) {
		this.popup = popup;

		try {
			this.popup.editing = false;
		} catch (Exception e) {
		}

		try {
			
			this.popup.editing = false;
			this.popup.canvas = this;
		} catch (Exception e) {
		}

	}

	/**
	 * Drops the stored popup, whatever is passed, and repaints.
	 */
	public final void clearPopup(TextBox popup) {
		this.popup = null;
		repaint();
	}

	/**
	 * Links the panel to the midlet as listener and to this canvas as screen before it is listed.
	 * When Theme.animated is false, each call starts another RepaintThread.
	 */
	public final void addItem(MenuPanel which) {
		((MenuPanel) which).listener = midlet;
		((MenuPanel) which).screen = this;
		items.addElement(which);

		if (!Theme.animated) {
			clockThread = new RepaintThread(this, null);
			clockThread.start();
		}

		scrollBar = null;
	}

	public final void addItem(ActionItem which) {
		((ActionItem) which).screen = this;
		items.addElement(which);

		if (!Theme.animated) {
			clockThread = new RepaintThread(this, null);
			clockThread.start();
		}

		scrollBar = null;
	}

	/**
	 * Removing a row resets the selection to the first row and leaves item mode; updateScroll then
	 * re-fits the offset to that row.
	 */
	public final void removeItem(MenuPanel which) {
		if (items.size() > 0) {
			items.removeElement(which);
		}

		selectedIndex = 0;
		itemFocused = false;
		updateScroll();
		scrollBar = null;
		repaint();
	}

	public final void removeItem(ActionItem which) {
		if (items.size() > 0) {

			items.removeElement(which);
		}

		selectedIndex = 0;
		itemFocused = false;
		scrollBar = null;
		repaint();
	}

	public final void selectItem(MenuPanel which) {
		// indexOf yields -1 when the panel is not listed, and that value is stored.
		selectedIndex = (short) items.indexOf(which);
		repaint();
	}

	/**
	 * Synchronized like keyPressed, so input handling cannot change items or the selection
	 * mid-draw.
	 */
	public final synchronized void paint(Graphics g) {
		checkSize();

		// selected action item whose own overlay is drawn last, on top of everything
		ActionItem activeItem = null;

		// The condition reduces to not busy and either rows or a currentView exist: gray
		// background. Otherwise a white screen is drawn with the empty-state icon and the corner
		// icon.
		if (!Theme.busy && (items.size() > 0 || currentView != null
				|| Theme.busy)) {
			g.setColor(0xdcdcdc);
			g.fillRect(0, 0, screenWidth, screenHeight);
		} else {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(Theme.emptyIcon, screenWidth / 2, screenHeight / 2 + 10, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(Theme.cornerIcon, 1, 1, Graphics.TOP | Graphics.LEFT);
		}

		if (items.size() <= 0 && currentView == null && popup == null) {
			if (Theme.showClock)
				midlet.Hodiny.paint(g, screenWidth, screenHeight, false);
		}
		
		if (items.size() <= 0 && currentView == null) {
			if (Theme.showTitleBar)
				Theme.drawTitleBar(g, screenWidth);
		}

		if (items.size() > 0) {

			if (itemFocused && Theme.showTitleBar)
				Theme.drawTitleBar(g, screenWidth);

			if (Theme.useBuffer)
				g.drawImage(Theme.buffer, 0, 0, Graphics.LEFT	| Graphics.TOP);

			// The condition reduces to itemFocused with a selected row that is not an ActionItem:
			// only that MenuPanel is painted. A focused ActionItem still shows the full list, and
			// its overlay is drawn last.
			if (itemFocused
					&& (!itemFocused || items.elementAt(selectedIndex)
							.getClass() != new ActionItem().getClass())) {

				if (items.elementAt(selectedIndex).getClass() == new MenuPanel()
						.getClass())
					((MenuPanel) items.elementAt(selectedIndex)).paintMenu(g,
							screenWidth, screenHeight);

			} else {

				if (Theme.showTitleBar)
					Theme.drawTitleBar(g, screenWidth);

				// First row's top lies just below the title bar, shifted by offset; with
				// titleHeight 20 and offset -30 this gives -8.
				int items_y = 1 + Theme.titleHeight + 1 + offset;

				if (Theme.pointerSupported) {
					// The scrollbar spans from the first row down to just above the soft keys.
					if (scrollBar == null)
						scrollBar = new Scrollbar(screenWidth - 2
								- Theme.scrollBarWidth, items_y,
								Theme.scrollBarWidth,
								screenHeight - items_y - 2 - Theme.softKeyHeight
										- 2 - 2, items.size(),
								selectedIndex, items.size() - 1,
								1 + Theme.rowOffset + 1 + 1, 0, this);
					scrollBar.paint(g);
				}

				// Each row gets the running y as menuY, and y then grows by rowHeight plus
				// itemSpacing; rows of height 30 with spacing 2 starting at 22 sit at 22, 54 and
				// 86.
				for (byte index = 0; index < items.size(); index++) {

					if (items.elementAt(index).getClass() == new MenuPanel()
							.getClass()) {

						((MenuPanel) items.elementAt(index)).menuY = items_y;

						if (index == selectedIndex) {

							((MenuPanel) items.elementAt(index)).framed = true;

						} else {

							((MenuPanel) items.elementAt(index)).framed = false;

						}

						((MenuPanel) items.elementAt(index)).paintMenu(g,
								screenWidth, screenHeight);

						items_y += ((MenuPanel) items.elementAt(index)).rowHeight
								+ Theme.itemSpacing;

					}

					if (items.elementAt(index).getClass() == new ActionItem()
							.getClass()) {
						((ActionItem) items.elementAt(index)).menuY = items_y;

						if (index == selectedIndex) {

							((ActionItem) items.elementAt(index)).framed = true;

							// Remembered so its overlay can be painted after soft keys, popup and
							// clock.
							if (((ActionItem) items.elementAt(index)).active)
								activeItem = (ActionItem) items.elementAt(index);

						} else {

							((ActionItem) items.elementAt(index)).framed = false;

						}

						((ActionItem) items.elementAt(index)).paintMenu(g,
								screenWidth, screenHeight);
						items_y += ((ActionItem) items.elementAt(index)).rowHeight
								+ Theme.itemSpacing;
					}

				}

			}

		}
		// Resets the clip to the full screen, so the layers below are not limited by any clip left
		// from row painting.
		g.setClip(0, 0, screenWidth, screenHeight);

		if (currentView != null && items.size() <= 0) {

			if (Theme.useBuffer)
				g.drawImage(Theme.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);

			if (Theme.showTitleBar)
				Theme.drawTitleBar(g, screenWidth);
			currentView.paint(g, screenWidth, screenHeight);
		}

		// soft keys are hidden while an overlay menu is open
		if (currentView == null
				&& (overlay != null && overlay.active || items.size() > 0
						&& ((items.elementAt(selectedIndex).getClass() == new MenuPanel()
								.getClass()) ? ((MenuPanel) items
								.elementAt(selectedIndex)).overlay : null) != null
						&& items.elementAt(selectedIndex).getClass() == new MenuPanel()
								.getClass()
						&& ((MenuPanel) items.elementAt(selectedIndex)).overlay
								.active)) {


		} else {

			// Soft keys sit 4 pixels above the bottom band of height softKeyHeight.
			Theme.drawSoftKeys(g, screenWidth, screenHeight
					- Theme.softKeyHeight - 2 - 2, commands);

		}

		if (overlay != null && overlay.active)
			overlay.paint(g, screenWidth, screenHeight);

		if (popup != null && popup.editing) {
			// Soft keys are drawn again after the popup so they stay visible on top of it.
			popup.paint(g, screenWidth, screenHeight
					- Theme.softKeyHeight - 2 - 2);
			Theme.drawSoftKeys(g, screenWidth, screenHeight
					- Theme.softKeyHeight - 2 - 2, commands);
		}

		if (Theme.showClock && Theme.showClockOverlay)
			midlet.Hodiny.paint(g, screenWidth, screenHeight, true);

		if (Theme.pointerSupported && activeItem != null)
			activeItem.paintOverlay(g);

	}

	/**
	 * Returns the row whose span strictly contains y, with x inside the width less the 15-pixel
	 * right strip; otherwise -1. For menuY 22 and rowHeight 30, y 23 to 51 hit.
	 */
	private int itemIndexAt(int x, int y) {
		byte cursorY = -1;

		if (items != null)

			for (byte i = 0; i < items.size(); i++) {
				if (items.elementAt(i).getClass() == new MenuPanel().getClass()
						&& ((y > ((MenuPanel) items.elementAt(i)).menuY) && (y < (((MenuPanel) items
								.elementAt(i)).menuY + ((MenuPanel) items
								.elementAt(i)).rowHeight)) && (x > 0 && x < screenWidth
								- 3 - 12)))
					return i;

				if (items.elementAt(i).getClass() == new ActionItem()
						.getClass()
						&& ((y > ((ActionItem) items.elementAt(i)).menuY) && (y < (((ActionItem) items
								.elementAt(i)).menuY + ((ActionItem) items
								.elementAt(i)).rowHeight)) && (x > 0 && x < screenWidth
								- 3 - 12)))
					return i;
			}

		return cursorY;
	}

	private void checkSize() {
		// On a size change the buffer is recreated, the scrollbar dropped and the offset
		// re-fitted; exceptions from updateScroll are swallowed.
		if (this.screenWidth != this.getWidth()
				|| this.screenHeight != this.getHeight()) {
			if (Theme.useBuffer) {
				Theme.buffer = null;
				Theme.buffer = Theme.createBuffer(this.getWidth(), this
						.getHeight());
			}
			
			this.screenWidth = this.getWidth();
			this.screenHeight = this.getHeight();
			
			scrollBar = null;
			
			try {
				if (items != null) {
					updateScroll();
				}
			} catch (Exception e) {
			}
		}
		
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		
		// Re-links the overlay and the selected row to this canvas on each size check, which paint
		// runs on each draw.
		if (overlay != null)
			overlay.canvas = this;
		
		if (items != null && items.size() > 0) {
			if (items.elementAt(selectedIndex).getClass() == new MenuPanel().getClass())
				((MenuPanel) items.elementAt(selectedIndex)).screen = this;

			if (items.elementAt(selectedIndex).getClass() == new ActionItem()
					.getClass())
				((ActionItem) items.elementAt(selectedIndex)).screen = this;
		}
	}

	// keeps the selected item inside the visible area
	private void updateScroll() {

		if (items.size() > 0) {

			// se_y becomes the bottom of the selected row measured from the list top: the row
			// heights of rows 0 through selectedIndex plus one itemSpacing per gap before it.
			int se_y = 0;

			for (int i = 0; i <= selectedIndex; i++) {
				if (items.elementAt(i).getClass() == new MenuPanel().getClass())
					se_y += ((MenuPanel) items.elementAt(i)).rowHeight;
				if (items.elementAt(i).getClass() == new ActionItem().getClass()) {
					se_y += ((ActionItem) items.elementAt(i)).rowHeight;
				}

			}

			se_y += Theme.itemSpacing * selectedIndex;

			int item_bottom = se_y + offset;

			// The visible list height is the screen less soft keys, margins and title bar. With
			// screen 320, softKeyHeight 20 and titleHeight 20, a bottom of 300 at offset 0 passes
			// the 271 limit and offset gains 272 - 300 = -28.
			if (item_bottom > screenHeight
					- Theme.softKeyHeight
					- 2
					- 2
					- 2
					- 1
					- (1 + Theme.titleHeight + 1)) {
				offset += (screenHeight
						- Theme.softKeyHeight
						- 2
						- 2
						- 2
						- (1 + Theme.titleHeight + 1) - item_bottom);
			}
			
			// If the selected row's top lands above the list start, offset is raised by that
			// overshoot. Both this check and the one below use item_bottom as it was before any
			// shift.
			if (items.elementAt(selectedIndex).getClass() == new MenuPanel()
					.getClass()) {
				if ((item_bottom
						- ((MenuPanel) items.elementAt(selectedIndex)).rowHeight) < (0)) {
					offset += 0
							- (item_bottom
									- ((MenuPanel) items.elementAt(selectedIndex)).rowHeight);
				}
			}
			
			if (items.elementAt(selectedIndex).getClass() == new ActionItem()
					.getClass()) {
				if ((item_bottom - ((ActionItem) items.elementAt(selectedIndex)).rowHeight) < (0)) {
					offset += 0 - (item_bottom - ((ActionItem) items.elementAt(selectedIndex)).rowHeight);
				}
			}
			
		}

	}

	/**
	 * Only the sign of step matters. Example with 5 rows: from 0 a step back gives -1 % 5 = -1,
	 * then 5 + -1 = 4; from 4 a step forward gives 5 % 5 = 0. The only caller runs it only with a
	 * non-empty list, since % by a zero size throws ArithmeticException.
	 */
	private void moveSelection(short step) {

		if (step > 0)
			selectedIndex++;
		if (step < 0)
			selectedIndex--;
		if ((selectedIndex %= items.size()) < 0) {
			selectedIndex = (short) (items.size() + selectedIndex);
		}

		updateScroll();
		this.repaint();
	}

	public final void closeSelectedItem() {

		// The selected row is removed only while a currentView is set; otherwise the method just
		// leaves item mode.
		if (currentView != null) {
			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new MenuPanel()
							.getClass())
				removeItem((MenuPanel) items.elementAt(selectedIndex));

			else if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new ActionItem()
							.getClass())
				removeItem((ActionItem) items.elementAt(selectedIndex));
		}

		itemFocused = false;
		commands = defaultCommands;
		updateScroll();
		repaint();
	}

	public final void refreshCommands() {

		// Focus and the item's commands are kept only when the selected row is a MenuPanel with
		// hasBack; any other case returns to list mode.
		if (items == null
				|| !(items.size() > 0
						&& items.elementAt(selectedIndex).getClass() == new MenuPanel()
								.getClass() && ((MenuPanel) items
						.elementAt(selectedIndex)).hasBack)) {
			itemFocused = false;
			commands = defaultCommands;
			updateScroll();
		}
		repaint();
	}

	/**
	 * Activates the selected row and shows its commands; it does nothing on an empty list.
	 */
	public final void enterItemMode() {
		if (items.size() > 0) {
			if (items.elementAt(selectedIndex).getClass() == new MenuPanel().getClass()) {
				((MenuPanel) items.elementAt(selectedIndex)).activate();
				commands = ((MenuPanel) items.elementAt(selectedIndex)).commands;
			}

			if (items.elementAt(selectedIndex).getClass() == new ActionItem()
					.getClass()) {
				((ActionItem) items.elementAt(selectedIndex)).activate();
				commands = ((ActionItem) items.elementAt(selectedIndex)).commands;
			}

			itemFocused = true;
			repaint();
		}
	}

	public final void exitItemMode() {
		if (items.size() > 0) {
			if (items.elementAt(selectedIndex).getClass() == new MenuPanel()
					.getClass())
				((MenuPanel) items.elementAt(selectedIndex)).active = false;

			if (items.elementAt(selectedIndex).getClass() == new ActionItem()
					.getClass())
				((ActionItem) items.elementAt(selectedIndex)).active = false;

			itemFocused = false;
			commands = defaultCommands;
			repaint();
		}
	}

	public final synchronized void keyRepeated(int code) {
		// A held key repeats the same handling, so navigation keeps stepping.
		keyPressed(code);
	}


	public final synchronized void keyPressed(int code) {

		// An active overlay consumes the key outright; the other branches fall through to the
		// currentView block at the end.
		if (overlay != null && overlay.active) {

			overlay.keyPressed(code);
			return;

		}

		else if (popup != null && popup.editing) {
			popup.keyPressed(code);
		}

		else if (itemFocused) {

			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new MenuPanel()
							.getClass()) {
				((MenuPanel) items.elementAt(selectedIndex)).handleKey(code);
			}

			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new ActionItem()
							.getClass()) {
				((ActionItem) items.elementAt(selectedIndex)).handleKey(code);
			}

		}

		else {

			if (overlay != null) {

				// True unless currentView has a popup that is editing; only then may the overlay
				// check for its trigger key.
				if ((currentView == null)
						|| (currentView != null && currentView.popup == null)
						|| (currentView != null && currentView.popup != null && !currentView.popup.editing)) {

					overlay.checkTriggerKey(code);

				}

			}

			if ((currentView == null)
					|| (currentView != null && currentView.popup == null)
					|| (currentView != null && currentView.popup != null && !currentView.popup.editing)) {
				// -6 is also what a tap in the left soft-key area sends, and -7 what the right
				// area sends; these codes and their listed alternatives go to the midlet.
				if (code == -6 || code == -8 || code == 0xE001)
					midlet.keyPressed(code);

				if (code == -7 || code == 0xE002)
					midlet.keyPressed(code);
			}

			if (items != null && items.size() > 0) {
				// Each of these three codes steps the selection back, wrapping to the last row,
				// and the scrollbar is synced to the new index.
				if (code == -1 || code == -38 || code == -57377) {
					moveSelection((short) -1);
					if (scrollBar != null)
					scrollBar.setValue(selectedIndex);
				}

				if (code == -2 || code == -39 || code == -57378) {
					moveSelection((short) 1);
					if (scrollBar != null)
					scrollBar.setValue(selectedIndex);
				}

				// -5, also sent by the middle soft-key area, activates the selected row and enters
				// item mode, like enterItemMode.
				if (code == -5 || code == -42 || code == 13) {

					if (items.size() > 0
							&& items.elementAt(selectedIndex).getClass() == new MenuPanel()
									.getClass()) {
						((MenuPanel) items.elementAt(selectedIndex)).activate();

						commands = ((MenuPanel) items.elementAt(selectedIndex)).commands;
					}

					if (items.size() > 0
							&& items.elementAt(selectedIndex).getClass() == new ActionItem()
									.getClass()) {
						((ActionItem) items.elementAt(selectedIndex)).activate();

						commands = ((ActionItem) items.elementAt(selectedIndex)).commands;
					}

					itemFocused = true;
					repaint();
				}
			}
		}

		if (currentView != null && items.size() <= 0) {
			currentView.onKeyPressed(code);
			// After the view has handled the key, midlet.command runs only when the second command
			// label is non-empty, an overlay exists and it is inactive.
			if (commands[1].equals("")) {
			}

			else if (overlay != null && !overlay.active)
				midlet.command(this.currentView, code);

		}

	}

	public final void pointerPressed(int x, int y) {
		
		// Taps on the soft-key areas are turned into key codes -6, -5 and -7 and take the
		// keyPressed path.
		if (Theme.keyLeftArea != null && Theme.keyLeftArea.contains(x, y)) {
			this.keyPressed(-6);
			return;
		}
		
		if(Theme.keyMiddleArea != null && Theme.keyMiddleArea.contains(x,y)) {
			this.keyPressed(-5);
			return;
		}
		
		if(Theme.keyRightArea != null && Theme.keyRightArea.contains(x,y)) {
			this.keyPressed(-7);
			return;
		}

		if (overlay != null && overlay.active) {
			overlay.pointerPressed(x, y);
			return;
		}

		else if (popup != null && popup.editing) {
			popup.pointerPressed(x, y);
		}

		else if (itemFocused) {

			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new MenuPanel().getClass()) {
				((MenuPanel) items.elementAt(selectedIndex)).pointerPressed(x, y);
			}

			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new ActionItem().getClass()) {
				((ActionItem) items.elementAt(selectedIndex)).pointerPressed(x, y);
			}

		}

		else {

			// Row tapping needs a scrollbar, which paint creates only when pointers are supported.
			if (items != null 
					&& items.size() > 0 
					&& scrollBar != null) {
				
				scrollBar.pointerPressed(x, y);
				
				int iNewIndex;
				if ((iNewIndex = itemIndexAt(x, y)) > -1) {
					
					// Tapping the row that is already selected acts as the select key; tapping
					// another row only moves the selection.
					if (iNewIndex == selectedIndex) {
						
						keyPressed(-5);
						
					} else {
						
						selectedIndex = (short) iNewIndex;
						scrollBar.setValue(iNewIndex);
						updateScroll();
						repaint();
					}
				}
			}
		}

		if (currentView != null && items.size() <= 0) {
			currentView.onPointerPressed(x, y);
		}
	}

	public final void pointerReleased(int x, int y) {

		if (overlay != null && overlay.active) {
			overlay.pointerReleased(x, y);
			return;
		}

		else if (popup != null && popup.editing) {
			popup.pointerReleased(x, y);
		}

		else if (itemFocused) {

			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new MenuPanel().getClass()) {
				((MenuPanel) items.elementAt(selectedIndex)).pointerReleased(x, y);
			}

			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new ActionItem()
							.getClass()) {
				items.elementAt(selectedIndex);
			}

		} else {
			
			// Ends any scrollbar drag.
			if (items != null && items.size() > 0 && scrollBar != null) {
				scrollBar.pointerReleased();
			}
			
		}

		if (currentView != null && items.size() <= 0) {
			currentView.onPointerReleased(x, y);
		}

	}

	public final void pointerDragged(int x, int y) {

		if (overlay != null && overlay.active) {
			overlay.pointerDragged(x, y);
			return;
		}

		else if (popup != null && popup.editing) {
			popup.pointerDragged(x, y);
		}

		else if (itemFocused) {

			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new MenuPanel().getClass()) {
				((MenuPanel) items.elementAt(selectedIndex)).pointerDragged(x, y);
			}

			if (items.size() > 0
					&& items.elementAt(selectedIndex).getClass() == new ActionItem()
							.getClass()) {
				items.elementAt(selectedIndex);
			}

		}

		else {
			int iNewIndex;
			// scrollBar.pointerDragged returns the row to select, or a negative value when the
			// drag does not pick one.
			if (items != null 
					&& items.size() > 0 
					&& scrollBar != null
					&& (iNewIndex = scrollBar.pointerDragged(x, y)) > -1) {
				selectedIndex = (short) iNewIndex;
				updateScroll();
				repaint();
			}
		}

		if (currentView != null && items.size() <= 0) {
			currentView.onPointerDragged(x, y);
		}

	}
}
