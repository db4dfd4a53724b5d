/*
 * Builds a Tree through the inherited buildTree with a fixed flag set. It returns the tree from
 * both the typed createTree and the generic createWidget.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class FlatTreeFactory extends ToolBarFactory {

  public Tree createTree(Composite parent) {
    return buildTree(
      parent,
      true, false, false,
      false,
      true, false,
      true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTree(parent);
  }
}
