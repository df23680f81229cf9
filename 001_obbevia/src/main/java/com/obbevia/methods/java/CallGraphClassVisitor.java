/*
 * Walks the methods of one class and hands each method a CallGraphBuilderMethodVisitor that adds
 * its calls to one set shared by the whole class. The set is read through getCallSites once the
 * ClassReader has finished accepting this visitor.
 */
package com.obbevia.methods.java;

import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.CHACallSite;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;

import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;

class CallGraphClassVisitor extends ClassVisitor {

    private final int version;

    private final String className;

    private final Set<CHACallSite> callSites = new HashSet<>();

    CallGraphClassVisitor(String className, int version) {
        super(version);
        this.className = className;
        this.version = version;
    }

    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {

        // The caller is named after the class given to the constructor, with the return type
        // stripped from its descriptor.
        MethodInfo caller = MethodInfoImpl.builder().withClassName(className).withMethodName(name).withDesc(Utils.stripReturnType(desc)).build();

        return new CallGraphBuilderMethodVisitor(version, caller, callSites);
    }

    public Set<CHACallSite> getCallSites() {
        return callSites;
    }
}
