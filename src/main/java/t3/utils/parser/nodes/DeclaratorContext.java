/*
 * A rule context with no fields of its own beyond what ParserRuleContext keeps.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class DeclaratorContext extends ParserRuleContext {
	public DeclaratorContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
