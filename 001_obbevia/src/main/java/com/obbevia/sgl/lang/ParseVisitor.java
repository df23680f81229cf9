/*
 * Walks an ANTLR parse tree of an SGL program and builds the AST bottom-up, each visit method
 * turning one grammar rule into its node after building the nodes of its children. A program
 * becomes a Sequence of actions or a patterns expression, wrapped in a BindingSequence when
 * bindings come first. Steps, arguments, predicates and values are built by the methods below in
 * that nesting order. Template variables are resolved during this walk, so the vars list must hold
 * a value for every $n the text uses before visit is called.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.SGLBaseVisitor;
import com.obbevia.sgl.SGLParser;
import com.obbevia.sgl.StepsToPatterns;
import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.argument.StepArgument;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.expr.Action;
import com.obbevia.sgl.lang.expr.AddAction;
import com.obbevia.sgl.lang.expr.Binding;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.expr.RemoveAction;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.predicate.And;
import com.obbevia.sgl.lang.predicate.Eq;
import com.obbevia.sgl.lang.predicate.Neg;
import com.obbevia.sgl.lang.predicate.Or;
import com.obbevia.sgl.lang.predicate.Predicate;
import com.obbevia.sgl.lang.predicate.Regex;
import com.obbevia.sgl.lang.predicate.Relational;
import com.obbevia.sgl.lang.predicate.Within;
import com.obbevia.sgl.lang.step.Step;
import com.obbevia.sgl.lang.value.SGLInteger;
import com.obbevia.sgl.lang.value.SGLString;
import com.obbevia.sgl.lang.value.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Builds the AST of a parsed program. Template variables ($0, $1, ...) take their values from the
 * list given, by position.
 */
public class ParseVisitor extends SGLBaseVisitor<Object> {

    /**
     * Positional values for template variables: $n reads index n. The code here only reads this
     * list and never changes it.
     */
    private final List<Object> vars;

    public ParseVisitor(List<Object> vars) {
        this.vars = vars;
    }

    @Override
    public Expr visit(ParseTree tree) {
        // The cast holds only when tree is a program node. The other rule methods return steps,
        // lists, arguments, predicates or values.
        return (Expr) tree.accept(this);
    }

    @Override
    public Expr visitProgram(SGLParser.ProgramContext ctx) {
        final Expr body;
        // A program body is either actions or patterns. When actions is absent, patterns is taken.
        if (ctx.actions() != null) {
            body = visitActions(ctx.actions());
        } else {
            body = visitPatterns(ctx.patterns());
        }
        // The body is built first and then wrapped, so the bindings enclose it rather than sit
        // beside it.
        if (ctx.bindings() != null) {
            return new BindingSequence(visitBindings(ctx.bindings()), body);
        }
        return body;
    }

    @Override
    public Binding visitBinding(SGLParser.BindingContext ctx) {
        return new Binding(ctx.variable().getText(), visitStep(ctx.step()));
    }

    @Override
    public List<Binding> visitBindings(SGLParser.BindingsContext ctx) {
        return ctx.binding().stream().map(this::visitBinding).collect(Collectors.toList());
    }

    @Override
    public Step visitStep(SGLParser.StepContext ctx) {
        // A step name is either an identifier or a variable token, kept as written. A let variable
        // used as a step therefore keeps its own text as the step name.
        String name = ctx.IDENT() != null ? ctx.IDENT().getText() : ctx.VARIABLE().getText();
        // With no argument list the step gets a fresh empty list, never null.
        List<Argument> args = ctx.args() != null ? visitArgs(ctx.args()) : new ArrayList<>();
        // The rest of the chain is built recursively, and null marks the last step. For example, a
        // b c becomes Step a whose next is b, whose next is c.
        Step next = ctx.step() != null ? visitStep(ctx.step()) : null;
        return new Step(name, args, next);
    }

    @Override
    public Expr visitPatterns(SGLParser.PatternsContext ctx) {
        // Each comma-separated step chain is built first, and the whole list goes to
        // StepsToPatterns in the order written.
        return new StepsToPatterns().preprocessPattern(
                ctx.step().stream().map(this::visitStep).collect(Collectors.toList()));
    }

    @Override
    public List<Argument> visitArgs(SGLParser.ArgsContext ctx) {
        return visitStepsOrArgs(ctx.stepsOrArgs());
    }

    @Override
    public Argument visitArg(SGLParser.ArgContext ctx) {
        // A bare argument has no keyword, so it is positional.
        return argument(null, ctx);
    }

