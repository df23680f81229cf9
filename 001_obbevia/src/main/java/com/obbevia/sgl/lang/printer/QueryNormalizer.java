/*
 * Validates a parsed SGL query and rewrites it into a normalized tree that keeps only a fixed set
 * of vertex steps, edge steps and unions. The query is parsed, its bindings are expanded, and then
 * this visitor walks the step chain. Each step is checked by name, and a new chain is built by
 * recursing into the next step and into each union branch. SGDL sequences, actions, arbitrary
 * patterns and predicate nodes are rejected by throwing, so any result that comes back holds only
 * the accepted step shapes.
 */
package com.obbevia.sgl.lang.printer;

import com.google.common.collect.ImmutableSet;
import com.obbevia.sgl.SGL;
import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.BindingExpansionVisitor;
import com.obbevia.sgl.lang.ExpandWithin;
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

import java.util.List;
import java.util.stream.Collectors;

public class QueryNormalizer extends ASTVisitor<Expr, Step, Void> implements PredicateVisitor<Void> {

    /**
     * Runs the same pipeline as normalize(String) and renders the resulting tree back to text with
     * ASTPrinter.
     */
    public static String normalizeAndPrint(String query) {
        return ASTPrinter.print(normalize(query));
    }

    public static Expr normalize(String query) {
        return normalize(SGL.parse(query));
    }

    /**
     * Expansion has to come before the visit, because this visitor throws on any BindingSequence
     * it meets.
     */
    public static Expr normalize(Expr query) {
        return BindingExpansionVisitor
                .expand(query)
                .accept(new QueryNormalizer());
    }

    /**
     * Names accepted as vertex steps. Their arguments may be plain values or Eq predicates.
     */
    private static final ImmutableSet<String> allowedVertexSteps =
            ImmutableSet.of("vulnerability", "version_range", "library", "method");

    /**
     * Names accepted as edge steps. These must take no arguments and must be followed by another
     * step.
     */
    private static final ImmutableSet<String> allowedEdgeSteps =
            ImmutableSet.of("has_version_range", "has_library", "has_vulnerable_method");

    @Override
    public Expr visitBindingSequence(BindingSequence bindingSequence) {
        // Reached only if expansion left a binding in the tree, which would mean the pipeline
        // order in normalize was not kept.
        throw new RuntimeException("bindings should all have been expanded by now");
    }

    @Override
    public Expr visitSequence(Sequence sequence) {
        // notSupported always throws, so the return null after each call is never reached.
        notSupported("SGDL");
        return null;
    }

    @Override
    public Expr visitAddAction(AddAction action) {
        notSupported("SGDL");
        return null;
    }

    @Override
    public Expr visitRemoveAction(RemoveAction action) {
        notSupported("SGDL");
        return null;
    }

    @Override
    public Expr visitQuery(Query query) {
        // Only the step chain is normalized. The result is wrapped in a fresh Query.
        return new Query(query.getStep().accept(this));
    }

    @Override
    public Expr visitPatterns(Patterns patterns) {
        notSupported("arbitrary patterns");
        return null;
    }

    @Override
    public Step visitStep(Step step) {
        // The result depends only on the name. For example, library(Eq x) is kept,
        // library(Relational ...) throws, has_library with no next step throws, and an unknown
        // name throws.
        String name = step.getName();
        // Vertex steps may take only plain values or Eq predicates. A traversal argument or any
        // other predicate throws, and a wildcard is rejected through notSupported.
        if (allowedVertexSteps.contains(name)) {
            step.getArguments().forEach(a -> {
                if (a instanceof StepArgument) {
                    throw new RuntimeException(a + " is not a valid argument, as vertex steps cannot take traversals");
                } else if (a instanceof PredicateArgument) {
                    if (!(((PredicateArgument) a).getPredicate() instanceof Eq)) {
                        throw new RuntimeException("predicates like " + a + " are only valid inside unions");
                    }
                } else if (a instanceof WildcardArgument) {
                    notSupported("use of wildcards");
                }
            });
            step.getArguments().forEach(Argument::asValue);
            List<Argument> args = step.getArguments();
            return step.getNext().map(n ->
                    new Step(name, args, n.accept(this))
            ).orElseGet(() -> new Step(name, args));
        } else if (allowedEdgeSteps.contains(name)) {
            // An edge such as has_library(...) with any argument is rejected before its next step
            // is visited.
            if (!step.getArguments().isEmpty()) {
                throw new RuntimeException("the edge " + name + " cannot have arguments");
            }
            // An edge has to lead somewhere. A chain ending in has_vulnerable_method throws
            // instead of returning a Step.
            return step.getNext().map(n ->
                    new Step(name, n.accept(this))
            ).orElseThrow(() ->
                    new RuntimeException("the edge " + name + " cannot end a step")
            );
        } else if (name.equals("union")) {
            // Each union argument must convert to a step. ExpandWithin may turn one branch into
            // several, and each of those is normalized by this visitor and wrapped back as an
            // argument, so the union can end up with a different branch count.
            List<Argument> expanded = step.getArguments().stream()
                    .map(Argument::asStep)
                    .map(StepArgument::getStep)
                    .map(s -> s)
                    .flatMap(ExpandWithin::computeRecursively)
                    .map(this::visit)
                    .map(Argument::of)
                    .collect(Collectors.toList());
            // The rest of the chain after the union is normalized recursively.
            return step.getNext().map(n ->
                    new Step(name, expanded, n.accept(this))
            ).orElseGet(() -> new Step(name, expanded));
        } else {
            // Any name outside both sets that is not exactly "union" is rejected, and so is a name
            // that differs only in case.
            throw new RuntimeException("step " + name + " is not allowed");
        }
    }

    // predicates
    @Override
    public Void visitPredicateArgument(PredicateArgument predicateArgument) {
        // Predicates are checked in place inside visitStep rather than visited, so reaching any
        // predicate or argument visit means a caller misused this class.
        return notHandledHere();
    }

    @Override
    public Void visitTraversalArgument(StepArgument stepArgument) {
        return notHandledHere();
    }

    @Override
    public Void visitWildcardArgument(WildcardArgument wildcardArgument) {
        return notHandledHere();
    }

    @Override
    public Void visitAnd(And and) {
        return notHandledHere();
    }

    @Override
    public Void visitOr(Or or) {
        return notHandledHere();
    }

    @Override
    public Void visitNot(Neg neg) {
        return notHandledHere();
    }

    @Override
    public Void visitRelational(Relational relational) {
        return notHandledHere();
    }

    @Override
    public Void visitWithin(Within within) {
        return notHandledHere();
    }

    @Override
    public Void visitEq(Eq eq) {
        return notHandledHere();
    }

    @Override
    public Void visitRegex(Regex regex) {
        return notHandledHere();
    }

    /**
     * Declared to return Void only to fit its call sites. It always throws, for example "use of
     * wildcards isn't supported in queries".
     */
    private Void notSupported(String thing) {
        throw new RuntimeException(thing + " isn't supported in queries");
    }

    /**
     * Uses IllegalStateException, unlike notSupported, to mark an internal misuse rather than a
     * query the user wrote.
     */
    private static Void notHandledHere() {
        throw new IllegalStateException("not handled here");
    }

}
