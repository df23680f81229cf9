/*
 * Carries one class's facts for the method analysis and reads and writes them as JSON. Every
 * constructor ends in the eight-argument one, which replaces null sets with empty ones and a null
 * superclass with an empty Optional, so those getters never return null. In both directions the
 * JSON side maps the Optional superclass to a nullable string, and it has no field for reflected
 * classes.
 */
package com.obbevia.methods;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.objectweb.asm.Type;

/**
 * One class of the analysed code: its methods, its place in the hierarchy, the types its code
 * instantiates and the classes and method names it reaches by reflection. In JSON the superclass
 * is a plain (nullable) string and the reflected classes are left out.
 */
public class ClassInfo {

  private final String className;
  private final Set<MethodDefinition> methods;
  private final Optional<String> superName;
  private final boolean isInterface;
  private final Set<String> implementedInterfaces;
  private final Set<String> instantiatedTypes;
  private final Set<Type> reflectedClasses;
  private final Set<String> reflectedMethodNames;

  public ClassInfo(
      String className,
      Set<MethodDefinition> methods,
      Optional<String> superName,
      boolean isInterface,
      Set<String> implementedInterfaces,
      Set<String> instantiatedTypes,
      Set<Type> reflectedClasses,
      Set<String> reflectedMethodNames) {
    this.className = className;
    // The given set is kept as is, not copied, so later changes to it show through this object and
    // its hash.
    this.methods = orEmpty(methods);
    this.superName = superName == null ? Optional.empty() : superName;
    this.isInterface = isInterface;
    this.implementedInterfaces = orEmpty(implementedInterfaces);
    this.instantiatedTypes = orEmpty(instantiatedTypes);
    this.reflectedClasses = orEmpty(reflectedClasses);
    this.reflectedMethodNames = orEmpty(reflectedMethodNames);
  }

  /**
   * A class known only by its name and superclass.
   */
  public ClassInfo(String className, String superName) {
    // Delegates with no methods and no interfaces, which gives a non-interface class.
    this(className, Collections.emptySet(), superName, Collections.emptySet());
  }

  public ClassInfo(
      String className,
      Set<MethodDefinition> methods,
      String superName,
      Set<String> implementedInterfaces) {
    // A null superName becomes an empty Optional; the instantiated types, reflected classes and
    // reflected method names start empty.
    this(className, methods, Optional.ofNullable(superName), false, implementedInterfaces,
        Collections.emptySet(), Collections.emptySet(), Collections.emptySet());
  }

  @JsonCreator
  static ClassInfo fromJson(
      @JsonProperty("className") String className,
      @JsonProperty("methods") Set<MethodDefinition> methods,
      @JsonProperty("superName") String superName,
      @JsonProperty("interface") boolean isInterface,
      @JsonProperty("implementedInterfaces") Set<String> implementedInterfaces,
      @JsonProperty("instantiatedTypes") Set<String> instantiatedTypes,
      @JsonProperty("reflectedMethodNames") Set<String> reflectedMethodNames) {
    // Reflected classes are always empty here, and equals compares them, so a class written with
    // reflected classes reads back as a different value.
    return new ClassInfo(className, methods, Optional.ofNullable(superName), isInterface,
        implementedInterfaces, instantiatedTypes, Collections.emptySet(), reflectedMethodNames);
  }

  private static <T> Set<T> orEmpty(Set<T> set) {
    return set == null ? Collections.emptySet() : set;
  }

  public String getClassName() {
    return className;
  }

  public Set<MethodDefinition> getMethods() {
    return methods;
  }

  @JsonIgnore
  public Optional<String> getSuperName() {
    return superName;
  }

  @JsonProperty("superName")
  String getSuperNameOrNull() {
    // Writes an absent superclass as JSON null, which fromJson turns back into an empty Optional.
    return superName.orElse(null);
  }

  @JsonProperty("interface")
  public boolean isInterface() {
    return isInterface;
  }

  public Set<String> getImplementedInterfaces() {
    return implementedInterfaces;
  }

  public Set<String> getInstantiatedTypes() {
    return instantiatedTypes;
  }

  @JsonIgnore
  public Set<Type> getReflectedClasses() {
    return reflectedClasses;
  }

  public Set<String> getReflectedMethodNames() {
    return reflectedMethodNames;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Requires the exact same class, so a subclass instance is never equal to a ClassInfo.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ClassInfo that = (ClassInfo) o;
    return isInterface == that.isInterface
        && Objects.equals(className, that.className)
        && Objects.equals(methods, that.methods)
        && Objects.equals(superName, that.superName)
        && Objects.equals(implementedInterfaces, that.implementedInterfaces)
        && Objects.equals(instantiatedTypes, that.instantiatedTypes)
        && Objects.equals(reflectedClasses, that.reflectedClasses)
        && Objects.equals(reflectedMethodNames, that.reflectedMethodNames);
  }

  @Override
  public int hashCode() {
    return Objects.hash(className, methods, superName, isInterface, implementedInterfaces,
        instantiatedTypes, reflectedClasses, reflectedMethodNames);
  }

  @Override
  public String toString() {
    // Shows only the name and the superclass, e.g. "ClassInfo{Foo extends null}" when there is no
    // superclass.
    return "ClassInfo{" + className + " extends " + superName.orElse(null) + "}";
  }
}
