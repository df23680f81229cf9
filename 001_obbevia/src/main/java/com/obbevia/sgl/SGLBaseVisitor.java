package com.obbevia.sgl;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * This class provides an empty implementation of {@link SGLVisitor}, which can be extended to create a visitor which
 * only needs to handle a subset of the available methods.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for operations with no return type.
 */
@SuppressWarnings("CheckReturnValue")
public class SGLBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements SGLVisitor<T> {
	/**
	 * Every default here delegates to visitChildren. With ANTLR's default aggregation, an
	 * unoverridden rule returns the result of its last child. A rule with no children returns
	 * defaultResult, which is null.
	 */
	@Override
	public T visitProgram(SGLParser.ProgramContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitBinding(SGLParser.BindingContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitBindings(SGLParser.BindingsContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitStep(SGLParser.StepContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPatterns(SGLParser.PatternsContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitArgs(SGLParser.ArgsContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitArg(SGLParser.ArgContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitStepsOrArgs(SGLParser.StepsOrArgsContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitStepOrArg(SGLParser.StepOrArgContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitKwarg(SGLParser.KwargContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitTemplateVar(SGLParser.TemplateVarContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitValue(SGLParser.ValueContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitWildcard(SGLParser.WildcardContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitVariable(SGLParser.VariableContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPredicate(SGLParser.PredicateContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitActions(SGLParser.ActionsContext ctx) {
		return visitChildren(ctx);
	}

	/**
	 * Override a method to give a rule its own result. Otherwise, values from earlier children are
	 * discarded.
	 */
	@Override
	public T visitAction(SGLParser.ActionContext ctx) {
		return visitChildren(ctx);
	}
}
