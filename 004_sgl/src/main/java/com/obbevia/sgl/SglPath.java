/*
 * A path result tagged "path" in JSON, holding the walked objects in order and comparing them in
 * that order.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A path result: the vertices (and edges) walked, in order.
 */
public class SglPath implements Result {

    @JsonProperty
    private final String type = "path";
    @JsonProperty
    private final List<Result> objects;

    /**
     * Keeps the given list of steps; the order of the walk must be kept for equality to hold.
     */
    public SglPath(@JsonProperty("objects") final List<Result> objects) {
        this.objects = objects;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final SglPath that = (SglPath) o;
        return Objects.equals(objects, that.objects);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objects);
    }

    @Override
    public String toString() {
        // Each step after the first goes on a new line starting with "  -> ". For example, steps a
        // and b print as path(a, then a new line and "  -> b)". An empty path prints path().
        return objects.stream().map(Result::toString).collect(Collectors.joining("\n  -> ", "path(", ")"));
    }
}
