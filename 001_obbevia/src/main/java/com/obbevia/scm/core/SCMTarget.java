/*
 * Immutable name and TargetType pair created through its Builder.
 */
package com.obbevia.scm.core;

import javax.annotation.concurrent.Immutable;

@Immutable
public final class SCMTarget {

  public static class Builder {

    private String name;
    private TargetType type;

    public Builder withName(String name) {
      this.name = name;
      return this;
    }

    public Builder withType(TargetType type) {
      this.type = type;
      return this;
    }

    public SCMTarget build() {
      return new SCMTarget(this);
    }
  }

  /**
   * Built with no setters called, so name and type are both null; its toString gives SCMTarget
   * [name=null, type=null].
   */
  public static final SCMTarget EMPTY = new Builder().build();

  private final String name;
  private final TargetType type;

  private SCMTarget(Builder builder) {
    this.name = builder.name;
    this.type = builder.type;
  }

  @Override
  public String toString() {
    return String.format("SCMTarget [name=%s, type=%s]", name, type);
  }

  public String getName() {
    return name;
  }

  public TargetType getType() {
    return type;
  }
}
