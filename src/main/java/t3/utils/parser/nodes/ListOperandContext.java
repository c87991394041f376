/*
 * OperandContext alternative holding several OperandContext children and a terminal of type 45.
 * The constructor adopts a generic operand's state, and the overrides route walkers and visitors
 * to the list-operand callbacks.
 */
package t3.utils.parser.nodes;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ListOperandContext extends OperandContext {
	public List getOperands() {
		return getRuleContexts(OperandContext.class);
	}

	/**
	 * getOperand(0) and getOperand(1) return the first and second operand children in parse order;
	 * an index past the last one yields null.
	 */
	public OperandContext getOperand(int i) {
		return getRuleContext(OperandContext.class,i);
	}

	/**
	 * Returns only the first terminal of type 45, even if more than one is present.
	 */
	public TerminalNode getComma() {

		return getToken(45, 0);
	}

	public ListOperandContext(OperandContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterListOperand(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitListOperand(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitListOperand(this);
		else return visitor.visitChildren(this);
	}
}
