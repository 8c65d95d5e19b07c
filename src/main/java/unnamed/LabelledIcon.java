package unnamed;

import javax.microedition.lcdui.Image;

/**
  Image paired with a text label.
*/
public final class LabelledIcon {

  public Image icon = null;
  public String label = null;

  /**
   * Both fields are public and can be reassigned after construction.
   */
  public LabelledIcon(Image icon, String label) {
    this.icon = icon;
    this.label = label;
  }

}
