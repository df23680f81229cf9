/*
 * No-op implementation of SGLListener: every grammar rule gets an empty enter and exit callback,
 * plus the four generic hooks, so a subclass overrides only the events it needs. An ANTLR
 * ParseTreeWalker calls enter on the way down to a rule's children and exit on the way back up, so
 * a listener can keep a stack of state that opens in enter and closes in the matching exit.
 */
package com.obbevia.sgl;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings("CheckReturnValue")
public class SGLBaseListener implements SGLListener {
	@Override
	public void enterProgram(SGLParser.ProgramContext ctx) {
	}

	@Override
	public void exitProgram(SGLParser.ProgramContext ctx) {
	}

	@Override
	public void enterBinding(SGLParser.BindingContext ctx) {
	}

	@Override
	public void exitBinding(SGLParser.BindingContext ctx) {
	}

	@Override
	public void enterBindings(SGLParser.BindingsContext ctx) {
	}

	@Override
	public void exitBindings(SGLParser.BindingsContext ctx) {
	}

	@Override
	public void enterStep(SGLParser.StepContext ctx) {
	}

	@Override
	public void exitStep(SGLParser.StepContext ctx) {
	}

	@Override
	public void enterPatterns(SGLParser.PatternsContext ctx) {
	}

	@Override
	public void exitPatterns(SGLParser.PatternsContext ctx) {
	}

	@Override
	public void enterArgs(SGLParser.ArgsContext ctx) {
	}

	@Override
	public void exitArgs(SGLParser.ArgsContext ctx) {
	}

	@Override
	public void enterArg(SGLParser.ArgContext ctx) {
	}

	@Override
	public void exitArg(SGLParser.ArgContext ctx) {
	}

	@Override
	public void enterStepsOrArgs(SGLParser.StepsOrArgsContext ctx) {
	}

	@Override
	public void exitStepsOrArgs(SGLParser.StepsOrArgsContext ctx) {
	}

	@Override
	public void enterStepOrArg(SGLParser.StepOrArgContext ctx) {
	}

	@Override
	public void exitStepOrArg(SGLParser.StepOrArgContext ctx) {
	}

	@Override
	public void enterKwarg(SGLParser.KwargContext ctx) {
	}

	@Override
	public void exitKwarg(SGLParser.KwargContext ctx) {
	}

	@Override
	public void enterTemplateVar(SGLParser.TemplateVarContext ctx) {
	}

	@Override
	public void exitTemplateVar(SGLParser.TemplateVarContext ctx) {
	}

	@Override
	public void enterValue(SGLParser.ValueContext ctx) {
	}

	@Override
	public void exitValue(SGLParser.ValueContext ctx) {
	}

	@Override
	public void enterWildcard(SGLParser.WildcardContext ctx) {
	}

	@Override
	public void exitWildcard(SGLParser.WildcardContext ctx) {
	}

	@Override
	public void enterVariable(SGLParser.VariableContext ctx) {
	}

	@Override
	public void exitVariable(SGLParser.VariableContext ctx) {
	}

	@Override
	public void enterPredicate(SGLParser.PredicateContext ctx) {
	}

	@Override
	public void exitPredicate(SGLParser.PredicateContext ctx) {
	}

	@Override
	public void enterActions(SGLParser.ActionsContext ctx) {
	}

	@Override
	public void exitActions(SGLParser.ActionsContext ctx) {
	}

	@Override
	public void enterAction(SGLParser.ActionContext ctx) {
	}

	@Override
	public void exitAction(SGLParser.ActionContext ctx) {
	}

	/**
	 * The walker calls this before the rule-specific enter method for each rule node, so shared
	 * bookkeeping placed here runs first for every rule.
	 */
	@Override
	public void enterEveryRule(ParserRuleContext ctx) {
	}

	/**
	 * Called after the rule-specific exit method, which makes it the last event for each rule
	 * node.
	 */
	@Override
	public void exitEveryRule(ParserRuleContext ctx) {
	}

	/**
	 * Called once for each token leaf, between its parent's enter and exit.
	 */
	@Override
	public void visitTerminal(TerminalNode node) {
	}

	/**
	 * Called instead of visitTerminal for tokens the parser created or skipped while recovering
	 * from a syntax error.
	 */
	@Override
	public void visitErrorNode(ErrorNode node) {
	}
}
