/*
 * Marks one rule's parse-tree nodes; the constructor only forwards parent and invoking state.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class CastContext extends ParserRuleContext {
	public CastContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
