/*
 * Reads a binary resource of 4-byte date records, preceded by a two-byte big-endian record count,
 * and merges them into Expression entries, one per distinct date. The constructor only opens the
 * stream and reads the count. load must follow, with a Database, to rewind the stream, build the
 * entries and close it. The Schedule queries return constants or the record count, and draw paints
 * nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Schedule built from a binary resource of date records.
 * Records that share a date are merged into one {@link Expression} entry.
 */
public final class LinkSchedule extends Schedule
{
  private short count;
  public Vector entries;
  private ByteArrayInputStream stream;
  private Database data;

  public LinkSchedule(String path, LoadingCanvas loading) throws Exception
  {
    this.count = 0;
    this.entries = null;
    try
    {
      // Any failure here is swallowed; if the stream stays null, load builds nothing and entries
      // remains null.
      this.stream = (new ResourceLoader()).openDecoded(path, loading);
      if(this.stream != null)
      {
        byte[] header = new byte[2];
        this.stream.read(header);
        // Unsigned big-endian 16-bit count, e.g. header bytes 1 and 44 give 1*256 + 44 = 300.
        this.count = (short)((header[0] & 255) * 256 + (header[1] & 255));
      }
    }
    catch(Exception e)
    {
    }
  }

  public final void load(Database data, LoadingCanvas loading) throws Exception
  {
    this.data = data;
    if(this.stream != null)
    {
      this.stream.reset();
      byte[] header = new byte[2];
      this.stream.read(header);
      this.count = (short)((header[0] & 255) * 256 + (header[1] & 255));
      this.entries = new Vector();
      byte[] record = new byte[4];
      for(short i = 1; i <= this.count; ++i)
      {
        loading.advance(1);
        this.stream.read(record);
        Expression entry;
        // The lookup uses bytes 0 and 1 with year 2000 plus byte 2, so records sharing a date
        // merge: a hit only appends byte 3 as a mark, and count can exceed entries.size().
        if((entry = this.findEntry((byte)(record[0] & 255), (byte)(record[1] & 255), (short)(2000 + (short)(record[2] & 255)))) == null)
        {
          (entry = new Expression()).load((byte)(record[0] & 255), (byte)(record[1] & 255), (short)(record[2] & 255), (short)(record[3] & 255), this.data);
          this.entries.addElement(entry);
        } else
        {
          entry.appendMark((short)(record[3] & 255), this.data);
        }
      }
      this.closeStream();
    }
  }

  private void closeStream()
  {
    try
    {
      this.stream.close();
    }
    catch(Exception e)
    {
    }
  }

  /**
   * Ignores index and returns the raw record count from the header.
   */
  public final short getCount(short index)
  {
    return this.count;
  }

  public final short getPlatform(short index)
  {
    return (short)0;
  }

  public final short findLastEnabled()
  {
    return this.count;
  }

  public final boolean isHidden(short index)
  {
    return false;
  }

  public final void draw(Graphics g, int x, int y, short index, byte align, boolean transfer)
  {
  }

  public final boolean isDisabled(short index)
  {
    return false;
  }

  public final boolean isVisible(short index)
  {
    return true;
  }

  public final Vector getSearchNames()
  {
    return null;
  }

  /**
   * Linear search returning the first entry whose matches call accepts the date, or null when
   * nothing matches or entries has not been built.
   */
  public final Expression findEntry(byte day, byte month, short year)
  {
    Expression result = null;
    if(this.entries != null)
    {
      short i = 0;
      while(true)
      {
        if(i >= this.entries.size())
        {
          return result;
        }
        if(((Expression)this.entries.elementAt(i)).matches(day, month, year))
        {
          return (Expression)this.entries.elementAt(i);
        }
        ++i;
      }
    } else
    {
      result = null;
    }
    return result;
  }
}
