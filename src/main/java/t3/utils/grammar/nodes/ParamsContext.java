/*
 * Rule node for a parameter section that holds a keyword token, a name, parenthesis tokens,
 * ParameterContext children and an arrow token. It offers an accessor for each and routes
 * callbacks to the params hooks.
 */
package t3.utils.grammar.nodes;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ParamsContext extends ParserRuleContext {
  public TerminalNode getKeyword() {
    return this.getToken(92, 0);
  }

  public TerminalNode getLParen() {
    return this.getToken(7, 0);
  }

  public NameContext getName() {
    return this.getRuleContext(NameContext.class, 0);
  }

  public TerminalNode getRParen() {
    return this.getToken(8, 0);
  }

  public List getParams() {
    // Raw List of the ParameterContext children in tree order, empty when there are none;
    // getParam(i) returns null for an index past the end.
    return this.getRuleContexts(ParameterContext.class);
  }

  public ParameterContext getParam(int i) {
    return this.getRuleContext(ParameterContext.class, i);
  }

  public TerminalNode getArrow() {
    return this.getToken(76, 0);
  }

  public ParamsContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  @Override
  public int getRuleIndex() {
    // Fixed rule index the runtime uses to identify this rule, for example to look up its name in
    // the parser's rule names when printing the tree.
    return 20;
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterParams(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitParams(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitParams(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
