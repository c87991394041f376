/*
 * Parse-tree node pairing an optional BlockListContext child with a terminal of type 13, and
 * routing listeners and visitors to the initializer callbacks.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class InitializerContext extends ParserRuleContext {
	/**
	 * Null when no BlockListContext child was parsed, so callers must check before reaching into
	 * its statements.
	 */
	public BlockListContext getBlockList() {
		return getRuleContext(BlockListContext.class,0);
	}

	public TerminalNode getSemicolon() {

		return getToken(13, 0);
	}

	public InitializerContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 8; }
	/**
	 * ParseTreeWalker calls this before walking the children and calls exitRule after them. A
	 * listener therefore sees enterInitializer and exitInitializer around every nested event.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterInitializer(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitInitializer(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitInitializer(this);
		else return visitor.visitChildren(this);
	}
}
