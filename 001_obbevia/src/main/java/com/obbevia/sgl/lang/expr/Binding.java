/*
 * Pairs a variable name with the step chain it stands for, as built from each let binding by
 * ParseVisitor. Equality and hashing use both the name and the chain, so two bindings of the same
 * name to different chains differ.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.step.Step;

import java.util.Objects;

/**
 * let variable = expr: the name stands for the step chain wherever it is used without arguments.
 */
public class Binding {
    private final String variable;
    /**
     * The bound chain, stored as parsed and not evaluated here.
     */
    private final Step expr;

    public Binding(String variable, Step expr) {
        this.variable = variable;
        this.expr = expr;
    }

    public String getVariable() {
        return variable;
    }

    public Step getExpr() {
        return expr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Binding binding = (Binding) o;
        // Both the name and the full chain must match.
        return Objects.equals(variable, binding.variable) && Objects.equals(expr, binding.expr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(variable, expr);
    }

    @Override
    public String toString() {
        return "Binding{" + "variable='" + variable + '\'' + ", expr=" + expr + '}';
    }
}
