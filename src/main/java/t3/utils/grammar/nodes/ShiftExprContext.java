/*
 * Parse-tree node for the ShiftExpr alternative of an expression; it adds no fields, only dispatch
 * of listener and visitor calls to the ShiftExpr callbacks.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Alternative of the expression rule.
 */
public class ShiftExprContext extends ExpressionContext {
  public ShiftExprContext(ExpressionContext ctx) {
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    // Listeners that are not RuleListener instances are skipped silently for this node.
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterShiftExpr(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitShiftExpr(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitShiftExpr(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
