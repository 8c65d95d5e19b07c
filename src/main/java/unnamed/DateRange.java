/*
 * Holds one dated entry's display and timetable attributes together with a start and end Cell date
 * window. copy duplicates every field except children, which the copy leaves null; isInRange tests
 * a calendar date against the window.
 */
package unnamed;

import java.util.Vector;

public final class DateRange {
  public String name;
  public byte count;
  public short platform;
  public boolean hidden;
  public boolean disabled;
  public short number;
  public byte vehicle;
  public boolean visible;
  public int routeOffset;
  public int departureOffset;

  public Vector children;
  
  public boolean always;
  public short fromStop, toStop;
  public boolean selectedFlag;
  public boolean marked;
  
  public byte minutes;
  
  public Cell start, end;

  public DateRange() {
    this.count = 1;
    this.hidden = false;
    this.disabled = false;
    this.visible = true;
    this.children = null;
    this.always = false;
  }

  public final DateRange copy() {
    DateRange c = new DateRange();
    c.name = this.name;
    c.count = this.count;
    c.platform = this.platform;
    c.hidden = this.hidden;
    c.disabled = this.disabled;
    c.number = this.number;
    c.vehicle = this.vehicle;
    c.visible = this.visible;
    c.routeOffset = this.routeOffset;
    c.departureOffset = this.departureOffset;
    c.children = null;
    c.always = this.always;
    c.fromStop = this.fromStop;
    c.toStop = this.toStop;
    c.selectedFlag = this.selectedFlag;
    c.marked = this.marked;
    c.minutes = this.minutes;
    c.end = this.end;
    c.start = this.start;
    return c;
  }

  /**
   * Maps each date to year*372 + month*31 + day so dates compare in order; 2020/3/5 gives 751440 +
   * 93 + 5 = 751538. Both bounds count as inside. When always is set, start and end are not read
   * and may be null.
   */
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
