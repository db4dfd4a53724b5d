/*
 * Node of the TypeAlias rule in the parse tree. The rule's own enter, exit and visit callbacks run
 * only for a RuleListener or RuleVisitor. Other listeners get no call here.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule node; its children are the parsed subtree.
 */
public class TypeAliasContext extends ParserRuleContext {
  public TypeAliasContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterTypeAlias(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitTypeAlias(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitTypeAlias(this);
    } else {
      // A visitor that is not a RuleVisitor just walks on into the children.
      return visitor.visitChildren(this);
    }
  }
}
