/*
 * Forwards each label question a column asks (text, image, colours, font and tooltip) to a wrapped
 * provider unchanged; a subclass that overrides one of these methods changes only that answer and
 * keeps the others.
 */
package t3.utils.tree;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/** A column label provider that hands every question to another one. */
public class DelegatingLabelProvider extends ColumnLabelProvider {
  private final ColumnLabelProvider delegate;

  public DelegatingLabelProvider(ColumnLabelProvider delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getText(Object element) {
    return delegate.getText(element);
  }

  @Override
  public Image getImage(Object element) {
    return delegate.getImage(element);
  }

  @Override
  public Color getForeground(Object element) {
    return delegate.getForeground(element);
  }

  @Override
  public Color getBackground(Object element) {
    return delegate.getBackground(element);
  }

  @Override
  public Font getFont(Object element) {
    return delegate.getFont(element);
  }

  @Override
  public String getToolTipText(Object element) {
    return delegate.getToolTipText(element);
  }

  @Override
  public void dispose() {
    // The wrapped provider is disposed along with this one, so it must not also serve another
    // viewer that is still in use.
    delegate.dispose();
    super.dispose();
  }
}
