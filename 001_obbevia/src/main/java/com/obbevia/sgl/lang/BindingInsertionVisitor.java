/*
 * Prepends a fixed list of bindings to an expression. A BindingSequence becomes a new sequence
 * whose bindings are the given ones followed by its own, with the same body; Sequence and Query
 * nodes are wrapped in a new BindingSequence; add and remove actions, steps and arguments come
 * back unchanged. It only handles the node it is called on and does not descend.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.argument.StepArgument;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.expr.AddAction;
import com.obbevia.sgl.lang.expr.Binding;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.expr.RemoveAction;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.step.Step;

import java.util.ArrayList;
import java.util.List;

public class BindingInsertionVisitor extends ASTVisitor<Expr, Step, Argument> {

    private final List<Binding> bindings;

    public BindingInsertionVisitor(List<Binding> bindings) {
        this.bindings = bindings;
    }

    @Override
    public Expr visitBindingSequence(BindingSequence bindingSequence) {
        List<Binding> newBindings = new ArrayList<>();
        newBindings.addAll(bindings);
        // The given bindings come first, so when BindingExpansionVisitor stores them in order, the
        // sequence's own binding of the same variable overwrites the inserted one.
        newBindings.addAll(bindingSequence.getBindings());
        return new BindingSequence(newBindings, bindingSequence.getBody());
    }

    @Override
    public Expr visitSequence(Sequence sequence) {
        return wrapWithBindings(sequence);
    }

    @Override
    public Expr visitAddAction(AddAction action) {
        // Actions are not wrapped, so inserted bindings do not reach a bare add or remove action.
        return action;
    }

    @Override
    public Expr visitRemoveAction(RemoveAction action) {
        return action;
    }

    @Override
    public Expr visitQuery(Query query) {
        return wrapWithBindings(query);
    }

    @Override
    public Step visitStep(Step step) {
        // Steps map to themselves, which makes visitPatterns produce patterns with the same steps.
        return step;
    }

    @Override
    public Argument visitPredicateArgument(PredicateArgument predicateArgument) {
        return predicateArgument;
    }

    @Override
    public Argument visitTraversalArgument(StepArgument stepArgument) {
        return stepArgument;
    }

    @Override
    public Argument visitWildcardArgument(WildcardArgument wildcardArgument) {
        return wildcardArgument;
    }

    @Override
    public Patterns visitPatterns(Patterns patterns) {
        return patterns.mapSteps(s -> s.accept(this));
    }

    private Expr wrapWithBindings(Expr expr) {
        // The list is copied so each wrapper gets its own list, separate from the field.
        return new BindingSequence(new ArrayList<>(bindings), expr);
    }

}
