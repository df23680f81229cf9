/*
 * A license vertex result, tagged "license" in JSON, whose equality and hash depend on its name
 * alone.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A license vertex, identified by its name.
 */
public class License implements Vertex {

    /**
     * The fixed JSON tag for this kind of vertex.
     */
    @JsonProperty
    private final String type = "license";
    @JsonProperty
    private final String name;

    /**
     * The name may be null; equals, hashCode and toString all accept that.
     */
    public License(@JsonProperty("name") final String name) {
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
        final License that = (License) o;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        // A name of x prints as license(name:'x'), and a null name prints as license(name:null).
        final StringBuffer sb = new StringBuffer("license(");
        sb.append("name:").append(Utility.quoteString(name));
        sb.append(')');
        return sb.toString();
    }
}
