/*
 * A list result tagged "list" in JSON, whose elements are themselves results, compared in order.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A list result.
 */
public class SglList implements Result {

    @JsonProperty
    private final String type = "list";
    @JsonProperty
    private final List<Result> values;

    /**
     * Keeps the given list; its order is the order that equals and toString see.
     */
    public SglList(@JsonProperty("values") final List<Result> values) {
        this.values = values;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SglList that = (SglList) o;
        // List.equals compares elements in order, so [1, 2] and [2, 1] differ.
        return Objects.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        // Elements are printed with their own toString, for example [1, 'a']; an empty list prints
        // as [].
        return values.stream().map(Result::toString).collect(Collectors.joining(", ", "[", "]"));
    }
}
