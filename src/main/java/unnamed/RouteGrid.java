package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class RouteGrid
  extends Schedule
{
  public short itemCount;
  public Vector columns;
  public Vector headers;
  
  public final short getCount(short paramShort)
  {
    short s = 0;
    if (paramShort == -2) {
      s = (short)this.columns.size();
    }
    if (paramShort == -1) {
      s = this.itemCount;
    }
    if (paramShort > -1) {
      s = ((Item)this.columns.elementAt(paramShort)).count;
    }
    return s;
  }
  
  public final short getPlatform(short paramShort)
  {
    return ((Item)this.columns.elementAt(paramShort)).platform;
  }
  
  public final Vector collectLabels()
  {
    Vector localVector = new Vector();
    StopInfo localStopInfo = new StopInfo();
    localStopInfo.name = "[xx]";
    localStopInfo.zoneLabel = "označenie zóny";
    localVector.addElement(localStopInfo);
    if (this.columns != null)
    {
      for (short s1 = 0; s1 < this.columns.size(); s1 = (short)(s1 + 1))
      {
        if (((Item)this.columns.elementAt(s1)).labels == null) {
          continue;
        }
        for (short s2 = 0; s2 < ((Item)this.columns.elementAt(s1)).labels.size(); s2 = (short)(s2 + 1)) {
          if (!localVector.contains(((Item)this.columns.elementAt(s1)).labels.elementAt(s2))) {
            localVector.addElement(((Item)this.columns.elementAt(s1)).labels.elementAt(s2));
          }
        }
      }
    }
    if (localVector.size() <= 0) {
      localVector = null;
    }
    return localVector;
  }
  
  public final short findLastEnabled()
  {
    short s = 0;
    for (short s1 = (short)(this.columns.size() - 1); s1 >= 0; s1 = (short)(s1 - 1)) {
      if (!isDisabled(s1))
      {
        s = s1;
        break;
      }
    }
    return s;
  }
  
  public final boolean isHidden(short paramShort)
  {
    return ((Item)this.columns.elementAt(paramShort)).hidden;
  }
  
  public final boolean isDisabled(short paramShort)
  {
    return ((Item)this.columns.elementAt(paramShort)).disabled;
  }
  
  public final boolean isVisible(short paramShort)
  {
    return ((Item)this.columns.elementAt(paramShort)).visible;
  }
  
  public final Vector getSearchNames()
  {
    return null;
  }
  
  public final void draw(Graphics paramGraphics, int paramInt1, int paramInt2, short paramShort, byte paramByte, boolean paramBoolean)
  {
    paramGraphics.setFont(Theme.routeFont);
    String str1 = ((Item)this.columns.elementAt(paramShort)).text;
    String str2 = ((Cell)this.headers.elementAt(paramShort)).label;
    short s = ((Cell)this.headers.elementAt(paramShort)).height;
    Vector localVector = null;
    Object localObject = null;
    int i = 0;
    try
    {
      localVector = ((Item)this.columns.elementAt(paramShort)).code != ((Item)this.columns.elementAt(paramShort - ((Item)this.columns.elementAt(paramShort)).count + 1)).code ? null : ((Item)this
        .columns.elementAt(paramShort - ((Item)this.columns.elementAt(paramShort)).count + 1)).labels;
      i = ((Item)this.columns.elementAt(paramShort)).code != ((Item)this.columns.elementAt(paramShort - ((Item)this.columns.elementAt(paramShort)).count + 1)).code ? 0 : ((Item)this
        .columns.elementAt(paramShort - ((Item)this.columns.elementAt(paramShort)).count + 1)).width;
    }
    catch (Exception localException)
    {
      localVector = null;
      i = 0;
    }
    paramGraphics.drawString(str2, paramInt1 + (paramByte == 2 ? -((Theme.routeFont.stringWidth(str1) + i) / 2) : paramByte == 3 ? -Theme.routeFont.stringWidth(str1) : 0), paramInt2 + 1, 20);
    if (paramGraphics.getColor() == Theme.selectedTextColor)
    {
      int j = paramGraphics.getColor();
      paramGraphics.setColor(Theme.backgroundColor);
      paramGraphics.fillRect(s + paramInt1 + (paramByte == 2 ? -((Theme.routeFont.stringWidth(str1) + i) / 2) : paramByte == 3 ? -Theme.routeFont.stringWidth(str1) : 0), paramInt2 - 1, 3, 1 + Theme.markerHeight + 1 + 1);
      paramGraphics.setColor(j);
    }
    paramGraphics.drawString(str1, s + 4 + paramInt1 + (paramByte == 2 ? -((Theme.routeFont.stringWidth(str1) + i) / 2) : paramByte == 3 ? -Theme.routeFont.stringWidth(str1) : 0), paramInt2 + 1, 20);
    boolean bool = false;
    if (paramGraphics.getColor() == Theme.itemColor) {
      bool = false;
    } else {
      bool = true;
    }
    if (paramBoolean) {
      Theme.drawLabel(paramGraphics, s + 4 + paramInt1 + Theme.routeFont.stringWidth(str1) + (paramByte == 2 ? -((Theme.routeFont.stringWidth(str1) + i) / 2) : paramByte == 3 ? -Theme.routeFont.stringWidth(str1) : 0), paramInt2, localVector, Theme.routeFont, bool, ((Item)this.columns.elementAt(paramShort)).visible, Theme.colorMarks, Theme.warningColor, true);
    } else {
      Theme.drawLabel(paramGraphics, s + 4 + paramInt1 + Theme.routeFont.stringWidth(str1) + (paramByte == 2 ? -((Theme.routeFont.stringWidth(str1) + i) / 2) : paramByte == 3 ? -Theme.routeFont.stringWidth(str1) : 0), paramInt2, localVector, Theme.routeFont, bool, ((Item)this.columns.elementAt(paramShort)).visible, true, Theme.warningColor, true);
    }
  }
}
