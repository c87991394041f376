/*
 * A typed ANTLR parse-tree node that forwards parent and invoking state upward.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class ExpressionContext extends ParserRuleContext {
	public ExpressionContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
