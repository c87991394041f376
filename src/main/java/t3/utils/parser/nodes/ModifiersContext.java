/*
 * An empty rule context; parent and invoking state are handed to the ANTLR superclass.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class ModifiersContext extends ParserRuleContext {
	public ModifiersContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
