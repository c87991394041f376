/*
 * Parse-tree node exposing a terminal of type 102, a StatementContext and an InitValueContext,
 * each looked up among its direct children. Listener and visitor dispatch goes to the
 * field-declaration callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FieldDeclarationContext extends ParserRuleContext {
	public TerminalNode getKeyword() {

		return getToken(102, 0);
	}

	/**
	 * Only direct children are searched; a StatementContext nested deeper, for example inside the
	 * InitValueContext, is not returned here.
	 */
	public StatementContext getStatement() {
		return getRuleContext(StatementContext.class,0);
	}

	public InitValueContext getInitValue() {
		return getRuleContext(InitValueContext.class,0);
	}

	public FieldDeclarationContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Fixed rule index that ANTLR runtime code, such as tree printing, uses to look up this rule's
	 * name.
	 */
	@Override public int getRuleIndex() { return 40; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterFieldDeclaration(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitFieldDeclaration(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitFieldDeclaration(this);
		else return visitor.visitChildren(this);
	}
}
