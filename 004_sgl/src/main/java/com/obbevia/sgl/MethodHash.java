/*
 * Identifies a method by a hash string together with an integer length, as a vertex with the tag
 * "method_hash". Both values must match for two instances to be equal, and both feed the hash
 * code.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class MethodHash implements Vertex {

    @JsonProperty
    private final String type = "method_hash";

    @JsonProperty
    private final int length;
    @JsonProperty
    private final String hash;

    public MethodHash(@JsonProperty("length") final int length,
                      @JsonProperty("hash") final String hash) {
        this.length = length;
        this.hash = hash;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("method_hash(");
        // length is an int, so this line wraps it in single quotes itself instead of passing it
        // through Utility.quoteString. With length 12 this part reads length:'12'.
        sb.append("length:'").append(length).append('\'');
        sb.append(", hash:").append(Utility.quoteString(hash));
        sb.append(')');
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final MethodHash that = (MethodHash) o;
        return length == that.length &&
            Objects.equals(type, that.type) &&
            Objects.equals(hash, that.hash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, length, hash);
    }

    public String getHash() {
        return hash;
    }

    public int getLength() {
        return length;
    }
}
