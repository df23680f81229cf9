/*
 * Describes a library as a graph vertex identified by language, coord1, coord2 and version, with
 * the constant type "library" as its JSON tag. The same four fields drive equals, hashCode and the
 * text form. That text follows the pattern library(language:…, coord1:…, coord2:…, version:…),
 * with each value passed through Utility.quoteString.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class Library implements Vertex {

    @JsonProperty
    private final String type = "library";
    @JsonProperty
    private final String language;
    @JsonProperty
    private final String coord1;
    @JsonProperty
    private final String coord2;
    @JsonProperty
    private final String version;

    /**
     * Jackson builds instances from JSON keys named like the parameters. No value is checked, so
     * any field may be null, and Objects.equals and Objects.hash below accept that.
     */
    public Library(@JsonProperty("language") final String language,
                   @JsonProperty("coord1") final String coord1,
                   @JsonProperty("coord2") final String coord2,
                   @JsonProperty("version") final String version) {
        this.language = language;
        this.coord1 = coord1;
        this.coord2 = coord2;
        this.version = version;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Library library = (Library) o;
        // Two libraries are equal only when all four fields match, so the same coordinates at
        // different versions stay distinct.
        return Objects.equals(language, library.language) &&
            Objects.equals(coord1, library.coord1) &&
            Objects.equals(coord2, library.coord2) &&
            Objects.equals(version, library.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, coord1, coord2, version);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("library(");
        sb.append("language:").append(Utility.quoteString(language));
        sb.append(", coord1:").append(Utility.quoteString(coord1));
        sb.append(", coord2:").append(Utility.quoteString(coord2));
        sb.append(", version:").append(Utility.quoteString(version));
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
}
