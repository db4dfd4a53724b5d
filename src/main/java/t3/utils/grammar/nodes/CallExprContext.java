/*
 * Node for the call form of an expression, taking the place of a generic ExpressionContext and
 * dispatching to CallExpr callbacks.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Alternative of the expression rule.
 */
public class CallExprContext extends ExpressionContext {
  /**
   * copyFrom takes over parent, invoking state and start and stop tokens, so the call node covers
   * the same token range as the context it was built from.
   */
  public CallExprContext(ExpressionContext ctx) {
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterCallExpr(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitCallExpr(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitCallExpr(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
