/*
 * Wraps a single hash string as a vertex with the tag "library_hash". Equality, hashing and the
 * text form library_hash(hash:…) all depend on that one field.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A library hash vertex, identified by its hash value.
 */
public class LibraryHash implements Vertex {

    @JsonProperty
    private final String type = "library_hash";

    @JsonProperty
    private final String hash;

    /**
     * Jackson fills hash from the JSON key of the same name. A null hash is accepted and equals
     * only another instance whose hash is also null.
     */
    public LibraryHash(@JsonProperty("hash") final String hash) {
        this.hash = hash;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("library_hash(");
        sb.append("hash:").append(Utility.quoteString(hash));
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
        final LibraryHash libraryHash = (LibraryHash) o;
        return Objects.equals(hash, libraryHash.hash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hash);
    }

    public String getHash() {
        return hash;
    }
}
