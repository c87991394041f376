/*
 * A rule context with two constructors: one with no parent or invoking state, and one forwarding
 * both.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class OperandContext extends ParserRuleContext {
	public OperandContext() { }
	public OperandContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
