/*
 * A ParserRuleContext subclass that only forwards parent and invoking state to its superclass.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class BlockContext extends ParserRuleContext {
	public BlockContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
