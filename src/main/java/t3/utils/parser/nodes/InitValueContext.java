/*
 * A ParserRuleContext subtype whose constructor just passes parent and invoking state on.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class InitValueContext extends ParserRuleContext {
	public InitValueContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
