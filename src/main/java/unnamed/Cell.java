package unnamed;

public final class Cell {
  
	
  public String label;
  public short height;
	
  public byte row;
  public byte column;
	
  public byte startRow;
  public byte startColumn;
  public short span;
	
  public byte flags;
	
  public DateRange style;
  public byte align;
 
  public Cell(String label, short height)
  {
	this.label = label;
	this.height = height;
  }
	
  public Cell(byte row, byte column)
  {
	this.row = row;
	this.column = column;
  }

  public Cell(byte row, byte column, short span)
  {
	this.startRow = row;
	this.startColumn = column;
	this.span = span;
  }
  
}
