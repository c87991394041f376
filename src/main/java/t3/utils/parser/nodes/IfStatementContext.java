/*
 * Labeled alternative of StatementBaseContext. The constructor takes over a generic context's
 * state, the getters read the resulting children, and the overrides dispatch to the if-statement
 * callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class IfStatementContext extends StatementBaseContext {
	/**
	 * Null when no child has token type 86, which lets callers detect that this optional part was
	 * not parsed.
	 */
	public TerminalNode getElseKeyword() {

		return getToken(86, 0);
	}

	public TerminalNode getOpenParen() {

		return getToken(7, 0);
	}

	public ExpressionContext getExpression() {
		return getRuleContext(ExpressionContext.class,0);
	}

	public TerminalNode getCloseParen() {

		return getToken(8, 0);
	}

	public BlockContext getBlock() {
		return getRuleContext(BlockContext.class,0);
	}

	/**
	 * copyFrom takes over ctx's parent, invoking state, start and stop tokens and children, so
	 * this node can stand in for ctx. It inherits getRuleIndex from StatementBaseContext.
	 */
	public IfStatementContext(StatementBaseContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterIfStatement(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitIfStatement(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitIfStatement(this);
		else return visitor.visitChildren(this);
	}
}
