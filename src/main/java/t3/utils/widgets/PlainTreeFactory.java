/*
 * Builds a Tree through the inherited buildTree with a fixed boolean flag set. It returns the tree
 * from both createTree and createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class PlainTreeFactory extends ToolBarFactory {

  public Tree createTree(Composite parent) {
    return buildTree(
      parent,
      false, false, false,
      false,
      true, false,
      true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTree(parent);
  }
}
