/*
 * A typed parse-tree node; the constructor only passes parent and invoking state upward.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class NameContext extends ParserRuleContext {
	public NameContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
