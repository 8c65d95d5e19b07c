/*
 * Builds a list of lines from one decoded resource and links lines and transfers into a graph from
 * a second resource, then draws a line's name with an optional vehicle icon. The constructor opens
 * both streams and reads only their header counts. load must run before loadTransfers, because
 * links and the final pass index into lines. load also fills searchNames, whose index matches each
 * line's position. loadIcons picks an icon set by size, and draw uses each line's vehicle byte as
 * an index into that set.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads a list of lines from a resource file and their transfer links
 * from /Data/prestupy.fff, and draws the entries with optional vehicle icons.
 */
public final class RouteSchedule extends Schedule
{
  public short lineCount;
  public short linkCount;
  public short transferCount;
  public Vector lines;
  public Vector transfers;
  public Vector searchNames;
  public Vector vehicleIcons;
  private ByteArrayInputStream lineStream;
  private ByteArrayInputStream transferStream;

  public RouteSchedule(String path, LoadingCanvas loading) throws Exception
  {
    this.lineStream = (new ResourceLoader()).openDecoded(path, loading);
    byte[] lineHeader = new byte[1];
    this.lineStream.read(lineHeader);
    this.lineCount = (short)(lineHeader[0] & 255);
    // The transfer header holds the transfer count, then the link-group count, one byte each.
    this.transferStream = (new ResourceLoader()).openDecoded("/Data/prestupy.fff", loading);
    byte[] transferHeader = new byte[2];
    this.transferStream.read(transferHeader);
    this.transferCount = (short)(transferHeader[0] & 255);
    this.linkCount = (short)(transferHeader[1] & 255);
  }

  public RouteSchedule()
  {
  }

  public final void load(LoadingCanvas loading) throws Exception
  {
    this.lineStream.reset();
    byte[] header = new byte[1];
    this.lineStream.read(header);
    this.lineCount = (short)(header[0] & 255);
    this.lines = new Vector();
    // Each line record is 21 bytes: six of name text, a vehicle byte, two 24-bit big-endian
    // offsets, two three-byte groups whose last byte is a year offset, and two flag bytes.
    byte[] record = new byte[21];

    for(short i = 1; i <= this.lineCount; ++i)
    {
      loading.advance(1);
      DateRange line = new DateRange();
      this.lineStream.read(record);
      String name = Theme.decodeText(record, 0, 6).trim();

      // numeric names are padded to at least two characters
      try
      {
        // If the six characters parse as an integer, the name is rebuilt from the number and
        // padded with spaces to at least two characters. For example, "007" becomes "7 " while
        // "12" stays "12". Otherwise parseInt throws, and the trimmed text is kept.
        String number = String.valueOf(Integer.parseInt(Theme.decodeText(record, 0, 6)));
        String padding = "";

        for(int length = number.length(); length < 2; ++length)
        {
          padding = new StringBuffer().append(padding).append(" ").toString();
        }

        name = new StringBuffer().append(number).append(padding).toString();
      }
      catch(Exception e)
      {
      }

      StopName stopName = new StopName();
      String source = name;
      char[] chars = new char[name.length()];
      source.getChars(0, source.length(), chars, 0);
      stopName.text = Theme.normalize(chars, true, true);
      // Taken before the line is added, so it equals the line's position in lines, i - 1.
      stopName.index = (short)this.lines.size();
      if(this.searchNames == null)
      {
        this.searchNames = new Vector();
      }

      this.searchNames.addElement(stopName);
      line.name = name;
      line.count = 1;
      line.disabled = false;
      line.hidden = false;
      line.vehicle = (byte)(record[6] & 255);
      // 24-bit big-endian value, e.g. bytes 1, 2, 3 give 65536 + 512 + 3 = 66051.
      line.departureOffset = (record[7] & 255) * 65536 + (record[8] & 255) * 256 + (record[9] & 255);
      line.routeOffset = (record[10] & 255) * 65536 + (record[11] & 255) * 256 + (record[12] & 255);
      // number is 1-based and platform 0-based, so the first record gets number 1 and platform 0.
      line.number = i;
      line.platform = (short)(i - 1);
      // Year bytes are offsets from 2000, so a byte of 24 becomes 2024.
      line.start = new Cell((byte)(record[13] & 255), (byte)(record[14] & 255), (short)(2000 + (record[15] & 255)));
      line.end = new Cell((byte)(record[16] & 255), (byte)(record[17] & 255), (short)(2000 + (record[18] & 255)));
      if((byte)(record[19] & 255) == 0)
      {
        line.selectedFlag = false;
      } else
      {
        line.selectedFlag = true;
      }

      if((byte)(record[20] & 255) == 0)
      {
        line.marked = false;
      } else
      {
        line.marked = true;
      }

      this.lines.addElement(line);
    }

    this.closeLineStream();
  }

