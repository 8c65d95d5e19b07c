/*
 * Draws a scrollbar with two end buttons and a thumb. It turns pointer input into either key
 * presses on the owning ItemListCanvas or a new value taken from thumb dragging. Orientation 0 is
 * vertical with buttons at top and bottom, and 1 is horizontal with buttons at left and right.
 * Thumb placement scales value against range over the travel length using 1000-based fixed point,
 * and paint moves the thumb hit area to where it draws it. pointerPressed starts a drag that
 * pointerDragged continues and pointerReleased ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A themed scrollbar with up/down buttons, a draggable thumb and directional arrows.
 * Supports both vertical and horizontal orientations.
 */
public final class Scrollbar
{

  private int left;
  private int top;
  private int width;
  private int height;
  /**
   * Size in pixels of each end button and of the thumb along the bar.
   */
  private int edge;
  /**
   * Highest index, itemCount - 1; a value of 0 or less disables both buttons and thumb.
   */
  private int range;
  private int value;
  /**
   * Pixels the thumb can move through: the length minus three edges (two buttons and the thumb)
   * minus 1.
   */
  private int travel;
  /**
   * Upper bound for setValue, independent of range.
   */
  private int maxValue;
  private HitArea upButton;
  private HitArea downButton;
  private HitArea thumb;
  private boolean dragging;
  /**
   * Distance from the thumb's leading edge to the press point, kept so the thumb does not jump
   * under the pointer while dragging.
   */
  private int dragOffset;
  private boolean thumbEnabled;
  private boolean buttonsEnabled;
  /**
   * 0 vertical, 1 horizontal; paint draws nothing for other values.
   */
  private byte orientation;
  public ItemListCanvas canvas;

  public Scrollbar(int left, int top, int width, int height, int itemCount, int value, int maxValue, int edge, int orientation, ItemListCanvas canvas)
  {
    this.left = 0;
    this.top = 0;
    this.width = 12;
    this.height = 0;
    this.edge = 0;
    this.range = 0;
    this.value = 0;
    this.travel = 0;
    this.maxValue = 0;
    this.upButton = null;
    this.downButton = null;
    this.thumb = null;
    this.dragging = false;
    this.dragOffset = 0;
    this.thumbEnabled = true;
    this.buttonsEnabled = true;
    this.orientation = 0;
    this.orientation = (byte)orientation;
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    this.range = itemCount - 1;
    this.value = value;
    this.maxValue = maxValue;
    this.edge = edge;
    if(this.orientation == 0)
    {
      // For example, height 100 and edge 12 give travel 100 - 36 - 1 = 63. With range 20 and value
      // 10, the thumb top is top + 13 + 63000/20*10/1000 = top + 13 + 31.
      this.travel = this.height - 3 * this.edge - 1;
      // The thumb needs the bar to be at least four edge units long and the buttons two, so an
      // enabled thumb always comes with enabled buttons. Hit areas extend 2 pixels past the bar on
      // both sides.
      if((this.height - 1) / (this.edge - 1) >= 4 && this.range > 0)
        this.thumb = new HitArea(this.left - 2, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000, this.left - 2 + this.width + 4, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge);
      else
        this.thumbEnabled = false;
      if((this.height - 1) / (this.edge - 1) >= 2 && this.range > 0)
      {
        this.upButton = new HitArea(this.left - 2, this.top, this.left - 2 + this.width + 4, this.top + this.edge);
        this.downButton = new HitArea(this.left - 2, this.top + this.height - this.edge + 1, this.left - 2 + this.width + 4, this.top + this.height);
      } else
      {
        this.buttonsEnabled = false;
      }
    } else
    {
      this.travel = this.width - 3 * this.edge - 1;
      if((this.width - 1) / (this.edge - 1) >= 4 && this.range > 0)
        this.thumb = new HitArea(this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000, this.top - 2, this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge, this.top + this.height + 2);
      else
        this.thumbEnabled = false;
      if((this.width - 1) / (this.edge - 1) >= 2 && this.range > 0)
      {
        this.upButton = new HitArea(this.left, this.top - 2, this.left + this.edge, this.top + this.height + 2);
        this.downButton = new HitArea(this.width + this.left - this.edge + 1, this.top - 2, this.width + this.left + 1, this.top + this.height + 2);
      } else
      {
        this.buttonsEnabled = false;
      }
    }
    this.canvas = canvas;
  }

