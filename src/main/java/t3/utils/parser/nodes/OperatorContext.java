/*
 * Parse-tree node offering lookups for terminals of types 98 and 131, with listener and visitor
 * dispatch to the operator callbacks. AssignmentContext returns such a node from getAssignment.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class OperatorContext extends ParserRuleContext {
	public TerminalNode getNewKeyword() {

		return getToken(98, 0);
	}

	/**
	 * AssignmentContext.getOperatorToken searches for the same type 131, but each method looks
	 * only at its own node's direct children.
	 */
	public TerminalNode getOperatorToken() {

		return getToken(131, 0);
	}

	public OperatorContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 10; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterOperator(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitOperator(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitOperator(this);
		else return visitor.visitChildren(this);
	}
}
