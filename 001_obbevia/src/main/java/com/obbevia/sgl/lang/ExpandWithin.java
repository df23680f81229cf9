/*
 * compute walks a step's arguments left to right, recursing with the partial argument list kept in
 * state: an Eq argument is kept as is, a Within argument branches once per value into an Eq
 * argument with the same keyword, and any other argument or predicate throws. computeRecursively
 * applies this to each step of a next chain and joins every combination with concat, so the count
 * of results is the product over all steps.
 */
package com.obbevia.sgl.lang;

import com.obbevia.sgl.lang.argument.Argument;
import com.obbevia.sgl.lang.argument.PredicateArgument;
import com.obbevia.sgl.lang.predicate.Eq;
import com.obbevia.sgl.lang.predicate.Predicate;
import com.obbevia.sgl.lang.predicate.Within;
import com.obbevia.sgl.lang.step.Step;
import com.obbevia.sgl.lang.value.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Expands a step such as B.within(1,2,3).c
 *
 * into one step per combination of the within values
 */
public class ExpandWithin {

    public static Stream<Step> compute(Step step) {
        if (!step.getArguments().stream().allMatch(a -> a instanceof PredicateArgument)) {
            fail();
        }
        // A new instance per call because state and result accumulate in fields.
        ExpandWithin expandWithin = new ExpandWithin();
        expandWithin.compute(step, 0);
        return expandWithin.result.stream();
    }

    public static Stream<Step> computeRecursively(Step step) {
        return step
                .getNext()
                .map(n -> compute(step).flatMap(s -> computeRecursively(n).map(s::concat)))
                .orElseGet(() -> compute(step));
    }

    private final List<Argument> state = new ArrayList<>();
    private final List<Step> result = new ArrayList<>();

    private void compute(Step step, int i) {
        int max = step.getArguments().size();
        if (i >= max) {
            // Built steps carry only the name and arguments; the next step is dropped here and
            // joined back by computeRecursively.
            result.add(new Step(step.getName(), new ArrayList<Argument>(state)));
        } else {
            Argument a = step.getArguments().get(i);
            Predicate p = ((PredicateArgument) a).getPredicate();
            if (p instanceof Eq) {
                state.add(a);
                compute(step, i + 1);
                // Removing index i undoes the add, since state holds exactly i entries when
                // argument i is handled.
                state.remove(i);
            } else if (p instanceof Within) {
                // Example: for a(within(1,2), within(3,4)) the result is a(1,3), a(1,4), a(2,3),
                // a(2,4) in that order; a within with no values yields no steps at all.
                for (Value value : ((Within) p).getValues()) {
                    state.add(a.getKeyword()
                            .map(k -> new PredicateArgument(k, new Eq(value)))
                            .orElseGet(() -> new PredicateArgument(new Eq(value))));
                    compute(step, i + 1);
                    state.remove(i);
                }
            } else {
                fail();
            }
        }
    }

    private static void fail() {
        throw new RuntimeException("the start step only works with within predicates or literals");
    }

}
