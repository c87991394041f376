/*
 * StatementBaseContext alternative exposing terminals of types 72, 86, 7 and 8 plus BlockContext,
 * ExpressionContext and ArgumentsContext children. The constructor adopts a generic statement
 * context's state, and the overrides route walkers and visitors to the new-expression callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class NewExpressionContext extends StatementBaseContext {
	public TerminalNode getNewKeyword() {

		return getToken(72, 0);
	}

	public BlockContext getBlock() {
		return getRuleContext(BlockContext.class,0);
	}

	/**
	 * Uses the same token type 86 as IfStatementContext.getElseKeyword and returns null when no
	 * such child exists.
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

	public ArgumentsContext getArguments() {
		return getRuleContext(ArgumentsContext.class,0);
	}

	/**
	 * copyFrom copies ctx's parent, invoking state, start and stop tokens and any children, so
	 * this node can replace ctx in the tree.
	 */
	public NewExpressionContext(StatementBaseContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterNewExpression(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitNewExpression(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitNewExpression(this);
		else return visitor.visitChildren(this);
	}
}
