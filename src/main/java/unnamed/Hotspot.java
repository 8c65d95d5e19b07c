package unnamed;

/*
  Bundles a hit area with the key code it sends.
*/
public final class Hotspot {

  public HitArea area = null;
  /**
   * Passed to the listener's keyPressed when a tap lands inside area.
   */
  public int keyCode;

}
