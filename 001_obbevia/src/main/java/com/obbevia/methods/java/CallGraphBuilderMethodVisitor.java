/*
 * Turns the method calls in one method's bytecode into call sites from that method, adding them to
 * a set shared with the other methods of the class. visitLineNumber and visitLdcInsn keep the
 * latest source line and the latest string constant, and visitMethodInsn stamps each call site
 * with that line. A Class.forName call made while a string constant is held is recorded as a
 * STATIC call to the named class's <clinit> instead of as a call to forName.
 */
package com.obbevia.methods.java;

import com.google.common.base.Strings;
import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;

import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class CallGraphBuilderMethodVisitor extends MethodVisitor {

    private final MethodInfo caller;

    /**
     * Stays 0 for calls made before any line-number entry, as in classes compiled without debug
     * info.
     */
    private int currentLine;

    private String currentLoadedString;

    private final String fileName;

    private final Set<CHACallSite> callSites;

    CallGraphBuilderMethodVisitor(int version, MethodInfo caller, final Set<CHACallSite> callSites) {
        super(version);
        this.caller = caller;
        this.fileName = toFileName(caller.getClassName());
        this.callSites = callSites;
    }

    @Override
    public void visitMethodInsn(int opcode, String receiver, String name, String desc, boolean itf) {
        super.visitMethodInsn(opcode, receiver, name, desc, itf);

        // The descriptor loses its return type here, which is the same return-less form the
        // invocations in Constants are built with, so the equality check below can match.
        MethodInvocation invocation = new MethodInvocation(
                opcode,
                MethodInfoImpl.builder().withClassName(receiver).withMethodName(name).withDesc(Utils.stripReturnType(desc)).build()
        );

        // handle Class.forName calls with a constant class name as calls to the class initializer
        if (invocation.equals(Constants.FOR_NAME_METHOD_INVOCATION) && !Strings.isNullOrEmpty(currentLoadedString)) {
            MethodInfo clinit = MethodInfoImpl.builder()
                    .withClassName(Utils.classNameToInternalName(currentLoadedString))
                    .withMethodName("<clinit>")
                    .withDesc("()")
                    .build();

            CHACallSite callSite = new CHACallSite(
                    caller,
                    clinit,
                    fileName,
                    currentLine,
                    CHACallSite.CallType.STATIC
            );

            callSites.add(callSite);
            // The forName call itself gets no call site of its own.
            return;
        }

        MethodInfo callee = MethodInfoImpl.builder().withClassName(receiver).withMethodName(name).withDesc(Utils.stripReturnType(desc)).build();

        CHACallSite callSite;
        // INVOKESTATIC and INVOKESPECIAL (static methods, constructors, private and super calls)
        // have one fixed target and get STATIC; INVOKEVIRTUAL and INVOKEINTERFACE get VIRTUAL.
        if (opcode == Opcodes.INVOKESTATIC || opcode == Opcodes.INVOKESPECIAL) {
            callSite = new CHACallSite(
                    caller,
                    callee,
                    fileName,
                    currentLine,
                    CHACallSite.CallType.STATIC
            );
        } else {
            callSite = new CHACallSite(
                    caller,
                    callee,
                    fileName,
                    currentLine,
                    CHACallSite.CallType.VIRTUAL
            );
        }
        callSites.add(callSite);
    }

    /**
     * Non-string constants leave the held string as it is; each method gets a new visitor, so
     * nothing carries over between methods.
     */
    public void visitLdcInsn(Object arg) {
        if (arg instanceof String) {
            this.currentLoadedString = (String) arg;
        }
    }

    @Override
    public void visitLineNumber(int line, Label start) {
        super.visitLineNumber(line, start);
        this.currentLine = line;
    }

    /**
     * For example, com/acme/Foo becomes com/acme/Foo.class.
     */
    private String toFileName(final String className) {
        return className + ".class";
    }
}
