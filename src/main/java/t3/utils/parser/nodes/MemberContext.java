/*
 * A parse-tree node class that adds nothing to ParserRuleContext except its type.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class MemberContext extends ParserRuleContext {
	public MemberContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
