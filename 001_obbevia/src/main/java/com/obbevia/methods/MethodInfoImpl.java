/*
 * Plain immutable method name, and the type every MethodInfo read from JSON becomes. It is built
 * directly, through the four-argument JSON constructor, or with the Builder.
 */
package com.obbevia.methods;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Value implementation of {@link MethodInfo}; equal when all four parts are equal.
 */
public class MethodInfoImpl implements MethodInfo {

  private final String moduleName;
  private final String className;
  private final String methodName;
  private final String desc;

  public MethodInfoImpl(String className, String methodName, String desc) {
    // Leaves the module null, which toString then omits.
    this(null, className, methodName, desc);
  }

  @JsonCreator
  public MethodInfoImpl(
      @JsonProperty("moduleName") String moduleName,
      @JsonProperty("className") String className,
      @JsonProperty("methodName") String methodName,
      @JsonProperty("desc") String desc) {
    this.moduleName = moduleName;
    this.className = className;
    this.methodName = methodName;
    this.desc = desc;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String getModuleName() {
    return moduleName;
  }

  @Override
  public String getClassName() {
    return className;
  }

  @Override
  public String getMethodName() {
    return methodName;
  }

  @Override
  public String getDesc() {
    return desc;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Compares only against MethodInfoImpl, so a JSMethodInfo returning the same four strings is
    // not equal to it, and a set holding both keeps both.
    if (!(o instanceof MethodInfoImpl)) {
      return false;
    }
    MethodInfoImpl that = (MethodInfoImpl) o;
    return Objects.equals(moduleName, that.moduleName)
        && Objects.equals(className, that.className)
        && Objects.equals(methodName, that.methodName)
        && Objects.equals(desc, that.desc);
  }

  @Override
  public int hashCode() {
    return Objects.hash(moduleName, className, methodName, desc);
  }

  @Override
  public String toString() {
    // Joins the parts with colons and adds the module only when it is set. For example, class
    // "a/B", method "run" and desc "()V" give "a/B:run:()V", and with module "m" they give
    // "m:a/B:run:()V"; a null part prints as "null".
    return (moduleName == null ? "" : moduleName + ":") + className + ":" + methodName + ":" + desc;
  }

  /**
   * Any part not set stays null in the built value; the setters return the builder for chaining
   * and may be called in any order.
   */
  public static class Builder {
    private String moduleName;
    private String className;
    private String methodName;
    private String desc;

    public Builder withModuleName(String moduleName) {
      this.moduleName = moduleName;
      return this;
    }

    public Builder withClassName(String className) {
      this.className = className;
      return this;
    }

    public Builder withMethodName(String methodName) {
      this.methodName = methodName;
      return this;
    }

    public Builder withDesc(String desc) {
      this.desc = desc;
      return this;
    }

    public MethodInfoImpl build() {
      return new MethodInfoImpl(moduleName, className, methodName, desc);
    }
  }
}
