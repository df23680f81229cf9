/*
 * Splits a list of step chains into pattern fragments joined by variables, and returns either one
 * plain query or a set of patterns. Inside a chain, a step whose name starts with '?' ends the
 * current fragment and binds that variable, and the steps after it form a new fragment that starts
 * from it. Only the first chain gets the generated start point, so every later chain must open
 * with a variable bound earlier, and chain order matters. One set of bound names is shared by all
 * chains for that check.
 */
package com.obbevia.sgl;

import com.obbevia.sgl.lang.expr.Expr;
import com.obbevia.sgl.lang.expr.Patterns;
import com.obbevia.sgl.lang.expr.Query;
import com.obbevia.sgl.lang.printer.ASTPrinter;
import com.obbevia.sgl.lang.step.Named;
import com.obbevia.sgl.lang.step.Step;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class StepsToPatterns {

    /**
     * Generated start name; its leading underscore is what isGenerated looks for.
     */
    private static final String START = "_start";

    public Expr preprocessPattern(List<Step> steps) {
        List<Named> result = new ArrayList<>();
        boolean firstStep = true;
        Set<String> boundVars = new HashSet<>();
        for(Step step : steps) {
            result.addAll(splitStep(step, firstStep, boundVars));
            firstStep = false;
        }

        boolean leadingVariable = !result.isEmpty() && !isGenerated(result.get(0).start());
        // One fragment from the generated start, such as the chain "a b", needs no joins and
        // becomes a plain query; a leading user variable forces patterns even for one fragment.
        if (result.size() <= 1 && !leadingVariable) {
            return new Query(result.get(0).step());
        }

        return new Patterns(result);
    }

    /**
     * Uses a chain up one fragment at a time, and each fragment starts where the previous one
     * ended. Example: "a b ?x c" from _start adds (a b, _start to x) and then (c, from x). A chain
     * that reaches this point with steps but no start throws, as does any later chain that does
     * not open with a variable.
     */
    private void splitStep(Step step, Optional<String> start, List<Named> result, Set<String> boundVars) {
        Result r = uncons(step);

        if (r.getStep().isPresent()) {

            Optional<String> end = r.getVariable();
            String s = start.orElseThrow(() -> new RuntimeException("a match step must have exactly one starting point"));

            if(end.isPresent()) {
                boundVars.add(end.get());
                result.add(Named.create(r.getStep().get(), s, end.get()));
            } else {
                result.add(Named.create(r.getStep().get(), s));
            }


            // A remainder exists only after uncons found a variable, so end is set for this call.
            if(r.getNext().isPresent()) {
                splitStep(r.getNext().get(), end, result, boundVars);
            }

        } else if (r.getVariable().isPresent() && r.getNext().isPresent()) {
            // A chain that opens with a variable may continue only from a name bound by an earlier
            // fragment's end.
            String starting = r.getVariable().get();
            if (!boundVars.contains(starting)) {
                throw new RuntimeException("use of unbound variable " + starting);
            }
            Step next = r.getNext().get();
            splitStep(next, Optional.of(starting), result, boundVars);
        } else {
            throw new RuntimeException(ASTPrinter.print(new Query(step)) + " is not a valid pattern fragment");
        }
    }

    /**
     * Binds the generated start for the first chain only; later chains get no start.
     */
    private List<Named> splitStep(Step step, boolean start, Set<String> boundVars) {
        List<Named> result = new ArrayList<>();
        final Optional<String> startVar;
        if(start) {
            boundVars.add(START);
            startVar = Optional.of(START);
        } else {
            startVar = Optional.empty();
        }
        splitStep(step, startVar, result, boundVars);
        return result;
    }

    /**
     * A chain split at its first variable: the steps before it (null if the chain opens with the
     * variable), the name without '?' (null if there is none), and the steps after it.
     */
    private class Result {

        @Nullable
        Step step;
        @Nullable
        String variable;
        Optional<Step> next;

        public Result(@Nullable Step step, @Nullable String variable, Optional<Step> next) {
            this.step = step;
            this.variable = variable;
            this.next = next;
        }

        public Optional<Step> getStep() {
            return Optional.ofNullable(step);
        }

        public Optional<String> getVariable() {
            return Optional.ofNullable(variable);
        }

        public Optional<Step> getNext() {
            return next;
        }


    }

    /**
     * Recurses to the first '?' step and rebuilds each earlier step with its successor's prefix as
     * next, so the returned step stops before the variable. Example: "a b ?x c" gives step "a b",
     * variable "x" and next "c"; "a b" gives itself with no variable and no next.
     */
    private Result uncons(Step step) {
        if(isVar(step.getName())) {
            return new Result(null, varName(step.getName()), step.getNext());
        } else if(step.getNext().isPresent()){
            Result res = uncons(step.getNext().get());
            return new Result(step.withNext(res.step), res.variable, res.getNext());
        } else {
            return new Result(step, null, Optional.empty());
        }
    }

    private static String varName(String s) {
        return s.substring(1);
    }

    private static boolean isVar(String s) {
        return s.charAt(0) == '?';
    }

    public static boolean isGenerated(String s) {
        return s.charAt(0) == '_';
    }


}
