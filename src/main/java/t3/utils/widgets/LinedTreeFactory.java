/*
 * Builds a Tree through the inherited buildTree with a fixed flag set. It returns that tree from
 * both createTree and the generic createWidget hook.
 */
package t3.utils.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

class LinedTreeFactory extends ToolBarFactory {

  public Tree createTree(Composite parent) {
    return buildTree(
      parent,
      false, false, true,
      false,
      true, false,
      true);
  }

  @Override
  public Widget createWidget(Composite parent) {
    return createTree(parent);
  }
}
