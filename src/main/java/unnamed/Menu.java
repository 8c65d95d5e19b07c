/*
 * Implements a pop-up menu with nested submenus drawn over a MIDP Canvas. The root Menu keeps a
 * stack of open levels that starts with itself; current is the top of that stack, and opening or
 * leaving a submenu pushes or pops it. paint lays out and draws every level from root to top, each
 * submenu beside its parent's selected row. keyPressed and the pointer handlers move the
 * selection, toggle marks or open levels, and report choices to the MenuListener. The canvas field
 * must be set before input arrives, because nearly every handler repaints it.
 */
package unnamed;

import Main.MenuItem;
import Main.MenuListener;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Menu {
    public Vector items;
    /**
     * Widest item in pixels, raised by createItem and never lowered; it fixes the box width of
     * this level.
     */
    public short maxWidth;
    /**
     * firstVisible to lastVisible is the inclusive window of rows drawn, recomputed on each paint.
     */
    private short firstVisible;
    private short lastVisible;
    public short selectedIndex;
    /**
     * After paint, this is one less than the number of rows shown, i.e. the offset from
     * firstVisible to lastVisible.
     */
    private byte visibleCount;
    public Canvas canvas;
    public boolean active;
    private MenuListener commandHandler;
    /**
     * Key codes that open the menu through checkTriggerKey; null disables key opening.
     */
    private int[] triggerKeys;
    private String[] titles;
    /**
     * Top of the stack and the level that input acts on; on the root it also serves as scratch
     * storage for cursorX and cursorY during paint.
     */
    private Menu current;
    private int boxHeight = 0;
    private int boxWidth = 0;
    private int boxX = 0;
    private int boxY = 0;
    /**
     * Open levels from root (index 0) to the innermost submenu.
     */
    private Vector stack;
    /**
     * Screen position of the selected row written while drawing a level, read when placing the
     * next submenu.
     */
    private int cursorX;
    private int cursorY;
    private Scrollbar scrollBar = null;

    public Menu(MenuListener handler, int[] keys, String[] titles) {
        this.commandHandler = handler;
        this.items = new Vector();
        this.stack = new Vector();
        this.maxWidth = 0;
        this.selectedIndex = 0;
        this.firstVisible = 0;
        this.canvas = null;
        this.active = false;
        this.triggerKeys = keys;
        this.titles = titles;
        this.stack.addElement(this);
        // The stack holds only this menu here, so current starts as the root itself.
        this.current = (Menu)this.stack.lastElement();
    }

    /**
     * Builds an item without adding it; a digit from 0 to 9 prefixes the label with "d - " and
     * becomes its numeric shortcut. checkType 1 gives a checkbox and 2 a radio. Width is the label
     * width, plus 2 and the width of ">" for a submenu, plus itemHeight + 2 for a mark, so with
     * itemHeight 16 a checkbox adds 18 pixels.
     */
    public final MenuItem createItem(String label, boolean isSeparator, byte checkType, boolean isChecked, Menu subMenu, int digit) {
        MenuItem item = new MenuItem();
        if(digit >= 0 && digit <= 9) {
            label = String.valueOf(digit) + " - " + label;
        }
        if (checkType == 1) item.hasCheckbox = true;
        if (checkType == 2) item.hasRadio = true;
        item.checked = isChecked;
        item.label = label;
        item.separator = isSeparator;
        item.subMenu = subMenu;
        item.digit = digit;
        item.width = (short)Theme.font.stringWidth(label);
        item.width += subMenu != null ? 2 + Theme.font.stringWidth(">") : 0;
        if(item.hasCheckbox || item.hasRadio) 
            item.width += (short)(Theme.itemHeight - 2 + 4);
        if(this.maxWidth < item.width) 
            this.maxWidth = item.width;
        return item;
    }

    /**
     * Zeroing lastVisible only forces nothing stale; paint recomputes the window from the new item
     * count.
     */
    public final void addItem(MenuItem menuItem) {
        this.items.addElement(menuItem);
        this.lastVisible = 0;
    }

    /**
     * A digit of -1 keeps separators out of numeric-key lookup.
     */
    public final void addSeparator() {
        MenuItem separator;
        (separator = new MenuItem()).label = null;
        separator.separator = true;
        separator.subMenu = null;
        separator.digit = -1;
        // Negative width cannot raise maxWidth.
        separator.width = -1;
        this.addItem(separator);
    }
    
    /**
     * Each level is laid out and drawn in stack order, so parents are drawn first and every
     * submenu can use the cursor position recorded while its parent was drawn.
     */
    public final synchronized void paint(Graphics g, int screenWidth, int screenHeight) {
        // Reserves the soft-key strip at the bottom: titleHeight plus 4 pixels.
        int availableHeight = screenHeight - (Theme.titleHeight + 2 + 2);
        for(int level = 0; level < this.stack.size(); ++level) {
            Menu menu = (Menu)this.stack.elementAt(level);
            // Rows are itemHeight + 2 high after a 12-pixel margin; with availableHeight 200 and
            // itemHeight 16 that is 188 / 18 = 10 rows.
            menu.visibleCount = (byte)((availableHeight - 12) / (1 + Theme.itemHeight + 1));
            menu.visibleCount = menu.visibleCount > (byte)menu.items.size() ? (byte)menu.items.size() : menu.visibleCount;
            // Turns the row count into an inclusive offset; 10 rows give
            // firstVisible..firstVisible+9.
            --menu.visibleCount;
            menu.lastVisible = (short)(menu.firstVisible + menu.visibleCount);
            
            // Pulls the window back when it would run past the last item, so the final page stays
            // full.
            if(menu.firstVisible + menu.visibleCount > menu.items.size() - 1) {
                menu.lastVisible = (short)(menu.items.size() - 1);
                menu.firstVisible = (short)(menu.lastVisible - menu.visibleCount);
            }
            
            if(menu.lastVisible < menu.firstVisible + menu.visibleCount)
                menu.lastVisible = (short)(menu.firstVisible + menu.visibleCount);
            
            // These two checks scroll the window just enough to keep the selected row visible,
            // first downward, then upward.
            if(menu.selectedIndex > menu.lastVisible) {
                menu.lastVisible = menu.selectedIndex;
                menu.firstVisible = (short)(menu.lastVisible - menu.visibleCount);
            }
            
            if(menu.selectedIndex < menu.firstVisible) {
                menu.firstVisible = menu.selectedIndex;
                menu.lastVisible = (short)(menu.firstVisible + menu.visibleCount);
            }
            
            // The background is painted just before the topmost level, so it covers boxes of lower
            // levels already drawn.
            if (level == this.stack.size() - 1 && Theme.showBackground)
                g.drawImage(Theme.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            // boxWidth excludes the scrollbar; itemAt uses it to hit-test rows only.
            int innerWidth = 2 + (menu.maxWidth + 1) + 1 + 1;
            menu.boxWidth = innerWidth;
            // A nonzero scrollbar width also adds a 5-pixel gap between rows and scrollbar.
            int width = innerWidth + Theme.scrollBarWidth;
            int scrollGap = 0;
            if (Theme.scrollBarWidth > 0) {
                scrollGap = 5;
                width += 5;
            }

            // Top and bottom padding around visibleCount + 1 rows; with 10 rows of 18 pixels the
            // box is 4 + 184 + 1 = 189 high.
            int height = 4 + ((menu.visibleCount + 1) * (1 + Theme.itemHeight + 1) + 1 + 3) + 1;
            int x;
            int y;
            // The root menu sits in the bottom-right corner just above the soft-key strip.
            if(level == 0) {
                x = screenWidth - 1 - 1 - width;
                y = availableHeight - 2 - height;
            } else {
                // a submenu opens beside the selected row of its parent
                int leftX;
                // Goes to the right edge when the room left to the right of the parent's row
                // exceeds the room to its left; otherwise it ends one pixel left of the parent's
                // x, clamped to x = 1.
                x = screenWidth - (this.current.cursorX + width) > this.current.cursorX ? screenWidth - width - 2 : ((leftX = this.current.cursorX - width - 1) < 1 ? 1 : leftX);
                int maxY;
                // Aligns the top with the parent's selected row but lifts it so the bottom stays
                // above the soft-key strip.
                y = this.current.cursorY > (maxY = availableHeight - 2 - height) ? maxY : this.current.cursorY;
            }

            menu.boxHeight = height;
            menu.boxX = x;
            menu.boxY = y;
            int rowHeight = 1 + Theme.itemHeight + 1;
            Image box;
            Graphics boxGraphics;
            (boxGraphics = (box = Image.createImage(width + 1, height + 1)).getGraphics()).setColor(Theme.borderColor);
            boxGraphics.drawRect(0, 0, width, height);
            boxGraphics.setColor(Theme.fillColor);
            boxGraphics.fillRect(1, 1, width - 1, height - 1);
            int[] pixels = new int[(width + 1) * (height + 1)];
            box.getRGB(pixels, 0, width + 1, 0, 0, width + 1, height + 1);
            
            // replaces the alpha channel of every pixel to make the box translucent
            if(Theme.invertColors) 
                for(int p = 0; p < pixels.length; ++p)
                    pixels[p] = -603979776 + (pixels[p] & 16777215);
            
            g.drawImage(Image.createRGBImage(pixels, width + 1, height + 1, true), x, y, Graphics.TOP | Graphics.LEFT);
            
            if(Theme.showScrollBar) {
              // The scrollbar is built once per level and cached; its geometry stays fixed until
              // hide, resetStack or the back key clears it.
              if(menu.scrollBar == null) {
                menu.scrollBar = new Scrollbar(x + width - 1 - 1 - 1 - Theme.scrollBarWidth - 1, y + 1 + 1 + 3, Theme.scrollBarWidth, height - 10, menu.items.size(), menu.selectedIndex, menu.items.size() - 1, rowHeight, 0, (ItemListCanvas)this.canvas);
              }

              menu.scrollBar.paint(g);
            }

            g.setFont(Theme.font);

            // Rows start 5 pixels below the box top; the same offset is used by itemAt to map a
            // tap back to a row.
            for(short index = menu.firstVisible; index <= menu.lastVisible; ++index) {
              short row = (short)(index - menu.firstVisible);
              int rowY = y + 1 + 1 + 3 + row * rowHeight;
              if(menu.selectedIndex == index) {
                g.setColor(Theme.highlightColor);
                g.fillRect(x + 1 + 1, rowY, width - 1 - 1 - 1 - Theme.scrollBarWidth - scrollGap, rowHeight);
                // Records the selected row of the level being drawn, which the next level's
                // placement reads.
                this.current.cursorX = x;
                this.current.cursorY = rowY;
                g.setColor(Theme.selectedTextColor);
              } else {
                g.setColor(Theme.textColor);
              }
              
              MenuItem item = (MenuItem)menu.items.elementAt(index);
              if(item.separator) {
                g.setColor(Theme.separatorColor);
                // Separators are a horizontal line through the middle of the row, stopping short
                // of the scrollbar.
                g.drawLine(x + 1 + 1 + 1, rowY + 1 + rowHeight / 2, x + width - 1 - 1 - 1 - Theme.scrollBarWidth - scrollGap, rowY + 1 + rowHeight / 2);
              } else {
                short textOffset = 0;
                // Check marks and radio circles are sized from the font height, so
                // Theme.itemHeight is swapped temporarily and restored after the row.
                short savedItemHeight = Theme.itemHeight;
                Theme.itemHeight = (short)Theme.font.getHeight();
                if(item.hasCheckbox) {
                  g.drawRect(x + 1 + 1 + 1, rowY + 1 + 2, Theme.itemHeight - 4, Theme.itemHeight - 4);
                  if(item.checked) {
                    g.drawLine(x + 1 + 1 + 1 + 2, rowY + 1 + 2 + 2, x + 1 + 1 + 1 + Theme.itemHeight - 4 - 2, rowY + 1 + 2 + Theme.itemHeight - 4 - 2);
                    g.drawLine(x + 1 + 1 + 1 + 2, rowY + 1 + 2 + Theme.itemHeight - 4 - 2, x + 1 + 1 + 1 + Theme.itemHeight - 4 - 2, rowY + 1 + 2 + 2);
                  }
                  textOffset = (short)(Theme.itemHeight - 2 + 4);
                }
                if(item.hasRadio) {
                  g.drawArc(x + 1 + 1 + 1, rowY + 1 + 1, Theme.itemHeight - 3, Theme.itemHeight - 3, 0, 360);
                  if(item.checked) {
                    g.fillArc(x + 1 + 1 + 1 + 1, rowY + 1 + 1 + 1, Theme.itemHeight - 3 - 1, Theme.itemHeight - 3 - 1, 0, 360);
                  }
                  textOffset = (short)(Theme.itemHeight - 2 + 4);
                }
                g.drawString(item.label, x + 1 + 1 + 1 + textOffset, rowY + 1, Graphics.TOP | Graphics.LEFT);
                if(item.subMenu != null) {
                  // The submenu arrow is right-aligned against the scrollbar gap.
                  g.drawString(">", x + textOffset + width - 1 - 1 - 1 - Theme.font.stringWidth(">") + 2 - Theme.scrollBarWidth - scrollGap, rowY + 1, Graphics.TOP | Graphics.LEFT);
                }
                Theme.itemHeight = (short)savedItemHeight;
              }
            }
          }

        // Soft-key titles come from the root menu whatever level is open.
        Theme.drawSoftKeys(g, screenWidth, availableHeight, ((Menu)this.stack.firstElement()).titles);
    }

    /**
     * Opens the menu only when it is closed and keyCode matches one of triggerKeys.
     */
    public final void checkTriggerKey(int keyCode) {
        if(this.triggerKeys != null && !this.active) {
            for (byte index = 0; index < this.triggerKeys.length; ++index) {
                if (keyCode == this.triggerKeys[index]) {
                    this.active = true;
                    this.canvas.repaint();
                }
            }
        }
    }
    
    /**
     * Closes all levels and returns selection to the first item, so the next opening starts fresh.
     */
    public final void hide() {
        this.resetStack();
        this.active = false;
        this.canvas.repaint();
    }

    /**
     * Steps one row and wraps: with 5 items, moving up from 0 gives -1 % 5 = -1, corrected to 4.
     * Separators are skipped by repeating the step in the same direction; the scrollbar is not
     * updated here, so callers do it.
     */
    private void moveSelection(short direction) {
        if (direction > 0) {
            ++this.current.selectedIndex;
        }

        if (direction < 0) {
            --this.current.selectedIndex;
        }

        this.current.selectedIndex = (short)(this.current.selectedIndex % this.current.items.size());
        this.current.selectedIndex = this.current.selectedIndex < 0 ? (short)(this.current.items.size() + this.current.selectedIndex) : this.current.selectedIndex;
        if (((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).separator) {
            this.moveSelection(direction);
        } else {
            this.canvas.repaint();
        }

    }
    
    /**
     * Unlike moveSelection, this also keeps the scrollbar position in sync.
     */
    private void setSelected(short index) {
        this.current.selectedIndex = index;
        if (this.current.scrollBar != null) {
            this.current.scrollBar.setValue(index);
        }

        this.canvas.repaint();
    }
    
    /**
     * Returns the row under the pointer or -1 when outside the row area or on a separator.
     */
    private int itemAt(int pointerX, int pointerY) {
        int index = -1;
        int rowHeight = 1 + Theme.itemHeight + 1;
        if(this.current.boxY + 4 <= pointerY && pointerY <= this.current.boxY + this.current.boxHeight - 8 && pointerX >= this.current.boxX && pointerX <= this.current.boxX + this.current.boxWidth) {
            // With boxY 100, rowHeight 18 and pointerY 130, (130 - 100 - 5) / 18 = 1, so the
            // second visible row.
            index = (pointerY - this.current.boxY - 5) / rowHeight + this.current.firstVisible;
        }

        if(index > -1 && ((MenuItem)this.current.items.elementAt(index)).separator) {
            index = -1;
        }

        return index;
    }

    /**
     * A tap inside the parent's box (including its scrollbar and gap) counts as going back; the
     * root has no parent, so it returns false there.
     */
    private boolean isOnBackButton(int pointerX, int pointerY) {
        int index;
        if((index = this.stack.indexOf(this.current)) > 0) {
            Menu parent = (Menu)this.stack.elementAt(index - 1);
            if(pointerY >= parent.boxY && pointerY <= parent.boxY + parent.boxHeight && pointerX >= parent.boxX && pointerX <= parent.boxX + parent.boxWidth + Theme.scrollBarWidth + 5) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans forward from start for a non-separator; if none remains, the selection stays where it
     * is.
     */
    private short nextSelectable(short start) {
        short index;
        for(index = start; index < this.current.items.size() && ((MenuItem)this.current.items.elementAt(index)).separator; ++index) {
            ;
        }

        return index < this.current.items.size() ? index : this.current.selectedIndex;
    }

    /**
     * Every open level loses its selection and cached scrollbar before the stack is cut back to
     * the root.
     */
    private void resetStack() {
        for(int index = 0; index < this.stack.size(); ++index) {
            ((Menu)this.stack.elementAt(index)).selectedIndex = 0;
            ((Menu)this.stack.elementAt(index)).scrollBar = null;
        }

        this.current = (Menu)this.stack.firstElement();
        this.stack = null;
        this.stack = new Vector();
        this.stack.addElement(this.current);
        this.selectedIndex = 0;
        System.gc();
    }

    /**
     * Reports a chosen item to the listener and then closes the whole menu.
     */
    private void activate(Menu menu, short index) {
        this.commandHandler.command(menu, index, (ItemListCanvas)this.canvas);
        this.canvas.repaint();
        this.hide();
    }
    
    /**
     * Keys are ignored while the menu is closed. Each branch is tested in turn, and pointer
     * handlers reuse this method by passing these key codes.
     */
    public final void keyPressed(int keyCode) {
        if(this.active) {
            // These codes move the selection up; the next group moves it down.
            if(keyCode == -1 || keyCode == -38 || keyCode == -57377) {
                this.moveSelection((short)-1);
                if(this.current.scrollBar != null) {
                    this.current.scrollBar.setValue(this.current.selectedIndex);
                }
            }

            if(keyCode == -2 || keyCode == -39 || keyCode == -57378) {
                this.moveSelection((short)1);
                if(this.current.scrollBar != null) {
                    this.current.scrollBar.setValue(this.current.selectedIndex);
                }
            }

            // These codes close every level at once.
            if(keyCode == -7 || keyCode == 57346) {
                this.hide();
            }

            // The listener is told about the current row before any submenu opens, and the submenu
            // is then pushed and becomes current.
            if(keyCode == -4 || keyCode == -57380) {
                this.commandHandler.command(this.current, this.current.selectedIndex, (ItemListCanvas)this.canvas);
                if(((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).subMenu != null) {
                    this.stack.addElement(((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).subMenu);
                    this.current = (Menu)this.stack.lastElement();
                    this.canvas.repaint();
                }
            }

            // Pops one level and resets its selection and scrollbar; at the root it closes the
            // menu instead.
            if(keyCode == -3 || keyCode == -57379) {
                if(this.stack.size() > 1) {
                    this.current.selectedIndex = 0;
                    this.current.scrollBar = null;
                    this.stack.removeElement(this.current);
                    this.current = (Menu)this.stack.lastElement();
                    this.canvas.repaint();
                } else {
                    this.hide();
                }
            }

            // Selecting an item opens its submenu, toggles a checkbox, or sets a radio; for these
            // the menu stays open after the listener is notified, while any other item is
            // activated and the menu closes.
            if(keyCode == -5 || keyCode == -42 || keyCode == 13 || keyCode == -6 || keyCode == -8 || keyCode == 57345) {
                if(((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).subMenu != null) {
                    this.keyPressed(-4);
                } else if(((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).hasCheckbox || ((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).hasRadio) {
                    if(((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).hasCheckbox) {
                        ((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).checked = !((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).checked;
                    } else {
                        // Only radios within the current level are cleared, so each level holds
                        // its own radio group.
                        for(short index = 0; index < this.current.items.size(); ++index) {
                            if(((MenuItem)this.current.items.elementAt(index)).hasRadio) {
                                ((MenuItem)this.current.items.elementAt(index)).checked = false;
                            }
                        }

                        ((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).checked = true;
                    }

                    this.commandHandler.command(this.current, this.current.selectedIndex, (ItemListCanvas)this.canvas);
                    this.canvas.repaint();
                } else {
                    this.activate(this.current, this.current.selectedIndex);
                }
            }

            // Numeric keys pick the first item whose digit matches and then behave like the select
            // keys.
            if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
                boolean found = false;
                short index = 0;

                while(!found && index < this.current.items.size()) {
                    if(((MenuItem)this.current.items.elementAt(index)).digit == keyCode - Canvas.KEY_NUM0) {
                        found = true;
                    } else {
                        ++index;
                    }
                }

                if(found) {
                    this.setSelected(index);
                    if(((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).subMenu != null) {
                        this.keyPressed(-4);
                    } else if(((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).hasCheckbox || ((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).hasRadio) {
                        if(((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).hasCheckbox) {
                            ((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).checked = !((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).checked;
                        } else {
                            for(short radioIndex = 0; radioIndex < this.current.items.size(); ++radioIndex) {
                                if(((MenuItem)this.current.items.elementAt(radioIndex)).hasRadio) {
                                    ((MenuItem)this.current.items.elementAt(radioIndex)).checked = false;
                                }
                            }

                            ((MenuItem)this.current.items.elementAt(this.current.selectedIndex)).checked = true;
                        }

                        this.commandHandler.command(this.current, this.current.selectedIndex, (ItemListCanvas)this.canvas);
                        this.canvas.repaint();
                    } else {
                        this.activate(this.current, this.current.selectedIndex);
                    }
                }
            }
        }

    }

    /**
     * Taps inside the current box go to the scrollbar and select the tapped row as if a select key
     * was pressed; taps on the parent act as back, and taps elsewhere close the menu.
     */
    public final void pointerPressed(int pointerX, int pointerY) {
        HitArea area;
        if ((area = new HitArea(this.current.boxX, this.current.boxY, this.current.boxX + this.current.boxWidth + Theme.scrollBarWidth + 5, this.current.boxY + this.current.boxHeight)).contains(pointerX, pointerY)) {
            if (this.current.scrollBar != null)
                this.current.scrollBar.pointerPressed(pointerX, pointerY);
            int index;
            if ((index = this.itemAt(pointerX, pointerY)) > -1) {
                this.setSelected((short)index);
                this.keyPressed(-5);
            }
        } else if (this.isOnBackButton(pointerX, pointerY)) {
            this.keyPressed(-3);
        } else {
            this.hide();
        }
    }

    public final void pointerReleased(int pointerX, int pointerY) {
        if(this.current.scrollBar != null) {
            this.current.scrollBar.pointerReleased();
        }

    }

    /**
     * Dragging the scrollbar moves the selection to the reported row, snapped forward past
     * separators.
     */
    public final void pointerDragged(int pointerX, int pointerY) {
        if(this.current.scrollBar != null) {
            int value = this.current.scrollBar.pointerDragged(pointerX, pointerY);
            // A value of -1 means the drag produced no new position.
            if(value > -1) {
                this.setSelected(this.nextSelectable((short)value));
            }
        }

    }
}
