/*
 * Immutable graph vertex that identifies one method by language, two coordinates, version, module,
 * class, name and descriptor. Jackson builds it through the constructor from snake_case keys such
 * as "module_name" and serializes the annotated fields. equals and hashCode compare all of these
 * fields plus the constant type, so two instances match only when every part agrees, nulls
 * included.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class Method implements Vertex {

  /**
   * Fixed tag "method", serialized with each instance and part of equality.
   */
  @JsonProperty
  private final String type = "method";

  @JsonProperty
  private final String language;

  @JsonProperty
  private final String coord1;

  @JsonProperty
  private final String coord2;

  @JsonProperty
  private final String version;

  @JsonProperty
  private final String moduleName;

  @JsonProperty
  private final String className;

  @JsonProperty
  private final String methodName;

  @JsonProperty
  private final String descriptor;

  /**
   * The constructor parameters carry the JSON names, so deserialization maps "class_name",
   * "method_name" and the other keys onto the camelCase fields, and any key left out arrives as
   * null.
   */
  public Method(@JsonProperty("language") String language,
                @JsonProperty("coord1") String coord1,
                @JsonProperty("coord2") String coord2,
                @JsonProperty("version") String version,
                @JsonProperty("module_name") String moduleName,
                @JsonProperty("class_name") String className,
                @JsonProperty("method_name") String methodName,
                @JsonProperty("descriptor") String descriptor) {
    this.language = language;
    this.coord1 = coord1;
    this.coord2 = coord2;
    this.version = version;
    this.moduleName = moduleName;
    this.className = className;
    this.methodName = methodName;
    this.descriptor = descriptor;
  }

  /**
   * Renders "method(language:..., coord1:..., ...)" using the same snake_case keys as the JSON
   * names. Each value passes through Utility.quoteString, and the fields appear in the
   * constructor's order.
   */
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("method(");
    sb.append("language:").append(Utility.quoteString(language));
    sb.append(", ").append("coord1:").append(Utility.quoteString(coord1));
    sb.append(", ").append("coord2:").append(Utility.quoteString(coord2));
    sb.append(", ").append("version:").append(Utility.quoteString(version));
    sb.append(", ").append("module_name:").append(Utility.quoteString(moduleName));
    sb.append(", ").append("class_name:").append(Utility.quoteString(className));
    sb.append(", ").append("method_name:").append(Utility.quoteString(methodName));
    sb.append(", ").append("descriptor:").append(Utility.quoteString(descriptor));
    sb.append(')');
    return sb.toString();
  }

  /**
   * Comparing getClass() rather than using instanceof means a subclass instance never equals a
   * plain Method.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Method method = (Method) o;
    return Objects.equals(this.type, method.type)
        && Objects.equals(language, method.language)
        && Objects.equals(coord1, method.coord1)
        && Objects.equals(coord2, method.coord2)
        && Objects.equals(version, method.version)
        && Objects.equals(moduleName, method.moduleName)
        && Objects.equals(className, method.className)
        && Objects.equals(methodName, method.methodName)
        && Objects.equals(descriptor, method.descriptor);
  }

  @Override
  public int hashCode() {
    // Hashes the same nine fields that equals compares, so equal instances always produce the same
    // hash.
    return Objects.hash(type, language, coord1, coord2, version, moduleName, className, methodName, descriptor);
  }

  public String getLanguage() {
    return language;
  }

  public String getCoord1() {
    return coord1;
  }

  public String getCoord2() {
    return coord2;
  }

  public String getVersion() {
    return version;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getClassName() {
    return className;
  }

  public String getMethodName() {
    return methodName;
  }

  public String getDescriptor() {
    return descriptor;
  }
}
