/*
 * Parse-tree node built from a terminal of type 96 and NameContext, MemberContext and
 * ParamListContext children. Each getter returns the first match among the direct children or
 * null, and the overrides dispatch to the type-declaration callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TypeDeclarationContext extends ParserRuleContext {
	public TerminalNode getKeyword() {

		return getToken(96, 0);
	}

	public NameContext getName() {
		return getRuleContext(NameContext.class,0);
	}

	public MemberContext getMember() {
		return getRuleContext(MemberContext.class,0);
	}

	public ParamListContext getParams() {
		return getRuleContext(ParamListContext.class,0);
	}

	public TypeDeclarationContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 35; }
	/**
	 * Listeners that are not a ParseTreeListener2 are skipped silently, so a plain
	 * ParseTreeListener never sees this node's enter or exit event.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterTypeDeclaration(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitTypeDeclaration(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitTypeDeclaration(this);
		else return visitor.visitChildren(this);
	}
}
