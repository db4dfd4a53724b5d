/*
 * Moves dragTarget so it follows the pointer while a drag is active. Both AtomicReferences are
 * shared with the code that starts and ends the drag. A null dragStart means no drag is in
 * progress, and moves are ignored.
 */
package t3.utils.widgets;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

class DragMoveListener implements MouseMoveListener {
  final AtomicReference dragStart, dragOrigin;
  final Control dragSource, dragTarget;
  
  DragMoveListener(AtomicReference dragStart, Control dragSource, Control dragTarget, AtomicReference dragOrigin) {
    this.dragStart = dragStart;
    this.dragSource = dragSource;
    this.dragTarget = dragTarget;
    this.dragOrigin = dragOrigin;
  }
  
  @Override
  public void mouseMove(MouseEvent event) {
    if (dragStart.get() == null)
      return;
    
    // Display coordinates keep the offset right even when dragSource itself moves during the drag.
    Point p = dragSource.toDisplay(event.x, event.y);
    
    // Example: origin (100,50), start (300,200) and pointer at (320,190) place the target at
    // (120,40), which is the origin plus the pointer's travel.
    dragTarget.setLocation(
      (((Point) dragOrigin.get()).x - ((Point) dragStart.get()).x) + p.x,
      (((Point) dragOrigin.get()).y - ((Point) dragStart.get()).y) + p.y);
  }
}
