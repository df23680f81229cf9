/*
 * Extracts the bindings declared at the top of an expression: a BindingSequence yields a copy of
 * its binding list, and every other expression kind yields a new empty list. It does not descend
 * into bodies, actions or steps, so bindings nested below the top node are not collected. Step and
 * argument visits return null because they carry no expression result.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.argument.StepArgument;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.expr.AddAction;
import com.obbevia.sgl.lang.expr.Binding;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.expr.RemoveAction;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.step.Step;

import java.util.ArrayList;
import java.util.List;

public class BindingCollectionVisitor extends ASTVisitor<List<Binding>,Void,Void> {

    @Override
    public List<Binding> visitBindingSequence(BindingSequence bindingSequence) {
        // Copying lets callers change the returned list without changing the sequence's own
        // binding list.
        return new ArrayList<>(bindingSequence.getBindings());
    }

    @Override
    public List<Binding> visitSequence(Sequence sequence) {
        // A new list on each call rather than one shared empty list, so callers may add to it.
        return new ArrayList<>();
    }

    @Override
    public List<Binding> visitAddAction(AddAction action) {
        return new ArrayList<>();
    }

    @Override
    public List<Binding> visitRemoveAction(RemoveAction action) {
        return new ArrayList<>();
    }

    @Override
    public List<Binding> visitQuery(Query query) {
        return new ArrayList<>();
    }

    @Override
    public List<Binding> visitPatterns(Patterns patterns) {
        return new ArrayList<>();
    }

    @Override
    public Void visitStep(Step step) {
        return null;
    }

    @Override
    public Void visitPredicateArgument(PredicateArgument predicateArgument) {
        return null;
    }

    @Override
    public Void visitTraversalArgument(StepArgument stepArgument) {
        return null;
    }

    @Override
    public Void visitWildcardArgument(WildcardArgument wildcardArgument) {
        return null;
    }

}