  public final void paint(Graphics g)
  {
    // Nothing is drawn when the buttons are disabled, which also covers every case of a disabled
    // thumb.
    if(this.orientation == 0 && this.buttonsEnabled)
    {
      g.setColor(Theme.borderColor);
      g.drawRect(this.left, this.top, this.width, this.height);
      g.fillRect(this.left, this.top, this.width, this.edge);
      g.fillRect(this.left, this.top + this.height - this.edge + 1, this.width, this.edge);
      if(this.thumbEnabled)
      {
        // Values at or past range pin the thumb at the end slot instead of using the formula,
        // which can fall short by rounding. With travel 63 and range 11, 63000/11 = 5727 and
        // 5727*11/1000 = 62, one pixel short of 63.
        if(this.value < this.range)
        {
          g.fillRect(this.left + 2, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000, this.width - 3, this.edge);
          g.setColor(Theme.arrowColor);
          // Three grip lines centred on the thumb, the middle one longest.
          g.drawLine(this.left + this.width / 2 - 1, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + 3, this.left + this.width / 2 - 1, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge - 5);
          g.drawLine(this.left + this.width / 2, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + 1, this.left + this.width / 2, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge - 2);
          g.drawLine(this.left + this.width / 2 + 1, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + 3, this.left + this.width / 2 + 1, this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge - 5);
          // Keeps the hit area in step with the drawn thumb, so pointerPressed tests the last
          // painted position rather than the one set in the constructor.
          this.thumb.left = this.left - 2;
          this.thumb.top = this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000;
          this.thumb.right = this.left - 2 + this.width + 4;
          this.thumb.bottom = this.top + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge;
        } else
        {
          g.fillRect(this.left + 2, this.top + this.height - 2 * this.edge, this.width - 3, this.edge);
          g.setColor(Theme.arrowColor);
          g.drawLine(this.left + this.width / 2 - 1, this.top + this.height - 2 * this.edge + 3, this.left + this.width / 2 - 1, (this.top + this.height - 2 * this.edge + this.edge) - 5);
          g.drawLine(this.left + this.width / 2, this.top + this.height - 2 * this.edge + 1, this.left + this.width / 2, (this.top + this.height - 2 * this.edge + this.edge) - 2);
          g.drawLine(this.left + this.width / 2 + 1, this.top + this.height - 2 * this.edge + 3, this.left + this.width / 2 + 1, (this.top + this.height - 2 * this.edge + this.edge) - 5);
          this.thumb.left = this.left - 2;
          this.thumb.top = this.top + this.height - 2 * this.edge;
          this.thumb.right = this.left - 2 + this.width + 4;
          this.thumb.bottom = this.top + this.height - 2 * this.edge + this.edge;
        }
      }
      g.setColor(Theme.arrowColor);
      // Arrow triangles inside the end buttons, pointing outward.
      g.fillTriangle(this.left + this.width / 2, this.top + 3, this.left + 1, this.top + this.edge - 5, this.left + (this.width - 2), this.top + this.edge - 5);
      g.fillTriangle(this.left + this.width / 2, (this.top + this.height) - 3, this.left + 2, (this.top + this.height - this.edge) + 6, this.left + (this.width - 2), (this.top + this.height - this.edge) + 6);
    }
    if(this.orientation == 1 && this.buttonsEnabled)
    {
      g.setColor(Theme.borderColor);
      g.drawRect(this.left, this.top, this.width, this.height);
      g.fillRect(this.left, this.top, this.edge, this.height);
      // Same layout turned sideways: buttons fill the left and right ends, and the thumb moves
      // along x.
      g.fillRect(this.width + this.left - this.edge + 1, this.top, this.edge, this.height);
      if(this.thumbEnabled)
      {
        if(this.value < this.range)
        {
          g.fillRect(this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000, this.top + 2, this.edge, this.height - 3);
          g.setColor(Theme.arrowColor);
          g.drawLine((this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000) + 3, this.top + this.height / 2 - 1, (this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge) - 5, this.top + this.height / 2 - 1);
          g.drawLine((this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000) + 1, this.top + this.height / 2, (this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge) - 2, this.top + this.height / 2);
          g.drawLine((this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000) + 3, this.top + this.height / 2 + 1, (this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge) - 5, this.top + this.height / 2 + 1);
          this.thumb.left = this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000;
          this.thumb.top = this.top - 2;
          this.thumb.right = this.left + this.edge + 1 + this.travel * 1000 / this.range * this.value / 1000 + this.edge;
          this.thumb.bottom = this.top + this.height + 2;
        } else
        {
          g.fillRect(this.left + this.width - 2 * this.edge, this.top + 2, this.edge, this.height - 3);
          g.setColor(Theme.arrowColor);
          g.drawLine((this.left + this.width - 2 * this.edge) + 3, this.top + this.height / 2 - 1, (this.left + this.width - 2 * this.edge + this.edge) - 5, this.top + this.height / 2 - 1);
          g.drawLine(this.left + this.width - 2 * this.edge + 1, this.top + this.height / 2, (this.left + this.width - 2 * this.edge + this.edge) - 2, this.top + this.height / 2);
          g.drawLine((this.left + this.width - 2 * this.edge) + 3, this.top + this.height / 2 + 1, (this.left + this.width - 2 * this.edge + this.edge) - 5, this.top + this.height / 2 + 1);
          this.thumb.left = this.left + this.width - 2 * this.edge;
          this.thumb.top = this.top - 2;
          this.thumb.right = this.left + this.width - 2 * this.edge + this.edge;
          this.thumb.bottom = this.top + this.height + 2;
        }
      }
      g.setColor(Theme.arrowColor);
      g.fillTriangle(this.left + 3, this.top + this.height / 2, this.left + this.edge - 5, this.top + 2, this.left + this.edge - 5, this.top + (this.height - 2));
      g.fillTriangle((this.width + this.left) - 3, this.top + this.height / 2, (this.width + this.left - this.edge) + 1 + 5, this.top + 2, (this.width + this.left - this.edge) + 1 + 5, this.top + (this.height - 2));
    }
  }

