/*
 * A class vertex result, tagged "class" in JSON. Five string fields identify it: language, two
 * library coordinates, version and class name. Equality, hashing and printing all use the same
 * five fields in the same order.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A class vertex, identified by the library coordinates and the class name.
 */
public class SglClass implements Vertex {

    /**
     * The fixed JSON tag for this kind of vertex.
     */
    @JsonProperty
    private final String type = "class";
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
     * Each parameter's JSON name matches its field's name, so Jackson can rebuild the object from
     * the JSON it writes. Any of the fields may be null.
     */
    public SglClass(@JsonProperty("language") final String language,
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
        final SglClass that = (SglClass) o;
        // Two classes are equal only when all five fields match. A single differing version makes
        // two otherwise identical classes distinct.
        return Objects.equals(language, that.language) &&
            Objects.equals(coord1, that.coord1) &&
            Objects.equals(coord2, that.coord2) &&
            Objects.equals(version, that.version) &&
            Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares, which keeps equal objects at equal hash
        // codes in sets and maps.
        return Objects.hash(language, coord1, coord2, version, name);
    }

    @Override
    public String toString() {
        // Prints the fields in a fixed order with quoted values, for example
        // class(language:'java', coord1:'g', coord2:'a', version:'1.0', name:'C'). A null field
        // prints as null without quotes.
        final StringBuffer sb = new StringBuffer("class(");
        sb.append("language:").append(Utility.quoteString(language));
        sb.append(", coord1:").append(Utility.quoteString(coord1));
        sb.append(", coord2:").append(Utility.quoteString(coord2));
        sb.append(", version:").append(Utility.quoteString(version));
        sb.append(", name:").append(Utility.quoteString(name));
        sb.append(')');
        return sb.toString();
    }
}
