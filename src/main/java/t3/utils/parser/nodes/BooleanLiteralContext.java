/*
 * Parse-tree node that may hold terminals of types 139, 138 and 10 and an OperandContext. The
 * getters expose these children, and the overrides route walkers and visitors to the
 * boolean-literal callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BooleanLiteralContext extends ParserRuleContext {
	/**
	 * Returns null when no direct child has token type 139; getFalseKeyword makes the same check
	 * for type 138.
	 */
	public TerminalNode getTrueKeyword() {

		return getToken(139, 0);
	}

	public TerminalNode getFalseKeyword() {

		return getToken(138, 0);
	}

	public OperandContext getOperand() {
		return getRuleContext(OperandContext.class,0);
	}

	public TerminalNode getSemicolon() {

		return getToken(10, 0);
	}

	public BooleanLiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 72; }
	/**
	 * Only a ParseTreeListener2 gets the callback; any other listener passed by a tree walker sees
	 * no event for this node.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterBooleanLiteral(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitBooleanLiteral(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitBooleanLiteral(this);
		else return visitor.visitChildren(this);
	}
}
