package unnamed;

import java.util.Vector;

public final class DateRange {
  public String name;
  public byte priority;
  public short minValue;
  public boolean hidden;
  public boolean locked;
  public short maxValue;
  public byte step;
  public boolean enabled;
  public int id;
  public int flags;

  public Vector children;
  
  public boolean always;
  public short left, top;
  public boolean selectedFlag;
  public boolean marked;
  
  public byte level;
  
  public Cell start, end;

  public DateRange() {
    this.priority = 1;
    this.hidden = false;
    this.locked = false;
    this.enabled = true;
    this.children = null;
    this.always = false;
  }

  public final DateRange copy() {
    DateRange c = new DateRange();
    c.name = this.name;
    c.priority = this.priority;
    c.minValue = this.minValue;
    c.hidden = this.hidden;
    c.locked = this.locked;
    c.maxValue = this.maxValue;
    c.step = this.step;
    c.enabled = this.enabled;
    c.id = this.id;
    c.flags = this.flags;
    c.children = null;
    c.always = this.always;
    c.left = this.left;
    c.top = this.top;
    c.selectedFlag = this.selectedFlag;
    c.marked = this.marked;
    c.level = this.level;
    c.end = this.end;
    c.start = this.start;
    return c;
  }

  public final boolean isInRange(short year, byte mon, byte day) {
    if(!this.always) {
      int st = this.start.year * 12 * 31 + this.start.month * 31 + this.start.day;
      int et = this.end.year * 12 * 31 + this.end.month * 31 + this.end.day;
      int pt = year * 12 * 31 + mon * 31 + day;
      if((st <= pt) && (et >= pt)) return true;
      return false;
    } else {
      return true;
    }
  }
}
