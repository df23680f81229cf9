/*
 * Immutable edge record between two Result endpoints, with a label and a property map. Jackson
 * builds it through the annotated constructor and writes it back out through the annotated fields.
 * Equality and hashing cover every field, and toString renders the edge as an arrow between the
 * endpoints' own strings.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class EdgeResult implements Result {

  /**
   * Constant tag, serialized as "edge" with every instance and included in equals and hashCode.
   */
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

  public EdgeResult(@JsonProperty("label") String label, @JsonProperty("from") Result from,
                    @JsonProperty("to") Result to, @JsonProperty("properties") Map<String, Object> properties) {
    this.label = label;
    this.from = from;
    this.to = to;
    this.properties = properties;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    EdgeResult that = (EdgeResult) o;
    return Objects.equals(this.type, that.type)
        && Objects.equals(label, that.label)
        && Objects.equals(from, that.from) && Objects.equals(to, that.to)
        && Objects.equals(properties, that.properties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, label, from, to, properties);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(from.toString());
    sb.append(" -");
    sb.append(label);
    // Properties appear only when the map is non-empty: label "calls" with {w=1} renders "A
    // -calls(w: 1)-> B", and with an empty map "A -calls-> B".
    if (!properties.isEmpty()) {
      sb.append("(");
      sb.append(properties.entrySet().stream().map(e -> String.format("%s: %s", e.getKey(), e.getValue())).collect(
          Collectors.joining(", ")));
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
