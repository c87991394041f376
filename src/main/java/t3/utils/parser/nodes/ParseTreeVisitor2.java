/*
 * Extends ANTLR's generic tree visitor with one visit method per node kind of this grammar. Each
 * method takes that kind's context and returns the visitor's result type T, so an implementation
 * can compute a value, build output or walk children as it chooses.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public interface ParseTreeVisitor2<T> extends ParseTreeVisitor<T> {
	T visitAssignment(AssignmentContext ctx);
	T visitBlockList(BlockListContext ctx);
	T visitBooleanLiteral(BooleanLiteralContext ctx);
	T visitClassBody(ClassBodyContext ctx);
	T visitFieldDeclaration(FieldDeclarationContext ctx);
	T visitIfStatement(IfStatementContext ctx);
	T visitIndexOperand(IndexOperandContext ctx);
	T visitInitializer(InitializerContext ctx);
	T visitLabeledStatement(LabeledStatementContext ctx);
	T visitListOperand(ListOperandContext ctx);
	T visitMethodDeclaration(MethodDeclarationContext ctx);
	T visitNewExpression(NewExpressionContext ctx);
	T visitOperator(OperatorContext ctx);
	T visitParameter(ParameterContext ctx);
	T visitParenOperand(ParenOperandContext ctx);
	T visitReturnStatement(ReturnStatementContext ctx);
	T visitTypeDeclaration(TypeDeclarationContext ctx);
}
