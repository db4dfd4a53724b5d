/*
 * Labeled expression node for a negation, made of one keyword token and one operand expression,
 * with callbacks routed to the not hooks of RuleListener and RuleVisitor.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NotContext extends ExpressionContext {
  public TerminalNode getNotKeyword() {
    // Returns null when no token of this type is a child.
    return this.getToken(74, 0);
  }

  public ExpressionContext getOperand() {
    return this.getRuleContext(ExpressionContext.class, 0);
  }

  /**
   * copyFrom carries over the parent link, invoking state and start/stop tokens from the generic
   * expression node being replaced.
   */
  public NotContext(ExpressionContext ctx) {
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterNot(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitNot(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitNot(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
