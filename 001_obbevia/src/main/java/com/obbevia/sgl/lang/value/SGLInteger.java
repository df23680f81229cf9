/*
 * Wraps an Integer as an SGL value that reports itself as an integer. ParseVisitor builds one for
 * each integer literal, and the value prints as plain digits.
 */
package com.obbevia.sgl.lang.value;

import java.util.Objects;

public class SGLInteger implements Value<Integer> {
    private final Integer value;

    private SGLInteger(Integer value) {
        this.value = value;
    }

    /**
     * Makes a new instance on every call; instances compare by value, not identity.
     */
    public static SGLInteger of(Integer value) {
        return new SGLInteger(value);
    }

    @Override
    public boolean isInteger() {
        return true;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equal when the wrapped Integers are equal by equals.
        return Objects.equals(value, ((SGLInteger) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        // Unquoted digits, so printing keeps integers apart from quoted strings.
        return String.valueOf(value);
    }
}
