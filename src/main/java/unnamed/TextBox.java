/*
 * Draws a scrollable popup on an ItemListCanvas, made of an optional wrapped title over rows built
 * from Strings, StopInfo and LabelledIcon entries, and scrolls it by keys or a scrollbar. paint
 * lays out every row and records the content bottom in drawY, which keyPressed later uses to limit
 * scrolling down. commit swaps the owner's commands for this box's own and marks it editing;
 * cancel restores the saved commands and removes the popup from the canvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextBox {
  
  /**
   * Entries may be String, StopInfo, LabelledIcon or null; a null entry takes one blank row.
   */
  private Vector lines = null;
  private String[] value;
  /**
   * Commands saved by commit and put back by cancel, so cancel relies on commit having run first.
   */
  private String[] previous;
  /**
   * Bottom of the content from the last paint, without the scroll shift; it is zero until paint
   * has run.
   */
  private int drawY = 0;
  /**
   * Zero or negative pixel shift added to each row's y; each scroll step moves it by rowHeight -
   * 2.
   */
  private int scrollOffset = 0;
  private int viewHeight = 0;
  private int scrollIndex = 0;
  
  public boolean editing = false;
  
  public String title;
  public MenuPanel parentPanel;
  public DepartureScreen parentFrame;
  
  /**
   * Created lazily the first time content overflows the view, with its step counts taken from that
   * first paint.
   */
  private Scrollbar scrollBar = null;
  
  public ItemListCanvas canvas;	
  
  
  public TextBox(String title, Vector lines, String[] value, ItemListCanvas canvas)
  {
	  // The canvas is set before wrapping because wrap reads canvas.screenWidth.
	  this.canvas = canvas;
	  // Only a list whose first element is a String is wrapped; a list starting with another type
	  // is kept exactly as given.
	  if(lines != null && lines.size() > 0 && lines.elementAt(0) != null)
		  if(lines.elementAt(0).getClass() == (new String()).getClass())
			  lines = wrap(lines);
	  this.lines = lines;
	  this.value = value;
	  this.title = title;
  }
  
  private Vector wrap(Vector text)
  {
	  if(text == null)
		  return null;
	  
	  Vector wrappedLines = new Vector();

	  short i, j;
	  // Subtracts a 3 px margin on each side, then the scrollbar width plus 6 when shown, and a
	  // further 2 at the wrap call. Example: screenWidth 240 and scrollBarWidth 6 give 234, then
	  // 228 after the scrollbar, so lines wrap at 226 px.
	  int width = canvas.screenWidth - 3 - 3;
	  if(Theme.showScrollBar)
		 width -=  Theme.scrollBarWidth + 6;
	  for(i = 0; i < text.size(); i++)
	  {
		if(text.elementAt(i) != null)
		{
		  Vector buffer = Theme.wrapText(width - 1 - 1, (String)text.elementAt(i), null, Theme.font);
		  for(j = 0; j < buffer.size(); j++)
			  wrappedLines.addElement(buffer.elementAt(j));
		}
		else
			wrappedLines.addElement(null);
	  }
	  return wrappedLines;
  } 
  
  public final void paint(Graphics g, int cwidth, int cheight)
  {
	if(Theme.showBackground)
	  g.drawImage(Theme.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	g.setColor(Theme.borderColor);
	g.drawRect(1, 1, cwidth - 3, cheight - 2);
	int alignModifier = 3;
	int leftMargin = 3;
	int bufferWidth = cwidth - (2 * leftMargin);
	// Leaves 5 px for the border and the top inset.
	viewHeight = cheight - 2 - alignModifier;
	Image buffer = null;
	Graphics bufferG = null;
	if(Theme.buffered)
	{
	  buffer = Image.createImage(bufferWidth, viewHeight);
	  bufferG = buffer.getGraphics();
	  bufferG.setFont(Theme.font);
	  bufferG.setColor(Theme.backgroundColor);
	  bufferG.fillRect(0, 0, bufferWidth, viewHeight);
	}
	else
	{
	  g.setColor(Theme.backgroundColor);
	  g.fillRect(3, 3, bufferWidth, viewHeight);
	}
	short titleBottom = 0;
	if(Theme.buffered)
	{
	  int[] lb = new int[(bufferWidth + 1) * (viewHeight + 1)];
	  buffer.getRGB(lb, 0, bufferWidth, 0, 0, bufferWidth, viewHeight);
	  if(Theme.buffered)
	  {
		// Pure white pixels become fully transparent and all others get alpha 0xDC, so the
		// background image shows partly through once createRGBImage processes alpha.
		for(int i = 0; i < lb.length; i++)
		{
		  if((lb[i] & 0x00ffffff) == 0x00ffffff)
			lb[i] = 0x00000000 + (lb[i] & 0x00ffffff);
		  else
			lb[i] = 0xDC000000 + (lb[i] & 0x00ffffff);
		}
	  }
	  buffer = Image.createRGBImage(lb, bufferWidth, viewHeight, true);
	  g.setClip(3, 3, cwidth - (2 * leftMargin), cheight - 5);
	  g.drawImage(buffer, 3, 3, Graphics.TOP | Graphics.LEFT);
	}
	short i, j;
	if(title != null)
	{
	  g.setFont(Theme.titleFont);
	  g.setClip(3, 3, cwidth - (2 * leftMargin), cheight - 5);
	  // Each wrapped title line gets its own filled band of lineHeight + 2. The body's clip and
	  // starting y are then pushed down by the final titleBottom.
	  titleBottom = 4;
	  Vector titleLines = Theme.wrapText(bufferWidth - 1 - 1, title, null, Theme.titleFont);
	  for(i = 0; i < titleLines.size(); i++)
	  {
		g.setColor(Theme.titleBackground);
		g.fillRect(0, titleBottom - 1, cwidth - 3, Theme.lineHeight + 2);
		g.setColor(Theme.titleColor);
		g.drawString((String) titleLines.elementAt(i), 5, titleBottom, g.TOP | g.LEFT);
		titleBottom += Theme.lineHeight + 2;
	  }
	  g.setColor(Theme.separatorColor);
	  g.drawLine(0, titleBottom, cwidth - 3, titleBottom);
	}
	g.setFont(Theme.font);
	g.setColor(Theme.textColor);
	g.setClip(3, 3 + titleBottom, cwidth - (2 * leftMargin), cheight - 5 - titleBottom);
	// The body starts 4 px below the title separator, or below the top inset when there is no
	// title.
	drawY = 4 + titleBottom;
	if(lines != null)
	{
	  for(i = 0; i < lines.size(); i++)
	  {
		if(lines.elementAt(i) != null && lines.elementAt(i).getClass() == (new StopInfo()).getClass())
		{
		  // draw the icon then the string!
		  short iconWidth = (short) (((StopInfo)lines.elementAt(i)).line == null || !Theme.showIcons ? Theme.font.stringWidth(((StopInfo)lines.elementAt(i)).name):((StopInfo)lines.elementAt(i)).line.icon.getWidth());
		  // The description is wrapped into the width left after the icon or name, the " - "
		  // separator and the scrollbar allowance. Each wrapped line then advances drawY by
		  // rowHeight + 2.
		  Vector wrapped = Theme.wrapText(bufferWidth - 1 - 1 - Theme.font.stringWidth(" - ") - (Theme.scrollBarWidth + 3 - 1) - iconWidth, ((StopInfo)lines.elementAt(i)).description, null, Theme.font);
		  // A row is drawn only when its shifted y falls between the body top and the bottom
		  // border. drawY still advances for hidden rows, so the total height stays correct.
		  if(drawY + scrollOffset + Theme.rowHeight + 2 > 3 + 3 + 1 + titleBottom && drawY + scrollOffset < cheight - 3 - 2)
		  {
			if(((StopInfo)lines.elementAt(i)).line != null && Theme.showIcons)
			{
			  // Centres the icon on the text line. Example: font height 16 and icon height 10 give
			  // an offset of 16 - (8 + 5) = 3.
			  g.drawImage(((StopInfo)lines.elementAt(i)).line.icon, 3 + 2, drawY + scrollOffset + Theme.font.getHeight() - ((Theme.font.getHeight() / 2) + (((StopInfo)lines.elementAt(i)).line.icon.getHeight() / 2)), g.TOP | g.LEFT);	
			}
			else
			{
			  g.setColor(Theme.highlightColor);
			  g.drawString(((StopInfo)lines.elementAt(i)).name, 3 + 2, drawY + scrollOffset, g.TOP | g.LEFT);
			  g.setColor(Theme.textColor);
			}
			g.drawString(" - ", (3 + 2) + iconWidth, drawY + scrollOffset, g.TOP | g.LEFT);
		  }
		  for(j = 0; j < wrapped.size(); j++)
		  { 
			if(drawY + scrollOffset + Theme.rowHeight > 3 + 3 + 1 + titleBottom && drawY + scrollOffset < cheight - 3 - 2)
			  g.drawString((String) wrapped.elementAt(j), (3 + 2) + iconWidth + Theme.font.stringWidth(" - "), drawY + scrollOffset, g.TOP | g.LEFT);
			drawY += Theme.rowHeight + 2;
		  }
		}
		// A StopInfo entry skips this block because its class is not String, while a null entry
		// reaches the else and counts as one blank row.
		if(lines.elementAt(i) != null)
		{
		  if(lines.elementAt(i).getClass() == (new String()).getClass())
		  {
			if(drawY + scrollOffset + Theme.rowHeight > 3 + 3 + 1 + titleBottom && drawY + scrollOffset < cheight - 3 - 2 - titleBottom)
			  g.drawString((String) lines.elementAt(i), 3 + 2, drawY + scrollOffset, g.TOP | g.LEFT);
			drawY += Theme.rowHeight + 2;
			if(drawY > viewHeight)
			{
			}
		  }
		}
		else
		  drawY += Theme.rowHeight + 2;
		if(lines.elementAt(i) != null)
		{
		  // A LabelledIcon takes no space unless showIconLabels is set. When shown, it is drawn
		  // without the row visibility test and depends on the clip alone.
		  if(lines.elementAt(i).getClass() == (new LabelledIcon(null, null)).getClass() && Theme.showIconLabels)
		  {
			short iconWidth = (short) ((LabelledIcon)lines.elementAt(i)).icon.getWidth();
		    Vector wrapped = Theme.wrapText(bufferWidth - 1 - 1 - Theme.font.stringWidth(" - ") - (Theme.scrollBarWidth + 3 - 1) - ((LabelledIcon)lines.elementAt(i)).icon.getWidth(), ((LabelledIcon)lines.elementAt(i)).label, null, Theme.font);
			g.drawImage(((LabelledIcon)lines.elementAt(i)).icon, 3 + 2, drawY + scrollOffset + Theme.font.getHeight() - ((Theme.font.getHeight() / 2) + (((LabelledIcon)lines.elementAt(i)).icon.getHeight() / 2)), g.TOP | g.LEFT);	
			g.drawString(" - ", (3 + 2) + iconWidth, drawY + scrollOffset, g.TOP | g.LEFT);
			for(j = 0; j < wrapped.size(); j++)
			{
				g.drawString((String) wrapped.elementAt(j), (3 + 2) + iconWidth + Theme.font.stringWidth(" - "), drawY + scrollOffset, g.TOP | g.LEFT);
			  drawY += Theme.rowHeight + 2;
			}
		  }
		}
	  }
	  if(Theme.showScrollBar)
	  {
	    if(drawY > viewHeight)
	    {
		  if(scrollBar == null)
			scrollBar = new Scrollbar(bufferWidth - (Theme.scrollBarWidth + 3 - 1), 3 + 1 + titleBottom, Theme.scrollBarWidth, viewHeight - (3 + 1 + titleBottom), ((drawY - viewHeight - titleBottom) / (Theme.rowHeight - 2)) + 1, 0, (drawY - viewHeight - titleBottom) / (Theme.rowHeight - 2), Theme.rowHeight + 2, 0, canvas);
		  scrollBar.paint(g);
	    }
	  }
	}
	// Widens the clip back past the body so later drawing on g is not confined to the popup.
	g.setClip(0, 0, cwidth, cheight + (Theme.lineHeight + 2 + 2 + 1));
  }
	
	
  public final void commit()
  {
	if(parentPanel != null)
	{
	  // With a panel, the commands are saved from parentPanel but installed on parentPanel.screen.
	  // If both parents are set, both branches run and previous ends as canvas.commands.
	  previous = parentPanel.commands;
	  parentPanel.screen.commands = value;
	}
	if(parentFrame != null)
	{								 
	  previous = canvas.commands;
	  parentFrame.canvas.commands = value;
	}
	if(parentPanel == null && parentFrame == null)
	{
	  previous = canvas.commands;
	  canvas.commands = value;
	}
	editing = true;
	canvas.repaint();
  }
	
  private void cancel()
  {
	editing = false;
	scrollOffset = 0;
	canvas.clearPopup(this);
	if(parentPanel != null)
	  parentPanel.screen.commands = previous;
	else
	  canvas.commands = previous;
	canvas.repaint();
  }
  
  public final void keyPressed(int keyCode)
  {
    // close key codes
    if(keyCode == -7 || keyCode == 57346)
	  cancel();
    // scroll up key codes
    if(keyCode == -1 || keyCode == -38 || keyCode == -57377)
    {
	  // Moves the offset toward zero. Example with rowHeight 12: -20 goes to -10, then 0, then is
	  // clamped at 0 along with the index.
	  scrollOffset += Theme.rowHeight - 2;
	  scrollIndex--;
	  if(scrollOffset >= 0)
	  {
	    scrollOffset = 0;
	    scrollIndex = 0;
	  }
	  if(scrollBar != null)
	    scrollBar.setValue(scrollIndex);
	  canvas.repaint();
    }
    // scroll down key codes
    if(keyCode == -2 || keyCode == -39 || keyCode == -57378)
    {
      // Scrolls down only while the content bottom, shifted by the offset, is still at or below
      // viewHeight, using drawY from the last paint.
      if(drawY + scrollOffset >= viewHeight)
      {
	    scrollOffset -= Theme.rowHeight - 2;
	    scrollIndex++;
      }
      if(scrollBar != null)
	    scrollBar.setValue(scrollIndex);
      canvas.repaint();
    }	
  }
  
  public final void pointerPressed(int x, int y)
  {
    if(scrollBar != null)
	  scrollBar.pointerPressed(x, y);
  }
	
  public final void pointerReleased(int x, int y)
  {
    if(scrollBar != null)
	  scrollBar.pointerReleased();
  }
	
    public final void pointerDragged(int x, int y)
  {
    int index = 0;
    if(scrollBar != null)
	  if((index = scrollBar.pointerDragged(x, y)) > -1)
	  {
	    // A negative result from the scrollbar means no move. Otherwise the offset matches the key
	    // step size, so index 3 with rowHeight 12 gives -30.
	    scrollOffset = -index * (Theme.rowHeight - 2);
	    scrollIndex = index;
	    canvas.repaint();
	  }
  } 

}
