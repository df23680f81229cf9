/*
 * A date result tagged "date" in JSON that wraps a java.util.Date and compares by that date.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.Objects;

/**
 * A date result.
 */
public class SglDate implements Result {

    @JsonProperty
    private final String type = "date";
    @JsonProperty
    private final Date value;

    /**
     * Keeps the given Date object as it is.
     */
    public SglDate(@JsonProperty("value") final Date value) {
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
        final SglDate that = (SglDate) o;
        // Date.equals compares the millisecond instant, so two dates in the same second but
        // different milliseconds are not equal.
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        // Prints Date.toString, which uses the JVM's default time zone; a null date prints "null".
        return String.valueOf(value);
    }
}
