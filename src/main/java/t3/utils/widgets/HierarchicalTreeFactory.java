/*
 * Builds a Tree through the inherited buildTree with its own fixed flags. createWidget simply
 * forwards to createTree, so both entry points give the same tree.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class HierarchicalTreeFactory extends ToolBarFactory {

  public Tree createTree(Composite parent) {
    return buildTree(
      parent,
      false, false, true,
      false,
      true, true,
      true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTree(parent);
  }
}
