/*
 * Parse-tree node offering a terminal of type 85, an ExpressionContext between terminals of types
 * 7 and 8, and a LabelContext. Typed getters read these children, and the overrides dispatch to
 * the labeled-statement callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LabeledStatementContext extends ParserRuleContext {
	public TerminalNode getKeyword() {

		return getToken(85, 0);
	}

	/**
	 * Token types 7 and 8 here are the same ones IfStatementContext and NewExpressionContext look
	 * up in their paren getters.
	 */
	public TerminalNode getOpenParen() {

		return getToken(7, 0);
	}

	public ExpressionContext getExpression() {
		return getRuleContext(ExpressionContext.class,0);
	}

	public TerminalNode getCloseParen() {

		return getToken(8, 0);
	}

	public LabelContext getLabel() {
		return getRuleContext(LabelContext.class,0);
	}

	public LabeledStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 28; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterLabeledStatement(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitLabeledStatement(this);
	}
	/**
	 * Any visitor that is not a ParseTreeVisitor2 gets visitChildren instead of a
	 * visitLabeledStatement call.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitLabeledStatement(this);
		else return visitor.visitChildren(this);
	}
}
