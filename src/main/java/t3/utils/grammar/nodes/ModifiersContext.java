/*
 * Rule node for a run of modifier tokens and annotations. The parser creates it directly with its
 * parent and invoking state instead of copying it from a generic node, and it dispatches listener
 * and visitor callbacks to the modifiers hooks.
 */
package t3.utils.grammar.nodes;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ModifiersContext extends ParserRuleContext {
  public List getModifierTokens() {
    // All child tokens of this one type, in order; the list is empty, not null, when no modifiers
    // are present.
    return this.getTokens(132);
  }

  public TerminalNode getModifierToken(int i) {
    return this.getToken(132, i);
  }

  public List getAnnotations() {
    return this.getRuleContexts(AnnotationContext.class);
  }

  public AnnotationContext getAnnotation(int i) {
    return this.getRuleContext(AnnotationContext.class, i);
  }

  public ModifiersContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  @Override
  public int getRuleIndex() {
    // Fixed index that the runtime uses to identify this rule.
    return 71;
  }

  public void enterRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).enterModifiers(this);
    }
  }

  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof RuleListener) {
      ((RuleListener) listener).exitModifiers(this);
    }
  }

  public Object accept(ParseTreeVisitor visitor) {
    if (visitor instanceof RuleVisitor) {
      return ((RuleVisitor) visitor).visitModifiers(this);
    } else {
      return visitor.visitChildren(this);
    }
  }
}
