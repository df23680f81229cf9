/*
 * Holds one labelled, directed graph edge whose endpoints can be of any type V, plus a map of
 * extra properties, as an immutable value. Jackson builds it from JSON through the annotated
 * constructor. Equality, hashing and the text form all use the same four fields, so two edges with
 * equal label, endpoints and properties can stand in for each other in sets and maps.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Objects;

public class Edge<V> {

    @JsonProperty
    private final String label;
    @JsonProperty
    private final V outV;
    @JsonProperty
    private final V inV;
    @JsonProperty
    private final Map<String, Object> properties;

    /**
     * Jackson calls this constructor and matches each JSON key to the parameter with the same
     * name. The properties map is stored exactly as passed in.
     */
    public Edge(@JsonProperty("label") final String label,
                @JsonProperty("outV") final V outV,
                @JsonProperty("inV") final V inV,
                @JsonProperty("properties") final Map<String, Object> properties) {
        this.label = label;
        this.outV = outV;
        this.inV = inV;
        this.properties = properties;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The cast cannot check V at run time; only the getClass test above guards it, and
        // Objects.equals on the endpoints does the real comparison.
        final Edge<V> edge = (Edge<V>) o;
        return Objects.equals(label, edge.label) &&
                Objects.equals(outV, edge.outV) &&
                Objects.equals(inV, edge.inV) &&
                Objects.equals(properties, edge.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(label, outV, inV, properties);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Edge{");
        sb.append("label=").append(label);
        sb.append(", outV=").append(outV);
        sb.append(", inV=").append(inV);
        sb.append(", properties=").append(properties);
        sb.append('}');
        return sb.toString();
    }

    public String getLabel() {
        return label;
    }

    public V getOutV() {
        return outV;
    }

    public V getInV() {
        return inV;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
