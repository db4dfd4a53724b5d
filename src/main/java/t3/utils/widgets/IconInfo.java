/*
 * Holds an image together with a width and a height, none of which can change after construction.
 * The sizes are stored as given rather than read from the image, so they may differ from its real
 * size.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Image;

class IconInfo {
  private final Image icon;
  private final int width;
  private final int height;

  public IconInfo(Image icon, int width, int height) {
    this.icon = icon;
    this.width = width;
    this.height = height;
  }

  public Image getIcon() {
    return icon;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
