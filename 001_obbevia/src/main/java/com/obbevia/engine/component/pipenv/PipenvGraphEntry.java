/*
 * Jackson data holder for one entry of a pipenv dependency graph in JSON. The "package" key maps
 * to the entry's own package and "dependencies" to its direct dependencies, and other keys are
 * ignored. PipenvGraph.parse keys these entries by package name. Equality and hash code cover both
 * fields, so two entries match only when the package and the dependency list are equal, list order
 * included.
 */
package com.obbevia.engine.component.pipenv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PipenvGraphEntry {

  @JsonProperty("package")
  private PipenvGraphPackage graphPackage;

  @JsonProperty
  private List<PipenvGraphPackage> dependencies;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PipenvGraphEntry that = (PipenvGraphEntry) o;
    return Objects.equals(graphPackage, that.graphPackage) &&
        Objects.equals(dependencies, that.dependencies);
  }

  @Override
  public int hashCode() {

    return Objects.hash(graphPackage, dependencies);
  }

  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer("PipenvGraphEntry{");
    sb.append("graphPackage=").append(graphPackage);
    sb.append(", dependencies=").append(dependencies);
    sb.append('}');
    return sb.toString();
  }

  public PipenvGraphPackage getGraphPackage() {
    return graphPackage;
  }

  public List<PipenvGraphPackage> getDependencies() {
    return dependencies;
  }
}
