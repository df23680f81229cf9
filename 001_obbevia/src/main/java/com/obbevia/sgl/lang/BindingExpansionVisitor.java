/*
 * Rewrites an expression so that a step with no arguments whose name is a bound variable is
 * replaced by the step bound to it, and the result holds no BindingSequence. Bindings are recorded
 * in env as a BindingSequence is entered, then the body is rebuilt node by node, with visitStep
 * splicing in bound steps. The seen set tracks variables under expansion to catch cycles. Both
 * fields persist for the instance's life, so expand creates a fresh visitor per expression.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.argument.StepArgument;
import com.obbevia.sgl.lang.argument.WildcardArgument;
import com.obbevia.sgl.lang.expr.Action;
import com.obbevia.sgl.lang.expr.AddAction;
import com.obbevia.sgl.lang.expr.BindingSequence;
import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.expr.RemoveAction;
import com.obbevia.sgl.lang.expr.Sequence;
import com.obbevia.sgl.lang.step.Step;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class BindingExpansionVisitor extends ASTVisitor<Expr, Step, Argument> {

    private final Map<String, Step> env = new HashMap<>();
    private final Set<String> seen = new HashSet<>();

    public static Expr expand(Expr expr) {
        return expr.accept(new BindingExpansionVisitor());
    }

    @Override
    public Expr visitBindingSequence(BindingSequence bindingSequence) {
        // Bindings are only recorded here, not expanded, so a binding may name a variable bound
        // after it; a later binding of the same variable overwrites an earlier one.
        bindingSequence.getBindings().forEach(b -> env.put(b.getVariable(), b.getExpr()));
        return bindingSequence.getBody().accept(this);
    }

    @Override
    public Expr visitSequence(Sequence sequence) {
        List<Action> result = sequence.getActions()
                .stream()
                .map(a -> (Action) a.accept(this))
                .collect(Collectors.toList());
        return new Sequence(result);
    }

    @Override
    public Expr visitAddAction(AddAction action) {
        return new AddAction(action.getStep().accept(this));
    }

    @Override
    public Expr visitRemoveAction(RemoveAction action) {
        return new RemoveAction(action.getStep().accept(this));
    }

    @Override
    public Expr visitQuery(Query query) {
        return new Query(query.getStep().accept(this));
    }

    @Override
    public Step visitStep(Step step) {
        if (isBinding(step)) {
            // seen holds the variables whose bound steps are being expanded. With x = y and y =
            // x, the names x, y are recorded in turn, and the second x throws.
            String name = step.getName();
            if (seen.contains(name)) {
                throw new RuntimeException("cyclic binding of " + seen);
            } else {
                seen.add(name);
            }
            // The bound step is visited because its head may itself name another binding.
            Step bound = visitStep(env.get(name));
            seen.remove(name);
            // The expanded bound chain is followed by the expansion of the rest of the reference's
            // chain: with x bound to a.c, the step x.b becomes a.c joined by concat with b.
            return step.getNext()
                    .map(n -> bound.concat(visitStep(n)))
                    .orElse(bound);
        } else {
            // Arguments are expanded too, because a step argument can hold a nested step that
            // refers to a binding.
            List<Argument> args = step.getArguments()
                    .stream()
                    .map(a -> a.accept(this))
                    .collect(Collectors.toList());
            Step next = step.getNext()
                    .map(this::visitStep)
                    .orElse(null);
            return new Step(step.getName(), args, next);
        }
    }

    @Override
    public Argument visitPredicateArgument(PredicateArgument predicateArgument) {
        // Predicate arguments hold no steps, so they are returned as they are.
        return predicateArgument;
    }

    @Override
    public Argument visitTraversalArgument(StepArgument stepArgument) {
        return new StepArgument(stepArgument.getKeyword().orElse(null), stepArgument.getStep().accept(this));
    }

    @Override
    public Argument visitWildcardArgument(WildcardArgument wildcardArgument) {
        // Wildcards hold no steps either and are returned unchanged.
        return wildcardArgument;
    }

    @Override
    public Patterns visitPatterns(Patterns patterns) {
        // Each step of the patterns is expanded through the same visitStep rules.
        return patterns.mapSteps(s -> s.accept(this));
    }

    private boolean isBinding(Step step) {
        // A step with arguments is never treated as a variable reference, even when its name is
        // bound.
        return env.containsKey(step.getName()) && step.getArguments().isEmpty();
    }

}
