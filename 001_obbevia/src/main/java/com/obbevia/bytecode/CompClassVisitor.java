package com.obbevia.bytecode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * This class visits the class and creates fingerprints of all the fields, methods and imports.
 */

public class CompClassVisitor extends ClassVisitor {
    /**
     * The collections are supplied by the caller and filled in place; the getters return those
     * same objects.
     */
    private final Set<String> fieldsSet;
    private final Set<String> methodsSet;
    private final Set<String> calledMethodsSet;
    private final Map<String, List<Integer>> methodsMap;
    private final Set<String> algorithmsSet;
    /**
     * Replaced in visit, so the constructor argument survives only if visit is never called.
     */
    private String className;

    /**
     * CompClassVisitor takes className, fieldsSet, methodsSet, methodsMap, calledMethods, algorithmSet and an integer as arguments.
     * @param className current class name
     * @param fieldsSet set of all that are associated with the class
     * @param methodsSet set of all methods that are associated with the class
     * @param methodsMap map of all methods and their opcode mapping
     * @param calledMethodsSet set of all called methods
     * @param algorithmsSet set of all found algorithms
     * @param ver class visitor api version
     */
    public CompClassVisitor(String className, Set<String> fieldsSet, Set<String> methodsSet,
                            Map<String, List<Integer>> methodsMap, Set<String> calledMethodsSet, Set<String> algorithmsSet, int ver) {
        super(ver);
        this.className = className;
        this.fieldsSet = fieldsSet;
        this.methodsSet = methodsSet;
        this.methodsMap = methodsMap;
        this.calledMethodsSet = calledMethodsSet;
        this.algorithmsSet = algorithmsSet;
    }

    public String getClassName() {
        return className;
    }

    public Set<String> getFieldsSet(){
        return fieldsSet;
    }

    public Set<String> getMethodsSet(){
        return methodsSet;
    }

    public Map<String, List<Integer>> getMethodsMap() {
        return methodsMap;
    }

    public Set<String> getCalledMethodsSet() {
        return calledMethodsSet;
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        // For example, class a/b/C extending java/lang/Object gives "a/b/C:java/lang/Object". For
        // a class with no superclass the key ends in ":null".
        className = name + ":" + superName;
        
    }

    public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
        // For example, an int field named count gives "count:I". Returning null tells ASM to skip
        // the field's annotations and attributes.
        fieldsSet.add(name + ":" + desc);
        return null;
    }

    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        // The same "name:desc" string keys the opcode map, for example "<init>:()V", so overloads
        // stay separate there.
        methodsSet.add(name + ":" + desc);
        // Every method visitor shares the called-methods and algorithms sets, so those are pooled
        // across the whole class.
        return new CompClassMethodVisitor(name + ":" + desc, methodsMap, calledMethodsSet, algorithmsSet, api);
    }
}
