/*
 * Creates one CallGraphBuilderMethodVisitor for each method of a single class. Every visitor gets
 * the same analysis tables and the one call-site set, so once the class has been read,
 * getCallSites holds the edges of all its methods. The tables come from a Data builder whose
 * fluent with* setters fill fields that build hands to the constructor; any field never set
 * reaches the method visitors as null or 0.
 */
package com.obbevia.methods;

import com.obbevia.analysis.utils.Utils;
import com.zaxxer.sparsebits.SparseBitSet;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;

class CallGraphClassVisitor extends ClassVisitor {
  private final int version;
  private final String className;
  private final Map<String, SparseBitSet> cones;
  private final Map<MethodInfo, SparseBitSet> appliesTo;
  private final List<String> integerToClass;
  private final Map<String, ClassInfo> classNameToClassInfo;
  private final Map<String, Set<MethodInfo>> classToAppliesToMethods;
  private final Collection<MethodInfo> reflectedMethods;
  private Map<String, Integer> classToInteger;
  private final SparseBitSet instantiatedTypes;

  /**
   * Mutable builder: each with* returns the same instance so calls chain, and the getters are read
   * only by the visitor constructor.
   */
  static class Data {
    private int version;
    private String className;
    private Map<String, SparseBitSet> cones;
    private Map<MethodInfo, SparseBitSet> appliesTo;
    private List<String> integerToClass;
    private Map<String, ClassInfo> classNameToClassInfo;
    private Map<String, Set<MethodInfo>> classToAppliesToMethods;
    private Collection<MethodInfo> reflectedMethods;
    private Map<String, Integer> classToInteger;
    private SparseBitSet instantiatedTypes;

    Data withVersion(final int version) {
      this.version = version;
      return this;
    }

    Data withClassName(final String className) {
      this.className = className;
      return this;
    }

    Data withCones(final Map<String, SparseBitSet> cones) {
      this.cones = cones;
      return this;
    }

    Data withAppliesTo(final Map<MethodInfo, SparseBitSet> appliesTo) {
      this.appliesTo = appliesTo;
      return this;
    }

    Data withIntegerToClass(final List<String> integerToClass) {
      this.integerToClass = integerToClass;
      return this;
    }

    Data withClassNameToClassInfo(final Map<String, ClassInfo> classNameToClassInfo) {
      this.classNameToClassInfo = classNameToClassInfo;
      return this;
    }

    Data withClassToAppliesToMethods(
        final Map<String, Set<MethodInfo>> classToAppliesToMethods) {
      this.classToAppliesToMethods = classToAppliesToMethods;
      return this;
    }

    Data withReflectedMethods(final Collection<MethodInfo> reflectedMethods) {
      this.reflectedMethods = reflectedMethods;
      return this;
    }

    Data withClassToInteger(final Map<String, Integer> classToInteger) {
      this.classToInteger = classToInteger;
      return this;
    }

    Data withInstantiatedTypes(final SparseBitSet instantiatedTypes) {
      this.instantiatedTypes = instantiatedTypes;
      return this;
    }

    int getVersion() {
      return this.version;
    }

    String getClassName() {
      return this.className;
    }

    Map<String, SparseBitSet> getCones() {
      return this.cones;
    }

    Map<MethodInfo, SparseBitSet> getAppliesTo() {
      return this.appliesTo;
    }

    List<String> getIntegerToClass() {
      return this.integerToClass;
    }

    Map<String, ClassInfo> getClassNameToClassInfo() {
      return this.classNameToClassInfo;
    }

    Map<String, Set<MethodInfo>> getClassToAppliesToMethods() {
      return this.classToAppliesToMethods;
    }

    Collection<MethodInfo> getReflectedMethods() {
      return this.reflectedMethods;
    }

    Map<String, Integer> getClassToInteger() {
      return this.classToInteger;
    }

    SparseBitSet getInstantiatedTypes() {
      return this.instantiatedTypes;
    }

    /**
     * May be called more than once; each call makes a new visitor with its own call-site set but
     * the same shared tables.
     */
    CallGraphClassVisitor build() {
      return new CallGraphClassVisitor(this);
    }
  }

  /**
   * Collects across every visitMethod call; as a HashSet it keeps a repeated site once, as far as
   * CallSite equality decides.
   */
  private final Set<CallSite> callSites = new HashSet<>();

  CallGraphClassVisitor(final Data data) {
    // The version goes to the ASM base class and is stored again for the method visitors.
    super(data.getVersion());
    this.version = data.getVersion();
    this.className = data.getClassName();
    this.cones = data.getCones();
    this.appliesTo = data.getAppliesTo();
    this.integerToClass = data.getIntegerToClass();
    this.classNameToClassInfo = data.getClassNameToClassInfo();
    this.instantiatedTypes = data.getInstantiatedTypes();
    this.classToAppliesToMethods = data.getClassToAppliesToMethods();
    this.reflectedMethods = data.getReflectedMethods();
    this.classToInteger = data.getClassToInteger();
  }

  @Override
  public MethodVisitor visitMethod(
      final int access,
      final String name,
      final String desc,
      final String signature,
      final String[] exceptions) {

    // The caller takes this visitor's className from the builder, not a name from the class file,
    // plus attributes derived from the access flags.
    MethodInfo caller =
        new MethodInfo(
            this.className, name, Utils.stripReturnType(desc), Utils.attributesFromAccess(access));
    // A fresh visitor per method starts with empty line and string state, while the tables and
    // callSites are shared.
    return new CallGraphBuilderMethodVisitor(
        this.version,
        caller,
        this.cones,
        this.appliesTo,
        this.integerToClass,
        this.classNameToClassInfo,
        this.instantiatedTypes,
        this.classToAppliesToMethods,
        this.reflectedMethods,
        this.classToInteger,
        this.callSites);
  }

  /**
   * Entry point: set fields with the with* methods, then call build.
   */
  public static Data builder() {
    return new Data();
  }

  /**
   * Returns the live set, not a copy; it keeps growing if more methods are visited.
   */
  public Set<CallSite> getCallSites() {
    return callSites;
  }
}
