/*
 * An ANTLR node type with no members beyond the inherited parent and invoking state.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class ItemContext extends ParserRuleContext {
	public ItemContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
