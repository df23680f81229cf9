/*
 * Renders an AST back into SGL text, visiting expression, step and argument nodes through
 * ASTVisitor and predicate nodes through PredicateVisitor. Each method returns the text for its
 * node, and parents join their children's text with the separators the grammar uses. print is the
 * entry point, and the text is built recursively through visit.
 */
package com.obbevia.sgl.lang.printer;

import com.obbevia.sgl.StepsToPatterns;
import com.obbevia.sgl.Utility;
import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.PredicateVisitor;
import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.argument.StepArgument;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.expr.AddAction;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.expr.RemoveAction;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.predicate.And;
import com.obbevia.sgl.lang.predicate.Eq;
import com.obbevia.sgl.lang.predicate.Neg;
import com.obbevia.sgl.lang.predicate.Or;
import com.obbevia.sgl.lang.predicate.Regex;
import com.obbevia.sgl.lang.predicate.Relational;
import com.obbevia.sgl.lang.predicate.Within;
import com.obbevia.sgl.lang.step.Step;

import java.util.stream.Collectors;

/**
 * Prints an AST as SGL text that parses back to the same AST.
 */
public class ASTPrinter extends ASTVisitor<String, String, String> implements PredicateVisitor<String> {

    public static String print(Expr expr) {
        // A fresh printer per call; the printer keeps no state between nodes.
        return new ASTPrinter().visit(expr);
    }

    @Override
    public String visitBindingSequence(BindingSequence bindingSequence) {
        // Produces let x = a, y = b in body, with each bound chain printed as a step.
        return "let " + bindingSequence.getBindings().stream()
                .map(b -> b.getVariable() + " = " + visit(b.getExpr()))
                .collect(Collectors.joining(", "))
                + " in " + visit(bindingSequence.getBody());
    }

    @Override
    public String visitSequence(Sequence sequence) {
        // Actions are joined with ", " in their stored order.
        return sequence.getActions().stream().map(this::visit).collect(Collectors.joining(", "));
    }

    @Override
    public String visitAddAction(AddAction action) {
        return "add " + visit(action.getStep());
    }

    @Override
    public String visitRemoveAction(RemoveAction action) {
        return "remove " + visit(action.getStep());
    }

    @Override
    public String visitQuery(Query query) {
        return visit(query.getStep());
    }

    /**
     * Each fragment prints as ?start steps ?end, the generated start left out.
     */
    @Override
    public String visitPatterns(Patterns patterns) {
        // Example: a fragment with start s, step host and end e prints ?s host ?e. With a
        // generated start and no end, it prints just host.
        return patterns.getNamed().stream()
                .map(n -> (StepsToPatterns.isGenerated(n.start()) ? "" : "?" + n.start() + " ")
                        + visit(n.step())
                        + n.end().map(e -> " ?" + e).orElse(""))
                .collect(Collectors.joining(", "));
    }

    @Override
    public String visitStep(Step step) {
        // Steps with no arguments print without parentheses. For example, step a with the
        // positional value 1, followed by b, prints a(1) b.
        StringBuilder sb = new StringBuilder(step.getName());
        if (!step.getArguments().isEmpty()) {
            sb.append(step.getArguments().stream().map(this::visit).collect(Collectors.joining(", ", "(", ")")));
        }
        // The rest of the chain follows after one space, printed recursively.
        step.getNext().ifPresent(n -> sb.append(' ').append(visit(n)));
        return sb.toString();
    }

    @Override
    public String visitPredicateArgument(PredicateArgument predicateArgument) {
        // Prefixes the keyword when present, then prints the predicate.
        return keyword(predicateArgument) + visit(predicateArgument.getPredicate());
    }

    @Override
    public String visitTraversalArgument(StepArgument stepArgument) {
        return keyword(stepArgument) + visit(stepArgument.getStep());
    }

    @Override
    public String visitWildcardArgument(WildcardArgument wildcardArgument) {
        // A wildcard prints as _, after its keyword if any.
        return keyword(wildcardArgument) + "_";
    }

    @Override
    public String visitEq(Eq eq) {
        // Equality prints the bare value, as written in the source.
        return String.valueOf(eq.getValue());
    }

    @Override
    public String visitAnd(And and) {
        // The parentheses keep grouping when and is nested inside or or neg.
        return "(" + visit(and.getLeft()) + " and " + visit(and.getRight()) + ")";
    }

    @Override
    public String visitOr(Or or) {
        return "(" + visit(or.getLeft()) + " or " + visit(or.getRight()) + ")";
    }

    @Override
    public String visitNot(Neg neg) {
        // The operand is printed without added parentheses; binary operands bring their own.
        return "neg " + visit(neg.getPred());
    }

    @Override
    public String visitRelational(Relational relational) {
        // Operator text as parsed, a space, then the value's own form.
        return relational.getOp() + " " + relational.getValue();
    }

    @Override
    public String visitRegex(Regex regex) {
        // The pattern is re-quoted, since Regex stores it as an unquoted string.
        return "regex " + Utility.quoteString(regex.getRegex());
    }

    @Override
    public String visitWithin(Within within) {
        return within.getValues().stream().map(String::valueOf).collect(Collectors.joining(", ", "within(", ")"));
    }

    private static String keyword(Argument argument) {
        // Keyword arguments print as k: ; positional ones get an empty prefix.
        return argument.getKeyword().map(k -> k + ": ").orElse("");
    }
}
