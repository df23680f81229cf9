/*
 * Walks a parsed expression once to record whether it uses a "path" step and whether any such step
 * has a "with_edges" step among its arguments. The static analyze method builds a visitor, runs it
 * over the whole tree and returns it, so callers read the result through isPath and isWithEdges.
 * Binding sequences, sequences, queries and patterns only pass the walk on to their children,
 * while add and remove actions throw, so only query expressions can be analysed. Both flags start
 * false and the walk only ever sets them to true.
 */
package com.obbevia.sgl.lang;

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
import com.obbevia.sgl.lang.step.Step;

public class PathAnalysisVisitor extends ASTVisitor<Void,Void,Void> {

    public static final String WITH_EDGES = "with_edges";

    /**
     * The walk finishes inside accept before the visitor is returned, so the flags are final by
     * the time a caller reads them.
     */
    public static PathAnalysisVisitor analyze(Expr expr) {
        PathAnalysisVisitor visitor = new PathAnalysisVisitor();
        expr.accept(visitor);
        return visitor;
    }

    private boolean withEdges = false;
    private boolean path = false;

    @Override
    public Void visitBindingSequence(BindingSequence bindingSequence) {
        bindingSequence.getBody().accept(this);
        return null;
    }

    @Override
    public Void visitSequence(Sequence sequence) {
        sequence.getActions().forEach(a -> a.accept(this));
        return null;
    }

    @Override
    public Void visitAddAction(AddAction action) {
        throw new RuntimeException("expected SGQL expression");
    }

    @Override
    public Void visitRemoveAction(RemoveAction action) {
        throw new RuntimeException("expected SGQL expression");
    }

    @Override
    public Void visitQuery(Query query) {
        query.getStep().accept(this);
        return null;
    }

    @Override
    public Void visitPatterns(Patterns patterns) {
        patterns.getSteps().forEach(p -> p.accept(this));
        return null;
    }

    @Override
    public Void visitStep(Step step) {
        switch (step.getName()) {
            case "path":
                this.path = true;
                // OR-ing with the current value keeps the flag once set: for path(with_edges)
                // followed later by path(), the flag stays true.
                this.withEdges = withEdges ||
                    step.getArguments()
                        .stream()
                        .anyMatch(a ->
                            a instanceof StepArgument &&
                            ((StepArgument) a).getStep().getName().equals(WITH_EDGES))
                    ;
                break;
        }
        // The next step in the chain and every step-valued argument are walked as well, so a path
        // step nested in an argument or further down the chain is still found. The result of map
        // is thrown away; it is only used to run accept when a next step exists.
        step.getNext().map(n -> n.accept(this));
        step.getArguments().forEach(a -> {
            if (a instanceof StepArgument) {
                ((StepArgument) a).getStep().accept(this);
            }
        });
        return null;
    }

    /**
     * Step arguments are already walked from visitStep, so the argument callbacks return at once
     * and do not descend a second time.
     */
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

    public boolean isWithEdges() {
        return withEdges;
    }

    public boolean isPath() {
        return path;
    }
}
