/*
 * Shows one list of Schedule rows in two modes. When inactive, it draws a titled box holding the
 * getCount(cursor) rows that start at the cursor. When active, it draws a scrolling popup with an
 * optional hint box, scrollbar, overlay menu, sub-dialog and multi-tap search field. The owning
 * ItemListCanvas calls paintMenu and forwards keys and pointer events. handleKey moves the cursor
 * through moveCursor and setCursor, which skip rows the Schedule reports as disabled or not
 * visible. paintMenu recomputes the scroll window and touch area on each frame, and itemAt reads
 * those cached values back, so hit tests follow the last painted layout.
 */
package unnamed;

import Main.JR;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel
{
    private String title;
    private byte alignment;

    /**
     * Supplies row counts, states, offsets and drawing; getCount with -2 is used throughout as the
     * total number of rows.
     */
    private Schedule items = null;

    /**
     * Cursor recorded by activate and restored when the back key closes the panel.
     */
    private short savedCursor = 0;
    public short cursor = 0;

    /**
     * First and last rows drawn in active mode, both inclusive, so bottomIndex = topIndex +
     * visibleCount.
     */
    private short topIndex;
    private short bottomIndex;

    /**
     * Number of rows shown minus one.
     */
    private short visibleCount;

    /**
     * While its editing flag is set, this dialog receives keys instead of the list.
     */
    private TextBox subDialog = null;

    /**
     * Null unless phonetic input was requested. While its text is non-empty, arrow keys cycle
     * candidates and the back key deletes characters.
     */
    private MultiTapInput inputBox;

    public JR listener;
    public ItemListCanvas screen;

    /**
     * Selects popup or collapsed drawing, and gates key and pointer handling.
     */
    public boolean active = false;
    public boolean framed = false;

    /**
     * Top edge for collapsed drawing; the title and box are laid out relative to it.
     */
    public int menuY;

    /**
     * Height left for the popup after soft keys, title bar, search line and hint; cached for
     * itemAt.
     */
    public int availableHeight = 0;

    /**
     * Horizontal touch band of the popup rows, stored by paintMenu and checked by itemAt.
     */
    public int touchLeft = 0;
    public int touchWidth = 0;

    /**
     * Hint height and first drawn row from the last paint, reused by itemAt to rebuild the same
     * geometry.
     */
    public int extraHeight = 0;
    public int firstVisible = 0;
    /**
     * Highest index that is both enabled and visible, or 0; passed to the scrollbar.
     */
    public short lastSelectable = 0;
    /**
     * Vertical space the collapsed panel occupies, set by paintMenu and computeRowHeight.
     */
    public short rowHeight;

    public String[] commands;

    public Menu overlay;

    /**
     * When true, the back key goes to listener instead of closing the panel.
     */
    public boolean hasBack = false;

    public String hint = null;
    public short hintHeight;

    /**
     * Created lazily by paintMenu. It is set to null wherever the list or layout may shift, so the
     * next paint rebuilds it with fresh values.
     */
    private Scrollbar scrollBar = null;

    /**
     * The loop walks down from the last row to the last one that is enabled and visible. The i > 0
     * guard stops at row 0 even if that row fails the test.
     */
    public MenuPanel(String title, Schedule items, Database db, Menu overlay, String[] commands, byte alignment, boolean usePhoneticInput, boolean literalInput)
    {
        this.title = title;
        this.screen = null;
        this.items = items;
        this.alignment = alignment;
        this.commands = commands;
        this.overlay = overlay;

        if (usePhoneticInput)
            this.inputBox = new MultiTapInput(literalInput, items, this, items.getSearchNames());
        else
            this.inputBox = null;

        this.scrollBar = null;

        short i;
        for (i = (short)(this.items.getCount((short)-2) - 1); ((this.items.isDisabled(i))  || !this.items.isVisible(i)) && i > 0; i--)
        { }

        this.lastSelectable = i;
    }

    public MenuPanel()
    {

    }

    /**
     * The first try clears the editing flag on the previous dialog; when there is none, the null
     * dereference is caught and ignored. The second try links the new dialog back to this panel
     * and screen. Passing null is absorbed the same way and detaches the dialog.
     */
    public final void setSubDialog(TextBox subDialog)
    {
        try
        {
            this.subDialog.editing = false;
        }
        catch (Exception e) { }

        this.subDialog = subDialog;

        try
        {
            this.subDialog.editing = false;
            this.subDialog.parentPanel = this;
            this.subDialog.canvas = this.screen;

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Rebuilds the collapsed height after the panel closes. With lineHeight 12, itemTextHeight 10
     * and 3 rows: 18 + (1 + 37 + 1) + 3 = 60.
     */
    private void computeRowHeight()
    {
        this.rowHeight = (short)((Theme.lineHeight + 2 + 4) + ((1 + (1 + this.items.getCount(this.cursor) * (1 + Theme.itemTextHeight + 1)) + 1)) + 3);
    }

    public final void paintMenu(Graphics g, int width, int height)
    {
        if (!this.active)
        {
            this.hintHeight = 0;

            // The clip leaves out the title bar above and the soft-key strip below.
            g.setClip(0, 1 + Theme.titleHeight + 1, width, height - (1 + Theme.titleHeight + 1) - (Theme.softKeyHeight + 2 + 2 + 1));

            int absoluteWidth = 2 + width - 15 + 1 + 1;
            short baseIndex = this.cursor;
            // Height of the box holding getCount(cursor) rows, each itemTextHeight + 2, plus 4
            // pixels of borders.
            int absoluteHeight = 1 + (1 + this.items.getCount(baseIndex) * (1 + Theme.itemTextHeight + 1)) + 1 + 1;

            int drawWidth = absoluteWidth - Theme.scrollBarWidth;

            this.rowHeight = (short)(Theme.lineHeight + 1 + 2 + 4 + absoluteHeight + 3);

            // The box is drawn into an offscreen mutable image first, so alpha can be applied to
            // its pixels afterwards.
            Image rect = Image.createImage(drawWidth + 1, absoluteHeight + 1);
            Graphics rectGraphics = rect.getGraphics();

            rectGraphics.setFont(Theme.menuFont);

            rectGraphics.setColor(Theme.borderColor);
            rectGraphics.drawRect(0, 0, drawWidth, absoluteHeight);

            rectGraphics.setColor(Theme.fillColor);
            rectGraphics.fillRect(2, 2, drawWidth - 3, absoluteHeight - 3);

            int[] rectRGBAlpha = new int[(drawWidth + 1) * (absoluteHeight + 1)];
            rect.getRGB(rectRGBAlpha, 0, drawWidth + 1, 0, 0, drawWidth + 1, absoluteHeight + 1);

            if (Theme.translucent)
            {
                // A new mutable image starts all white. Pure-white pixels, such as the gap between
                // border and fill, become fully transparent, and all others get alpha 0xdc. A
                // white fillColor would also turn transparent.
                for (int k = 0; k < rectRGBAlpha.length; k++)
                {
                    if ((rectRGBAlpha[k] & (int)0x00ffffff) == 0x00ffffff)
                        rectRGBAlpha[k] = 0x00000000 + (rectRGBAlpha[k] & 0x00ffffff);
                    else
                        rectRGBAlpha[k] = 0xdc000000 + (rectRGBAlpha[k] & 0x00ffffff); //220
                }
            }

            // Without the translucent setting, the pixels keep the alpha that getRGB returned.
            rect = Image.createRGBImage(rectRGBAlpha, drawWidth + 1, absoluteHeight + 1, true);

            g.drawImage(rect, 3, menuY + Theme.lineHeight + 2 + 4, Graphics.TOP | Graphics.LEFT);

            g.setFont(Theme.titleFont);

            // The title is drawn twice, one pixel apart, in fillColor and then itemColor to give a
            // shadow.
            g.setColor(Theme.fillColor);
            g.drawString(this.title, 4, menuY + 1, Graphics.TOP | Graphics.LEFT);

            g.setColor(Theme.itemColor);
            g.drawString(this.title, 3, menuY, Graphics.TOP | Graphics.LEFT);

            g.setFont(Theme.menuFont);

            for (short row = 0; row < this.items.getCount(baseIndex); row++)
            {
                g.setColor(Theme.itemColor);

                // Rows are spaced itemTextHeight + 3 apart and drawn from index baseIndex + row.
                this.items.draw(g, 3 + 3, menuY + (Theme.lineHeight + 2 + 4) + 1 + row * (1 + Theme.itemTextHeight + 1 + 1) + 1, (short)(baseIndex + row), (byte)1, screen.animation);
            }

            if (this.framed)
            {
                g.setColor(Theme.frameColor);
                g.drawRoundRect(2, menuY + (Theme.lineHeight + 2 + 4) - 1, drawWidth + 2, absoluteHeight + 2, 4, 4);
                g.drawRoundRect(1, menuY + (Theme.lineHeight + 2 + 4) - 2, drawWidth + 4, absoluteHeight + 4, 4, 4);
            }
        }
        else
        {
            // Space for the search line is reserved only while search text exists.
            if (this.inputBox != null)
                if (this.inputBox.text.compareTo("") != 0)
                    height -= Theme.itemTextHeight + 4 + 1;

            height -= (Theme.softKeyHeight + 2 + 2);
            if (Theme.showTitleBar)
                height -= 1 + Theme.titleHeight + 1;

            this.hintHeight = 0;
            int animOffsetY = 0;

            int absoluteWidth = 2 + width - 9 + 1 + 1;
            Vector viewWrap = null;

            // The hint is wrapped to the popup width. Its height, lineHeight per line plus 7, is
            // taken from the list, and animOffsetY shifts the box down so the hint fits above it.
            if (this.hint != null && Theme.hintVisible)
            {
                viewWrap = Theme.wrapText(absoluteWidth - 4, this.hint, null, Theme.titleFont);

                this.hintHeight = (short)(3 + (Theme.lineHeight * viewWrap.size()) + 1 + 1 + 1 + 1);
                height -= this.hintHeight;
                animOffsetY += this.hintHeight;
            }
            this.extraHeight = this.hintHeight;

            short itemMax = this.items.getCount((short)-2);
            this.availableHeight = height;

            // Example: height 200 and itemTextHeight 10 give (200-12)/13 = 14 rows, stored as 13.
            // With only 5 rows in the list, 14 > 5, so the value becomes 4.
            this.visibleCount = (short)((height - 12) / (1 + Theme.itemTextHeight + 1 + 1));
            this.visibleCount = (this.visibleCount > itemMax ? (short)(itemMax - 1) : (short)(this.visibleCount - 1));

            this.bottomIndex = (short)(this.topIndex + this.visibleCount);

            // The window adjustments run in order, and later ones override earlier ones. The final
            // two checks guarantee that the cursor lies between topIndex and bottomIndex.
            if (this.cursor == (this.items.findLastEnabled() - this.items.getCount((short)(this.items.findLastEnabled() - 1))) && !this.items.isVisible(this.items.findLastEnabled()))
            {
                this.bottomIndex = (short)(itemMax - 1);
                this.topIndex = (short)(this.bottomIndex - this.visibleCount);
            }
            // Pulls the window back when it would run past the last row.
            if (this.topIndex + this.visibleCount > itemMax - 1)
            {
                this.bottomIndex = (short)(itemMax - 1);
                this.topIndex = (short)(this.bottomIndex - this.visibleCount);
            }
            // When the cursor row is hidden and its group of getCount(cursor) rows extends below
            // the window, scrolls so the group's last row shows.
            if (this.items.isHidden(this.cursor) && this.cursor + this.items.getCount(this.cursor) > this.bottomIndex)
            {
                this.bottomIndex = (short)(this.cursor + this.items.getCount(this.cursor) - 1);
                this.topIndex = (short)(this.bottomIndex - this.visibleCount);
            }
            if (this.bottomIndex < this.topIndex + this.visibleCount)
                this.bottomIndex = (short)(this.topIndex + this.visibleCount - 1);
            if (this.cursor > this.bottomIndex)
            {
                this.bottomIndex = this.cursor;
                this.topIndex = (short)(this.bottomIndex - this.visibleCount);
            }
            if (this.cursor < this.topIndex)
            {
                this.topIndex = this.cursor;
                this.bottomIndex = (short)(this.topIndex + this.visibleCount);
            }

            // Height of (visibleCount + 1) rows of itemTextHeight + 3 each, plus 9 pixels of
            // padding and borders.
            int absoluteHeight = 4 + ((this.visibleCount + 1) * (1 + Theme.itemTextHeight + 1 + 1) + 1 + 3) + 1 + 0;

            // The popup is centred horizontally and anchored to the bottom of the available
            // height.
            int animStartX = (width - 1) / 2 - absoluteWidth / 2;
            int animStartY = height - 2 - absoluteHeight + animOffsetY;

            if (Theme.showTitleBar)
                animStartY += 1 + Theme.titleHeight + 1;

            int closeVar = (1 + Theme.itemTextHeight + 1 + 1);

            Image rect = null;
            Graphics rectGraphics = null;

            // Unlike collapsed mode, every pixel of the offscreen box gets alpha 0xdc, with no
            // white pixels made transparent.
            if (Theme.translucent)
            {
                rect = Image.createImage(absoluteWidth + 1, absoluteHeight + 1);
                rectGraphics = rect.getGraphics();

                rectGraphics.setColor(Theme.borderColor);
                rectGraphics.drawRect(0, 0, absoluteWidth, absoluteHeight);

                rectGraphics.setColor(Theme.fillColor);
                rectGraphics.fillRect(1, 1, absoluteWidth - 1, absoluteHeight - 1);
            }
            else
            {
                g.setColor(Theme.borderColor);
                g.drawRect(animStartX, animStartY, absoluteWidth, absoluteHeight);

                g.setColor(Theme.fillColor);
                g.fillRect(animStartX + 1, animStartY + 1, absoluteWidth - 1, absoluteHeight - 1);
            }

            if (Theme.translucent)
            {
                int[] rectRGBAlpha = new int[(absoluteWidth + 1) * (absoluteHeight + 1)];
                rect.getRGB(rectRGBAlpha, 0, absoluteWidth + 1, 0, 0, absoluteWidth + 1, absoluteHeight + 1);

                for (int k = 0; k < rectRGBAlpha.length; k++)
                    rectRGBAlpha[k] = 0xdc000000 + (rectRGBAlpha[k] & 0x00ffffff);

                rect = Image.createRGBImage(rectRGBAlpha, absoluteWidth + 1, absoluteHeight + 1, true);

                g.drawImage(rect, animStartX, animStartY, Graphics.TOP | Graphics.LEFT);
            }

            if (this.hint != null && Theme.hintVisible)
            {
                g.setColor(Theme.borderColor);
                g.drawRect(animStartX, animStartY - this.hintHeight, absoluteWidth, this.hintHeight - 2);

                g.setColor(Theme.highlightColor);
                g.fillRect(animStartX + 1 + 1, animStartY - this.hintHeight + 1 + 1, absoluteWidth - 1 - 1 - 1, this.hintHeight - 1 - 1 - 1 - 1 - 1);

                g.setColor(Theme.selectedTextColor);
                g.setFont(Theme.titleFont);

                for (short row = 0; row < viewWrap.size(); row++)
                    g.drawString((String)viewWrap.elementAt(row), 3 + animStartX, 3 + animStartY - this.hintHeight + (row * Theme.lineHeight), Graphics.TOP | Graphics.LEFT);
            }

            g.setFont(Theme.menuFont);

            short scrollArrowW = (short)(absoluteWidth / 2);

            // Small triangles mark rows hidden above or below the window.
            if (this.topIndex > 0)
            {
                g.setColor(Theme.borderColor);
                g.drawLine(scrollArrowW - 0, animStartY + 1, scrollArrowW + 0, animStartY + 1);
                g.drawLine(scrollArrowW - 1, animStartY + 2, scrollArrowW + 1, animStartY + 2);
                g.drawLine(scrollArrowW - 2, animStartY + 3, scrollArrowW + 2, animStartY + 3);
            }
            if (this.bottomIndex < (short)(itemMax - 1))
            {
                g.setColor(Theme.borderColor);
                g.drawLine(scrollArrowW - 0, animStartY + absoluteHeight - 1, scrollArrowW + 0, animStartY + absoluteHeight - 1);
                g.drawLine(scrollArrowW - 1, animStartY + absoluteHeight - 2, scrollArrowW + 1, animStartY + absoluteHeight - 2);
                g.drawLine(scrollArrowW - 2, animStartY + absoluteHeight - 3, scrollArrowW + 2, animStartY + absoluteHeight - 3);
            }

            int drawWidth = absoluteWidth - Theme.scrollBarWidth;

            // The touch band excludes a 4-pixel margin on the left and right.
            this.touchLeft = animStartX + 4;
            this.touchWidth = drawWidth - 8;

            if (Theme.showScrollBar)
            {
                // Built from the list totals, the cursor's offset from getPlatform, lastSelectable
                // and the row pitch.
                if (this.scrollBar == null)
                    this.scrollBar = new Scrollbar(animStartX + drawWidth - 4, animStartY + 4, Theme.scrollBarWidth, absoluteHeight - 10, this.items.getCount((short)-1), this.items.getPlatform(this.cursor), this.lastSelectable, closeVar, 0, this.screen);

                this.scrollBar.paint(g);
            }

            this.firstVisible = this.topIndex;

            for (short row = topIndex; row <= bottomIndex; row++)
            {
                short normalizedIndex = (short)(row - topIndex);
                short itemY = (short)(normalizedIndex * closeVar);

                // The highlight covers getCount(row) rows starting at the cursor row.
                if (this.cursor == row)
                {
                    g.setColor(Theme.highlightColor);
                    g.fillRect(animStartX + 2, animStartY + 4 + itemY, drawWidth - 8, closeVar * this.items.getCount(row));
                }
                else
                    g.setColor(Theme.itemColor);

                // Every row in the cursor's group, from cursor to cursor + getCount(cursor) - 1,
                // takes the selected text colour. Rows that are not visible are greyed afterwards.
                if ((this.cursor + this.items.getCount(this.cursor) - 1 >= row && this.cursor <= row))
                    g.setColor(Theme.selectedTextColor);
                else
                    g.setColor(Theme.itemColor);

                if (!this.items.isVisible(row))
                    g.setColor(Theme.disabledColor);

                // alignment 2 centres the item, 3 aligns it right
                this.items.draw(g,
                    animStartX + (this.alignment == 2 ? (drawWidth - 5) / 2 : (this.alignment == 3 ? drawWidth - 1 - 1 - 5 : 3)),
                    animStartY + 5 + itemY,
                    row, this.alignment, screen.animation);
            }

            // The title height is restored so the layers below are sized against the full area.
            if (Theme.showTitleBar)
                height += 1 + Theme.titleHeight + 1;

            // The overlay, sub-dialog and search box are painted last so they sit on top of the
            // list.
            if (this.overlay != null)
                if (this.overlay.active)
                    this.overlay.paint(g, width, height + Theme.softKeyHeight + 2 + 2 + this.hintHeight);

            if (this.subDialog != null)
                if (this.subDialog.editing)
                    this.subDialog.paint(g, width, height + this.hintHeight - 1);

            if (this.inputBox != null)
                if (this.inputBox.text.compareTo("") != 0)
                    this.inputBox.paint(g, width, height + this.hintHeight);
        }
    }

    /**
     * A lock of 0 or more jumps straight to that row; otherwise the cursor steps by the sign of
     * dir. Modulo wraps the index: with 10 rows, -1 % 10 = -1, and 10 + -1 = 9. Disabled or
     * not-visible rows are skipped by recursing in the same direction. Because setCursor passes
     * dir 1, a disabled target moves forward to the next acceptable row.
     */
    private void moveCursor(short dir, short lock)
    {
        if (lock > -1)
            this.cursor = lock;
        else
        {
            if (dir > 0)
                this.cursor++;
            if (dir < 0)
                this.cursor--;
        }

        this.cursor %= this.items.getCount((short)-2);
        this.cursor = (this.cursor < 0 ? (short)(this.items.getCount((short)-2) + this.cursor) : this.cursor);

        if (this.items.isDisabled(this.cursor))
            this.moveCursor(dir, (short)-1);
        else
            this.screen.repaint();

        if (!this.items.isVisible(this.cursor))
        {
            this.moveCursor(dir, (short)-1);
            return;
        }
        else
            this.screen.repaint();
    }

    /**
     * Rebuilds paintMenu's geometry from the cached availableHeight and extraHeight and returns -1
     * outside the rows. Example: animStartY 100, pitch 13, y 130 and firstVisible 5 give 26/13 =
     * 2, so row 7. The result then moves up past disabled rows.
     */
    private int itemAt(int x, int y)
    {
        int index = -1;

        if (this.active)
        {
            short itemMax = this.items.getCount((short)-2);

            short visibleCount = (short)((this.availableHeight - 12) / (1 + Theme.itemTextHeight + 1 + 1));
            visibleCount = (visibleCount > itemMax ? (short)(itemMax - 1) : (short)(visibleCount - 1));

            int absoluteHeight = 4 + ((visibleCount + 1) * (1 + Theme.itemTextHeight + 1 + 1) + 1 + 3) + 1 + 0;
            int animStartY = this.availableHeight - 2 - absoluteHeight + this.extraHeight;

            if (Theme.showTitleBar)
                animStartY += 1 + Theme.titleHeight + 1;

            int closeVar = (1 + Theme.itemTextHeight + 1 + 1);

            if (animStartY + 4 > y || y > animStartY + absoluteHeight - 8)
                return -1;

            if (x < this.touchLeft || x > this.touchLeft + this.touchWidth)
                return -1;

            int row = (y - animStartY - 4) / closeVar + this.firstVisible;
            while (this.items.isDisabled((short)row))
                row--;

            index = row;
        }

        return index;
    }

    /**
     * Keeps the scrollbar thumb in step with the row's offset.
     */
    public final void setCursor(short lock)
    {
        this.moveCursor((short)1, lock);

        if (this.scrollBar != null)
            this.scrollBar.setValue(this.items.getPlatform(this.cursor));
    }

    /**
     * Returns the nearest row at or before pastIndex that is not disabled.
     */
    private short previousEnabled(short pastIndex)
    {
        short i = pastIndex;
        while (this.items.isDisabled(i))
            i--;

        return i;
    }

    /**
     * Linear search for the first row whose getPlatform offset reaches the value; it maps
     * scrollbar drags back to rows.
     */
    private short indexAtOffset(short offset)
    {
        short i;

        for (i = 0; this.items.getPlatform(i) < offset; i++)
        { }

        return i;
    }

    /**
     * Saves the cursor so the back key can restore it, drops the scrollbar, and recomputes
     * lastSelectable the same way as the constructor.
     */
    public final void activate()
    {
        this.active = true;
        this.savedCursor = this.cursor;

        this.scrollBar = null;

        short i;
        for (i = (short)(this.items.getCount((short)-2) - 1); ((this.items.isDisabled(i)) || !this.items.isVisible(i)) && i > 0; i--)
        { }

        this.lastSelectable = i;
    }

    /**
     * Any key hides the hint. Keys reach the list only when the panel is active and no sub-dialog
     * is editing; otherwise they go to the sub-dialog, if one exists. An active overlay consumes
     * keys before the list sees them.
     */
    public final void handleKey(int lastKey)
    {
        Theme.hintVisible = false;

        if (this.active && (this.subDialog == null || !this.subDialog.editing))
        {
            if (this.overlay != null)
                if (this.overlay.active)
                {
                    this.overlay.keyPressed(lastKey);
                    return;
                }

            // Moves the cursor up, or shows the previous search candidate while search text
            // exists.
            if (lastKey == -1 || lastKey == -38 || lastKey == -57377)
            {
                if (this.inputBox != null && this.inputBox.text.compareTo("") != 0)
                {
                    this.inputBox.previousCandidate();
                    this.screen.repaint();
                }
                else
                    this.moveCursor((short)-1, (short)-1);

                if (this.scrollBar != null)
                    this.scrollBar.setValue(this.items.getPlatform(this.cursor));
            }
            // Moves the cursor down, or shows the next search candidate while search text exists.
            if (lastKey == -2 || lastKey == -39 || lastKey == -57378)
            {
                if (this.inputBox != null && this.inputBox.text.compareTo("") != 0)
                {
                    this.inputBox.nextCandidate();
                    this.screen.repaint();
                }
                else
                    this.moveCursor((short)1, (short)-1);

                if (this.scrollBar != null)
                    this.scrollBar.setValue(this.items.getPlatform(this.cursor));
            }
            // Pages forward: the previous last row becomes the top and the cursor moves there. If
            // the cursor ends up before that row, for example after wrapping, it is put back on
            // the nearest visible row at or before the old bottom.
            if (lastKey == -4 || lastKey == -57380)
            {
                if (this.inputBox != null && this.inputBox.text.compareTo("") != 0)
                {
                    this.inputBox.reset();
                }
                else
                    {
                       this.topIndex = this.previousEnabled(this.bottomIndex);

                       this.screen.repaint();
                       this.setCursor(this.previousEnabled(this.topIndex));

                       if (this.cursor < previousEnabled(this.bottomIndex))
                       {
                           short row = previousEnabled(this.bottomIndex);
                           while (!this.items.isVisible(row))
                               row--;

                           this.setCursor(row);
                       }

                    }

                this.screen.repaint();

                if (this.scrollBar != null)
                    this.scrollBar.setValue(this.items.getPlatform(this.cursor));
            }
            // Pages back. If the cursor is below a visible top row, it just moves to the top.
            // Otherwise the window shifts up by visibleCount, clamped at 0, and the cursor goes to
            // the new top.
            if (lastKey == -3 || lastKey == -57379)
            {
                if (this.inputBox != null && this.inputBox.text.compareTo("") != 0)
                {
                    this.inputBox.reset();
                    this.screen.repaint();
                }
                else
                {
                    if (this.cursor > previousEnabled(this.topIndex) && this.items.isVisible(this.topIndex))
                        this.bottomIndex = previousEnabled(this.topIndex);
                    else
                    {
                        this.bottomIndex = previousEnabled(this.topIndex);
                        this.topIndex = (short)(previousEnabled(this.bottomIndex) - this.visibleCount);
                        if (this.topIndex < 0)
                            this.topIndex = 0;
                    }

                    this.screen.repaint();
                    this.setCursor(previousEnabled(this.topIndex));
                }

                if (this.scrollBar != null)
                    this.scrollBar.setValue(this.items.getPlatform(this.cursor));
            }

            // Codes from KEY_NUM0 up to 122 feed the multi-tap search. Without a search box,
            // KEY_NUM5 shows the hint. The scrollbar is dropped so it is rebuilt on the next
            // paint.
            if ((lastKey >= Canvas.KEY_NUM0 && lastKey <= 122))
            {
                if (this.inputBox != null)
                    this.inputBox.pressKey(lastKey);
                else
                {
                    if (lastKey == Canvas.KEY_NUM5)
                    {
                        Theme.hintVisible = true;
                        screen.repaint();
                    }
                }
                scrollBar = null;
                screen.repaint();
            }

            // Deletes a search character if there is search text. Otherwise it closes the panel
            // and restores the saved cursor, or, when hasBack is set, hands the key to listener.
            if (lastKey == -7 || lastKey == 57346)
            {
                if (this.inputBox != null && this.inputBox.text.compareTo("") != 0)
                {
                    this.inputBox.backspace();
                    scrollBar = null;
                    screen.repaint();
                }
                else
                {
                    if (!this.hasBack)
                    {
                        this.active = false;
                        this.setCursor(this.savedCursor);
                        this.computeRowHeight();

                        this.screen.closeSelectedItem();
                    }
                    else
                        this.listener.command(this, this.cursor, lastKey);
                }
            }

            // Confirm acts only when commands[1] is non-empty, so commands needs at least two
            // entries. The panel is deactivated before listener runs, so the listener sees it
            // closed.
            if ((lastKey == -5 || lastKey == -42 || lastKey == 13) && !this.commands[1].equals(""))
            {
                if (this.inputBox != null)
                    this.inputBox.reset();

                this.active = false;

                this.listener.command(this, this.cursor, lastKey);
                this.computeRowHeight();

                this.screen.refreshCommands();
            }

            // These keys are passed to listener unchanged, with the current cursor.
            if (lastKey == -6 || lastKey == -8 || lastKey == 57345)
                this.listener.command(this, this.cursor, lastKey);

            // The overlay sees every key handled by the list, to check for its trigger.
            if (this.overlay != null)
            {
                this.overlay.canvas = this.screen;
                this.overlay.checkTriggerKey(lastKey);
            }
        }
        else if (this.subDialog != null)
            this.subDialog.keyPressed(lastKey);
    }

    /**
     * An active overlay takes the tap first. Otherwise the scrollbar sees the press, and a tap on
     * a row selects it.
     */
    public final void pointerPressed(int x, int y)
    {
        if (!this.active)
            return;

        if (this.overlay != null)
            if (this.overlay.active)
            {
                this.overlay.pointerPressed(x, y);
                return;
            }

        if (this.scrollBar != null)
            this.scrollBar.pointerPressed(x, y);

        int localCursor;
        if ((localCursor = this.itemAt(x, y)) > -1)
        {
            short originalCursor = this.cursor;
            this.setCursor((short)localCursor);

            // tapping the already selected item confirms it
            if (originalCursor == this.cursor)
                this.handleKey(-5);
        }
    }

    /**
     * Does nothing without a scrollbar, even when the overlay is active.
     */
    public final void pointerReleased(int x, int y)
    {
        if (this.scrollBar == null || !this.active)
            return;

        if (this.overlay != null)
        {
            if (this.overlay.active)
            {
                this.overlay.pointerReleased(x, y);
                return;
            }
        }
        this.scrollBar.pointerReleased();
    }

    public final void pointerDragged(int x, int y)
    {
        if (this.scrollBar == null || !this.active)
            return;

        if (this.overlay != null)
            if (this.overlay.active)
            {
                this.overlay.pointerDragged(x, y);
                return;
            }

        // The scrollbar returns a dragged offset, or -1 for no change, and the offset is mapped
        // back to the first row at or after it.
        int newValue;
        if ((newValue = this.scrollBar.pointerDragged(x, y)) > -1)
            this.setCursor(this.indexAtOffset((short)newValue));
    }
}