  public final void loadTransfers(LoadingCanvas loading) throws Exception
  {
    this.transferStream.reset();
    byte[] transferCountBytes = new byte[1];
    this.transferStream.read(transferCountBytes);
    this.transferCount = (short)(transferCountBytes[0] & 255);
    byte[] linkCountBytes = new byte[1];
    this.transferStream.read(linkCountBytes);
    this.linkCount = (short)(linkCountBytes[0] & 255);

    for(short i = 0; i < this.transferCount; ++i)
    {
      // Progress advances by 10 per record here, against 1 per line in load.
      loading.advance(10);
      byte[] record = new byte[5];
      this.transferStream.read(record);
      DateRange transfer = new DateRange();
      transfer.always = true;
      // Stop numbers are stored 1-based as 16-bit big-endian values and converted to 0-based, e.g.
      // bytes 0 and 1 give stop 0.
      transfer.fromStop = (short)((record[0] & 255) * 256 + (record[1] & 255) - 1);
      transfer.toStop = (short)((record[2] & 255) * 256 + (record[3] & 255) - 1);
      transfer.minutes = (byte)(record[4] & 255);
      if(this.transfers == null)
      {
        this.transfers = new Vector();
      }

      this.transfers.addElement(transfer);
    }

    // Each link group has a 3-byte header (link count, owner, flags) followed by that many 2-byte
    // links, which are appended to the owner's children.
    for(short i = 0; i < this.linkCount; ++i)
    {
      loading.advance(10);
      byte[] record = new byte[3];
      this.transferStream.read(record);
      short linkCount = (short)(record[0] & 255);
      // Line owners are stored 1-based and transfer owners 0-based. An owner byte of 5 selects
      // lines[4] when bit 0 is clear, and transfers[5] after the increment when it is set.
      short owner = (short)((record[1] & 255) - 1);
      Vector target;
      // bit 0 selects whether the owner is a line or a transfer
      if((record[2] & 1) == 0)
      {
        target = this.lines;
      } else
      {
        owner++;
        target = this.transfers;
      }

      byte[] link = new byte[2];
      for(short j = 1; j <= linkCount; ++j)
      {
        this.transferStream.read(link);
        if(((DateRange)target.elementAt(owner)).children == null)
        {
          ((DateRange)target.elementAt(owner)).children = new Vector();
        }

        // Bit 0 of the link's second byte picks the vector the same way: line links subtract 1
        // from the index, transfer links use it as is.
        if((link[1] & 1) == 0)
          ((DateRange)target.elementAt(owner)).children.addElement(this.lines.elementAt((link[0] & 255) - 1));
        else
          ((DateRange)target.elementAt(owner)).children.addElement(this.transfers.elementAt(link[0] & 255));
      }
    }

    this.transferStream.close();

    // Runs after both vectors are complete. Each line is printed, and any line that is not
    // always-on and lacks either selectedFlag or marked is added to its own children.
    for(int i = 0; i < this.lines.size(); ++i)
    {
      System.out.println(new StringBuffer().append("/").append(((DateRange)this.lines.elementAt(i)).number).append("/").append(((DateRange)this.lines.elementAt(i)).name).toString());
      if(!((DateRange)this.lines.elementAt(i)).always && !(((DateRange)this.lines.elementAt(i)).selectedFlag & ((DateRange)this.lines.elementAt(i)).marked))
      {
        System.out.println(new StringBuffer().append(((DateRange)this.lines.elementAt(i)).name).append(" = ").append(((DateRange)this.lines.elementAt(i)).selectedFlag).append(",").append(((DateRange)this.lines.elementAt(i)).marked).toString());
        if(((DateRange)this.lines.elementAt(i)).children == null)
        {
          ((DateRange)this.lines.elementAt(i)).children = new Vector();
        }

        ((DateRange)this.lines.elementAt(i)).children.addElement(this.lines.elementAt(i));
      }
    }

  }

  /**
   * Returns the RGB of the bottom-right pixel with alpha masked off. For a 19x19 image the buffer
   * holds 400 ints, getRGB fills the first 361, and index 400 - 39 - 1 = 360 is the last one
   * filled.
   */
  private static int readIconColor(String path) throws Exception
  {
    Image image = Image.createImage(path);
    short width = (short)image.getWidth();
    short height = (short)image.getHeight();
    int[] pixels = new int[(width + 1) * (height + 1)];
    image.getRGB(pixels, 0, width, 0, 0, width, height);
    return pixels[pixels.length - (width + 1 + height) - 1] & 16777215;
  }

