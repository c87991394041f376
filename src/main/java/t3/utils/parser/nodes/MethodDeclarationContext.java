/*
 * Parse-tree node with the widest set of getters in this package. It has single children such as
 * ModifiersContext, ClassBodyContext, AnnotationContext, HeaderContext, SuffixContext and
 * OperandContext, repeated ItemContext children, and repeated terminals of types 128 and 118.
 * Single getters return the first match or null, list getters return every match in order, and the
 * overrides dispatch to the method-declaration callbacks.
 */
package t3.utils.parser.nodes;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class MethodDeclarationContext extends ParserRuleContext {
	public ModifiersContext getModifiers() {
		return getRuleContext(ModifiersContext.class,0);
	}

	public ClassBodyContext getBody() {
		return getRuleContext(ClassBodyContext.class,0);
	}

	public TerminalNode getKeyword() {

		return getToken(14, 0);
	}

	public AnnotationContext getName() {
		return getRuleContext(AnnotationContext.class,0);
	}

	public TerminalNode getSemicolon() {

		return getToken(12, 0);
	}

	/**
	 * Raw List of every terminal of type 128 in parse order; it is empty when there are none.
	 */
	public List getCommaTokens() {
		return getTokens(128);
	}

	/**
	 * The index counts only type-128 tokens: if the node holds two of them, getComma(1) returns
	 * the second and getComma(2) returns null.
	 */
	public TerminalNode getComma(int i) {
		return getToken(128, i);
	}

	public List getItems() {
		return getRuleContexts(ItemContext.class);
	}

	public ItemContext getItem(int i) {
		return getRuleContext(ItemContext.class,i);
	}

	public List getDotTokens() {
		return getTokens(118);
	}

	public TerminalNode getDot(int i) {
		return getToken(118, i);
	}

	public HeaderContext getHeader() {
		return getRuleContext(HeaderContext.class,0);
	}

	public SuffixContext getSuffix() {
		return getRuleContext(SuffixContext.class,0);
	}

	public OperandContext getOperand() {
		return getRuleContext(OperandContext.class,0);
	}

	public TerminalNode getEqualsToken() {

		return getToken(30, 0);
	}

	public MethodDeclarationContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 48; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterMethodDeclaration(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitMethodDeclaration(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitMethodDeclaration(this);
		else return visitor.visitChildren(this);
	}
}
