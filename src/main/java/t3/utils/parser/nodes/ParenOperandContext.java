/*
 * OperandContext alternative that holds a terminal of type 24 and another OperandContext. The
 * constructor adopts a generic operand's state, and the overrides dispatch to the paren-operand
 * callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ParenOperandContext extends OperandContext {
	public TerminalNode getKeyword() {

		return getToken(24, 0);
	}

	/**
	 * Matching is by instanceof, so any OperandContext subclass child is returned, including
	 * another ParenOperandContext.
	 */
	public OperandContext getOperand() {
		return getRuleContext(OperandContext.class,0);
	}

	public ParenOperandContext(OperandContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterParenOperand(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitParenOperand(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitParenOperand(this);
		else return visitor.visitChildren(this);
	}
}
