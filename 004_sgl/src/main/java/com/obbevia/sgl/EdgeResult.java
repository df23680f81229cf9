/*
 * Represents an edge as a query result whose two ends are themselves results, so an end can be any
 * vertex type or even another edge. Jackson builds it from JSON with label, from, to and
 * properties keys, and the constant type field marks it as an edge in serialized output. toString
 * draws a compact arrow from the ends' own text forms.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class EdgeResult implements Result {

    @JsonProperty
    private final String type = "edge";
    @JsonProperty
    private final String label;
    @JsonProperty
    private final Result from;
    @JsonProperty
    private final Result to;
    @JsonProperty
    private final Map<String, Object> properties;

    public EdgeResult(
                @JsonProperty("label") final String label,
                @JsonProperty("from") final Result from,
                @JsonProperty("to") final Result to,
                @JsonProperty("properties") final Map<String, Object> properties) {
        this.label = label;
        this.from = from;
        this.to = to;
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
        final EdgeResult that = (EdgeResult) o;
        return Objects.equals(type, that.type) &&
                Objects.equals(label, that.label) &&
                Objects.equals(from, that.from) &&
                Objects.equals(to, that.to) &&
                Objects.equals(properties, that.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, label, from, to, properties);
    }

    @Override
    public String toString() {
        // Example: if from prints as A, the label is calls, properties is {depth=2} and to prints
        // as B, this builds "A -calls(depth: 2)-> B". With no properties it builds "A -calls-> B".
        // from, to and properties must be non-null here, or the calls below throw a
        // NullPointerException.
        final StringBuffer sb = new StringBuffer();
        sb.append(from.toString());
        sb.append(" -").append(label);
        if (!properties.isEmpty()) {
            sb.append("(");
            sb.append(properties.entrySet().stream()
                    .map(e -> String.format("%s: %s", e.getKey(), e.getValue()))
                    .collect(Collectors.joining(", ")));
            sb.append(')');
        }
        sb.append("-> ");
        sb.append(to.toString());
        return sb.toString();
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public Result getFrom() {
        return from;
    }

    public Result getTo() {
        return to;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
