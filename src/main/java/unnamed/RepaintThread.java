/*
 * Runs an endless loop on its own thread for one canvas; an exception in repaint or sleep does not
 * end it.
 */
package unnamed;

public final class RepaintThread extends Thread {
	
	private final ItemListCanvas owner;
	
	private RepaintThread(ItemListCanvas itemListCanvas) {
		this.owner = itemListCanvas;
	}
    
	// repaints the canvas and flips its animation flag every two seconds
	public final void run() {
		while (true) {
			try {
				owner.repaint();
				} catch(Exception ex){}
			
			try {
				sleep(2000);
				owner.animation = !owner.animation;
				} catch(Exception ex){}
				
		}
	}
	
    /**
     * Ignores the marker and delegates to the private constructor.
     */
    public RepaintThread(ItemListCanvas itemListCanvas, RepaintThreadMarker repaintThreadMarker) {
    	this(itemListCanvas);
    }
    
}
