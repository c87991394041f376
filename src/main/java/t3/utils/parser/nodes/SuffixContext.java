/*
 * A bare ParserRuleContext node kind that records only its parent and invoking parser state.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class SuffixContext extends ParserRuleContext {
	public SuffixContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
