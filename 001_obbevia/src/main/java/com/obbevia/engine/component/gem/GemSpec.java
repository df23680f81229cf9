/*
 * Immutable record of one gem spec entry: its coordinates, the line it was read from, and the gems
 * it lists as requirements. The nested builder collects these in any order, and build copies the
 * requirements into an immutable set.
 */
package com.obbevia.engine.component.gem;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.obbevia.api.data.evidence.Coordinates;

import java.util.LinkedHashSet;

/**
 * Represent a gem specification. A gem specifcation lives nested under the specs section.
 */
public class GemSpec {

  public static class Builder {

    private Coordinates coordinates;
    /**
     * Stays null if withLineNumber is never called, and the getter then returns null.
     */
    private Integer lineNumber;
    /**
     * A linked set drops repeated requirements and keeps first-seen order, which
     * ImmutableSet.copyOf preserves.
     */
    private LinkedHashSet<Coordinates> transitives = Sets.newLinkedHashSet();

    public Builder withCoordinates(Coordinates coordinates) {
      this.coordinates = coordinates;
      return this;
    }

    public Builder withLineNumber(Integer lineNumber) {
      this.lineNumber = lineNumber;
      return this;
    }

    public Builder withTransitive(Coordinates coordinates) {
      this.transitives.add(coordinates);
      return this;
    }

    public GemSpec build() {
      return new GemSpec(this);
    }
  }

  private final Coordinates coordinates;
  private final ImmutableSet<Coordinates> transitives;
  private final Integer lineNumber;

  private GemSpec(Builder builder) {
    this.coordinates = builder.coordinates;
    // Copied, so later additions to the builder do not reach a built spec.
    this.transitives = ImmutableSet.copyOf(builder.transitives);
    this.lineNumber = builder.lineNumber;
  }

  public Coordinates getCoordinates() {
    return coordinates;
  }

  public ImmutableSet<Coordinates> getTransitives() {
    return transitives;
  }

  public Integer getLineNumber() {
    return lineNumber;
  }

  @Override
  public String toString() {
    return "GemSpec{"
        + "coordinates=" + coordinates
        + ", transitives=" + transitives
        + ", lineNumber=" + lineNumber
        + '}';
  }
}
