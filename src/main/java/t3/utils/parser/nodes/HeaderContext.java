/*
 * An empty rule context subclass; the parent link and invoking state live in ParserRuleContext.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class HeaderContext extends ParserRuleContext {
	public HeaderContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
