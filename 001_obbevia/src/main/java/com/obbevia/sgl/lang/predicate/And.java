/*
 * Conjunction of two predicates. It keeps operand order for equality and printing, and its hash is
 * salted so it differs from an Or over the same operands.
 */
package com.obbevia.sgl.lang.predicate;

import com.obbevia.sgl.lang.PredicateVisitor;

import java.util.Objects;

public class And implements Predicate {
    private final Predicate left;
    private final Predicate right;

    public And(Predicate left, Predicate right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public <R> R accept(PredicateVisitor<R> visitor) {
        return visitor.visitAnd(this);
    }

    public Predicate getLeft() {
        return left;
    }

    public Predicate getRight() {
        return right;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        And that = (And) o;
        // Operand order counts: a and b differs from b and a.
        return Objects.equals(left, that.left) && Objects.equals(right, that.right);
    }

    @Override
    public int hashCode() {
        // The "and" tag keeps this hash apart from an Or with the same left and right, whose tag
        // is "or".
        return Objects.hash(left, right, "and");
    }

    @Override
    public String toString() {
        // Always parenthesized, so nested conjunctions print with their grouping.
        return String.format("(%s and %s)", left, right);
    }
}
