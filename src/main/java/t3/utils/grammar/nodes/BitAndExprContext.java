/*
 * Expression node that turns enter, exit and visit events into the BitAndExpr calls of
 * RuleListener and RuleVisitor.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Alternative of the expression rule.
 */
public class BitAndExprContext extends ExpressionContext {
  /**
   * The source context supplies parent, invoking state and token bounds; this node carries no
   * extra state of its own.
   */
  public BitAndExprContext(ExpressionContext ctx) {
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterBitAndExpr(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitBitAndExpr(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitBitAndExpr(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
