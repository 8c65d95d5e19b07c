package unnamed;

/**
 * A rectangle on the screen that answers taps.
 */
public final class HitArea {

	public int left, top, right, bottom;

	public HitArea(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final boolean contains(int x, int y) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}
}
