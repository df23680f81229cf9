/*
 * Collects the structural facts of one class in a single ClassReader pass: visit supplies the
 * interface flag, superclass and interfaces, and visitMethod supplies a MethodDefinition for every
 * method. Each method's code is fed through a chain in which InstantiatedTypesMethodVisitor
 * records NEW operands and passes the other events on to a ReflectionMethodVisitor. Both visitors
 * write into sets owned by this object. getClassInfo hands out those same sets, so it gives
 * complete results only after accept returns.
 */
package com.obbevia.methods.java;

import com.obbevia.analysis.utils.Utils;
import com.obbevia.methods.ClassInfo;
import com.obbevia.methods.MethodDefinition;
import com.obbevia.methods.MethodInfo;
import com.obbevia.methods.MethodInfoImpl;

import java.util.EnumSet;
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

    private final HashSet<MethodDefinition> methods = new HashSet<>();

    private boolean isInterface = false;

    /**
     * Stays empty when visit supplies no superclass, as it does for java/lang/Object.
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
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);

        if ((access & Opcodes.ACC_INTERFACE) == Opcodes.ACC_INTERFACE) {
            this.isInterface = true;
        }

        this.superName = Optional.ofNullable(superName);

        for (String i : interfaces) {
            this.implementedInterfaces.add(i);
        }
    }

    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        EnumSet<MethodDefinition.Attribute> attributes = Utils.attributesFromAccess(access);

        // Methods are keyed by the constructor's class name, not the name passed to visit, and by
        // the descriptor without its return type.
        MethodInfo method = MethodInfoImpl.builder().withClassName(className).withMethodName(name).withDesc(Utils.stripReturnType(desc)).build();

        methods.add(new MethodDefinition(method, attributes));


        // A new chain is built for each method, but every chain writes into the class-level sets,
        // so results accumulate across all of the class's methods.
        return new InstantiatedTypesMethodVisitor(version,
                 instantiatedTypes,
                 new ReflectionMethodVisitor(version, reflectedClasses, reflectedMethodNames));
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
    }

    public ClassInfo getClassInfo() {

        return new ClassInfo(
                className,
                methods,
                this.superName,
                this.isInterface,
                this.implementedInterfaces,
                this.instantiatedTypes,
                this.reflectedClasses,
                this.reflectedMethodNames
        );
    }
}
