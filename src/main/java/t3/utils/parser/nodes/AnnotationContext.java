/*
 * A parse-tree node type that passes its parent and invoking state to ParserRuleContext.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class AnnotationContext extends ParserRuleContext {
	public AnnotationContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
