/*
 * Decides whether an expression should run in OLAP mode from features of its steps. analyze
 * expands bindings, then walks every action, query and pattern step, setting flags in one shared
 * Result for path steps, meta steps (where, not, union) and scans while tracking the deepest step
 * chain; the SGDL flag comes from the expression itself. useOLAP rejects SGDL expressions and
 * those with path or meta steps, and otherwise accepts any that has a scan or a depth above 3.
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

import java.util.Comparator;
import java.util.Objects;

public class CostAnalysisVisitor extends ASTVisitor<Void, Integer, Integer> {

    public static boolean useOLAP(Expr expr) {
        return useOLAP(analyze(expr));
    }

    public static boolean useOLAP(Result result) {
        if (result.isSGDL || result.hasPathStep|| result.hasMetaStep) {
            return false;
        } else {
            // Example: a chain of four steps a.b.c.d gives maxDepth 4 and so selects OLAP; a chain
            // of three does not, unless some step's only argument is a wildcard.
            boolean deepQuery = result.maxDepth > 3;
            if (result.hasScan || deepQuery) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static Result analyze(Expr expr) {
        CostAnalysisVisitor visitor = new CostAnalysisVisitor();
        // Expansion must come first: visitBindingSequence throws, and expansion removes
        // BindingSequence nodes so bound chains count toward depth and flags.
        expr = BindingExpansionVisitor.expand(expr);
        expr.accept(visitor);
        Result result = visitor.result;
        // The walk never sets isSGDL; it is taken from the expanded expression.
        result.isSGDL = expr.isSGDL();
        return result;
    }

    /**
     * Written by every visit call of this instance and handed to the caller, so each analysis
     * needs a new visitor.
     */
    private final Result result = new Result();

    @Override
    public Void visitBindingSequence(BindingSequence bindingSequence) {
        throw new IllegalStateException("bindings should have been stripped by this point");
    }

    @Override
    public Void visitSequence(Sequence sequence) {
        sequence.getActions().forEach(a -> a.accept(this));
        return null;
    }

    @Override
    public Void visitAddAction(AddAction action) {
        action.getStep().accept(this);
        return null;
    }

    @Override
    public Void visitRemoveAction(RemoveAction action) {
        action.getStep().accept(this);
        return null;
    }

    @Override
    public Void visitQuery(Query query) {
        query.getStep().accept(this);
        return null;
    }

    @Override
    public Integer visitStep(Step step) {
        switch (step.getName()) {
            case "path":
                result.hasPathStep = true;
                break;
            case "where":
            case "not":
            case "union":
                result.hasMetaStep = true;
                break;
            default:
                break;
        }
        // A step whose only argument is a wildcard counts as a scan.
        if (step.getArguments().size() == 1 && step.getArguments().get(0) instanceof WildcardArgument) {
            result.hasScan = true;
        }
        // Depth counts steps along the next chain: for a.b.c, c returns 1, b returns 2 and a
        // returns 3.
        int depthSoFar = 1 + step.getNext().map(n -> n.accept(this)).orElse(0);
        // The deepest nested step argument, or 0 when the step has no arguments.
        int argDepth = step
                .getArguments()
                .stream()
                .map(a -> a.accept(this))
                .max(Comparator.comparingInt(a -> a))
                .orElse(0);
        // Returns the larger of this chain's depth and its argument depths, and records it in the
        // running maximum over everything visited so far. A parent's depthSoFar builds on the
        // returned value. Argument depths are compared with it but never added to it.
        int depth = Math.max(depthSoFar, argDepth);
        result.maxDepth = Math.max(result.maxDepth, depth);
        return depth;

    }

    @Override
    public Integer visitPredicateArgument(PredicateArgument predicateArgument) {
        return 0;
    }

    @Override
    public Integer visitTraversalArgument(StepArgument stepArgument) {
        // A step argument's depth is that of its nested chain; predicate and wildcard arguments
        // count 0.
        return stepArgument.getStep().accept(this);
    }

    @Override
    public Integer visitWildcardArgument(WildcardArgument wildcardArgument) {
        return 0;
    }

    @Override
    public Void visitPatterns(Patterns patterns) {
        patterns.getSteps().forEach(s -> s.accept(this));
        return null;
    }

    /**
     * Mutable holder of the analysis; the package-private constructor starts at depth 0 with all
     * flags false, and equals and hashCode compare all five fields.
     */
    public static class Result {

        public int maxDepth = 0;
        public boolean hasPathStep = false;
        public boolean hasMetaStep = false;
        public boolean isSGDL = false;
        public boolean hasScan = false;

        Result() {
        }

        public Result(int maxDepth, boolean hasPathStep, boolean hasMetaStep, boolean isSGDL, boolean hasScan) {
            this.maxDepth = maxDepth;
            this.hasPathStep = hasPathStep;
            this.hasMetaStep = hasMetaStep;
            this.isSGDL = isSGDL;
            this.hasScan = hasScan;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Result result = (Result) o;
            return maxDepth == result.maxDepth &&
                    hasPathStep == result.hasPathStep &&
                    hasMetaStep == result.hasMetaStep &&
                    isSGDL == result.isSGDL &&
                    hasScan == result.hasScan;
        }

        @Override
        public int hashCode() {

            return Objects.hash(maxDepth, hasPathStep, hasMetaStep, isSGDL, hasScan);
        }

        @Override
        public String toString() {
            return "Result{" +
                    "maxDepth=" + maxDepth +
                    ", hasPathStep=" + hasPathStep +
                    ", hasMetaStep=" + hasMetaStep +
                    ", isSGDL=" + isSGDL +
                    ", hasScan=" + hasScan +
                    '}';
        }
    }

}
