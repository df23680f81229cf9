/*
 * A version range vertex tagged "version_range" in JSON. It names a library by language and two
 * coordinates and gives the range's from and to versions as text. Equality, hashing and printing
 * use all five fields.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A version range vertex: the versions of one library from one version to another.
 */
public class VersionRange implements Vertex {

    /**
     * The fixed JSON tag for this kind of vertex.
     */
    @JsonProperty
    private final String type = "version_range";
    @JsonProperty
    private final String language;
    @JsonProperty
    private final String coord1;
    @JsonProperty
    private final String coord2;
    /**
     * Versions are kept as plain strings. Nothing here parses them or checks that from comes
     * before to.
     */
    @JsonProperty
    private final String from;
    @JsonProperty
    private final String to;

    /**
     * Each parameter's JSON name matches its field's name, so Jackson can rebuild the range from
     * its JSON. Any field may be null.
     */
    public VersionRange(@JsonProperty("language") final String language,
                        @JsonProperty("coord1") final String coord1,
                        @JsonProperty("coord2") final String coord2,
                        @JsonProperty("from") final String from,
                        @JsonProperty("to") final String to) {
        this.language = language;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.from = from;
        this.to = to;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final VersionRange that = (VersionRange) o;
        // Ranges are equal only when all five fields match as text. Under this rule "1.0" and
        // "1.0.0" are different versions.
        return Objects.equals(language, that.language) &&
            Objects.equals(coord1, that.coord1) &&
            Objects.equals(coord2, that.coord2) &&
            Objects.equals(from, that.from) &&
            Objects.equals(to, that.to);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal ranges hash alike.
        return Objects.hash(language, coord1, coord2, from, to);
    }

    @Override
    public String toString() {
        // Example output: version_range(language:'java', coord1:'g', coord2:'a', from:'1.0',
        // to:'2.0'). A null field prints as null without quotes.
        final StringBuffer sb = new StringBuffer("version_range(");
        sb.append("language:").append(Utility.quoteString(language));
        sb.append(", coord1:").append(Utility.quoteString(coord1));
        sb.append(", coord2:").append(Utility.quoteString(coord2));
        sb.append(", from:").append(Utility.quoteString(from));
        sb.append(", to:").append(Utility.quoteString(to));
        sb.append(')');
        return sb.toString();
    }
}
