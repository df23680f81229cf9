/*
 * Holds a tree of Go import paths as nodes that each own a set of child nodes, mapped to and from
 * JSON by Jackson.
 */
package com.obbevia.engine.component.golang;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A node in a tree of Go import paths, holding only the import path and its children.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GoDependencyGraph {

  @JsonProperty
  private String importPath = "";

  /**
   * A child's hash covers its whole subtree, so a child changed after insertion can no longer be
   * found in this HashSet.
   */
  @JsonProperty
  private Set<GoDependencyGraph> children = new HashSet<>();

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final GoDependencyGraph goDependencyGraph = (GoDependencyGraph) o;
    // Compares whole subtrees: nodes are equal only when import paths match and the children sets
    // are equal, recursively.
    return Objects.equals(importPath, goDependencyGraph.getImportPath()) && Objects.equals(children,
            goDependencyGraph.getChildren());
  }

  @Override
  public int hashCode() {
    return Objects.hash(importPath, children);
  }

  @Override
  public String toString() {
    return "GoDependencyGraph{"
            + "importPath='" + importPath + '\''
            + ", children=" + children
            + '}';
  }

  public void setImportPath(final String importPath) {
    this.importPath = importPath;
  }

  public void setChildren(final Set<GoDependencyGraph> children) {
    // Keeps the caller's set itself, so later changes to it show here.
    this.children = children;
  }

  public String getImportPath() {
    return importPath;
  }

  public Set<GoDependencyGraph> getChildren() {
    return children;
  }
}
