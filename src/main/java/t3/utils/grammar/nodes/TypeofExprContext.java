/*
 * Expression node for the TypeofExpr alternative, built from an existing expression node. Only the
 * grammar's own listener and visitor types reach its rule callbacks.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Alternative of the expression rule.
 */
public class TypeofExprContext extends ExpressionContext {
  public TypeofExprContext(ExpressionContext ctx) {
    // copyFrom takes over the source node's parent link, invoking state and token span, so this
    // node can stand in its place.
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterTypeofExpr(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitTypeofExpr(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitTypeofExpr(this);
    } else {
      // A visitor of another type skips the rule callback and goes into the children.
      return visitor.visitChildren(this);
    }
  }
}
