/*
 * Wraps a program body with the bindings that precede it. The bindings come in source order, and
 * whether the program changes data is decided only by the body. Visitors receive the node through
 * visitBindingSequence.
 */
package com.obbevia.sgl.lang.expr;

import com.obbevia.sgl.lang.ASTVisitor;

import java.util.List;
import java.util.Objects;

/**
 * let b1, b2, ... in body.
 */
public class BindingSequence implements Expr {
    /**
     * Kept in source order, which ASTPrinter keeps when printing.
     */
    private final List<Binding> bindings;
    private final Expr body;

    public BindingSequence(List<Binding> bindings, Expr body) {
        this.bindings = bindings;
        this.body = body;
    }

    @Override
    public <E, S, A> E accept(ASTVisitor<E, S, A> visitor) {
        return visitor.visitBindingSequence(this);
    }

    @Override
    public boolean isSGDL() {
        // The bindings never change data by themselves, so let x = ... in add ... is data-changing
        // while the same bindings before a query are not.
        return body.isSGDL();
    }

    public List<Binding> getBindings() {
        return bindings;
    }

    public Expr getBody() {
        return body;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BindingSequence that = (BindingSequence) o;
        // Binding lists compare element by element in order, so the same bindings in another order
        // are unequal.
        return Objects.equals(bindings, that.bindings) && Objects.equals(body, that.body);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bindings, body);
    }

    @Override
    public String toString() {
        return "BindingSequence{" + "bindings=" + bindings + ", body=" + body + '}';
    }
}
