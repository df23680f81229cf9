/*
 * An integer result held as a long and tagged "numeric" in JSON; two instances are equal exactly
 * when their values are equal.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A number result, such as a count.
 */
public class Numeric implements Result {

    @JsonProperty
    private final String type = "numeric";
    /**
     * Held as a long, so any whole count up to Long.MAX_VALUE fits.
     */
    @JsonProperty
    private final long value;

    public Numeric(@JsonProperty("value") final long value) {
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Numeric that = (Numeric) o;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        // Prints plain digits with no quoting, for example 42 prints as "42".
        return String.valueOf(value);
    }
}
