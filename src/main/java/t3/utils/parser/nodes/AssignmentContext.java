/*
 * Parse-tree node for one grammar rule. Its typed getters pick individual children out of the
 * generic child list, and enterRule, exitRule and accept route a listener or visitor to the
 * assignment callbacks. Each getter returns null when the matching child is absent.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AssignmentContext extends ParserRuleContext {
	/**
	 * The index 0 counts only OperatorContext children, so other kinds of children placed before
	 * it do not shift which one is returned.
	 */
	public OperatorContext getAssignment() {
		return getRuleContext(OperatorContext.class,0);
	}

	public ArgumentsContext getArguments() {
		return getRuleContext(ArgumentsContext.class,0);
	}

	public ValueContext getValue() {
		return getRuleContext(ValueContext.class,0);
	}

	public CastContext getCast() {
		return getRuleContext(CastContext.class,0);
	}

	/**
	 * getTarget yields an InitializerContext child, or null if the parser attached none.
	 */
	public InitializerContext getTarget() {
		return getRuleContext(InitializerContext.class,0);
	}

	public TerminalNode getOperatorToken() {

		// Scans the direct children for the first terminal whose token type is 131.
		return getToken(131, 0);
	}

	public AssignmentContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 6; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterAssignment(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitAssignment(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitAssignment(this);
		else return visitor.visitChildren(this);
	}
}
