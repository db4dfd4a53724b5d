/*
 * A canvas that draws one image turned about its centre, adding 30 degrees every 80 ms once start
 * is called. Each turn schedules the next through the display timer. The paint listener reads the
 * current angle. The canvas always reports the image's size as its own.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/** A busy indicator: its image turns round until the spinner is disposed. */
public class Spinner extends Canvas {
  /**
   * With 30-degree steps a full turn takes 12 frames, about 960 ms.
   */
  private static final int FRAME_MS = 80;
  private static final int STEP_DEGREES = 30;

  private final Image image;
  private int angle;
  private boolean running;

  public Spinner(Composite parent, int style, Image image) {
    super(parent, style | SWT.DOUBLE_BUFFERED);
    this.image = image;
    addPaintListener(e -> {
      Rectangle bounds = image.getBounds();
      Transform transform = new Transform(e.display);
      try {
        // Translate, rotate, translate back, so a 32x32 image pivots at (16,16) rather than at its
        // top-left corner.
        transform.translate(bounds.width / 2f, bounds.height / 2f);
        transform.rotate(angle);
        transform.translate(-bounds.width / 2f, -bounds.height / 2f);
        e.gc.setTransform(transform);
        e.gc.drawImage(image, 0, 0);
        // Clears the transform so later drawing with this GC is not rotated.
        e.gc.setTransform(null);
      } finally {
        transform.dispose();
      }
    });
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    Rectangle bounds = image.getBounds();
    return new Point(bounds.width, bounds.height);
  }

  public void start() {
    // A second timer chain would double the turning speed.
    if (running) return;
    running = true;
    getDisplay().timerExec(FRAME_MS, this::turn);
  }

  private void turn() {
    // A disposed widget throws on getDisplay, so the chain ends here.
    if (isDisposed()) return;
    // Keeps the angle between 0 and 330: 330 + 30 gives 360, which wraps to 0.
    angle = (angle + STEP_DEGREES) % 360;
    redraw();
    getDisplay().timerExec(FRAME_MS, this::turn);
  }
}
