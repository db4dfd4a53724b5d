/*
 * Labeled expression node for expressions joined by separator tokens. It exposes the items by
 * index or as a whole and dispatches callbacks to the list hooks.
 */
package t3.utils.grammar.nodes;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ListContext extends ExpressionContext {
  public List getItems() {
    // Raw List of the ExpressionContext children in tree order, empty when there are none; callers
    // cast the elements.
    return this.getRuleContexts(ExpressionContext.class);
  }

  public ExpressionContext getItem(int i) {
    return this.getRuleContext(ExpressionContext.class, i);
  }

  public TerminalNode getSeparator() {
    // Only the first separator is returned; later ones can be reached through getTokens with the
    // same type.
    return this.getToken(28, 0);
  }

  public ListContext(ExpressionContext expression) {
    this.copyFrom(expression);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterList(this);
    }

  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitList(this);
    }

  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitList(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
