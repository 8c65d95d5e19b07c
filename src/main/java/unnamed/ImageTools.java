package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image helpers; an instance holds the icon of a mark.
 */
public final class ImageTools {

	public Image icon;

	// makes every pixel of the given colour transparent
	public static Image makeTransparent(Image image, int color) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.getRGB(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xffffff) == (color & 0xffffff))
				pixels[i] = pixels[i] & 0xffffff;
		}
		return Image.createRGBImage(pixels, w, h, true);
	}
}
