/*
 * A bare ParserRuleContext node kind; the no-argument form leaves the parent and invoking state
 * unset.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class StatementBaseContext extends ParserRuleContext {
	public StatementBaseContext() { }
	public StatementBaseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