  /**
   * Clamps to 0..maxValue and asks the canvas to repaint; the thumb moves on the next paint.
   */
  public final void setValue(int value)
  {
    if(value < 0)
      value = 0;
    if(value > this.maxValue)
      value = this.maxValue;
    this.value = value;
    this.canvas.repaint();
  }

  /**
   * Buttons do not change value here but are passed to the canvas as key codes. The up or left
   * button sends -1 or -3, and the down or right button sends -2 or -4.
   */
  public final void pointerPressed(int x, int y)
  {
    if(this.buttonsEnabled)
    {
      if(this.downButton.contains(x, y))
        if(this.orientation == 0)
          this.canvas.keyPressed(-2);
        else
          this.canvas.keyPressed(-4);
      if(this.upButton.contains(x, y))
        if(this.orientation == 0)
          this.canvas.keyPressed(-1);
        else
          this.canvas.keyPressed(-3);
      // A press on the thumb starts a drag and records where on the thumb it landed.
      if(this.thumbEnabled && this.thumb.contains(x, y))
      {
        this.dragging = true;
        if(this.orientation == 0)
          this.dragOffset = y - this.thumb.top;
        else
          this.dragOffset = x - this.thumb.left;
      }
      this.canvas.repaint();
    }
  }

  public final void pointerReleased()
  {
    this.dragging = false;
  }

  /**
   * Inverts the thumb formula to turn the pointer position into a value, clamped by setValue, and
   * returns it, or -1 when no drag is active. With travel 63 and range 20, a thumb offset of 31
   * pixels gives 31*1000*20/63/1000 = 9, one below the value 10 that placed it there.
   */
  public final int pointerDragged(int x, int y)
  {
    int result = -1;
    if(this.dragging)
    {
      if(this.orientation == 0)
        this.setValue((y - this.dragOffset - this.top - this.edge - 1) * 1000 * this.range / this.travel / 1000);
      else
        this.setValue((x - this.dragOffset - this.left - this.edge - 1) * 1000 * this.range / this.travel / 1000);
      result = this.value;
    }
    return result;
  }
}
