/*
 * A text result tagged "string" in JSON that compares by its text and prints it as a quoted SGL
 * literal.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A text result, such as a property value.
 */
public class SglString implements Result {

    @JsonProperty
    private final String type = "string";
    @JsonProperty
    private final String value;

    /**
     * The value may be null; equality and printing both accept that.
     */
    public SglString(@JsonProperty("value") final String value) {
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
        final SglString that = (SglString) o;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        // Prints the text quoted, so it reads back as the same literal; a null value prints as
        // null without quotes.
        return Utility.quoteString(value);
    }
}
