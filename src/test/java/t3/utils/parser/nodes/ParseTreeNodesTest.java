/*
 * Tests the parse tree context classes on trees built by hand, with no parser. Children are added
 * with addChild and addAnyChild, then ANTLR's ParseTreeWalker and accept dispatch to listener and
 * visitor methods. Dynamic proxies implement ParseTreeListener2 and ParseTreeVisitor2, so the
 * recorded method names show which call each context makes. TokenCounter checks that a visitor of
 * another type still reaches the terminals. The getter tests check that each accessor finds the
 * child of the right kind and position.
 */
package t3.utils.parser.nodes;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.antlr.v4.runtime.tree.TerminalNodeImpl;
import org.junit.jupiter.api.Test;

class ParseTreeNodesTest {
	/**
	 * Each of these must dispatch to its own enter, exit and visit method.
	 */
	static final Class<?>[] NODES = { AssignmentContext.class, BlockListContext.class, BooleanLiteralContext.class,
			ClassBodyContext.class, FieldDeclarationContext.class, IfStatementContext.class, IndexOperandContext.class,
			InitializerContext.class, LabeledStatementContext.class, ListOperandContext.class,
			MethodDeclarationContext.class, NewExpressionContext.class, OperatorContext.class, ParameterContext.class,
			ParenOperandContext.class, ReturnStatementContext.class, TypeDeclarationContext.class };

	static TerminalNode tok(ParserRuleContext p, int type, String text) {
		// addChild sets the terminal's parent and returns it, so callers can keep the node for
		// assertSame.
		return p.addChild(new TerminalNodeImpl(new CommonToken(type, text)));
	}

