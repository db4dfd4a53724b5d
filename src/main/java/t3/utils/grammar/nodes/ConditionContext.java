/*
 * Labeled expression node holding an inner expression and a modifiers body, with listener and
 * visitor callbacks routed to the condition hooks.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ConditionContext extends ExpressionContext {
  public ExpressionContext getExpression() {
    // Index 0 picks the first ExpressionContext child and returns null if there is none.
    return getRuleContext(ExpressionContext.class, 0);
  }

  public ModifiersContext getBody() {
    return getRuleContext(ModifiersContext.class, 0);
  }

  public ConditionContext(ExpressionContext ctx) {
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterCondition(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitCondition(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitCondition(this);
    } else {
      // Visitors that are not RuleVisitor instances only walk the children, so they skip any
      // condition-specific handling.
      return visitor.visitChildren(this);
    }
  }
}
