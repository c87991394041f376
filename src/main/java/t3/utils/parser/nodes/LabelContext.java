/*
 * A typed rule context; construction only records parent and invoking state through the
 * superclass.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class LabelContext extends ParserRuleContext {
	public LabelContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
