package t3.utils.explain.view;

import org.eclipse.swt.graphics.Image;

/**
 * The image of one figure and where it goes on the canvas image.
 */
public class Overlay {
	/**
	 * The image is only held here; this class never disposes it.
	 */
	private final Image image;
	private final int x;
	private final int y;

	/**
	 * x and y are the top-left corner of the image on the canvas image.
	 */
	public Overlay(Image image, int x, int y) {
		this.image = image;
		this.x = x;
		this.y = y;
	}

	public Image getImage() {
		return image;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
