/*
 * Delta key that pairs a MethodInfo with an optional tag. Equality and hashing use both parts, so
 * one method under two tags, or with and without a tag, makes two separate entries. coerce turns
 * it into a DeltaMethod for serialization.
 */
package com.obbevia.librarydiffs.delta;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.obbevia.methods.MethodInfo;

import java.util.Objects;

public class TaggedMethod implements ToDeltaMethod {
    @JsonUnwrapped
    private final MethodInfo method;
    private final String tag; // nullable

    /**
     * An untagged method has a null tag, which DeltaMethod leaves out of its JSON.
     */
    public TaggedMethod(MethodInfo m) {
        this(m, null);
    }

    public TaggedMethod(MethodInfo m, String tag) {
        this.method = m;
        this.tag = tag;
    }

    @Override
    public DeltaMethod coerce(Op op) {
        return new DeltaMethod(this.method, op, this.tag);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TaggedMethod that = (TaggedMethod) o;
        return Objects.equals(method, that.method)
                && Objects.equals(tag, that.tag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, tag);
    }

    @Override
    public String toString() {
        return "TaggedMethod{"
                + "method=" + method
                + ", tag='" + tag + '\''
                + '}';
    }

    public MethodInfo getMethod() {
        return method;
    }

    public String getTag() {
        return tag;
    }
}
