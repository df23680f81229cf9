/*
 * Jackson binds a package.json document onto this class through field annotations and the
 * package-private constructor, skipping unknown keys; each dependency map goes through
 * NPMPackageListDeserializer to become a list of NPMPackage.
 */
package com.obbevia.engine.component.natives.parsing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a package.json the collectors read: the project's name and version and its four
 * kinds of dependencies. Other keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageDotJson {

  /**
   * Left null when package.json has no name key.
   */
  @JsonProperty
  private String name;

  @JsonProperty
  private String version;

  @JsonProperty
  @JsonDeserialize(using = NPMPackageListDeserializer.class)
  private List<NPMPackage> dependencies = new ArrayList<>();

  @JsonProperty
  @JsonDeserialize(using = NPMPackageListDeserializer.class)
  private List<NPMPackage> optionalDependencies = new ArrayList<>();

  @JsonProperty
  @JsonDeserialize(using = NPMPackageListDeserializer.class)
  private List<NPMPackage> devDependencies = new ArrayList<>();

  @JsonProperty
  @JsonDeserialize(using = NPMPackageListDeserializer.class)
  private List<NPMPackage> peerDependencies = new ArrayList<>();

  PackageDotJson() {
  }

  @Override
  public String toString() {
    return "PackageDotJson{"
        + "name='" + name + '\''
        + ", version='" + version + '\''
        + ", dependencies=" + dependencies
        + ", optionalDependencies=" + optionalDependencies
        + ", devDependencies=" + devDependencies
        + ", peerDependencies=" + peerDependencies
        + '}';
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public List<NPMPackage> getDependencies() {
    // Returns the bound list itself, so a caller that adds to it changes this object.
    return dependencies;
  }

  public List<NPMPackage> getOptionalDependencies() {
    return optionalDependencies;
  }

  public List<NPMPackage> getDevDependencies() {
    return devDependencies;
  }

  public List<NPMPackage> getPeerDependencies() {
    return peerDependencies;
  }
}
