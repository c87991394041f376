/*
 * Parse-tree node with terminals of types 75 and 16 and optional ExpressionContext and TypeContext
 * children read by typed getters. Listener and visitor dispatch goes to the return-statement
 * callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ReturnStatementContext extends ParserRuleContext {
	public TerminalNode getReturnKeyword() {

		return getToken(75, 0);
	}

	/**
	 * Null when the node holds no ExpressionContext child, so callers must handle that case before
	 * using the result.
	 */
	public ExpressionContext getExpression() {
		return getRuleContext(ExpressionContext.class,0);
	}

	public TerminalNode getSemicolonToken() {

		return getToken(16, 0);
	}

	public TypeContext getType() {
		return getRuleContext(TypeContext.class,0);
	}

	public ReturnStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Fixed rule index that ANTLR runtime code uses with the parser's rule-name table, for example
	 * when printing trees.
	 */
	@Override public int getRuleIndex() { return 31; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterReturnStatement(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitReturnStatement(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitReturnStatement(this);
		else return visitor.visitChildren(this);
	}
}
