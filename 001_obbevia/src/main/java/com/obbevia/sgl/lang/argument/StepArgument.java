/*
 * Wraps a nested step chain as an argument, with an optional keyword. The visitor sees it as a
 * traversal argument, and equality and printing cover both the keyword and the chain.
 */
package com.obbevia.sgl.lang.argument;

import com.obbevia.sgl.lang.ASTVisitor;
import com.obbevia.sgl.lang.step.Step;

import java.util.Objects;

/**
 * An argument holding a nested step chain, as in where(depends_on) or project(k: name).
 */
public class StepArgument extends Argument {
    private final Step step;

    public StepArgument(String keyword, Step step) {
        super(keyword);
        this.step = step;
    }

    @Override
    public <E, S, A> A accept(ASTVisitor<E, S, A> visitor) {
        // Dispatches to visitTraversalArgument; no visitStepArgument method is called.
        return visitor.visitTraversalArgument(this);
    }

    public Step getStep() {
        return step;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StepArgument other = (StepArgument) o;
        // Two step arguments are equal only when both the keyword (or its absence) and the whole
        // step chain match.
        return Objects.equals(getKeyword(), other.getKeyword()) && Objects.equals(step, other.step);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getKeyword(), step);
    }

    @Override
    public String toString() {
        // Prints k: chain when a keyword is present, otherwise the chain alone.
        return getKeyword().map(k -> String.format("%s: %s", k, step)).orElseGet(step::toString);
    }
}
