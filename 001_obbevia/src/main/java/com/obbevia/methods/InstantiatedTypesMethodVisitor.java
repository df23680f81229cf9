/*
 * Records the internal name of each type created by a NEW instruction into a set owned by the
 * caller; other method events go on to the wrapped visitor.
 */
package com.obbevia.methods;

import java.util.Set;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class InstantiatedTypesMethodVisitor extends MethodVisitor {
  private final Set<String> instantiatedTypesHashSet;

  InstantiatedTypesMethodVisitor(
      final int version,
      final Set<String> instantiatedTypesHashSet,
      final MethodVisitor mv) {
    super(version, mv);
    this.instantiatedTypesHashSet = instantiatedTypesHashSet;
  }

  @Override
  public void visitTypeInsn(final int opcode, final String type) {
    if (opcode == Opcodes.NEW) {
      instantiatedTypesHashSet.add(type);
    }
  }
}
