/*
 * Records the classes and method names that a method names as constants for reflection. Class
 * literals are recorded directly; a string constant is recorded only if the very next method call
 * is Class.forName or Class.getMethod. Any method call clears the pending string. In
 * Foo.class.getMethod("run"), the LDC of Foo records Foo, and "run" lasts through the array setup,
 * which contains no call, until it is recorded at getMethod.
 */
package com.obbevia.methods.java;

import com.google.common.base.Strings;
import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.MethodInfoImpl;

import java.util.Set;

import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Type;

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
    public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {

        MethodInvocation invocation = new MethodInvocation(opcode, new MethodInfoImpl(owner, name, Utils.stripReturnType(desc)));

        if (!Strings.isNullOrEmpty(currentLoadedString)) {

            if (Constants.GET_METHOD_INVOCATION.equals(invocation)) {
                reflectedMethodNames.add(currentLoadedString);
            } else if (Constants.FOR_NAME_METHOD_INVOCATION.equals(invocation)) {
                reflectedClasses.add(Type.getObjectType(Utils.classNameToInternalName(currentLoadedString)));
            }

            // Cleared whether or not the call matched.
            currentLoadedString = null;
        }
    }

    public void visitLdcInsn(Object arg) {

        if (arg instanceof Type) {
            Type type = (Type) arg;
            // Array class literals and method types are skipped; only object types are recorded.
            if (type.getSort() == Type.OBJECT) {
                reflectedClasses.add(type);
            }
        } else if (arg instanceof String) {
            this.currentLoadedString = (String) arg;
        }
    }
}
