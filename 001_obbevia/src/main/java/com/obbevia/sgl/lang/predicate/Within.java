/*
 * Predicate holding a list of candidate values in source order. Comparison is list equality, so
 * both order and duplicates count.
 */
package com.obbevia.sgl.lang.predicate;

import com.obbevia.sgl.lang.PredicateVisitor;
import com.obbevia.sgl.lang.value.Value;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The property equals one of the values.
 */
public class Within implements Predicate {
    private final List<Value> values;

    public Within(List<Value> values) {
        this.values = values;
    }

    @Override
    public <R> R accept(PredicateVisitor<R> visitor) {
        return visitor.visitWithin(this);
    }

    public List<Value> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // List equality: within(1, 2) differs from within(2, 1), and from within(1, 1, 2).
        return Objects.equals(values, ((Within) o).values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        // Values 1 and 2 print as within(1, 2); string values are quoted by their own toString.
        return values.stream().map(String::valueOf).collect(Collectors.joining(", ", "within(", ")"));
    }
}