    @Override
    public List<Argument> visitStepsOrArgs(SGLParser.StepsOrArgsContext ctx) {
        return ctx.stepOrArg().stream().map(this::visitStepOrArg).collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public Argument visitStepOrArg(SGLParser.StepOrArgContext ctx) {
        // A keyword form is tried first, then a plain argument. Only when neither is present is
        // the entry a nested step chain without a keyword.
        if (ctx.kwarg() != null) {
            return visitKwarg(ctx.kwarg());
        } else if (ctx.arg() != null) {
            return visitArg(ctx.arg());
        } else {
            return new StepArgument(null, visitStep(ctx.step()));
        }
    }

    @Override
    public Argument visitKwarg(SGLParser.KwargContext ctx) {
        String keyword = ctx.IDENT().getText();
        // keyword: value and keyword: _ both go through argument, while keyword: followed by a
        // step chain becomes a StepArgument.
        if (ctx.arg() != null) {
            return argument(keyword, ctx.arg());
        } else {
            return new StepArgument(keyword, visitStep(ctx.step()));
        }
    }

    private Argument argument(String keyword, SGLParser.ArgContext ctx) {
        // Anything other than _ is a predicate. A plain value is included here, because
        // visitPredicate turns it into Eq.
        if (ctx.wildcard() != null) {
            return new WildcardArgument(keyword);
        } else {
            return new PredicateArgument(keyword, visitPredicate(ctx.predicate()));
        }
    }

    @Override
    public Value visitTemplateVar(SGLParser.TemplateVarContext ctx) {
        // Example: with two values given, $1 reads vars.get(1). $2 gives index 2 >= 2 and throws
        // here with a message naming the variable and the count given.
        int index = Integer.parseInt(ctx.INT().getText());
        if (index >= vars.size()) {
            throw new RuntimeException(String.format("template variable %s has no value (%d given)", ctx.getText(), vars.size()));
        }
        return Value.of(vars.get(index));
    }

    @Override
    public Value visitValue(SGLParser.ValueContext ctx) {
        if (ctx.templateVar() != null) {
            return visitTemplateVar(ctx.templateVar());
        } else if (ctx.STRING() != null) {
            // The quotes and escape backslashes are stripped here, so the stored string is the
            // text the literal denotes.
            return SGLString.of(unquote(ctx.STRING().getText()));
        } else {
            // The remaining case is an integer literal. Integer.parseInt throws
            // NumberFormatException for one outside int range, such as 2147483648.
            return SGLInteger.of(Integer.parseInt(ctx.getText()));
        }
    }

    @Override
    public Predicate visitPredicate(SGLParser.PredicateContext ctx) {
        // The order of these tests matters. neg also has a single child predicate, so it must be
        // caught before the size() == 1 case below, which would otherwise drop the negation and
        // return the inner predicate.
        if (ctx.NEG() != null) {
            return new Neg(visitPredicate(ctx.predicate(0)));
        } else if (ctx.AND() != null) {
            return new And(visitPredicate(ctx.predicate(0)), visitPredicate(ctx.predicate(1)));
        } else if (ctx.OR() != null) {
            return new Or(visitPredicate(ctx.predicate(0)), visitPredicate(ctx.predicate(1)));
        } else if (ctx.op != null) {
            // op holds the comparison token. Its text is kept as written and paired with the
            // single value.
            return new Relational(ctx.op.getText(), visitValue(ctx.value(0)));
        } else if (ctx.REGEX() != null) {
            Value regex = visitValue(ctx.value(0));
            // Only a string literal, or a template variable that resolves to a string, is
            // accepted. For example, regex 5 throws here.
            if (!regex.isString()) {
                throw new RuntimeException("regex expects a string, not " + regex);
            }
            return new Regex((String) regex.getValue());
        } else if (ctx.WITHIN() != null) {
            // Each listed value is resolved in order, template variables included.
            return new Within(ctx.value().stream().map(this::visitValue).collect(Collectors.toList()));
        } else if (ctx.predicate().size() == 1) {
            // A single nested predicate with no operator is a parenthesized group. It is
            // unwrapped, so the parentheses leave no node in the AST.
            return visitPredicate(ctx.predicate(0));
        } else {
            // Last case: a bare value, matched by equality.
            return new Eq(visitValue(ctx.value(0)));
        }
    }

    @Override
    public Sequence visitActions(SGLParser.ActionsContext ctx) {
        return new Sequence(ctx.action().stream().map(this::visitAction).collect(Collectors.toList()));
    }

    @Override
    public Action visitAction(SGLParser.ActionContext ctx) {
        Step step = visitStep(ctx.step());
        // Any action without the ADD token is built as a remove.
        return ctx.ADD() != null ? new AddAction(step) : new RemoveAction(step);
    }

    /**
     * Drops the quotes and the backslash of each escape: 'it\'s' gives it's.
     */
    private static String unquote(String literal) {
        // Each backslash and the character after it become that character alone, scanned left to
        // right, so a doubled backslash keeps one: 'a\\b' gives a\b. The first and last characters
        // are dropped without checking that they are quotes.
        return literal.substring(1, literal.length() - 1).replaceAll("\\\\(.)", "$1");
    }
}