	/** Records every listener call except the generic enter/exitEveryRule and visitTerminal. */
	static <L extends ParseTreeListener> L recorder(Class<L> type, List<String> calls, boolean all) {
		// Listener methods return void, so returning null is enough; with all false only the
		// type-specific calls are kept.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			if (all || !m.getName().endsWith("EveryRule") && !m.getName().equals("visitTerminal")) calls.add(m.getName());
			return null;
		}));
	}

	@SuppressWarnings("unchecked")
	static ParseTreeVisitor2<String> visitor2(Object[] seen) {
		// Returns the invoked method's name and keeps its first argument, so a test sees which
		// visit method accept chose and for which context.
		return (ParseTreeVisitor2<String>) Proxy.newProxyInstance(ParseTreeVisitor2.class.getClassLoader(),
				new Class<?>[] { ParseTreeVisitor2.class }, (p, m, a) -> { seen[0] = a[0]; return m.getName(); });
	}

	/**
	 * Not a ParseTreeVisitor2, so accept has to fall back to visiting children; it sums 1 per
	 * terminal from a default of 0, which counts the tokens.
	 */
	static class TokenCounter extends AbstractParseTreeVisitor<Integer> {
		@Override public Integer visitTerminal(TerminalNode node) { return 1; }
		@Override protected Integer defaultResult() { return 0; }
		@Override protected Integer aggregateResult(Integer a, Integer b) { return a + b; }
	}

	static ParserRuleContext create(Class<?> c) throws Exception {
		// Constructors take either a parent and an invoking state, called with null and 0, or one
		// context of another type, built here with its no-argument constructor.
		Constructor<?> k = c.getConstructors()[0];
		if (k.getParameterCount() == 2) return (ParserRuleContext) k.newInstance(null, 0);
		return (ParserRuleContext) k.newInstance(k.getParameterTypes()[0].getConstructor().newInstance());
	}

	@Test
	void everyNodeCallsItsOwnListenerAndVisitorMethods() throws Exception {
		for (Class<?> c : NODES) {
			// For example IfStatementContext gives IfStatement, so the test expects
			// enterIfStatement, exitIfStatement and visitIfStatement.
			String name = c.getSimpleName().replace("Context", "");
			ParserRuleContext ctx = create(c);
			tok(ctx, 1, "x");
			List<String> calls = new ArrayList<>();
			ParseTreeWalker.DEFAULT.walk(recorder(ParseTreeListener2.class, calls, false), ctx);
			assertEquals(List.of("enter" + name, "exit" + name), calls);
			Object[] seen = new Object[1];
			assertEquals("visit" + name, ctx.accept(visitor2(seen)));
			assertSame(ctx, seen[0]);
			// One token was added, so the count is 1; the class name in the message tells which
			// context failed.
			assertEquals(1, ctx.accept(new TokenCounter()), name);
		}
	}

	ClassBodyContext body;
	MethodDeclarationContext method;
	IfStatementContext ifs;
	AssignmentContext assign;
	InitializerContext target;
	OperatorContext op;

	/**
	 * Builds body > method > if with "(", expression, ")" and block, then method > assignment >
	 * initializer and operator "=", plus a token "x" directly under the assignment. The
	 * invoking-state numbers are arbitrary.
	 */
	void buildTree() {
		body = new ClassBodyContext(null, 0);
		method = body.addAnyChild(new MethodDeclarationContext(body, 1));
		// The if context is built from a StatementBaseContext, then attached with addAnyChild.
		ifs = new IfStatementContext(new StatementBaseContext(method, 2));
		method.addAnyChild(ifs);
		tok(ifs, 7, "(");
		ifs.addAnyChild(new ExpressionContext(ifs, 3));
		tok(ifs, 8, ")");
		ifs.addAnyChild(new BlockContext(ifs, 4));
		assign = method.addAnyChild(new AssignmentContext(method, 5));
		target = assign.addAnyChild(new InitializerContext(assign, 6));
		op = assign.addAnyChild(new OperatorContext(assign, 7));
		tok(op, 131, "=");
		tok(assign, 1, "x");
	}

	@Test
	void walkerAndVisitorsOverAHandBuiltTree() {
		buildTree();
		List<String> calls = new ArrayList<>();
		ParseTreeWalker.DEFAULT.walk(recorder(ParseTreeListener2.class, calls, false), body);
		// Expression and block contexts add no type-specific calls; the rest nest in tree order.
		assertEquals(List.of("enterClassBody", "enterMethodDeclaration", "enterIfStatement", "exitIfStatement",
				"enterAssignment", "enterInitializer", "exitInitializer", "enterOperator", "exitOperator",
				"exitAssignment", "exitMethodDeclaration", "exitClassBody"), calls);

		List<String> plain = new ArrayList<>();
		ParseTreeWalker.DEFAULT.walk(recorder(ParseTreeListener.class, plain, true), body);
		// Eight rule contexts give 16 enter/exitEveryRule calls, and four terminals give 4
		// visitTerminal calls, 20 in all; the proxy is only a ParseTreeListener, so no
		// type-specific method is reached.
		assertEquals(20, plain.size());
		assertTrue(plain.stream().allMatch(s -> s.endsWith("EveryRule") || s.equals("visitTerminal")), plain::toString);

		Object[] seen = new Object[1];
		assertEquals("visitIfStatement", ifs.accept(visitor2(seen)));
		assertSame(ifs, seen[0]);
		// Four terminals in the tree: "(", ")", "=" and "x".
		assertEquals(4, body.accept(new TokenCounter()));
	}

	@Test
	void gettersReturnTheChildrenTheyName() {
		buildTree();
		// No token of type 86 yet, so the getter gives null until one is added.
		assertNull(ifs.getElseKeyword());
		TerminalNode elseTok = tok(ifs, 86, "else");
		assertSame(elseTok, ifs.getElseKeyword());
		assertEquals("(", ifs.getOpenParen().getText());
		assertEquals(")", ifs.getCloseParen().getText());
		// Child order is "(" at 0, expression at 1, ")" at 2 and block at 3.
		assertSame(ifs.getChild(1), ifs.getExpression());
		assertSame(ifs.getChild(3), ifs.getBlock());

		assertSame(target, assign.getTarget());
		assertSame(op, assign.getAssignment());
		// The "=" token of type 131 sits under op, not directly under assign, so assign's getter
		// gives null until a token of that type is added to assign itself.
		assertNull(assign.getOperatorToken());
		TerminalNode eq = tok(assign, 131, ":=");
		assertSame(eq, assign.getOperatorToken());
		assertEquals("=", op.getOperatorToken().getText());

	}

	@Test
	void orderedMapStringifierKeepsInsertionOrder() {
		OrderedMapStringifier m = new OrderedMapStringifier();
		// An empty map prints with two spaces between the braces.
		assertEquals("{  }", m.toString());
		m.put("b", 2);
		m.put("a", 1);
		assertEquals("{ b: 2, a: 1 }", m.toString());
	}
}
