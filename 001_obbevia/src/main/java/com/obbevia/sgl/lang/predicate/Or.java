/*
 * Disjunction of two predicates. It keeps operand order for equality and printing, and its hash is
 * salted with "or" so it differs from an And over the same operands.
 */
package com.obbevia.sgl.lang.predicate;

import com.obbevia.sgl.lang.PredicateVisitor;

import java.util.Objects;

public class Or implements Predicate {
    private final Predicate left;
    private final Predicate right;

    public Or(Predicate left, Predicate right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public <R> R accept(PredicateVisitor<R> visitor) {
        return visitor.visitOr(this);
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
        Or that = (Or) o;
        // Operand order counts: a or b differs from b or a.
        return Objects.equals(left, that.left) && Objects.equals(right, that.right);
    }

    @Override
    public int hashCode() {
        // The "or" tag separates this hash from an And with the same operands.
        return Objects.hash(left, right, "or");
    }

    @Override
    public String toString() {
        // Always parenthesized, so mixing with and keeps its grouping when printed.
        return String.format("(%s or %s)", left, right);
    }
}
