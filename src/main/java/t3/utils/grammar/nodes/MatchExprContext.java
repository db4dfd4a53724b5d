/*
 * Match expression alternative that routes walk events to enterMatchExpr, exitMatchExpr and
 * visitMatchExpr.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Alternative of the expression rule.
 */
public class MatchExprContext extends ExpressionContext {
  /**
   * Built from the generic ExpressionContext ctx by copyFrom, which carries over its parent and
   * children instead of taking a parent and invoking state.
   */
  public MatchExprContext(ExpressionContext ctx) {
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterMatchExpr(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitMatchExpr(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitMatchExpr(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
