package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;

/** Creates spinners showing one of the program's images. */
public final class SpinnerFactory {
  private SpinnerFactory() {
  }

  public static Spinner create(Composite parent, int style, ImageName image) {
    // The spinner never disposes this image; it comes from ImageLoader.
    return new Spinner(parent, style, ImageLoader.getImage(image));
  }
}
