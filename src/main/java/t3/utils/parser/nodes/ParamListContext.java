/*
 * An ANTLR rule context that only forwards parent and invoking state to ParserRuleContext.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class ParamListContext extends ParserRuleContext {
	public ParamListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
