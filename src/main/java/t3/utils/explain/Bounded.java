package t3.utils.explain;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Something that occupies a rectangle on the explain diagram.
 */
public interface Bounded {
	/**
	 * The rectangle the element covers; Painter hit tests points against it.
	 */
	Rectangle getBounds();
}
