package t3.utils;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

import t3.utils.tree.DelegatingLabelProvider;

/** Text and image come from the delegate; colours and font from the panel's getItem* hooks. */
class ObjectTreeLabelProvider extends DelegatingLabelProvider {
  final ObjectTreePanel panel;

  ObjectTreeLabelProvider(ObjectTreePanel panel, DelegatingLabelProvider delegate) {
    super(delegate);
    this.panel = panel;
  }

  /**
   * Asked of the panel for every element, so the panel's overrides decide colours and font; null
   * keeps the tree's default.
   */
  @Override
  public Color getForeground(Object element) {
    return panel.getItemForeground(element);
  }

  @Override
  public Color getBackground(Object element) {
    return panel.getItemBackground(element);
  }

  @Override
  public Font getFont(Object element) {
    return panel.getItemFont(element);
  }
}
