/*
 * Collects reflective targets from method bytecode into sets that the caller owns. An LDC of a
 * class constant of object sort is recorded at once. An LDC string is held until the next method
 * call, which records it as a method name or, after conversion to an internal name, as a class
 * when the call matches the getMethod or forName constant. Any method call clears the held string.
 */
package com.obbevia.methods;

import com.google.common.base.Strings;
import com.obbevia.analysis.utils.Utils;

import java.util.Set;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

/**
 * A simple {@link MethodVisitor} for recording classes loaded through {@code Class.forName()} or
 * class constants, and method names looked up reflectively.
 */
class ReflectionMethodVisitor extends MethodVisitor {
    private final Set<Type> reflectedClasses;
    private final Set<String> reflectedMethodNames;

    private String currentLoadedString;

    ReflectionMethodVisitor(int version, Set<Type> reflectedClasses, Set<String> reflectedMethodNames) {
        super(version);
        this.reflectedClasses = reflectedClasses;
        this.reflectedMethodNames = reflectedMethodNames;
    }

    @Override
    public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterfaceOwner) {
        // The return type is stripped from the descriptor before comparison, so the constants must
        // be built without it too.
        final MethodInvocation invocation = new MethodInvocation(
                opcode, new MethodInfo(owner, name, Utils.stripReturnType(desc))
        );

        if (!Strings.isNullOrEmpty(this.currentLoadedString)) {
            if (Constants.GET_METHOD_INVOCATION.equals(invocation)) {
                this.reflectedMethodNames.add(this.currentLoadedString);
            } else if (Constants.FOR_NAME_METHOD_INVOCATION.equals(invocation)) {
                this.reflectedClasses.add(Type.getObjectType(Utils.classNameToInternalName(this.currentLoadedString)));
            }

            this.currentLoadedString = null;
        }
    }

    public void visitLdcInsn(Object arg) {
        if (arg instanceof Type) {
            Type type = ((Type) arg);
            if (type.getSort() == Type.OBJECT) {
                this.reflectedClasses.add(type);
            }
        } else if (arg instanceof String) {
            // Only the latest string is held; a later LDC string replaces an earlier one if no
            // call came between them.
            this.currentLoadedString = (String) arg;
        }
    }
}
