/*
 * Stand-in for the SDK's graph container (the maker's library, which can't be had here).
 */
package com.srcclr.sdk;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * The graphs found in one scan, one a module or manifest.
 */
public final class LibraryGraphContainer {

  public static final LibraryGraphContainer EMPTY_GRAPH = new Builder().build();

  @JsonDeserialize(as = LinkedHashSet.class)
  private Set<LibraryGraph> graphs = new LinkedHashSet<>();

  private LibraryGraphContainer() {}

  public Set<LibraryGraph> getGraphs() {
    return Collections.unmodifiableSet(graphs);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LibraryGraphContainer && graphs.equals(((LibraryGraphContainer) o).graphs);
  }

  @Override
  public int hashCode() {
    return Objects.hash(graphs);
  }

  public static class Builder {
    private final Set<LibraryGraph> graphs = new LinkedHashSet<>();

    public Builder withGraph(LibraryGraph graph) {
      graphs.add(graph);
      return this;
    }

    public Builder withGraphs(Collection<LibraryGraph> graphs) {
      this.graphs.addAll(graphs);
      return this;
    }

    public LibraryGraphContainer build() {
      LibraryGraphContainer container = new LibraryGraphContainer();
      container.graphs = new LinkedHashSet<>(graphs);
      return container;
    }
  }
}
