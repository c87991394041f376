/*
 * An empty ANTLR rule context; the constructor just links it to its parent and invoking state.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class ArgumentsContext extends ParserRuleContext {
	public ArgumentsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
