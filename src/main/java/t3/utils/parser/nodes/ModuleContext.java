/*
 * A ParserRuleContext subclass that stores nothing itself and forwards both constructor arguments.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;

public class ModuleContext extends ParserRuleContext {
	public ModuleContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
}