  public final void loadIcons(short size) throws Exception
  {
    if(Theme.iconsEnabled)
    {
      this.vehicleIcons = new Vector();
      short iconSize;
      // Picks the set by size + 3: 19 or more uses the 19-pixel images, 15 to 18 the 15-pixel
      // ones, anything smaller the 8-pixel ones, e.g. size 12 gives 15. Every set is added in the
      // same order, so vehicle byte 0, 1 or 2 selects the same kind of icon in each.
      if((iconSize = (short)(size + 3)) >= 19)
      {
        this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/bus19.PNG"), readIconColor("/Data/bus19.PNG")), "Autobus"));
        this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/tra19.PNG"), readIconColor("/Data/tra19.PNG")), "Elektri\u010dka"));
        this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/tro19.PNG"), readIconColor("/Data/tro19.PNG")), "Trolejbus"));
        return;
      }
      if(iconSize >= 15)
      {
        this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/bus15.PNG"), readIconColor("/Data/bus15.PNG")), "Autobus"));
        this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/tra15.PNG"), readIconColor("/Data/tra15.PNG")), "Elektri\u010dka"));
        this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/tro15.PNG"), readIconColor("/Data/tro15.PNG")), "Trolejbus"));
        return;
      }
      this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/bus8.PNG"), readIconColor("/Data/bus8.PNG")), "Autobus"));
      this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/tra8.PNG"), readIconColor("/Data/tra8.PNG")), "Elektri\u010dka"));
      this.vehicleIcons.addElement(new LabelledIcon(ImageTools.makeTransparent(Image.createImage("/Data/tro8.PNG"), readIconColor("/Data/tro8.PNG")), "Trolejbus"));
    } else
    {
      // With icons off, draw reserves no icon space.
      this.vehicleIcons = null;
    }
  }

  private void closeLineStream()
  {
    try
    {
      this.lineStream.close();
    }
    catch(Exception e)
    {
    }
  }

  /**
   * index -2 gives the number of loaded lines, -1 the header count, and 0 or more that line's
   * count; any other negative value yields 0.
   */
  public final short getCount(short index)
  {
    short result = 0;
    if(index == -2)
    {
      result = (short)this.lines.size();
    }

    if(index == -1)
    {
      result = this.lineCount;
    }

    if(index > -1)
    {
      result = ((DateRange)this.lines.elementAt(index)).count;
    }

    return result;
  }

  public final short getPlatform(short index)
  {
    return ((DateRange)this.lines.elementAt(index)).platform;
  }

  /**
   * Scans from the end for the highest index that is not disabled; returns 0 when all lines are
   * disabled or the list is empty.
   */
  public final short findLastEnabled()
  {
    short result = 0;
    for(short i = (short)(this.lines.size() - 1); i >= 0; --i)
    {
      if(!this.isDisabled(i))
      {
        result = i;
        break;
      }
    }

    return result;
  }

  public final boolean isHidden(short index)
  {
    return ((DateRange)this.lines.elementAt(index)).hidden;
  }

  public final boolean isDisabled(short index)
  {
    return ((DateRange)this.lines.elementAt(index)).disabled;
  }

  public final boolean isVisible(short index)
  {
    return ((DateRange)this.lines.elementAt(index)).visible;
  }

  public final Vector getSearchNames()
  {
    return this.searchNames;
  }

  /**
   * align 2 centres the text on x, align 3 right-aligns it to end at x, and any other value draws
   * icon then text starting at x.
   */
  public final void draw(Graphics g, int x, int y, short index, byte align, boolean transfer)
  {
    g.setFont(Theme.font);
    short iconWidth = 0;
    if(Theme.iconsEnabled && this.vehicleIcons != null)
    {
      iconWidth = (short)(((LabelledIcon)this.vehicleIcons.elementAt(((DateRange)this.lines.elementAt(index)).vehicle)).icon.getWidth() + 4);
      short iconHeight = (short)((LabelledIcon)this.vehicleIcons.elementAt(((DateRange)this.lines.elementAt(index)).vehicle)).icon.getHeight();
      // The icon is centred vertically in a row of Theme.rowHeight + 3 pixels. In the centred case
      // it sits columnWidth/2 - 3 pixels left of x rather than beside the text.
      g.drawImage(((LabelledIcon)this.vehicleIcons.elementAt(((DateRange)this.lines.elementAt(index)).vehicle)).icon, x + (align == 2 ? -(Theme.columnWidth / 2) + 3 : (align == 3 ? -Theme.font.stringWidth(((DateRange)this.lines.elementAt(index)).name) - iconWidth : 0)), y + (Theme.rowHeight + 3 - iconHeight) / 2, Graphics.TOP | Graphics.LEFT);
    }

    // The added iconWidth cancels out for align 2 and 3, leaving the text at x - width/2 or x -
    // width; only left alignment shifts it past the icon and its 4-pixel gap.
    g.drawString(((DateRange)this.lines.elementAt(index)).name, x + iconWidth + (align == 2 ? -(Theme.font.stringWidth(((DateRange)this.lines.elementAt(index)).name) / 2) - iconWidth : (align == 3 ? -Theme.font.stringWidth(((DateRange)this.lines.elementAt(index)).name) - iconWidth : 0)), y + 1, Graphics.TOP | Graphics.LEFT);
  }
}
