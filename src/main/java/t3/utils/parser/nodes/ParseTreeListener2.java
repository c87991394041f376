/*
 * Extends ANTLR's ParseTreeListener with an enter and an exit callback for each rule context type,
 * named after that type. None of the methods has a default body, so every implementation must
 * define all of them, including the inherited visitTerminal, visitErrorNode, enterEveryRule and
 * exitEveryRule. Each pair takes the same context type.
 */
package t3.utils.parser.nodes;

import org.antlr.v4.runtime.tree.ParseTreeListener;

public interface ParseTreeListener2 extends ParseTreeListener {
	/**
	 * Each enter method is paired with the exit method that follows it for the same context type.
	 */
	void enterAssignment(AssignmentContext ctx);
	void exitAssignment(AssignmentContext ctx);
	void enterBlockList(BlockListContext ctx);
	void exitBlockList(BlockListContext ctx);
	void enterBooleanLiteral(BooleanLiteralContext ctx);
	void exitBooleanLiteral(BooleanLiteralContext ctx);
	void enterClassBody(ClassBodyContext ctx);
	void exitClassBody(ClassBodyContext ctx);
	void enterFieldDeclaration(FieldDeclarationContext ctx);
	void exitFieldDeclaration(FieldDeclarationContext ctx);
	void enterIfStatement(IfStatementContext ctx);
	void exitIfStatement(IfStatementContext ctx);
	/**
	 * The operand forms each have their own pair: index, list and parenthesised operands are
	 * separate context types.
	 */
	void enterIndexOperand(IndexOperandContext ctx);
	void exitIndexOperand(IndexOperandContext ctx);
	void enterInitializer(InitializerContext ctx);
	void exitInitializer(InitializerContext ctx);
	void enterLabeledStatement(LabeledStatementContext ctx);
	void exitLabeledStatement(LabeledStatementContext ctx);
	void enterListOperand(ListOperandContext ctx);
	void exitListOperand(ListOperandContext ctx);
	void enterMethodDeclaration(MethodDeclarationContext ctx);
	void exitMethodDeclaration(MethodDeclarationContext ctx);
	void enterNewExpression(NewExpressionContext ctx);
	void exitNewExpression(NewExpressionContext ctx);
	void enterOperator(OperatorContext ctx);
	void exitOperator(OperatorContext ctx);
	void enterParameter(ParameterContext ctx);
	void exitParameter(ParameterContext ctx);
	void enterParenOperand(ParenOperandContext ctx);
	void exitParenOperand(ParenOperandContext ctx);
	void enterReturnStatement(ReturnStatementContext ctx);
	void exitReturnStatement(ReturnStatementContext ctx);
	void enterTypeDeclaration(TypeDeclarationContext ctx);
	void exitTypeDeclaration(TypeDeclarationContext ctx);
}
