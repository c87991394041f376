/*
 * Parse-tree node whose getters each return the first child of one type (ItemContext,
 * ModuleContext or AnnotationContext) or null. Its overrides dispatch walkers and visitors to the
 * class-body callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ClassBodyContext extends ParserRuleContext {
	public ItemContext getItem() {
		return getRuleContext(ItemContext.class,0);
	}

	public ModuleContext getModule() {
		return getRuleContext(ModuleContext.class,0);
	}

	public AnnotationContext getAnnotation() {
		return getRuleContext(AnnotationContext.class,0);
	}

	/**
	 * Records the parent node and the parser state that invoked this rule; the parser adds
	 * children to the node afterwards.
	 */
	public ClassBodyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 64; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterClassBody(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitClassBody(this);
	}
	/**
	 * A visitor that is not a ParseTreeVisitor2 falls back to visitChildren, which visits each
	 * child in order and combines the results by that visitor's own rules.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitClassBody(this);
		else return visitor.visitChildren(this);
	}
}
