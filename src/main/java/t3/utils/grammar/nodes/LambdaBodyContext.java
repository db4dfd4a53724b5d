/*
 * Tree node of the LambdaBody rule that forwards walker calls to RuleListener and accept calls to
 * RuleVisitor, and defers to visitChildren for other visitors.
 */
package t3.utils.grammar.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Rule node; its children are the parsed subtree.
 */
public class LambdaBodyContext extends ParserRuleContext {
  public LambdaBodyContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterLambdaBody(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitLambdaBody(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    // visitLambdaBody is called only for a RuleVisitor. Any other visitor gets visitChildren, and
    // that result is returned.
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitLambdaBody(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
