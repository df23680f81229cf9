/*
 * Describes a method as a vertex with the tag "method". It locates the method by language, coord1,
 * coord2 and version, then by module, class, method name and descriptor. Jackson reads the last
 * four from snake_case JSON keys, and the text form uses the same snake_case labels, with each
 * value passed through Utility.quoteString. All eight of these fields take part in equality and
 * hashing, so methods that differ in any one stay distinct, for example two overloads with
 * different descriptors.
 */
package com.obbevia.sgl;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A method vertex, identified by the language, coord1, coord2, version,
 * module name, class name, method name and descriptor.
 */
public class Method implements Vertex {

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
   * The parameters come in the same order the text form prints them. None is validated, so any
   * field may be null.
   */
  public Method(@JsonProperty("language") final String language,
                @JsonProperty("coord1") final String coord1,
                @JsonProperty("coord2") final String coord2,
                @JsonProperty("version") final String version,
                @JsonProperty("module_name") final String moduleName,
                @JsonProperty("class_name") final String className,
                @JsonProperty("method_name") final String methodName,
                @JsonProperty("descriptor") final String descriptor) {
    this.language = language;
    this.coord1 = coord1;
    this.coord2 = coord2;
    this.version = version;
    this.moduleName = moduleName;
    this.className = className;
    this.methodName = methodName;
    this.descriptor = descriptor;
  }

  @Override
  public String toString() {
    // The result has the shape method(language:…, coord1:…, …, descriptor:…), with each value
    // quoted by Utility.quoteString.
    final StringBuffer sb = new StringBuffer("method(");
    sb.append("language:").append(Utility.quoteString(language));
    sb.append(", coord1:").append(Utility.quoteString(coord1));
    sb.append(", coord2:").append(Utility.quoteString(coord2));
    sb.append(", version:").append(Utility.quoteString(version));
    sb.append(", module_name:").append(Utility.quoteString(moduleName));
    sb.append(", class_name:").append(Utility.quoteString(className));
    sb.append(", method_name:").append(Utility.quoteString(methodName));
    sb.append(", descriptor:").append(Utility.quoteString(descriptor));
    sb.append(')');
    return sb.toString();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final Method method = (Method) o;
    // type is the same constant in every instance, so comparing it never changes the outcome; the
    // other eight fields decide equality.
    return Objects.equals(type, method.type) &&
        Objects.equals(language, method.language) &&
        Objects.equals(coord1, method.coord1) &&
        Objects.equals(coord2, method.coord2) &&
        Objects.equals(version, method.version) &&
        Objects.equals(moduleName, method.moduleName) &&
        Objects.equals(className, method.className) &&
        Objects.equals(methodName, method.methodName) &&
        Objects.equals(descriptor, method.descriptor);
  }

  @Override
  public int hashCode() {
    // Uses exactly the fields that equals compares, so equal methods always get the same hash.
    return Objects.hash(type,
        language,
        coord1,
        coord2,
        version,
        moduleName,
        className,
        methodName,
        descriptor);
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
