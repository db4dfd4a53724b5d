/*
 * Builds small parse trees by hand to check that the default visitor descends through the children
 * to the rules a subclass overrides. It also checks that OrderedStringMap prints its entries in
 * insertion order.
 */
package t3.utils.grammar.nodes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class GrammarNodesTest {

    @Test
    void defaultVisitorWalksDownToTheRulesASubclassHandles() {
        // The tree is program → not → value plus program → return → value. The expression context
        // only serves as the not node's parent and is never added as a child.
        ProgramContext program = new ProgramContext(null, 0);
        ExpressionContext expression = new ExpressionContext(program, 0);
        NotContext not = new NotContext(expression);
        program.addChild(not);
        ValueContext value = new ValueContext(not, 0);
        not.addChild(value);
        ReturnContext ret = new ReturnContext(program, 0);
        ret.addChild(new ValueContext(ret, 0));
        program.addChild(ret);

        List<String> seen = new ArrayList<>();
        Object result = program.accept(new ParseTreeVisitorImpl() {
            @Override
            public Object visitValue(ValueContext ctx) {
                seen.add(ctx.getParent().getClass().getSimpleName());
                return "value";
            }
        });
        // Both values are reached, the one under not before the one under return, so the walk goes
        // depth-first in child order.
        assertEquals(List.of("NotContext", "ReturnContext"), seen);
        assertEquals("value", result);
        assertEquals(ret.getValue(), ret.getChild(0));
    }

    @Test
    void orderedStringMapPrintsInInsertionOrder() {
        OrderedStringMap map = new OrderedStringMap();
        map.put("zeta", 1);
        map.put("alpha", "two");
        // zeta stays ahead of alpha, which shows insertion order rather than sorted keys.
        assertEquals("{ zeta: 1, alpha: two }", map.toString());
    }
}
