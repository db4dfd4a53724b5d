/*
 * Rule node for a return construct built directly by the parser. It exposes its keyword, semicolon
 * and value child and dispatches callbacks to the return hooks.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ReturnContext extends ParserRuleContext {
  public TerminalNode getReturnKeyword() {
    return this.getToken(91, 0);
  }

  public TerminalNode getSemicolon() {
    return this.getToken(16, 0);
  }

  public ValueContext getValue() {
    // Returns null when no ValueContext child exists, so callers must handle that case before
    // using the value.
    return this.getRuleContext(ValueContext.class, 0);
  }

  public ReturnContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  @Override
  public int getRuleIndex() {
    return 32;
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterReturn(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitReturn(this);
    }
  }

  /**
   * A visitor that is not a RuleVisitor still walks the keyword, value and semicolon children
   * through its own visitChildren.
   */
  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitReturn(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
