package com.obbevia.methods.java;

import java.util.Set;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class InstantiatedTypesMethodVisitor extends MethodVisitor {

    private final Set<String> instantiatedTypesHashSet;

    InstantiatedTypesMethodVisitor(int version, final Set<String> instantiatedTypesHashSet, MethodVisitor mv) {
        super(version, mv);
        this.instantiatedTypesHashSet = instantiatedTypesHashSet;
    }

    /**
     * Records the operand of NEW only; the event is not passed on to the wrapped visitor.
     */
    public void visitTypeInsn(int opcode, String type) {
        if (opcode == Opcodes.NEW) {
            instantiatedTypesHashSet.add(type);
        }
    }
}
