/*
 * Expression alternative whose enterRule, exitRule and accept route to enterNewExpr, exitNewExpr
 * and visitNewExpr for this grammar's listener and visitor types.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Alternative of the expression rule.
 */
public class NewExprContext extends ExpressionContext {
  /**
   * Rather than taking a parent and invoking state, it gets its state from the generic
   * ExpressionContext ctx through copyFrom.
   */
  public NewExprContext(ExpressionContext ctx) {
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterNewExpr(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitNewExpr(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitNewExpr(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
