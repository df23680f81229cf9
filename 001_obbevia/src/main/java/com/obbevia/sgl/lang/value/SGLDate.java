/*
 * Wraps a java.util.Date as an SGL value that reports itself as a date. Equality follows
 * Date.equals, and printing quotes the instant so it reads as a string literal.
 */
package com.obbevia.sgl.lang.value;

import com.obbevia.sgl.Utility;

import java.util.Date;
import java.util.Objects;

public class SGLDate implements Value<Date> {
    private final Date value;

    /**
     * Private, so instances come only through of.
     */
    private SGLDate(Date value) {
        this.value = value;
    }

    public static SGLDate of(Date value) {
        return new SGLDate(value);
    }

    @Override
    public boolean isDate() {
        return true;
    }

    @Override
    public Date getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((SGLDate) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        // Date.toInstant().toString() gives an ISO-8601 instant in UTC ending in Z, then quoted by
        // Utility.quoteString.
        return Utility.quoteString(value.toInstant().toString());
    }
}
