package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Base of the labeled alternatives of the primary rule; an alternative takes over the children and
 * parent of the generic node through copyFrom.
 */
public class PrimaryContext extends ParserRuleContext {
  /**
   * Used by the alternatives, which then take parent and children from the generic node through
   * copyFrom.
   */
  public PrimaryContext() {
  }

  public PrimaryContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  public void copyFrom(PrimaryContext ctx) {
    super.copyFrom(ctx);
  }
}
