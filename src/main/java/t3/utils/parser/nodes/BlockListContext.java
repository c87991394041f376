/*
 * Parse-tree node holding a run of StatementContext children plus a terminal of type 97, with
 * listener and visitor dispatch to the block-list callbacks.
 */
package t3.utils.parser.nodes;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BlockListContext extends ParserRuleContext {
	/**
	 * Raw List of every StatementContext child in parse order; it is empty rather than null when
	 * there are none.
	 */
	public List getStatements() {
		return getRuleContexts(StatementContext.class);
	}

	/**
	 * Index i counts only StatementContext children, so getStatement(1) is the second statement
	 * even when tokens lie between them; null when i is past the end.
	 */
	public StatementContext getStatement(int i) {
		return getRuleContext(StatementContext.class,i);
	}

	public TerminalNode getSemicolon() {

		return getToken(97, 0);
	}
	public BlockListContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 11; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).enterBlockList(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseTreeListener2 ) ((ParseTreeListener2)listener).exitBlockList(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseTreeVisitor2 ) return ((ParseTreeVisitor2<? extends T>)visitor).visitBlockList(this);
		else return visitor.visitChildren(this);
	}
}
