/*
 * Describes a source file as a graph vertex that Jackson builds from JSON through the annotated
 * constructor, with the constant type "file" as its tag. All five string fields decide equality.
 * Each field also passes through Utility.quoteString to form a text in the pattern
 * file(language:…, coord1:…, coord2:…, version:…, name:…).
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A source file vertex, identified by the language, coord1, coord2,
 * version and name of the file.
 */
public class File implements Vertex {

    @JsonProperty
    private final String type = "file";
    @JsonProperty
    private final String language;
    @JsonProperty
    private final String coord1;
    @JsonProperty
    private final String coord2;
    @JsonProperty
    private final String version;
    @JsonProperty
    private final String name;

    /**
     * No parameter is validated, so any field may be null; Objects.equals and Objects.hash below
     * accept nulls.
     */
    public File(@JsonProperty("language") final String language,
                @JsonProperty("coord1") final String coord1,
                @JsonProperty("coord2") final String coord2,
                @JsonProperty("version") final String version,
                @JsonProperty("name") final String name) {
        this.language = language;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.version = version;
        this.name = name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final File file = (File) o;
        // All five fields must match, and a null field is equal only to another null.
        return Objects.equals(language, file.language) &&
            Objects.equals(coord1, file.coord1) &&
            Objects.equals(coord2, file.coord2) &&
            Objects.equals(version, file.version) &&
            Objects.equals(name, file.name);
    }

    @Override
    public int hashCode() {
        // name is left out of the hash, so files that differ only by name share a hash code. The
        // contract still holds, because equal files always agree on the four hashed fields.
        return Objects.hash(language, coord1, coord2, version);
    }

    @Override
    public String toString() {
        // Fields print in the constructor's order, and each value goes through
        // Utility.quoteString.
        final StringBuffer sb = new StringBuffer("file(");
        sb.append("language:").append(Utility.quoteString(language));
        sb.append(", coord1:").append(Utility.quoteString(coord1));
        sb.append(", coord2:").append(Utility.quoteString(coord2));
        sb.append(", version:").append(Utility.quoteString(version));
        sb.append(", name:").append(Utility.quoteString(name));
        sb.append(')');
        return sb.toString();
    }

    public String getLanguage() {
        return language;
    }

    public String getCoord1() {
        return coord1;
    }

    public String getCoord2() {
        return coord2;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }
}
