/*
 * Immutable record of one declared dependency: its name, its version string as written, and
 * optionally the line where it was declared.
 */
package com.obbevia.engine.component.natives.parsing;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

public class NPMPackage {

  private final String name;
  private final String versionDeclared;
  /**
   * Boxed so that null can mean no line is known, which is what the two-argument constructor sets.
   */
  private final Integer lineNumber;

  public NPMPackage(String name, String versionDeclared) {
    this.name = name;
    this.versionDeclared = versionDeclared;
    this.lineNumber = null;
  }

  public NPMPackage(String name, String versionDeclared, int lineNumber) {
    this.name = name;
    this.versionDeclared = versionDeclared;
    this.lineNumber = lineNumber;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    NPMPackage that = (NPMPackage) o;

    // A package built without a line number never equals the same name and version built with one.
    return Objects.equals(name, that.name)
        && Objects.equals(versionDeclared, that.versionDeclared)
        && Objects.equals(lineNumber, that.lineNumber);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, versionDeclared, lineNumber);
  }

  @Override
  public String toString() {
    return "NPMPackage{"
        + "name='" + name + '\''
        + ", versionDeclared='" + versionDeclared + '\''
        + ", lineNumber=" + lineNumber
        + '}';
  }

  @Nonnull
  public String getName() {
    return name;
  }

  @Nonnull
  public String getVersionDeclared() {
    return versionDeclared;
  }

  /**
   * Returns empty when the two-argument constructor was used.
   */
  public Optional<Integer> getLineNumber() {
    return Optional.ofNullable(lineNumber);
  }
}
