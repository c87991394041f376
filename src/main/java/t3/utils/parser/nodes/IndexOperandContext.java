/*
 * OperandContext alternative that nests another OperandContext and an ExpressionContext between
 * terminals of types 5 and 6. The constructor adopts a generic operand's state, and the overrides
 * dispatch to the index-operand callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class IndexOperandContext extends OperandContext {
	/**
	 * Matching is by instanceof, so any OperandContext subclass among the children qualifies,
	 * including another IndexOperandContext.
	 */
	public OperandContext getOperand() {
		return getRuleContext(OperandContext.class,0);
	}

	public TerminalNode getOpenBracket() {

		return getToken(5, 0);
	}

	public ExpressionContext getExpression() {
		return getRuleContext(ExpressionContext.class,0);
	}

	public TerminalNode getCloseBracket() {

		return getToken(6, 0);
	}

	public IndexOperandContext(OperandContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterIndexOperand(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitIndexOperand(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitIndexOperand(this);
		else return visitor.visitChildren(this);
	}
}
