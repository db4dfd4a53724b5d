/*
 * Makes a ToolItem that always shows the ShowMore image, whatever image is passed to setImage. On
 * Windows it builds a copy of that image cropped to chevronHeight rows. It caches the copy in
 * chevronImage and disposes it together with the item. On other platforms it uses the shared
 * loader image as it is.
 */
package t3.utils.widgets;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.utils.Platform;
import t3.utils.gui.images.ImageLoader;
import t3.utils.gui.images.ImageName;

public class ChevronToolItem extends ToolItem {
  private final int chevronHeight;
  private Image chevronImage;

  public ChevronToolItem(ToolBar parent, int style, int chevronHeight) {
    super(parent, style);
    // The height is clamped to at least 1 because SWT's ImageData rejects a zero or negative
    // height.
    this.chevronHeight = Math.max(1, chevronHeight);
  }

  @Override
  protected void checkSubclass() {
    // avoid super class "not subclassable" error
  }

  @Override
  public void setImage(Image image) {
    if (Platform.isWindows()) {
      // The cropped copy is rebuilt only when no live cached image exists, so repeated setImage
      // calls reuse it.
      if (PaintUtil.isImageDisposed(chevronImage)) {
        ImageData source = ImageLoader.getImage(ImageName.ShowMore)
          .getImageData();
        ImageData target = new ImageData(source.width, chevronHeight, source.depth, source.palette);
        int[] pixels = new int[source.width];
        byte[] alphas = new byte[source.width];
        // Copy a portion of pixels and alphas from source to target
        for (int y = 0; y < source.height; y++) {
          // Example: a 16-row source with chevronHeight 12 copies rows 0 to 11, then logs and
          // stops at row 12. A taller target leaves the rows past the source height as created.
          if (y >= chevronHeight) {
            Logger.error("Error occurred while creating the chevron image", //
              "source height:", source.height, //
              "target height:", chevronHeight);
            break;
          }
          source.getPixels(0, y, target.width, pixels, 0);
          source.getAlphas(0, y, target.width, alphas, 0);
          target.setPixels(0, y, target.width, pixels, 0);
          target.setAlphas(0, y, target.width, alphas, 0);
        }
        // This image is owned by the item and released in dispose.
        chevronImage = new Image(Display.getDefault(), target);
      }
      super.setImage(chevronImage);
    } else {
      super.setImage(ImageLoader.getImage(ImageName.ShowMore));
    }
  }

  @Override
  public void dispose() {
    super.dispose();
    // NOTE: do not dispose the ShowMore image from the image loader
    if (chevronImage != null) {
      chevronImage.dispose();
    }
  }
}
