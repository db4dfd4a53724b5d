/*
 * Node of the ExportDecl rule that turns tree walks into typed callbacks. A walker calls enterRule
 * and exitRule around the children, and accept serves visitors.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule node; its children are the parsed subtree.
 */
public class ExportDeclContext extends ParserRuleContext {
  public ExportDeclContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterExportDecl(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    // The type test makes plain ParseTreeListener implementations pass through without error. Only
    // RuleListener receives exitExportDecl.
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitExportDecl(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitExportDecl(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
