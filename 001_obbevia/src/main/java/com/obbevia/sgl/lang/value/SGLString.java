/*
 * Wraps a String as an SGL value that reports itself as a string. ParseVisitor relies on isString
 * to accept regex patterns, and printing quotes the text.
 */
package com.obbevia.sgl.lang.value;

import com.obbevia.sgl.Utility;

import java.util.Objects;

public class SGLString implements Value<String> {
    private final String value;

    /**
     * Private, so instances come only through of.
     */
    private SGLString(String value) {
        this.value = value;
    }

    public static SGLString of(String value) {
        return new SGLString(value);
    }

    @Override
    public boolean isString() {
        // ParseVisitor checks this before building a Regex predicate.
        return true;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((SGLString) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        // Quoted through Utility.quoteString, so the printed form is a string literal again.
        return Utility.quoteString(value);
    }
}
