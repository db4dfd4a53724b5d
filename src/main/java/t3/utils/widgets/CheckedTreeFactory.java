/*
 * Builds a Tree through the inherited buildTree with a fixed boolean flag set. createWidget
 * forwards to createTree, so either entry point yields the same kind of tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class CheckedTreeFactory extends ToolBarFactory {

  public Tree createTree(Composite parent) {
    return buildTree(
      parent,
      true, true, true,
      false,
      true, false,
      true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTree(parent);
  }
}
