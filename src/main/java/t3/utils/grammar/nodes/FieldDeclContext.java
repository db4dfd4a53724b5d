/*
 * Tree node for the FieldDecl rule that forwards walker and visitor calls to typed callbacks when
 * the listener or visitor supports them, and otherwise stays silent or defers to the children.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule node; its children are the parsed subtree.
 */
public class FieldDeclContext extends ParserRuleContext {
  /**
   * invokingState is the ATN state in the parent rule that led into this one. Together with the
   * parent it places the node for ANTLR's context queries.
   */
  public FieldDeclContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterFieldDecl(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitFieldDecl(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitFieldDecl(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
