/*
 * Parse-tree node reading a DeclaratorContext and an ArgumentsContext from its children. The
 * enter, exit and accept overrides route to the parameter callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ParameterContext extends ParserRuleContext {
	public DeclaratorContext getDeclarator() {
		return getRuleContext(DeclaratorContext.class,0);
	}

	/**
	 * Null when no ArgumentsContext child is present; getDeclarator behaves the same way for its
	 * type.
	 */
	public ArgumentsContext getArguments() {
		return getRuleContext(ArgumentsContext.class,0);
	}

	public ParameterContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 15; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterParameter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitParameter(this);
	}
	/**
	 * Visitors other than ParseTreeVisitor2 get the default visitChildren traversal instead of
	 * visitParameter.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitParameter(this);
		else return visitor.visitChildren(this);
	}
}
