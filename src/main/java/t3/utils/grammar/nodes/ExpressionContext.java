package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Base of the labeled alternatives of the expression rule; an alternative takes over the children and
 * parent of the generic node through copyFrom.
 */
public class ExpressionContext extends ParserRuleContext {
  /**
   * Each labeled alternative's constructor calls this implicitly, then takes its state through
   * copyFrom.
   */
  public ExpressionContext() {
  }

  public ExpressionContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  public void copyFrom(ExpressionContext ctx) {
    super.copyFrom(ctx);
  }
}
