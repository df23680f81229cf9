/*
 * Jackson fills the two fields from the package_name and installed_version keys; equality and
 * hashing use both, so one package at two versions stays two entries in a set.
 */
package com.obbevia.engine.component.pipenv;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A package in the output of "pipenv graph --json": its name and installed version. Other keys,
 * such as "key" and "required_version", are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PipenvGraphPackage {

  /**
   * There is no setter; the annotation lets Jackson write the private field directly.
   */
  @JsonProperty("package_name")
  private String packageName;

  @JsonProperty("installed_version")
  private String installedVersion;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    PipenvGraphPackage that = (PipenvGraphPackage) o;
    return Objects.equals(packageName, that.packageName) &&
        Objects.equals(installedVersion, that.installedVersion);
  }

  @Override
  public int hashCode() {
    return Objects.hash(packageName, installedVersion);
  }

  @Override
  public String toString() {
    // Prints name==version in pip's pin style, e.g. requests==2.31.0.
    return "PipenvGraphPackage{" + packageName + "==" + installedVersion + "}";
  }

  public String getPackageName() {
    return packageName;
  }

  public String getInstalledVersion() {
    return installedVersion;
  }
}
