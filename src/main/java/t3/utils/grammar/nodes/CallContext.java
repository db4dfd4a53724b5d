/*
 * Labeled-alternative node for a call-shaped primary expression. It gives typed lookups of its
 * arguments, block, statement and tokens, and routes listener and visitor callbacks to the
 * call-specific hooks of RuleListener and RuleVisitor.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CallContext extends PrimaryContext {
  public ArgumentsContext args() {
    return this.getRuleContext(ArgumentsContext.class, 0);
  }

  public TerminalNode lParen() {
    // getToken returns the first child token of this type, or null when there is none; the other
    // token accessors here behave the same way.
    return this.getToken(7, 0);
  }

  public TerminalNode rParen() {
    return this.getToken(8, 0);
  }

  public BlockContext block() {
    return this.getRuleContext(BlockContext.class, 0);
  }

  public TerminalNode comma() {
    return this.getToken(118, 0);
  }

  public TerminalNode identifier() {
    return this.getToken(25, 0);
  }

  public StatementContext statement() {
    return this.getRuleContext(StatementContext.class, 0);
  }

  /**
   * copyFrom carries over the parent link, invoking state and start/stop tokens of the generic
   * primary node that this one replaces.
   */
  public CallContext(PrimaryContext ctx) {
    this.copyFrom(ctx);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterCall(this);
    }

  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitCall(this);
    }

  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitCall(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
