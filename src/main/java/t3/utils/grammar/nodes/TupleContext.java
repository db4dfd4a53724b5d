/*
 * Labeled expression node for a group of expressions plus the token returned by getCloseKeyword.
 * It exposes the elements by index or as a list and routes callbacks to the tuple hooks.
 */
package t3.utils.grammar.nodes;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TupleContext extends ExpressionContext {
  public List getElements() {
    // Raw List of the ExpressionContext children in tree order, empty when there are none;
    // getElement(i) yields null for an index past the end.
    return this.getRuleContexts(ExpressionContext.class);
  }

  public ExpressionContext getElement(int i) {
    return this.getRuleContext(ExpressionContext.class, i);
  }

  public TerminalNode getCloseKeyword() {
    return this.getToken(46, 0);
  }

  public TupleContext(ExpressionContext expression) {
    this.copyFrom(expression);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterTuple(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitTuple(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitTuple(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
