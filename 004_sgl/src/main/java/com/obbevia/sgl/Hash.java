/*
 * A map-shaped SGL result that serializes to JSON with a fixed "hash" type tag, and compares and
 * hashes by its entries.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A map result, such as a projection or a value map.
 */
public class Hash implements Result {

    /**
     * The constant tag names the kind of result in the JSON.
     */
    @JsonProperty
    private final String type = "hash";
    @JsonProperty
    private final Map<String, Result> values;

    /**
     * Keeps the map it is given. Its iteration order decides the order of toString.
     */
    public Hash(@JsonProperty("values") final Map<String, Result> values) {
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
        final Hash that = (Hash) o;
        return Objects.equals(values, that.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        // Entries print in the map's order, for example {a: 1, b: 'x'}.
        return values.entrySet().stream()
                .map(e -> e.getKey() + ": " + e.getValue())
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
