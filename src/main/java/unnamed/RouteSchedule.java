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
  public short transferCount;
  public short stopCount;
  public Vector stops;
  public Vector transferStops;
  public Vector stopNames;
  public Vector vehicleIcons;
  private ByteArrayInputStream lineStream;
  private ByteArrayInputStream transferStream;

  public RouteSchedule(String path, LoadingCanvas loading) throws Exception
  {
    this.lineStream = (new ResourceLoader()).openDecoded(path, loading);
    byte[] lineHeader = new byte[1];
    this.lineStream.read(lineHeader);
    this.lineCount = (short)(lineHeader[0] & 255);
    this.transferStream = (new ResourceLoader()).openDecoded("/Data/prestupy.fff", loading);
    byte[] transferHeader = new byte[2];
    this.transferStream.read(transferHeader);
    this.stopCount = (short)(transferHeader[0] & 255);
    this.transferCount = (short)(transferHeader[1] & 255);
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
    new DateRange();
    this.stops = new Vector();
    byte[] record = new byte[21];

    for(short i = 1; i <= this.lineCount; ++i)
    {
      loading.advance(1);
      DateRange stop = new DateRange();
      this.lineStream.read(record);
      String name = Theme.decodeText(record, 0, 6).trim();

      // numeric names are padded to at least two characters
      try
      {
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
      stopName.index = (short)this.stops.size();
      if(this.stopNames == null)
      {
        this.stopNames = new Vector();
      }

      this.stopNames.addElement(stopName);
      stop.name = name;
      stop.count = 1;
      stop.disabled = false;
      stop.hidden = false;
      stop.vehicle = (byte)(record[6] & 255);
      stop.departureOffset = (record[7] & 255) * 65536 + (record[8] & 255) * 256 + (record[9] & 255);
      stop.routeOffset = (record[10] & 255) * 65536 + (record[11] & 255) * 256 + (record[12] & 255);
      stop.number = i;
      stop.platform = (short)(i - 1);
      stop.start = new Cell((byte)(record[13] & 255), (byte)(record[14] & 255), (short)(2000 + (short)(record[15] & 255)));
      stop.end = new Cell((byte)(record[16] & 255), (byte)(record[17] & 255), (short)(2000 + (short)(record[18] & 255)));
      if((byte)(record[19] & 255) == 0)
      {
        stop.selectedFlag = false;
      } else
      {
        stop.selectedFlag = true;
      }

      if((byte)(record[20] & 255) == 0)
      {
        stop.marked = false;
      } else
      {
        stop.marked = true;
      }

      this.stops.addElement(stop);
    }

    this.closeLineStream();
  }

  public final void loadTransfers(LoadingCanvas loading) throws Exception
  {
    this.transferStream.reset();
    byte[] stopCountBytes = new byte[1];
    this.transferStream.read(stopCountBytes);
    this.stopCount = (short)(stopCountBytes[0] & 255);
    byte[] transferCountBytes = new byte[1];
    this.transferStream.read(transferCountBytes);
    this.transferCount = (short)(transferCountBytes[0] & 255);

    for(short i = 0; i < this.stopCount; ++i)
    {
      loading.advance(10);
      byte[] record = new byte[5];
      this.transferStream.read(record);
      DateRange transferStop = new DateRange();
      transferStop.always = true;
      transferStop.fromStop = (short)((short)((record[0] & 255) * 256) + (short)((short)(record[1] & 255) - 1));
      transferStop.toStop = (short)((short)((record[2] & 255) * 256) + (short)((short)(record[3] & 255) - 1));
      transferStop.minutes = (byte)(record[4] & 255);
      if(this.transferStops == null)
      {
        this.transferStops = new Vector();
      }

      this.transferStops.addElement(transferStop);
    }

    for(short i = 0; i < this.transferCount; ++i)
    {
      loading.advance(10);
      byte[] record = new byte[3];
      this.transferStream.read(record);
      short linkCount = (short)(record[0] & 255);
      short owner = (short)((short)(record[1] & 255) - 1);
      Vector target;
      // bit 0 selects whether the owner is a line stop or a transfer stop
      if((short)(record[2] & 1) == 0)
      {
        target = this.stops;
      } else
      {
        owner++;
        target = this.transferStops;
      }

      byte[] link = new byte[2];
      for(short j = 1; j <= linkCount; ++j)
      {
        this.transferStream.read(link);
        if(((DateRange)target.elementAt(owner)).children == null)
        {
          ((DateRange)target.elementAt(owner)).children = new Vector();
        }

        if((short)(link[1] & 1) == 0)
          ((DateRange)target.elementAt(owner)).children.addElement((DateRange)this.stops.elementAt((short)((short)(link[0] & 255) - 1)));
        else
          ((DateRange)target.elementAt(owner)).children.addElement((DateRange)this.transferStops.elementAt((short)(link[0] & 255)));
      }
    }

    this.transferStream.close();

    for(int i = 0; i < this.stops.size(); ++i)
    {
      System.out.println(new StringBuffer().append("/").append(((DateRange)this.stops.elementAt(i)).number).append("/").append(((DateRange)this.stops.elementAt(i)).name).toString());
      if(!((DateRange)this.stops.elementAt(i)).always && !(((DateRange)this.stops.elementAt(i)).selectedFlag & ((DateRange)this.stops.elementAt(i)).marked))
      {
        System.out.println(new StringBuffer().append(((DateRange)this.stops.elementAt(i)).name).append(" = ").append(((DateRange)this.stops.elementAt(i)).selectedFlag).append(",").append(((DateRange)this.stops.elementAt(i)).marked).toString());
        if(((DateRange)this.stops.elementAt(i)).children == null)
        {
          ((DateRange)this.stops.elementAt(i)).children = new Vector();
        }

        ((DateRange)this.stops.elementAt(i)).children.addElement((DateRange)this.stops.elementAt(i));
      }
    }

  }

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

  public final short getCount(short index)
  {
    short result = 0;
    if(index == -2)
    {
      result = (short)this.stops.size();
    }

    if(index == -1)
    {
      result = this.lineCount;
    }

    if(index > -1)
    {
      result = (short)((DateRange)this.stops.elementAt(index)).count;
    }

    return result;
  }

  public final short getPlatform(short index)
  {
    return (short)((DateRange)this.stops.elementAt(index)).platform;
  }

  public final short findLastEnabled()
  {
    short result = 0;
    for(short i = (short)(this.stops.size() - 1); i >= 0; --i)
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
    return ((DateRange)this.stops.elementAt(index)).hidden;
  }

  public final boolean isDisabled(short index)
  {
    return ((DateRange)this.stops.elementAt(index)).disabled;
  }

  public final boolean isVisible(short index)
  {
    return ((DateRange)this.stops.elementAt(index)).visible;
  }

  public final Vector getConnections()
  {
    return this.stopNames;
  }

  public final void draw(Graphics g, int x, int y, short index, byte align, boolean transfer)
  {
    g.setFont(Theme.font);
    short iconWidth = 0;
    if(Theme.iconsEnabled && this.vehicleIcons != null)
    {
      iconWidth = (short)(((LabelledIcon)this.vehicleIcons.elementAt(((DateRange)this.stops.elementAt(index)).vehicle)).icon.getWidth() + 4);
      short iconHeight = (short)((LabelledIcon)this.vehicleIcons.elementAt(((DateRange)this.stops.elementAt(index)).vehicle)).icon.getHeight();
      g.drawImage(((LabelledIcon)this.vehicleIcons.elementAt(((DateRange)this.stops.elementAt(index)).vehicle)).icon, x + (align == 2 ? -(Theme.columnWidth / 2) + 3 : (align == 3 ? -Theme.font.stringWidth(((DateRange)this.stops.elementAt(index)).name) - iconWidth : 0)), y + (Theme.rowHeight + 3 - iconHeight) / 2, 20);
    }

    g.drawString(((DateRange)this.stops.elementAt(index)).name, x + iconWidth + (align == 2 ? -(Theme.font.stringWidth(((DateRange)this.stops.elementAt(index)).name) / 2) - iconWidth : (align == 3 ? -Theme.font.stringWidth(((DateRange)this.stops.elementAt(index)).name) - iconWidth : 0)), y + 1, 20);
  }
}
