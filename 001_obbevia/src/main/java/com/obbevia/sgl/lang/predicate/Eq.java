/*
 * A bare value used as a predicate, built by ParseVisitor when no operator is present. It prints
 * as just the value, so a keyword argument such as name: 'x' prints without any operator.
 */
package com.obbevia.sgl.lang.predicate;

import com.obbevia.sgl.lang.PredicateVisitor;
import com.obbevia.sgl.lang.value.Value;

import java.util.Objects;

/**
 * A plain value: the property equals it.
 */
public class Eq implements Predicate {
    /**
     * Wrapped value. StepToTP reads it through Argument.asValue when building vertex properties.
     */
    private final Value value;

    public Eq(Value value) {
        this.value = value;
    }

    @Override
    public <R> R accept(PredicateVisitor<R> visitor) {
        return visitor.visitEq(this);
    }

    public Value getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((Eq) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        // The value's own toString decides the form: integers as digits, strings quoted through
        // Utility.quoteString.
        return String.valueOf(value);
    }
}
