/*
 * Pairs a method with its attribute flags, read from JSON, and compares by both.
 */
package com.obbevia.methods;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.EnumSet;
import java.util.Objects;

/**
 * A method as declared in a class, with its attributes.
 */
public class MethodDefinition {

  public enum Attribute {
    SYNTHETIC,
    ABSTRACT
  }

  private final MethodInfo method;
  private final EnumSet<Attribute> attributes;

  @JsonCreator
  public MethodDefinition(
      @JsonProperty("method") MethodInfo method,
      @JsonProperty("attributes") EnumSet<Attribute> attributes) {
    this.method = method;
    // A null argument, including attributes missing from JSON, becomes an empty set, so
    // getAttributes never returns null.
    this.attributes = attributes == null ? EnumSet.noneOf(Attribute.class) : attributes;
  }

  public MethodInfo getMethod() {
    return method;
  }

  /**
   * Returns the stored EnumSet itself, so adding to it changes this definition's equality and
   * hash.
   */
  public EnumSet<Attribute> getAttributes() {
    return attributes;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires an exact class match; only definitions with an equal method and the same flags are
    // equal.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MethodDefinition that = (MethodDefinition) o;
    return Objects.equals(method, that.method) && Objects.equals(attributes, that.attributes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(method, attributes);
  }

  @Override
  public String toString() {
    return method + " " + attributes;
  }
}
