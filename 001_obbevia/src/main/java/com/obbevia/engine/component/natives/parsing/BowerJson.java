/*
 * Holds the parsed name, dependencies and devDependencies of a JSON manifest that Jackson fills by
 * reflection. Both dependency lists go through NPMPackageListDeserializer, which turns a
 * name-to-version object into NPMPackage entries tagged with line numbers. Instances compare and
 * hash by value over all three fields.
 */
package com.obbevia.engine.component.natives.parsing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Extra top-level manifest keys are skipped instead of making the read fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BowerJson {

  @JsonProperty
  private String name;

  /**
   * The JSON value is read as an object such as {"a": "1.0"}, not as an array.
   */
  @JsonProperty
  @JsonDeserialize(using = NPMPackageListDeserializer.class)
  private List<NPMPackage> dependencies = new ArrayList<>();

  @JsonProperty
  @JsonDeserialize(using = NPMPackageListDeserializer.class)
  private List<NPMPackage> devDependencies = new ArrayList<>();

  /**
   * Jackson creates the instance through this constructor and then sets the fields.
   */
  BowerJson() {
  }

  @VisibleForTesting
  BowerJson(String name, List<NPMPackage> dependencies, List<NPMPackage> devDependencies) {
    this.name = name;
    this.dependencies = dependencies;
    this.devDependencies = devDependencies;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    BowerJson bowerJson = (BowerJson) o;

    // NPMPackage equality includes line numbers, so the same dependencies on different lines make
    // two instances unequal.
    return Objects.equals(name, bowerJson.name)
        && Objects.equals(dependencies, bowerJson.dependencies)
        && Objects.equals(devDependencies, bowerJson.devDependencies);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, dependencies, devDependencies);
  }

  @Override
  public String toString() {
    return "BowerJson{"
        + "name='" + name + '\''
        + ", dependencies=" + dependencies
        + ", devDependencies=" + devDependencies
        + '}';
  }

  public String getName() {
    return name;
  }

  /**
   * Returns the stored list itself, so callers that change it change this object.
   */
  public List<NPMPackage> getDependencies() {
    return dependencies;
  }

  public List<NPMPackage> getDevDependencies() {
    return devDependencies;
  }
}
