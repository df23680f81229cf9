/*
 * Gathers a class's structural facts in one ASM pass: the interface flag, superclass, interfaces
 * and declared methods. Through a chain of method visitors it also collects types created with NEW
 * and reflection targets. getClassInfo packages the collected sets into a ClassInfo, so it is
 * meant to be called after the class has been visited.
 */
package com.obbevia.methods;

import com.obbevia.analysis.utils.Utils;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

class ClassHierarchyClassVisitor extends ClassVisitor {
  private final int version;
  private final String className;

  private final Set<String> instantiatedTypes = new HashSet<>();
  private final HashSet<MethodInfo> methods = new HashSet<>();
  private boolean isInterface = false;
  /**
   * ASM passes a null superName for java/lang/Object, hence the Optional.
   */
  private Optional<String> superName = Optional.empty();
  private Set<String> implementedInterfaces = new HashSet<>();
  private final Set<Type> reflectedClasses = new HashSet<>();
  private final Set<String> reflectedMethodNames = new HashSet<>();

  ClassHierarchyClassVisitor(int version, String className) {
    super(version);
    this.version = version;
    this.className = className;
  }

  @Override
  public void visit(
      final int version,
      final int access,
      final String name,
      final String signature,
      final String superName,
      final String[] interfaces) {

    super.visit(version, access, name, signature, superName, interfaces);

    // Only the interface bit is tested; abstract classes stay non-interface.
    if ((access & Opcodes.ACC_INTERFACE) == Opcodes.ACC_INTERFACE) {
      this.isInterface = true;
    }

    this.superName = Optional.ofNullable(superName);

    for (String i : interfaces) {
      this.implementedInterfaces.add(i);
    }
  }

  @Override
  public MethodVisitor visitMethod(
      final int access,
      final String name,
      final String desc,
      final String signature,
      final String[] exceptions) {

    // The method is recorded under the constructor's className, with attributes taken from its
    // access flags.
    MethodInfo method =
        new MethodInfo(this.className, name, Utils.stripReturnType(desc),
            Utils.attributesFromAccess(access));
    this.methods.add(method);

    // Method events go first to InstantiatedTypesMethodVisitor, which passes them on to a
    // ReflectionMethodVisitor; both write into this class's sets.
    return new InstantiatedTypesMethodVisitor(
        this.version,
        this.instantiatedTypes,
        new ReflectionMethodVisitor(this.version, this.reflectedClasses, this.reflectedMethodNames));
  }

  @Override
  public void visitEnd() {
    super.visitEnd();
  }

  public ClassInfo getClassInfo() {
    return new ClassInfo(
        this.className,
        this.methods,
        this.superName,
        this.isInterface,
        this.implementedInterfaces,
        this.instantiatedTypes,
        this.reflectedClasses,
        this.reflectedMethodNames);
  }
}
