/*
 * Holds one of three value groups, chosen by constructor: a label and width, a row and column, or
 * a day, month and year; fields the chosen constructor leaves unset keep Java defaults.
 */
package unnamed;

public final class Cell {
  
	
  public String label;
  public short width;
	
  public byte row;
  public byte column;
	
  public byte day;
  public byte month;
  public short year;
	
  public byte flags;
	
  public DateRange style;
  public byte align;
 
  public Cell(String label, short width)
  {
	this.label = label;
	this.width = width;
  }
	
  public Cell(byte row, byte column)
  {
	this.row = row;
	this.column = column;
  }

  public Cell(byte day, byte month, short year)
  {
	this.day = day;
	this.month = month;
	this.year = year;
  }
  
}
