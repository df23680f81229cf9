/*
 * Base for add and remove actions over one step chain. Every action counts as data-changing, and
 * equality is by step within the same concrete class.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.step.Step;

import java.util.Objects;

/**
 * An add or remove of the vertex or edge a step chain describes.
 */
public abstract class Action implements Expr {
    protected final Step step;

    protected Action(Step step) {
        this.step = step;
    }

    @Override
    public boolean isSGDL() {
        // Actions always make a program data-changing.
        return true;
    }

    public Step getStep() {
        return step;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // getClass is compared, so an AddAction and a RemoveAction with the same step are not
        // equal.
        return Objects.equals(step, ((Action) o).step);
    }

    @Override
    public int hashCode() {
        return Objects.hash(step);
    }
}
